/*
 * Maps a Gson response holding a list of trip plans and a separate total. tripsCount comes from
 * "trips_count" and is not computed from trips, so it can differ from trips.size(); trips starts
 * empty, so a missing key still gives a non-null list.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for paginated plan data response
 */
public class ModelPlanPaginated {
    @Expose
    private List<ModelPlan> trips = new ArrayList<>();
    @Expose
    @SerializedName("trips_count")
    private Integer tripsCount;

    /**
     * @return The trips
     */
    public List<ModelPlan> getTrips() {
        return trips;
    }

    /**
     * @param trips The trips
     */
    public void setTrips(List<ModelPlan> trips) {
        this.trips = trips;
    }

    public Integer getTripsCount() {
        return tripsCount;
    }

    public void setTripsCount(Integer tripsCount) {
        this.tripsCount = tripsCount;
    }
}
