/*
 * Holds the data for one destination of a trip, as Gson decodes it. That covers the start,
 * destination and return points with their names and codes, departure and arrival dates and times,
 * coordinates, image links, cost and day counts, plus a nested route, a nested hotel and an
 * activity list. The Trunc getters cut place names down to the text before the first comma.
 * writeToParcel and the private Parcel constructor carry all twenty-five fields in one shared
 * order and hand nested objects and the activity list to their own Parcelable code. Both wrap
 * their work in try/catch and only log a failure, so a failed write leaves a partial parcel and a
 * failed read leaves a partly filled object, not an exception.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelredor.tripigator.utility.CCUtility;

import java.util.ArrayList;
import java.util.List;

public class ModelTrip implements Parcelable {

    @SerializedName("route_info")
    @Expose
    private ModelRouteInfo routeInfo;
    /**
     * Dates and times are kept as the raw strings from the JSON. Nothing here parses them.
     */
    @SerializedName("depart_time")
    @Expose
    private String departTime;
    @SerializedName("start_point_name")
    @Expose
    private String startPointName;
    @SerializedName("start_point_code")
    @Expose
    private String startPointCode;
    @SerializedName("start_point")
    @Expose
    private String startPoint;
    @SerializedName("depart_date")
    @Expose
    private String departDate;
    /**
     * The coordinates are boxed Doubles, so a value missing from the JSON stays null, and
     * writeValue keeps that null in the parcel.
     */
    @Expose
    private Double longitude;
    @Expose
    private Double latitude;
    @SerializedName("arrival_date")
    @Expose
    private String arrivalDate;
    @SerializedName("total_activity_time")
    @Expose
    private Double totalActivityTime;
    @SerializedName("arrival_time")
    @Expose
    private String arrivalTime;
    @SerializedName("hotel_info")
    @Expose
    private ModelHotelInfo hotelInfo;
    @SerializedName("destination_id")
    @Expose
    private String destinationId;
    @SerializedName("destination_code")
    @Expose
    private String destinationCode;
    @SerializedName("destination_name")
    @Expose
    private String destinationName;
    /**
     * This starts empty because the Parcel constructor fills it in place with readTypedList.
     */
    @Expose
    private List<ActivityModel> activities = new ArrayList<ActivityModel>();
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("thumbnail_image_url")
    @Expose
    private String thumbnailImageUrl;
    @SerializedName("return_point_code")
    @Expose
    private String returnPointCode;
    @SerializedName("return_point_name")
    @Expose
    private String returnPointName;
    @SerializedName("return_point")
    @Expose
    private String returnPoint;

    @SerializedName("destination_cost")
    private Integer destinationCost;
    @SerializedName("destination_days")
    private Integer destinationDays;
    @SerializedName("destination_nights")
    private Integer destinationNights;
    @SerializedName("destination_days_text")
    @Expose
    private String destination_days_text;

    /**
     * @return The routeInfo
     */
    public ModelRouteInfo getRouteInfo() {
        return routeInfo;
    }

    /**
     * @param routeInfo The route_info
     */
    public void setRouteInfo(ModelRouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }

    /**
     * @return The departTime
     */
    public String getDepartTime() {
        return departTime;
    }

    /**
     * @param departTime The depart_time
     */
    public void setDepartTime(String departTime) {
        this.departTime = departTime;
    }

    /**
     * @return The startPointName
     */
    public String getStartPointName() {
        return startPointName;
    }

    /**
     * Returns startPointName with everything from the first comma on removed, so Lisbon, Portugal
     * becomes Lisbon.
     */
    public String getStartPointNameTrunc() {
        return truncateName(startPointName);
    }

    // Keeps the part before the first comma; returns the input unchanged if there is none
    private String truncateName(String n) {
        // With no comma, indexOf returns -1 and substring throws; a null name also throws. The
        // catch swallows both cases, so the input comes back unchanged, null included.
        try {
            n = n.substring(0, n.indexOf(','));
        } catch (Exception e) {
        }

        return n;
    }

    /**
     * @param startPointName The start_point_name
     */
    public void setStartPointName(String startPointName) {
        this.startPointName = startPointName;
    }

    /**
     * @return The startPointCode
     */
    public String getStartPointCode() {
        return startPointCode;
    }

    /**
     * @param startPointCode The start_point_code
     */
    public void setStartPointCode(String startPointCode) {
        this.startPointCode = startPointCode;
    }

    /**
     * @return The startPoint
     */
    public String getStartPoint() {
        return startPoint;
    }

    /**
     * @param startPoint The start_point
     */
    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    /**
     * @return The departDate
     */
    public String getDepartDate() {
        return departDate;
    }

    /**
     * @param departDate The depart_date
     */
    public void setDepartDate(String departDate) {
        this.departDate = departDate;
    }

    /**
     * @return The longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude The longitude
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return The latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude The latitude
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The arrivalDate
     */
    public String getArrivalDate() {
        return arrivalDate;
    }

    /**
     * @param arrivalDate The arrival_date
     */
    public void setArrivalDate(String arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    /**
     * @return The totalActivityTime
     */
    public Double getTotalActivityTime() {
        return totalActivityTime;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    /**
     * @param totalActivityTime The total_activity_time
     */
    public void setTotalActivityTime(Double totalActivityTime) {
        this.totalActivityTime = totalActivityTime;
    }

    /**
     * @return The arrivalTime
     */
    public String getArrivalTime() {
        return arrivalTime;
    }

    /**
     * @param arrivalTime The arrival_time
     */
    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * @return The hotelInfo
     */
    public ModelHotelInfo getHotelInfo() {
        return hotelInfo;
    }

    /**
     * @param hotelInfo The hotel_info
     */
    public void setHotelInfo(ModelHotelInfo hotelInfo) {
        this.hotelInfo = hotelInfo;
    }

    /**
     * @return The destinationId
     */
    public String getDestinationId() {
        return destinationId;
    }

    /**
     * @param destinationId The destination_id
     */
    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    /**
     * @return The destinationName
     */
    public String getDestinationName() {
        return destinationName;
    }

    /**
     * Applies the same truncation to destinationName. A null name comes back as null.
     */
    public String getDestinationNameTrunc() {
        return truncateName(destinationName);
    }

    /**
     * @param destinationName The destination_name
     */
    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    /**
     * @return The activities
     */
    public List<ActivityModel> getActivities() {
        return activities;
    }

    /**
     * @param activities The activities
     */
    public void setActivities(List<ActivityModel> activities) {
        this.activities = activities;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getReturnPointName() {
        return returnPointName;
    }

    /**
     * Applies the same truncation to returnPointName.
     */
    public String getReturnPointNameTrunc() {
        return truncateName(returnPointName);
    }

    public void setReturnPointName(String returnPointName) {
        this.returnPointName = returnPointName;
    }

    public String getReturnPointCode() {
        return returnPointCode;
    }

    public void setReturnPointCode(String returnPointCode) {
        this.returnPointCode = returnPointCode;
    }

    public String getReturnPoint() {
        return returnPoint;
    }

    public void setReturnPoint(String returnPoint) {
        this.returnPoint = returnPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // The parcel order follows declaration order, except that destinationCode comes right
            // after totalActivityTime. The Parcel constructor must keep exactly this sequence.
            dest.writeParcelable(this.routeInfo, 0);
            dest.writeString(this.departTime);
            dest.writeString(this.startPointName);
            dest.writeString(this.startPointCode);
            dest.writeString(this.startPoint);
            dest.writeString(this.departDate);
            dest.writeValue(this.longitude);
            dest.writeValue(this.latitude);
            dest.writeString(this.arrivalDate);
            // writeValue tags the value with its type, so the reader's cast to Double matches what
            // was stored, null included.
            dest.writeValue(this.totalActivityTime);
            dest.writeString(this.destinationCode);
            dest.writeString(this.arrivalTime);
            // A null hotelInfo or routeInfo is written as a null parcelable and read back as null.
            dest.writeParcelable(this.hotelInfo, 0);
            dest.writeString(this.destinationId);
            dest.writeString(this.destinationName);
            // The activities are written as a count followed by each ActivityModel's own parcel
            // data, so the reader must pass ActivityModel.CREATOR.
            dest.writeTypedList(this.activities);
            dest.writeString(this.imageUrl);
            dest.writeString(this.thumbnailImageUrl);
            dest.writeString(this.returnPointCode);
            dest.writeString(this.returnPointName);
            dest.writeString(this.returnPoint);
            // These four are always written; writeValue keeps a null Integer as null.
            dest.writeValue(this.destinationCost);
            dest.writeValue(this.destinationDays);
            dest.writeValue(this.destinationNights);
            dest.writeString(this.destination_days_text);
        } catch (Exception e) {
            e.printStackTrace();
            CCUtility.CCDisplayLogError("Error writing parcel Model Trip " + e.toString());
        }
    }

    public ModelTrip() {
    }

    private ModelTrip(Parcel in) {

        try {
            // readParcelable needs ModelRouteInfo's class loader to find its CREATOR from the
            // class name stored with the object.
            this.routeInfo = in.readParcelable(ModelRouteInfo.class.getClassLoader());
            this.departTime = in.readString();
            this.startPointName = in.readString();
            this.startPointCode = in.readString();
            this.startPoint = in.readString();
            this.departDate = in.readString();
            this.longitude = (Double) in.readValue(Double.class.getClassLoader());
            this.latitude = (Double) in.readValue(Double.class.getClassLoader());
            this.arrivalDate = in.readString();
            this.totalActivityTime = (Double) in.readValue(Double.class.getClassLoader());
            this.destinationCode = in.readString();
            this.arrivalTime = in.readString();
            this.hotelInfo = in.readParcelable(ModelHotelInfo.class.getClassLoader());
            this.destinationId = in.readString();
            this.destinationName = in.readString();
            // This fills the empty list from the field initializer, rebuilding each entry through
            // ActivityModel.CREATOR.
            in.readTypedList(this.activities, ActivityModel.CREATOR);
            this.imageUrl = in.readString();
            this.thumbnailImageUrl = in.readString();
            this.returnPointCode = in.readString();
            this.returnPointName = in.readString();
            this.returnPoint = in.readString();
            // readValue restores a null Integer as null, matching writeValue.
            this.destinationCost = (Integer) in.readValue(Integer.class.getClassLoader());
            this.destinationDays = (Integer) in.readValue(Integer.class.getClassLoader());
            this.destinationNights = (Integer) in.readValue(Integer.class.getClassLoader());
            // destination_days_text is the last value in the parcel. A new field has to go at the
            // same position in both methods.
            this.destination_days_text = in.readString();
        } catch (Exception e) {
            e.printStackTrace();
            CCUtility.CCDisplayLogError("Error reading parcel Model Trip");
        }
    }

    public static final Parcelable.Creator<ModelTrip> CREATOR = new Parcelable.Creator<ModelTrip>() {
        public ModelTrip createFromParcel(Parcel source) {
            // This delegates to the private constructor, which catches its own exceptions.
            return new ModelTrip(source);
        }

        public ModelTrip[] newArray(int size) {
            return new ModelTrip[size];
        }
    };

    public Integer getDestinationCost() {
        return destinationCost;
    }

    public void setDestinationCost(Integer destinationCost) {
        this.destinationCost = destinationCost;
    }

    public Integer getDestinationDays() {
        return destinationDays;
    }

    public void setDestinationDays(Integer destinationDays) {
        this.destinationDays = destinationDays;
    }

    public Integer getDestinationNights() {
        return destinationNights;
    }

    public void setDestinationNights(Integer destinationNights) {
        this.destinationNights = destinationNights;
    }

    public String getDestination_days_text() {
        return destination_days_text;
    }

    public void setDestination_days_text(String destination_days_text) {
        this.destination_days_text = destination_days_text;
    }
}
