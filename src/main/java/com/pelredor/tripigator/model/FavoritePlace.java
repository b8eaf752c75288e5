/*
 * Gson model of a favourites entry, with setters on every field so client code can also build an
 * entry by hand. Nothing in the class ties type to the fields that are set. Code reading an entry
 * must branch on type before choosing the activity or hotel pair, because the pair for another
 * kind is left null.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the favourites list. The type is "activity", "hotel" or "destination"; only the
 * ids and names of that kind (and the destination) are filled.
 */
public class FavoritePlace {
    /**
     * A free string with no enum or check here, so an unknown value parses without error and
     * matches no branch.
     */
    @Expose
    private String type;
    @Expose
    @SerializedName("activity_id")
    private String activityId;
    @Expose
    @SerializedName("activity_name")
    private String activityName;
    @Expose
    @SerializedName("hotel_id")
    private String hotelId;
    @Expose
    @SerializedName("hotel_name")
    private String hotelName;
    /**
     * The destination pair is the one that the class comment says is filled for every kind of
     * entry.
     */
    @Expose
    @SerializedName("destination_id")
    private String destinationId;
    @Expose
    @SerializedName("destination_name")
    private String destinationName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }
}
