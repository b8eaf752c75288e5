/*
 * Holds a destination's restaurant list and its count, filled by Gson and passed as a Parcelable.
 * The restaurants field has no @SerializedName, so Gson reads it from a JSON key named
 * "restaurants". The parcel carries the id, the count and the list in that order, and the Parcel
 * constructor reads them back in the same order.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CCRestaurants  implements Parcelable{

	@SerializedName("destination_id")
	private String destinationId;

	/**
	 * The count as reported in the JSON. The setters do not keep it in step with the size of the
	 * list.
	 */
	@SerializedName("restaurant_count")
	private int restaurantCount;

	private ArrayList<CCRestaurant> restaurants;

	public CCRestaurants(){}

	private CCRestaurants(Parcel in) {
		destinationId = in.readString();
		restaurantCount = in.readInt();
		// Starts from a fresh list, so restaurants is never null after unparcelling.
		restaurants = new ArrayList<CCRestaurant>();
		in.readList(restaurants, CCRestaurants.class.getClassLoader());
	}

	public static final Parcelable.Creator<CCRestaurants> CREATOR = new Parcelable.Creator<CCRestaurants>() {
		@Override
		public CCRestaurants createFromParcel(Parcel in) {
			return new CCRestaurants(in);
		}

		@Override
		public CCRestaurants[] newArray(int size) {
			return new CCRestaurants[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(destinationId);
		dest.writeInt(restaurantCount);
		dest.writeList(restaurants);
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public int getRestaurantCount() {
		return restaurantCount;
	}

	public void setRestaurantCount(int restaurantCount) {
		this.restaurantCount = restaurantCount;
	}

	public ArrayList<CCRestaurant> getRestaurantsArrayList() {
		return restaurants;
	}

	public void setRestaurantsArrayList(ArrayList<CCRestaurant> restaurantsArrayList) {
		this.restaurants = restaurantsArrayList;
	}
}
