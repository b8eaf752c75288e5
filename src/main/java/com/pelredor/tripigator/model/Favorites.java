/*
 * Maps a Gson response holding a list of FavoritePlace entries and a count. placeCount comes
 * straight from "place_count" and is never derived from places, so it can differ from
 * places.size(); places starts empty, so a response without "places" still yields an empty list.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains details about a list of favorite places, with a count
 */

public class Favorites {
    @SerializedName("place_count")
    @Expose
    private Integer placeCount;
    @Expose
    private ArrayList<FavoritePlace> places = new ArrayList<>();

    public Integer getPlaceCount() {
        return placeCount;
    }

    public void setPlaceCount(Integer placeCount) {
        this.placeCount = placeCount;
    }

    public ArrayList<FavoritePlace> getPlaces() {
        return places;
    }

    public void setPlaces(ArrayList<FavoritePlace> places) {
        this.places = places;
    }

}
