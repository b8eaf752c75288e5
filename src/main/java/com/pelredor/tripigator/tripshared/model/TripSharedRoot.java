/*
 * Top-level wrapper for the shared-trips response: a list of shared trips plus a count, filled by
 * Gson and passable as a Parcelable. The Parcel constructor reads the list, then the count, which
 * is the order writeToParcel writes them.
 */
package com.pelredor.tripigator.tripshared.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TripSharedRoot implements Parcelable {

    @SerializedName("shared_with_me")
    @Expose
    private List<SharedWithMe> sharedWithMe = new ArrayList<SharedWithMe>();
    @SerializedName("shared_with_me_count")
    @Expose
    private Integer sharedWithMeCount;

    public TripSharedRoot() {
    }
    /**
     * 
     * @return
     *     The sharedWithMe
     */
    public List<SharedWithMe> getSharedWithMe() {
        return sharedWithMe;
    }

    /**
     * 
     * @param sharedWithMe
     *     The shared_with_me
     */
    public void setSharedWithMe(List<SharedWithMe> sharedWithMe) {
        this.sharedWithMe = sharedWithMe;
    }

    /**
     * 
     * @return
     *     The sharedWithMeCount
     */
    public Integer getSharedWithMeCount() {
        return sharedWithMeCount;
    }

    /**
     * 
     * @param sharedWithMeCount
     *     The shared_with_me_count
     */
    public void setSharedWithMeCount(Integer sharedWithMeCount) {
        this.sharedWithMeCount = sharedWithMeCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(sharedWithMe);
        dest.writeValue(this.sharedWithMeCount);
    }

    private TripSharedRoot(Parcel in) {
        // readTypedList appends into the list created by the field initializer, rebuilding each
        // element with SharedWithMe.CREATOR.
        in.readTypedList(this.sharedWithMe, SharedWithMe.CREATOR);
        this.sharedWithMeCount = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<TripSharedRoot> CREATOR = new Parcelable.Creator<TripSharedRoot>() {
        public TripSharedRoot createFromParcel(Parcel source) {
            return new TripSharedRoot(source);
        }

        public TripSharedRoot[] newArray(int size) {
            return new TripSharedRoot[size];
        }
    };
}
