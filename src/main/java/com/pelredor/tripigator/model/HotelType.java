/*
 * Parcelable label of a hotel type from the reviews, with the same single short_text field and
 * parcel layout as HotelGoodToKnow, so the two cannot be told apart by their structure.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hotel type label from the hotel reviews.
 */
public class HotelType implements Parcelable {
    @Expose
    @SerializedName("short_text")
    private String shortText;

    public HotelType() {
    }

    public String getShortText() {
        return shortText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.shortText);
    }

    /**
     * Reads the single string that writeToParcel wrote, so a null label comes back as null.
     */
    private HotelType(Parcel in) {
        this.shortText = in.readString();
    }

    /**
     * The Parcelable contract requires this public static CREATOR in order to unparcel labels and
     * allocate arrays of them.
     */
    public static final Parcelable.Creator<HotelType> CREATOR = new Parcelable.Creator<HotelType>() {
        @Override
        public HotelType createFromParcel(Parcel source) {
            return new HotelType(source);
        }

        @Override
        public HotelType[] newArray(int size) {
            return new HotelType[size];
        }
    };
}
