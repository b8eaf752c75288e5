/*
 * Model for one trip shared with the user. Gson fills it from the JSON keys named in
 * @SerializedName; visited has no such name, so with default naming its key is the field name
 * itself. It is passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order, because a Parcel is read back by
 * position, not by name. A new field has to be added at the same place in both. The boxed Integer
 * and Boolean fields go through writeValue and readValue so that null values survive the round
 * trip.
 */
package com.pelredor.tripigator.tripshared.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelredor.tripigator.model.TripData;

public class SharedWithMe implements Parcelable {

    @SerializedName("trip_description")
    @Expose
    private String tripDescription;
    /**
     * The list adapter takes the displayed name and the legs from this object, not from the
     * tripName field below.
     */
    @SerializedName("trip_data")
    @Expose
    private TripData tripData;
    @SerializedName("trip_mode")
    @Expose
    private Integer tripMode;
    @SerializedName("created_by")
    @Expose
    private String createdBy;
    @SerializedName("last_modified")
    @Expose
    private String lastModified;
    @SerializedName("trip_name")
    @Expose
    private String tripName;
    @SerializedName("trip_type")
    @Expose
    private Integer tripType;
    @SerializedName("trip_id")
    @Expose
    private String tripId;
    @Expose
    private Boolean visited;

    /**
     * 
     * @return
     *     The tripDescription
     */
    public String getTripDescription() {
        return tripDescription;
    }

    /**
     * 
     * @param tripDescription
     *     The trip_description
     */
    public void setTripDescription(String tripDescription) {
        this.tripDescription = tripDescription;
    }

    /**
     * 
     * @return
     *     The tripData
     */
    public TripData getTripData() {
        return tripData;
    }

    /**
     * 
     * @param tripData
     *     The trip_data
     */
    public void setTripData(TripData tripData) {
        this.tripData = tripData;
    }

    /**
     * 
     * @return
     *     The tripMode
     */
    public Integer getTripMode() {
        return tripMode;
    }

    /**
     * 
     * @param tripMode
     *     The trip_mode
     */
    public void setTripMode(Integer tripMode) {
        this.tripMode = tripMode;
    }

    /**
     * 
     * @return
     *     The createdBy
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * 
     * @param createdBy
     *     The created_by
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    /**
     * 
     * @return
     *     The lastModified
     */
    public String getLastModified() {
        return lastModified;
    }

    /**
     * 
     * @param lastModified
     *     The last_modified
     */
    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * 
     * @return
     *     The tripName
     */
    public String getTripName() {
        return tripName;
    }

    /**
     * 
     * @param tripName
     *     The trip_name
     */
    public void setTripName(String tripName) {
        this.tripName = tripName;
    }

    /**
     * 
     * @return
     *     The tripType
     */
    public Integer getTripType() {
        return tripType;
    }

    /**
     * 
     * @param tripType
     *     The trip_type
     */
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
        // 0 means none of the written content is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tripDescription);
        // Flags 0 is passed here rather than the incoming flags. It is read back with TripData's
        // class loader in the constructor.
        dest.writeParcelable(this.tripData, 0);
        dest.writeValue(this.tripMode);
        dest.writeString(this.createdBy);
        dest.writeString(this.lastModified);
        dest.writeString(this.tripName);
        dest.writeValue(this.tripType);
        // visited is written before tripId, which is not the order the fields are declared in. The
        // constructor follows this write order.
        dest.writeValue(this.visited);
        dest.writeString(this.tripId);
    }

    /**
     * No-argument constructor used to build instances directly, and available to Gson.
     */
    public SharedWithMe() {
    }

    private SharedWithMe(Parcel in) {
        this.tripDescription = in.readString();
        this.tripData = in.readParcelable(TripData.class.getClassLoader());
        // readValue gives back whatever writeValue stored, including null, so the cast keeps a
        // missing mode as null.
        this.tripMode = (Integer) in.readValue(Integer.class.getClassLoader());
        this.createdBy = in.readString();
        this.lastModified = in.readString();
        this.tripName = in.readString();
        this.tripType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.visited = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.tripId = in.readString();
    }

    /**
     * Parcelable requires this static CREATOR, and readTypedList in the root wrapper uses it to
     * rebuild each element.
     */
    public static final Parcelable.Creator<SharedWithMe> CREATOR = new Parcelable.Creator<SharedWithMe>() {
        public SharedWithMe createFromParcel(Parcel source) {
            return new SharedWithMe(source);
        }

        public SharedWithMe[] newArray(int size) {
            return new SharedWithMe[size];
        }
    };
}
