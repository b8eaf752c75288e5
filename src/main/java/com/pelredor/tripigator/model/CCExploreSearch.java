/*
 * Gson model of one explore search hit. The server fields are read-only, except for the
 * destination and source ids, which client code may overwrite after parsing. The two LatLng fields
 * are client-side state and are never parsed.
 */
package com.pelredor.tripigator.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item of the explore search answer. The type says where it leads: destination, activity,
 * hotel, restaurant, activities, hotels, restaurants, region or route.
 */
public class CCExploreSearch {
    @Expose
    private String type;
    @Expose
    private String title;
    @Expose
    private String address;
    @Expose
    @SerializedName("destination_id")
    private String destinationId;
    @Expose
    @SerializedName("entity_id")
    private String entityId;
    @Expose
    @SerializedName("source_id")
    private String sourceId;
    @Expose
    @SerializedName("src_display")
    private String srcDisplay;
    @Expose
    @SerializedName("dest_display")
    private String destDisplay;
    @Expose
    private String transport;
    /**
     * Client side only, filled once the route's end points are looked up.
     */
    private transient LatLng srcLatLng;
    /**
     * Follows the same rule as srcLatLng and stays null until the destination end has been looked
     * up.
     */
    private transient LatLng dstLatLng;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public String getSrcDisplay() {
        return srcDisplay;
    }

    public String getDestDisplay() {
        return destDisplay;
    }

    public String getTransport() {
        return transport;
    }

    public LatLng getSrcLatLng() {
        return srcLatLng;
    }

    public void setSrcLatLng(LatLng srcLatLng) {
        this.srcLatLng = srcLatLng;
    }

    public LatLng getDstLatLng() {
        return dstLatLng;
    }

    public void setDstLatLng(LatLng dstLatLng) {
        this.dstLatLng = dstLatLng;
    }
}
