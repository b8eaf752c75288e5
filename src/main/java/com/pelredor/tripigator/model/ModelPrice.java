/*
 * Holds three optional prices, under the JSON keys single, double and triple, for Gson to fill and
 * for Android to pass between components as a Parcelable. writeToParcel and the private Parcel
 * constructor move the same three values in the same order. CREATOR is how Android rebuilds an
 * instance.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelPrice implements Parcelable {


    @Expose
    private Double single;
    /**
     * The JSON key double is a Java keyword, so the field needs another name and this annotation
     * to map it.
     */
    @SerializedName("double")
    @Expose
    private Double doublevaL;
    @Expose
    private Double triple;

    /**
     * @return The single
     */
    public Double getSingle() {
        return single;
    }

    /**
     * @param single The single
     */
    public void setSingle(Double single) {
        this.single = single;
    }


    /**
     * @return The doublevaL
     */
    public Double getDoublevaL() {
        return doublevaL;
    }

    /**
     * @param doublevaL The double
     */
    public void setDoublevaL(Double doublevaL) {
        this.doublevaL = doublevaL;
    }


    /**
     * @return The triple
     */
    public Double getTriple() {
        return triple;
    }

    /**
     * @param triple The triple
     */
    public void setTriple(Double triple) {
        this.triple = triple;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is single, double, triple. The Parcel constructor must read in exactly
        // this order, since a Parcel stores no field names.
        dest.writeValue(this.single);
        dest.writeValue(this.doublevaL);
        dest.writeValue(this.triple);
    }

    public ModelPrice() {
    }

    private ModelPrice(Parcel in) {
        // Where writeValue stored a null, readValue returns null, so a missing price stays missing
        // after the round trip.
        this.single = (Double) in.readValue(Double.class.getClassLoader());
        this.doublevaL = (Double) in.readValue(Double.class.getClassLoader());
        this.triple = (Double) in.readValue(Double.class.getClassLoader());
    }

    public static final Parcelable.Creator<ModelPrice> CREATOR = new Parcelable.Creator<ModelPrice>() {
        public ModelPrice createFromParcel(Parcel source) {
            return new ModelPrice(source);
        }

        public ModelPrice[] newArray(int size) {
            return new ModelPrice[size];
        }
    };
}
