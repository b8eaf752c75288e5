/*
 * Wraps the "trust_you" object that the API sends with each hotel and carries it across Android
 * Parcels. writeToParcel and the private Parcel constructor handle a single field, the nested
 * TrustYou, which must itself be Parcelable; CREATOR is the entry point Android uses to rebuild
 * the object.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Params received from api will have trust you: for every hotel searched
 */
public class HotelAPIParams implements Parcelable {
    @Expose
    @SerializedName("trust_you")
    private TrustYou trustYou;

    public TrustYou getTrustYou() {
        return trustYou;
    }

    public void setTrustYou(TrustYou trustYou) {
        this.trustYou = trustYou;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null trustYou is written as a null marker and comes back as null from readParcelable;
        // flags 0 asks for no write-time options.
        dest.writeParcelable(this.trustYou, 0);
    }

    public HotelAPIParams() {
    }

    private HotelAPIParams(Parcel in) {
        // Passing TrustYou's class loader lets the Parcel find the nested type's CREATOR when
        // rebuilding it.
        this.trustYou = in.readParcelable(TrustYou.class.getClassLoader());
    }

    public static final Parcelable.Creator<HotelAPIParams> CREATOR = new Parcelable.Creator<HotelAPIParams>() {
        @Override
        public HotelAPIParams createFromParcel(Parcel source) {
            return new HotelAPIParams(source);
        }

        @Override
        public HotelAPIParams[] newArray(int size) {
            return new HotelAPIParams[size];
        }
    };
}
