package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved trip: the plan's fields (cost, legs, score) plus its name and traveller counts. Sent as
 * trip_data when a trip is saved and returned unchanged with the saved trips.
 */
public class TripData implements Parcelable {
    @Expose
    @SerializedName("trip_name")
    private String tripName;
    @Expose
    @SerializedName("trip_cost")
    private Integer tripCost;
    /**
     * Starts empty so readTypedList in the parcel constructor has a list to fill.
     */
    @Expose
    private List<ModelTrip> trip = new ArrayList<>();
    @Expose
    @SerializedName("trip_score")
    private Double tripScore;
    @Expose
    private String adults;
    @Expose
    private String children;

    public TripData() {
    }

    public String getTripName() {
        return tripName;
    }

    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    public Integer getTripCost() {
        return tripCost;
    }

    public void setTripCost(Integer tripCost) {
        this.tripCost = tripCost;
    }

    public List<ModelTrip> getTrip() {
        return trip;
    }

    public void setTrip(List<ModelTrip> trip) {
        this.trip = trip;
    }

    public Double getTripScore() {
        return tripScore;
    }

    public void setTripScore(Double tripScore) {
        this.tripScore = tripScore;
    }

    public String getAdults() {
        return adults;
    }

    public void setAdults(String adults) {
        this.adults = adults;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tripName);
        dest.writeValue(this.tripCost);
        dest.writeTypedList(this.trip);
        dest.writeValue(this.tripScore);
        dest.writeString(this.adults);
        dest.writeString(this.children);
    }

    private TripData(Parcel in) {
        this.tripName = in.readString();
        this.tripCost = (Integer) in.readValue(Integer.class.getClassLoader());
        in.readTypedList(this.trip, ModelTrip.CREATOR);
        this.tripScore = (Double) in.readValue(Double.class.getClassLoader());
        this.adults = in.readString();
        this.children = in.readString();
    }

    public static final Parcelable.Creator<TripData> CREATOR = new Parcelable.Creator<TripData>() {
        @Override
        public TripData createFromParcel(Parcel source) {
            return new TripData(source);
        }

        @Override
        public TripData[] newArray(int size) {
            return new TripData[size];
        }
    };
}
