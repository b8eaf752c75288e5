/*
 * Holds one scored sub-category that Gson fills from "score" and "short_text", and that travels
 * between Android components as a Parcel. writeToParcel writes the score and then the text, and
 * the private constructor must read them back in that same order.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A sub category of a HotelCategory: its score (0..100) and short text.
 */
public class SubCategory implements Parcelable {
    @Expose
    private Integer score;
    @Expose
    @SerializedName("short_text")
    private String shortText;

    public SubCategory() {
    }

    public Integer getScore() {
        return score;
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
        // writeValue stores a type tag with the value, so a null score survives the round trip;
        // writeInt would fail unboxing a null.
        dest.writeValue(this.score);
        dest.writeString(this.shortText);
    }

    private SubCategory(Parcel in) {
        // readValue returns Object, hence the cast; a null written above comes back as null.
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.shortText = in.readString();
    }

    public static final Parcelable.Creator<SubCategory> CREATOR = new Parcelable.Creator<SubCategory>() {
        @Override
        public SubCategory createFromParcel(Parcel source) {
            return new SubCategory(source);
        }

        @Override
        public SubCategory[] newArray(int size) {
            return new SubCategory[size];
        }
    };
}
