/*
 * Gson reads the single highlight text from "short_text", and Android carries it between
 * components as a Parcel. writeToParcel and the private Parcel constructor handle that one string
 * at the same position, so a new field must be added to both in the same order.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A review highlight of one traveller group (men or women).
 */
public class ReviewCategory implements Parcelable {
    @Expose
    @SerializedName("short_text")
    private String shortText;

    public ReviewCategory() {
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

    private ReviewCategory(Parcel in) {
        this.shortText = in.readString();
    }

    public static final Parcelable.Creator<ReviewCategory> CREATOR = new Parcelable.Creator<ReviewCategory>() {
        @Override
        public ReviewCategory createFromParcel(Parcel source) {
            return new ReviewCategory(source);
        }

        @Override
        public ReviewCategory[] newArray(int size) {
            return new ReviewCategory[size];
        }
    };
}
