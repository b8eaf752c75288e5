package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelredor.tripigator.utility.CCConstants;

/**
 * One category with its single rating value, as produced by CCDestination.setRating and ordered by
 * ratingValue.
 */
public class CCDestinationRatingType  implements Parcelable{
    private CCDestinationRatingType(Parcel in){
    	// The type is parcelled as its constant name and turned back into the enum by
    	// stringToRatingType, which looks constants up by name.
    	this.setRatingType(CCConstants.CCDestinationRatingType.stringToRatingType(in.readString()));
    	ratingValue = (Double)in.readValue(Double.class.getClassLoader());      
    }
    
    @Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Throws if ratingType is null, since name is called directly. toString would give the
		// label, which the reader cannot look up.
		dest.writeString(this.getRatingType().name());
		dest.writeValue(ratingValue);		
	}
	
	public static final Parcelable.Creator<CCDestinationRatingType> CREATOR = new Parcelable.Creator<CCDestinationRatingType>(){
		
		@Override
		public CCDestinationRatingType createFromParcel(Parcel parcel) {
			return new CCDestinationRatingType(parcel);
		}

		@Override
		public CCDestinationRatingType[] newArray(int i) {
			return new CCDestinationRatingType[0];
		}
		
	};

	private CCConstants.CCDestinationRatingType ratingType;
	public CCDestinationRatingType(CCConstants.CCDestinationRatingType type, double rating){
		this.ratingType = type;
		this.ratingValue = rating;
	}
	
	public CCConstants.CCDestinationRatingType getRatingType() {
		return ratingType;
	}

	public void setRatingType(CCConstants.CCDestinationRatingType ratingType) {
		this.ratingType = ratingType;
	}

    /**
     * Primitive, so the value is never null and defaults to 0.
     */
    private double ratingValue = 0;

	public double getRatingValue() {
		return ratingValue;
	}

	public void setRatingValue(double ratingValue) {
		this.ratingValue = ratingValue;
	}
}
