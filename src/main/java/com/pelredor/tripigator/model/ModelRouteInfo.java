/*
 * Models one route as Gson decodes it: a score, an ordered list of ModelRoute legs, flags for
 * transport modes, operating days, cost, transit count, duration text, distance, an id and a list
 * of waiting times. A key missing from the JSON leaves its field at the initial value: null for
 * the scalar fields, an empty list for the two lists. writeToParcel and the private Parcel
 * constructor move all fourteen values through a Parcel in one shared order, which differs from
 * declaration order. The legs are parcelled by ModelRoute's own CREATOR.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModelRouteInfo implements Parcelable {

    @SerializedName("route_score")
    @Expose
    private Double routeScore;
    /**
     * This starts empty so the Parcel constructor can fill it in place with readTypedList. When
     * the JSON has a route key, Gson replaces it with its own list.
     */
    @Expose
    private List<ModelRoute> route = new ArrayList<ModelRoute>();
    @Expose
    private Boolean bus;
    @SerializedName("operates_on")
    @Expose
    private Integer operatesOn;
    @SerializedName("travel_cost")
    @Expose
    private Integer travelCost;
    @SerializedName("transit_count")
    @Expose
    private Integer transitCount;
    @Expose
    private Boolean flight;
    @Expose
    private Boolean cab;
    @Expose
    private String duration;
    @Expose
    private Integer distance;
    @Expose
    private Boolean ferry;
    @SerializedName("route_id")
    @Expose

    private String routeId;
    @Expose
    private Boolean train;
    /**
     * This is also initialized empty because the Parcel constructor reads into it with
     * readStringList instead of assigning a new list.
     */
    @Expose
    @SerializedName("waiting_time")
    private List<String> waitingTime = new ArrayList<>();

    /**
     * @return The bus
     */
    public Boolean getBus() {
        return bus;
    }

    /**
     * @param bus The bus
     */
    public void setBus(Boolean bus) {
        this.bus = bus;
    }

    /**
     * @return The operatesOn
     */
    public Integer getOperatesOn() {
        return operatesOn;
    }

    /**
     * @param operatesOn The operates_on
     */
    public void setOperatesOn(Integer operatesOn) {
        this.operatesOn = operatesOn;
    }

    /**
     * @return The travelCost
     */
    public Integer getTravelCost() {
        return travelCost;
    }

    /**
     * @param travelCost The travel_cost
     */
    public void setTravelCost(Integer travelCost) {
        this.travelCost = travelCost;
    }

    /**
     * @return The transitCount
     */
    public Integer getTransitCount() {
        return transitCount;
    }

    /**
     * @param transitCount The transit_count
     */
    public void setTransitCount(Integer transitCount) {
        this.transitCount = transitCount;
    }

    /**
     * @return The flight
     */
    public Boolean getFlight() {
        return flight;
    }

    /**
     * @param flight The flight
     */
    public void setFlight(Boolean flight) {
        this.flight = flight;
    }

    /**
     * @return The cab
     */
    public Boolean getCab() {
        return cab;
    }

    /**
     * @param cab The cab
     */
    public void setCab(Boolean cab) {
        this.cab = cab;
    }

    /**
     * @return The duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * @param duration The duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * @return The distance
     */
    public Integer getDistance() {
        return distance;
    }

    /**
     * @param distance The distance
     */
    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    /**
     * @return The ferry
     */
    public Boolean getFerry() {
        return ferry;
    }

    /**
     * @param ferry The ferry
     */
    public void setFerry(Boolean ferry) {
        this.ferry = ferry;
    }

    /**
     * @return The routeId
     */
    public String getRouteId() {
        return routeId;
    }

    /**
     * @param routeId The route_id
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * @return The route
     */
    public List<ModelRoute> getRoute() {
        return route;
    }

    /**
     * @param route The route
     */
    public void setRoute(List<ModelRoute> route) {
        this.route = route;
    }

    /**
     * @return The train
     */
    public Boolean getTrain() {
        return train;
    }

    /**
     * @param train The train
     */
    public void setTrain(Boolean train) {
        this.train = train;
    }

    public Double getRouteScore() {
        return routeScore;
    }

    public void setRouteScore(Double routeScore) {
        this.routeScore = routeScore;
    }

    /**
     * @return The waitingTime
     */
    public List<String> getWaitingTime() {
        return waitingTime;
    }

    /**
     * @param waitingTime
     * The waiting_time
     */
    public void setWaitingTime(List<String> waitingTime) {
        this.waitingTime = waitingTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order is bus, operatesOn, travelCost, transitCount, flight, cab, duration,
        // distance, ferry, routeId, route, train, routeScore, waitingTime. Any change must be made
        // identically in the Parcel constructor, or every later value is misread.
        dest.writeValue(this.bus);
        dest.writeValue(this.operatesOn);
        dest.writeValue(this.travelCost);
        dest.writeValue(this.transitCount);
        dest.writeValue(this.flight);
        dest.writeValue(this.cab);
        // writeString also encodes null, so duration and routeId may be null and still come back
        // as null.
        dest.writeString(this.duration);
        dest.writeValue(this.distance);
        dest.writeValue(this.ferry);
        dest.writeString(this.routeId);
        // writeTypedList stores the element count and then each ModelRoute's own writeToParcel
        // output, with no class names. The reader must therefore supply ModelRoute.CREATOR.
        dest.writeTypedList(this.route);
        dest.writeValue(this.train);
        dest.writeValue(this.routeScore);
        dest.writeStringList(this.waitingTime);
    }

    public ModelRouteInfo() {
    }

    private ModelRouteInfo(Parcel in) {
        // The reads follow the write order one for one. Each readValue cast matches the boxed type
        // that was written, and a stored null comes back as null.
        this.bus = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.operatesOn = (Integer) in.readValue(Integer.class.getClassLoader());
        this.travelCost = (Integer) in.readValue(Integer.class.getClassLoader());
        this.transitCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.flight = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.cab = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.duration = in.readString();
        this.distance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.ferry = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.routeId = in.readString();
        // This fills the empty list from the field initializer with the parcelled legs, each
        // rebuilt through ModelRoute.CREATOR.
        in.readTypedList(this.route, ModelRoute.CREATOR);
        this.train = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.routeScore = (Double) in.readValue(Double.class.getClassLoader());
        in.readStringList(this.waitingTime);
    }

    public static final Parcelable.Creator<ModelRouteInfo> CREATOR = new Parcelable.Creator<ModelRouteInfo>() {
        public ModelRouteInfo createFromParcel(Parcel source) {
            return new ModelRouteInfo(source);
        }

        public ModelRouteInfo[] newArray(int size) {
            return new ModelRouteInfo[size];
        }
    };
}
