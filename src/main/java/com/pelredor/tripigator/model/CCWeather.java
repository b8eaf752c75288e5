/*
 * Holds one month's weather figures for a destination as parsed by Gson; unlike the other models
 * here, it is not Parcelable. Every field carries @Expose, so each field is included whether or
 * not the Gson instance excludes fields without that annotation. month and weather have no
 * @SerializedName and are matched by their field names.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CCWeather {

    @Expose
    private String month;
    @Expose
    private ArrayList<CCWeatherCurrent> weather = new ArrayList<CCWeatherCurrent>();
    @Expose
    @SerializedName("destination_id") private String destinationId;

    @Expose
    @SerializedName("rainfall_index") private Integer rainfallIndex;


    @Expose
    @SerializedName("thermal_stress") private Integer thermalStress;

    @Expose
    @SerializedName("display_temp") private Integer displayTemp;

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getMonth() {
        return month;
    }

    /**
     * 
     * @param month
     *     The month
     */
    public void setMonth(String month) {
        this.month = month;
    }

    public Integer getRainfallIndex() {
        return rainfallIndex;
    }

    public void setRainfallIndex(Integer rainfallIndex) {
        this.rainfallIndex = rainfallIndex;
    }

    /**
     * 
     * @return
     *     The weather
     */
    public ArrayList<CCWeatherCurrent> getWeather() {
        return weather;
    }

    /**
     * 
     * @param weather
     *     The weather
     */
    public void setWeather(ArrayList<CCWeatherCurrent> weather) {
        this.weather = weather;
    }

    public Integer getThermalStress() {
        return thermalStress;
    }

    public void setThermalStress(Integer thermalStress) {
        this.thermalStress = thermalStress;
    }

    public Integer getDisplayTemp() {
        return displayTemp;
    }

    public void setDisplayTemp(Integer displayTemp) {
        this.displayTemp = displayTemp;
    }
}
