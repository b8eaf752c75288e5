/*
 * A saved trip: it reuses everything ModelPlan holds and adds a name and two traveller counts, all
 * Strings exactly as Gson reads them. In a Parcel, ModelPlan.writeToParcel puts the plan's values
 * first and this class's three strings follow. The private constructor rebuilds the plan part
 * through ModelPlan's setters and getTrip(), then reads the three strings. Both sides must change
 * together.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A saved trip: the plan's fields (cost, legs, score) plus its name and traveller counts. Sent as
 * trip_data when a trip is saved and returned unchanged with the saved trips.
 */
public class TripData extends ModelPlan {
    @Expose
    @SerializedName("trip_name")
    private String tripName;
    /**
     * The counts are Strings; no parsing or range check happens here.
     */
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
    public void writeToParcel(Parcel dest, int flags) {
        // Calling super first puts the plan's values ahead of the three strings, the order the
        // Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeString(this.tripName);
        dest.writeString(this.adults);
        dest.writeString(this.children);
    }

    /** Reads the plan's fields in the order ModelPlan writes them, then this trip's own. */
    private TripData(Parcel in) {
        setTripCost((Integer) in.readValue(Integer.class.getClassLoader()));
        // Fills whatever list getTrip() returns, rebuilding each leg through ModelTrip.CREATOR.
        in.readTypedList(getTrip(), ModelTrip.CREATOR);
        setTripScore((Double) in.readValue(Double.class.getClassLoader()));
        this.tripName = in.readString();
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
