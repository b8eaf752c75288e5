/*
 * Parcelable wrapper around a single nullable check-in count, so activity data that carries it can
 * travel in a Parcel.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Foursquare data of an activity: its check-in count.
 */
public class Foursquare implements Parcelable {
    @Expose
    @SerializedName("check_ins")
    private Integer checkIns;

    public Foursquare() {
    }

    public Integer getCheckIns() {
        return checkIns;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, so a null count is written and read back as
        // null, which writeInt could not represent.
        dest.writeValue(this.checkIns);
    }

    private Foursquare(Parcel in) {
        this.checkIns = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The framework looks this field up by name to unparcel instances, so it must stay public,
     * static and final.
     */
    public static final Parcelable.Creator<Foursquare> CREATOR = new Parcelable.Creator<Foursquare>() {
        @Override
        public Foursquare createFromParcel(Parcel source) {
            return new Foursquare(source);
        }

        @Override
        public Foursquare[] newArray(int size) {
            return new Foursquare[size];
        }
    };
}
