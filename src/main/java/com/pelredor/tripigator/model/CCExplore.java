/*
 * Holds one explore result: a reported destination count and a list of destinations, filled by
 * Gson and passed on as a Parcelable with the count written before the list. setDestinationRating
 * walks the list and calls setRating on each destination, which fills their ratingTypes after
 * deserialization.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CCExplore implements Parcelable{	
	
		/**
		 * Taken from the JSON key rather than computed, so nothing here ties it to the list's
		 * size.
		 */
		@SerializedName("destination_count") private int destinationCount;
		private ArrayList<CCDestination> destinations;
		
		private CCExplore(Parcel in ){
			this.destinationCount = in.readInt();
			this.destinations = new ArrayList<CCDestination>();
			in.readList(this.destinations, CCDestination.class.getClassLoader());
			
		}
		
		public static final Parcelable.Creator<CCExplore> CREATOR = new Parcelable.Creator<CCExplore>(){

			@Override
			public CCExplore createFromParcel(Parcel source) {
				return new CCExplore(source);
			}

			@Override
			public CCExplore[] newArray(int size) {
				return new CCExplore[size];
			}
			
		};
	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.destinationCount);
		dest.writeList(this.destinations);
		
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getDestinationCount() {
		return destinationCount;
	}


	public ArrayList<CCDestination> getDestinations() {
		return destinations;
	}
	
	/**
	 * Throws a NullPointerException if destinations is null. Calling it twice gives the same
	 * result, since setRating clears before refilling.
	 */
	public void setDestinationRating(){
		for(CCDestination dest:getDestinations()){
			dest.setRating();
		}
	}
	
	
	
}
