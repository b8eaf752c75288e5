/*
 * Holds a count of planned trips and a list of Planned entries, as Gson decodes them, and carries
 * both through an Android Parcel. writeToParcel writes the count and then the list, and the
 * private Parcel constructor reads them in that order. The count is stored apart from the list,
 * and nothing here checks it against the list's size.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MyTripsModel implements Parcelable {

    @SerializedName("planned_trips_count")
    @Expose
    private Integer plannedTripsCount;
    /**
     * This starts empty so readTypedList in the Parcel constructor has a list to fill. Gson
     * replaces it when the JSON has a planned key.
     */
    @Expose
    private List<Planned> planned = new ArrayList<Planned>();

    /**
     * @return The plannedTripsCount
     */
    public Integer getPlannedTripsCount() {
        return plannedTripsCount;
    }

    /**
     * @param plannedTripsCount The planned_trips_count
     */
    public void setPlannedTripsCount(Integer plannedTripsCount) {
        this.plannedTripsCount = plannedTripsCount;
    }

    /**
     * @return The planned
     */
    public List<Planned> getPlanned() {
        return planned;
    }

    /**
     * @param planned The planned
     */
    public void setPlanned(List<Planned> planned) {
        this.planned = planned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.plannedTripsCount);
        dest.writeTypedList(this.planned);
    }

    public MyTripsModel() {
    }

    private MyTripsModel(Parcel in) {
        this.plannedTripsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        // Each entry is rebuilt through Planned.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        in.readTypedList(this.planned, Planned.CREATOR);
    }

    public static final Parcelable.Creator<MyTripsModel> CREATOR = new Parcelable.Creator<MyTripsModel>() {
        public MyTripsModel createFromParcel(Parcel source) {
            return new MyTripsModel(source);
        }

        public MyTripsModel[] newArray(int size) {
            return new MyTripsModel[size];
        }
    };
}
