/*
 * Plain holder for one CCFoursquare value with a getter and a setter and no parcel support.
 */
package com.pelredor.tripigator.model;

public class CCApiParams {
    private CCFoursquare foursquare;

    public CCFoursquare getFoursquare() {
        return foursquare;
    }

    public void setFoursquare(CCFoursquare foursquare) {
        this.foursquare = foursquare;
    }
}
