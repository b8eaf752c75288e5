/*
 * Holds a route result from Gson: a count and the list of route entries.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouteTrip {
    @SerializedName("route_count")
    private int routeCount;
    /**
     * Starts as an empty list, so getRoutes returns null only after setRoutes is given null.
     */
    @Expose
    private ArrayList<ModelRouteInfo> routes = new ArrayList<ModelRouteInfo>();

    public int getRouteCount() {
        return routeCount;
    }

    public void setRouteCount(int routeCount) {
        this.routeCount = routeCount;
    }

    public ArrayList<ModelRouteInfo> getRoutes() {
        return routes;
    }

    public void setRoutes(ArrayList<ModelRouteInfo> routes) {
        this.routes = routes;
    }

}
