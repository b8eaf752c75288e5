/*
 * A place record from autocomplete that Gson can map and Java serialization can write, plus a
 * client-only flag for selection.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A place or region from the autocomplete search. Serializable because CCUser writes its visited
 * places with writeSerializable. The id and name keys are the ones CCUser uses for
 * visited_destinations.
 */
public class CCPlace implements Serializable {
    /**
     * Java serialization compares this value on read, and a stored CCPlace carrying a different
     * value is rejected.
     */
    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("destination_id")
    private String id;
    @Expose
    @SerializedName("destination_name")
    private String name;
    /**
     * Boxed, so an absent coordinate stays null instead of reading as 0.0.
     */
    @Expose
    private Double latitude;
    @Expose
    private Double longitude;
    /**
     * Client side selection flag.
     */
    @SerializedName("is_added")
    private boolean isAdded;

    public CCPlace() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }
}
