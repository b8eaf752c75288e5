/*
 * Holds one trip plan parsed by Gson, with its total cost, score and list of ModelTrip entries,
 * and carries it between Android components as a Parcelable. The Parcel constructor reads the
 * three fields in the order writeToParcel writes them and catches any failure instead of throwing.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Creating trip plan POJO. Contains trip details and various cost.
 */
public class ModelPlan implements Parcelable {
    @Expose
    @SerializedName("trip_cost")
    private Integer tripCost;
    /**
     * Starts empty so the Parcel constructor can fill it with readTypedList and a JSON response
     * without "trip" still gives a non-null list.
     */
    @Expose
    private List<ModelTrip> trip = new ArrayList<>();
    @Expose
    @SerializedName("trip_score")
    private Double tripScore;


    /**
     * @return The tripCost
     */
    public Integer getTripCost() {
        return tripCost;
    }

    /**
     * @param tripCost The trip_cost
     */
    public void setTripCost(Integer tripCost) {
        this.tripCost = tripCost;
    }

    /**
     * @return The trip
     */
    public List<ModelTrip> getTrip() {
        return trip;
    }

    /**
     * @param trip The trip
     */
    public void setTrip(List<ModelTrip> trip) {
        this.trip = trip;
    }

    public Double getTripScore() {
        return tripScore;
    }

    public void setTripScore(Double tripScore) {
        this.tripScore = tripScore;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.tripCost);
        dest.writeTypedList(this.trip);
        dest.writeValue(this.tripScore);
    }

    public ModelPlan() {
    }

    /**
     * Reading details from passed in parcel while initialised
     *
     * @param in - parcel
     */
    private ModelPlan(Parcel in) {
        // If any read fails, the exception is printed and logged through
        // CCUtility.CCDisplayLogError and the object is still returned: fields read before the
        // failure keep their values, later ones stay null, and trip keeps whatever entries were
        // added.
        try {
            this.tripCost = (Integer) in.readValue(Integer.class.getClassLoader());
            in.readTypedList(trip, ModelTrip.CREATOR);
            this.tripScore = (Double) in.readValue(Double.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            CCUtility.CCDisplayLogError("Error reading parcel ModelPlan");
        }
    }

    public static final Parcelable.Creator<ModelPlan> CREATOR = new Parcelable.Creator<ModelPlan>() {
        @Override
        public ModelPlan createFromParcel(Parcel source) {
            return new ModelPlan(source);
        }

        @Override
        public ModelPlan[] newArray(int size) {
            return new ModelPlan[size];
        }
    };
}
