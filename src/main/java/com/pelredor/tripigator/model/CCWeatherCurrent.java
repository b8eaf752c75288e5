/*
 * Gson model pairing a day of the month with its weather condition text; since the day is a
 * primitive int, a missing day parses as 0.
 */
package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The weather condition of one day of the month (an entry of CCWeather.weather).
 */
public class CCWeatherCurrent {
    @Expose
    @SerializedName("day_of_month")
    private int dayOfMonth;
    @Expose
    private String condition;

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public String getCondition() {
        return condition;
    }
}
