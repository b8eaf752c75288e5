/*
 * Holds a hotel's review summary, filled by Gson from the annotated keys and carried as a Parcel.
 * The Parcel order is score, description, review count, then categories, and the private
 * constructor reads them in exactly that order. Swapping any two would put values into the wrong
 * fields without an error. The boxed Integers go through writeValue and readValue, so a missing
 * score or count stays null.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Review summary of a hotel: overall score (0..100), its description, the review count and
 * the highlighted category texts.
 */
public class Summary implements Parcelable {
    @Expose
    private Integer score;
    @Expose
    @SerializedName("score_description")
    private String scoreDescription;
    @Expose
    @SerializedName("reviews_count")
    private Integer reviewsCount;
    /**
     * Starts empty, so getCategories gives an empty list rather than null when the JSON lacks the
     * key, and the Parcel constructor has a list to read into.
     */
    @Expose
    private ArrayList<String> categories = new ArrayList<String>();

    public Summary() {
    }

    public Integer getScore() {
        return score;
    }

    public String getScoreDescription() {
        return scoreDescription;
    }

    public Integer getReviewsCount() {
        return reviewsCount;
    }

    /**
     * Returns the live list; a caller's changes show up in this object.
     */
    public ArrayList<String> getCategories() {
        return categories;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.score);
        dest.writeString(this.scoreDescription);
        dest.writeValue(this.reviewsCount);
        dest.writeStringList(this.categories);
    }

    private Summary(Parcel in) {
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.scoreDescription = in.readString();
        this.reviewsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        // Field initialisers run before the constructor body, so this fills the empty list created
        // at the field.
        in.readStringList(this.categories);
    }

    public static final Parcelable.Creator<Summary> CREATOR = new Parcelable.Creator<Summary>() {
        @Override
        public Summary createFromParcel(Parcel source) {
            return new Summary(source);
        }

        @Override
        public Summary[] newArray(int size) {
            return new Summary[size];
        }
    };
}
