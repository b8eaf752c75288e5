/*
 * Wraps one Foursquare object from the activity JSON so it can travel inside an ActivityModel
 * parcel. writeToParcel writes the nested Foursquare with writeParcelable, and the private
 * constructor reads it back with readParcelable, which gives null when null was written.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

public class ApiParams implements Parcelable {

    @Expose
    private Foursquare foursquare;

    public Foursquare getFoursquare() {
        return foursquare;
    }

    public void setFoursquare(Foursquare foursquare) {
        this.foursquare = foursquare;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.foursquare, 0);
    }

    public ApiParams() {
    }

    private ApiParams(Parcel in) {
        this.foursquare = in.readParcelable(Foursquare.class.getClassLoader());
    }

    /**
     * ActivityModel's readParcelable call uses this CREATOR to rebuild the object.
     */
    public static final Parcelable.Creator<ApiParams> CREATOR = new Parcelable.Creator<ApiParams>() {
        @Override
        public ApiParams createFromParcel(Parcel source) {
            return new ApiParams(source);
        }

        @Override
        public ApiParams[] newArray(int size) {
            return new ApiParams[size];
        }
    };
}
