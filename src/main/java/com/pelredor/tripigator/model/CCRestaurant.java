/*
 * Restaurant record parsed by Gson and passed around as a Parcelable. A Parcel holds no field
 * names, so writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order. A new field has to go at the same place in both. The client-side distance and
 * showDistance values travel in the parcel too.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One restaurant of CCRestaurants, or the restaurant detail answer.
 */
public class CCRestaurant implements Parcelable {
    @Expose
    @SerializedName("restaurant_id")
    private String restaurantId;
    @Expose
    @SerializedName("restaurant_name")
    private String restaurantName;
    @Expose
    @SerializedName("restaurant_type")
    private String restaurantType;
    @Expose
    private String address;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    /**
     * Boxed, so a missing count stays null; that is why the parcel carries it with writeValue
     * rather than writeInt.
     */
    @Expose
    @SerializedName("checkins_count")
    private Integer checkinsCount;
    /**
     * Primitive, so a missing coordinate parses as 0.0 and cannot be told apart from a real zero.
     */
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    /**
     * Opening hours for the week: seven entries joined by '|', Monday first. Each entry is
     * "HH:mm-HH:mm" (several ranges joined by ','), or empty when closed that day.
     */
    @Expose
    private String timings;
    /**
     * Client side: the formatted distance shown once the scroll thumb reaches the row.
     */
    private String distance;
    @SerializedName("show_distance")
    private boolean showDistance;

    public CCRestaurant() {
    }

    public String getRestaurantId() {
        return restaurantId;
    }

    public String getRestaurantName() {
        return restaurantName;
    }

    public String getRestaurantType() {
        return restaurantType;
    }

    public String getAddress() {
        return address;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getCheckinsCount() {
        return checkinsCount;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimings() {
        return timings;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public boolean isShowDistance() {
        return showDistance;
    }

    public void setShowDistance(boolean showDistance) {
        this.showDistance = showDistance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.restaurantId);
        dest.writeString(this.restaurantName);
        dest.writeString(this.restaurantType);
        dest.writeString(this.address);
        dest.writeString(this.imageUrl);
        // writeValue writes a type tag before the value, so null survives the trip; readValue with
        // the Integer class loader reverses it.
        dest.writeValue(this.checkinsCount);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.timings);
        dest.writeString(this.distance);
        // The flag is sent as one byte, 1 for true, and the reader treats any non-zero byte as
        // true.
        dest.writeByte(showDistance ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel wrote; a mismatch would shift every later field.
     */
    private CCRestaurant(Parcel in) {
        this.restaurantId = in.readString();
        this.restaurantName = in.readString();
        this.restaurantType = in.readString();
        this.address = in.readString();
        this.imageUrl = in.readString();
        this.checkinsCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.timings = in.readString();
        this.distance = in.readString();
        this.showDistance = in.readByte() != 0;
    }

    /**
     * The Parcelable contract requires this public static field, which is used to rebuild single
     * instances and typed arrays.
     */
    public static final Parcelable.Creator<CCRestaurant> CREATOR = new Parcelable.Creator<CCRestaurant>() {
        @Override
        public CCRestaurant createFromParcel(Parcel source) {
            return new CCRestaurant(source);
        }

        @Override
        public CCRestaurant[] newArray(int size) {
            return new CCRestaurant[size];
        }
    };
}
