/*
 * Holds a notification's payload as Gson reads it: a trip id, which the fragment uses to open a
 * trip, and a URL, which it opens for type 3 notifications.
 */
package com.pelredor.tripigator.notifications.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("trip_id")
    @Expose
    private String tripId;
	@SerializedName("url")
    @Expose
    private String url;
	/**
	 * 
	 * @return
	 * The tripId
	 */
	public String getTripId() {
		return tripId;
	}
	/**
	 * 
	 * @param tripId
	 * The trip_id
	 */
	public void setTripId(String tripId) {
		this.tripId = tripId;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}

}
