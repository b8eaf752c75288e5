/*
 * Gson-mapped answer listing one destination's activities, with the server's count alongside.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The activity list answer of one destination.
 */
public class Activities {
    @Expose
    @SerializedName("destination_id")
    private String destinationId;
    @Expose
    @SerializedName("destination_name")
    private String destinationName;
    /**
     * Taken as the server sent it; nothing here ties it to the size of the activities list.
     */
    @Expose
    @SerializedName("activity_count")
    private int activityCount;
    /**
     * Starts empty, so a missing activities key leaves an empty list rather than null.
     */
    @Expose
    private ArrayList<ActivityModel> activities = new ArrayList<ActivityModel>();

    public String getDestinationId() {
        return destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public int getActivityCount() {
        return activityCount;
    }

    public ArrayList<ActivityModel> getActivities() {
        return activities;
    }
}
