/*
 * Holds one integer, check_ins, with plain accessors; unlike the other models here it is not
 * Parcelable.
 */
package com.pelredor.tripigator.model;

public class CCFoursquare {
	private int check_ins;

	
	public int getCheck_ins() {
		return check_ins;
	}

	public void setCheck_ins(int check_ins) {
		this.check_ins = check_ins;
	}
}
