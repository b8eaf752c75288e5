package com.pelredor.tripigator.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Object model for hotel price
 */
public class HotelPrice {
    @Expose
    private Integer single;
    /**
     * Backed by a field named _double because double is a Java keyword; SerializedName maps it to
     * the JSON key "double".
     */
    @SerializedName("double")
    @Expose
    private Integer _double;

    /**
     *
     * @return
     * The single
     */
    public Integer getSingle() {
        return single;
    }

    /**
     *
     * @param single
     * The single
     */
    public void setSingle(Integer single) {
        this.single = single;
    }

    /**
     *
     * @return
     * The _double
     */
    public Integer getDouble() {
        return _double;
    }

    /**
     *
     * @param _double
     * The double
     */
    public void setDouble(Integer _double) {
        this._double = _double;
    }

}
