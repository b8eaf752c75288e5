/*
 * Holds one saved trip entry that Gson fills from JSON and Android passes between components as a
 * Parcelable. Each exposed field maps to its snake_case JSON key, and the nested trip data travels
 * as its own Parcelable. A parcel is a flat stream with no field names, so writeToParcel and the
 * private Parcel constructor must handle the six fields in the same order.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Planned implements Parcelable {
    @Expose
    @SerializedName("trip_data")
    private TripData tripData;
    @Expose
    @SerializedName("trip_mode")
    private Integer tripMode;
    @Expose
    @SerializedName("last_modified")
    private Long lastModified;
    @Expose
    @SerializedName("trip_type")
    private Integer tripType;
    @Expose
    private Boolean visited;
    @Expose
    @SerializedName("trip_id")
    private String tripId;

    public TripData getTripData() {
        return tripData;
    }

    public void setTripData(TripData tripData) {
        this.tripData = tripData;
    }

    public Integer getTripMode() {
        return tripMode;
    }

    public void setTripMode(Integer tripMode) {
        this.tripMode = tripMode;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public Integer getTripType() {
        return tripType;
    }

    public void setTripType(Integer tripType) {
        this.tripType = tripType;
    }

    public Boolean getVisited() {
        return visited;
    }

    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags 0 is passed on rather than the incoming flags. A null tripData is written as a
        // null marker and reads back as null.
        dest.writeParcelable(this.tripData, 0);
        // writeValue tags each boxed value with its type, so a null mode, timestamp, type or
        // visited flag survives the round trip instead of failing on unboxing.
        dest.writeValue(this.tripMode);
        dest.writeValue(this.lastModified);
        dest.writeValue(this.tripType);
        dest.writeValue(this.visited);
        dest.writeString(this.tripId);
    }

    public Planned() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote: tripData, tripMode, lastModified, tripType,
     * visited, tripId. Swapping any two on one side shifts every later value into the wrong field.
     */
    private Planned(Parcel in) {
        this.tripData = in.readParcelable(TripData.class.getClassLoader());
        this.tripMode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.lastModified = (Long) in.readValue(Long.class.getClassLoader());
        this.tripType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.visited = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.tripId = in.readString();
    }

    /**
     * Lets the framework rebuild a Planned from a parcel through the private constructor, or
     * allocate an empty array of them.
     */
    public static final Parcelable.Creator<Planned> CREATOR = new Parcelable.Creator<Planned>() {
        @Override
        public Planned createFromParcel(Parcel source) {
            return new Planned(source);
        }

        @Override
        public Planned[] newArray(int size) {
            return new Planned[size];
        }
    };
}
