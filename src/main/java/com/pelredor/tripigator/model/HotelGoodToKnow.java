/*
 * Parcelable holder for one short review note that Gson reads from short_text; the parcel carries
 * that string and nothing else.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A short "good to know" note from the hotel reviews.
 */
public class HotelGoodToKnow implements Parcelable {
    @Expose
    @SerializedName("short_text")
    private String shortText;

    public HotelGoodToKnow() {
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
        // writeString accepts null, and readString gives null back, so a missing note survives the
        // round trip unchanged.
        dest.writeString(this.shortText);
    }

    private HotelGoodToKnow(Parcel in) {
        this.shortText = in.readString();
    }

    /**
     * Rebuilds instances from the one-string layout that writeToParcel used, and also supplies
     * typed arrays through newArray.
     */
    public static final Parcelable.Creator<HotelGoodToKnow> CREATOR = new Parcelable.Creator<HotelGoodToKnow>() {
        @Override
        public HotelGoodToKnow createFromParcel(Parcel source) {
            return new HotelGoodToKnow(source);
        }

        @Override
        public HotelGoodToKnow[] newArray(int size) {
            return new HotelGoodToKnow[size];
        }
    };
}
