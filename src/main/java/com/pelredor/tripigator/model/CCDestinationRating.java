/*
 * Holds ten lists of Double scores, one per rating category, as read by Gson and passed between
 * components as a Parcelable. CCDestination.setRating reads these lists, sorts each non-empty one
 * highest first in place and takes its first element, so their order changes after that call. The
 * Parcel constructor reads the lists in exactly the order writeToParcel writes them.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CCDestinationRating implements Parcelable{
	/**
	 * Each list starts empty, so a category absent from the JSON stays an empty list when Gson
	 * builds the object through the no-arg constructor below.
	 */
	@Expose private List<Double> spiritual = new ArrayList<Double>();
	@Expose private List<Double> culture = new ArrayList<Double>();
	@Expose private List<Double> family = new ArrayList<Double>();
	@Expose private List<Double> lifestyle = new ArrayList<Double>();
	@Expose private List<Double> friends = new ArrayList<Double>();
	@Expose private List<Double> wildlife = new ArrayList<Double>();
	@Expose private List<Double> nature = new ArrayList<Double>();
	@Expose private List<Double> adventure = new ArrayList<Double>();
	@Expose private List<Double> romantic = new ArrayList<Double>();
	@Expose private List<Double> hideaway = new ArrayList<Double>();

	/**
	 * Gson uses this constructor when it exists, so the field initializers above run before any
	 * JSON values are assigned.
	 */
	public CCDestinationRating(){
		
	}

	public List<Double> getSpiritual() {
		return spiritual;
	}
	public void setSpiritual(List<Double> spiritual) {
		this.spiritual = spiritual;
	}
	public List<Double> getCulture() {
		return culture;
	}
	public void setCulture(List<Double> culture) {
		this.culture = culture;
	}
	public List<Double> getFamily() {
		return family;
	}
	public void setFamily(List<Double> family) {
		this.family = family;
	}
	public List<Double> getLifestyle() {
		return lifestyle;
	}
	public void setLifestyle(List<Double> lifestyle) {
		this.lifestyle = lifestyle;
	}
	public List<Double> getFriends() {
		return friends;
	}
	public void setFriends(List<Double> friends) {
		this.friends = friends;
	}
	public List<Double> getWildlife() {
		return wildlife;
	}
	public void setWildlife(List<Double> wildlife) {
		this.wildlife = wildlife;
	}
	public List<Double> getNature() {
		return nature;
	}
	public void setNature(List<Double> nature) {
		this.nature = nature;
	}
	public List<Double> getAdventure() {
		return adventure;
	}
	public void setAdventure(List<Double> adventure) {
		this.adventure = adventure;
	}
	public List<Double> getRomantic() {
		return romantic;
	}
	public void setRomantic(List<Double> romantic) {
		this.romantic = romantic;
	}
	public List<Double> getHideaway() {
		return hideaway;
	}
	public void setHideaway(List<Double> hideaway) {
		this.hideaway = hideaway;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Each list is replaced by a new one before readList, because readList appends into the list
	 * it receives. The ten reads follow writeToParcel's order exactly.
	 */
	private CCDestinationRating(Parcel in){
		this.spiritual = new ArrayList<Double>();
		in.readList(this.spiritual, Double.class.getClassLoader());
		this.culture = new ArrayList<Double>();
		in.readList(this.culture, Double.class.getClassLoader());
		this.family = new ArrayList<Double>();
		in.readList(this.family, Double.class.getClassLoader());
		this.lifestyle = new ArrayList<Double>();
		in.readList(this.lifestyle, Double.class.getClassLoader());
		this.friends = new ArrayList<Double>();
		in.readList(this.friends, Double.class.getClassLoader());
		this.wildlife = new ArrayList<Double>();
		in.readList(this.wildlife, Double.class.getClassLoader());
		this.nature = new ArrayList<Double>();
		in.readList(this.nature, Double.class.getClassLoader());
		this.adventure = new ArrayList<Double>();
		in.readList(this.adventure, Double.class.getClassLoader());
		this.romantic = new ArrayList<Double>();
		in.readList(this.romantic, Double.class.getClassLoader());
		this.hideaway = new ArrayList<Double>();
		in.readList(this.hideaway, Double.class.getClassLoader());
			
	}

	public static final Parcelable.Creator<CCDestinationRating> CREATOR = new Parcelable.Creator<CCDestinationRating>(){

		@Override
		public CCDestinationRating createFromParcel(Parcel source) {
			return new CCDestinationRating(source);
		}

		@Override
		public CCDestinationRating[] newArray(int size) {
			return new CCDestinationRating[size];
		}
		
	};
	
	/**
	 * Separate from CREATOR. Its createFromParcel returns null without reading from the parcel,
	 * and its newArray ignores its argument and returns an empty array.
	 */
	public static final Parcelable.Creator<Double> CREATOR_DOUBLE = new Parcelable.Creator<Double>(){

		@Override
		public Double createFromParcel(Parcel parcel) {
			return null;
		}

		@Override
		public Double[] newArray(int i) {
			return new Double[0];
		}
		
	};
	
	/**
	 * writeList stores each Double through writeValue, so null entries are kept. The field order
	 * here must match the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(this.spiritual);
		dest.writeList(this.culture);
		dest.writeList(this.family);
		dest.writeList(this.lifestyle);
		dest.writeList(this.friends);
		dest.writeList(this.wildlife);
		dest.writeList(this.nature);
		dest.writeList(this.adventure);
		dest.writeList(this.romantic);
		dest.writeList(this.hideaway);	
		
	}
	
	
}
