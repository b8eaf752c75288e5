/*
 * Holds hotel data parsed by Gson and carries it across Android components as a Parcelable. The
 * same class holds a single chosen hotel with room counts, costs and dates, a list of hotels with
 * a count and a min and max range, and two pairs of check-in and check-out fields under different
 * JSON keys. writeToParcel and the private Parcel constructor must keep the same field order, and
 * CREATOR rebuilds instances from that stream.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Model class for Hotels
 */
public class ModelHotelInfo implements Parcelable {
    @Expose
    @SerializedName("single_rooms")
    private Integer singleRooms;
    @Expose
    @SerializedName("check_out_date")
    private String checkOutDate;
    @Expose
    @SerializedName("single_rooms_cost")
    private Integer singleRoomsCost;
    @Expose
    @SerializedName("double_rooms")
    private Integer doubleRooms;
    @Expose
    @SerializedName("stay_days")
    private Integer stayDays;
    @Expose
    @SerializedName("double_rooms_cost")
    private Integer doubleRoomsCost;
    @Expose
    private ModelHotel hotel;
    @SerializedName("check_in_date")
    @Expose
    private String checkInDate;
    @Expose
    @SerializedName("hotel_cost")
    private Integer hotelCost;
    @SerializedName("days_count")
    @Expose
    private Integer daysCount;
    @Expose
    @SerializedName("destination_id")
    private String destinationId;
    @Expose
    @SerializedName("destination_name")
    private String destinationName;
    /**
     * A primitive int, so it is 0 when the JSON has no "hotel_count"; it is read from that key and
     * never derived from hotels.size().
     */
    @Expose
    @SerializedName("hotel_count")
    private int hotelCount;
    /**
     * Has no initializer, so it stays null until Gson or setHotels fills it or the Parcel
     * constructor creates it.
     */
    @Expose
    private ArrayList<ModelHotel> hotels;
    /**
     * checkIn and checkOut map to different keys than checkInDate and checkOutDate; the class
     * keeps the two pairs apart and never copies one into the other.
     */
    @Expose
    @SerializedName("check_out")
    private String checkOut;
    @Expose
    @SerializedName("check_in")
    private String checkIn;
    @Expose
    @SerializedName("min_range")
    private Integer minRange;
    @Expose
    @SerializedName("max_range")
    private Integer maxRange;

    /**
     * @return The singleRooms
     */
    public Integer getSingleRooms() {
        return singleRooms;
    }

    /**
     * @param singleRooms The single_rooms
     */
    public void setSingleRooms(Integer singleRooms) {
        this.singleRooms = singleRooms;
    }

    /**
     * @return The checkOutDate
     */
    public String getCheckOutDate() {
        return checkOutDate;
    }

    /**
     * @param checkOutDate The check_out_date
     */
    public void setCheckOutDate(String checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    /**
     * @return The singleRoomsCost
     */
    public Integer getSingleRoomsCost() {
        return singleRoomsCost;
    }

    /**
     * @param singleRoomsCost The single_rooms_cost
     */
    public void setSingleRoomsCost(Integer singleRoomsCost) {
        this.singleRoomsCost = singleRoomsCost;
    }

    /**
     * @return The doubleRooms
     */
    public Integer getDoubleRooms() {
        return doubleRooms;
    }

    /**
     * @param doubleRooms The double_rooms
     */
    public void setDoubleRooms(Integer doubleRooms) {
        this.doubleRooms = doubleRooms;
    }

    /**
     * @return The stayDays
     */
    public Integer getStayDays() {
        return stayDays;
    }

    /**
     * @param stayDays The stay_days
     */
    public void setStayDays(Integer stayDays) {
        this.stayDays = stayDays;
    }

    /**
     * @return The doubleRoomsCost
     */
    public Integer getDoubleRoomsCost() {
        return doubleRoomsCost;
    }

    /**
     * @param doubleRoomsCost The double_rooms_cost
     */
    public void setDoubleRoomsCost(Integer doubleRoomsCost) {
        this.doubleRoomsCost = doubleRoomsCost;
    }

    /**
     * @return The hotel
     */
    public ModelHotel getHotel() {
        return hotel;
    }

    /**
     * @param hotel The hotel
     */
    public void setHotel(ModelHotel hotel) {
        this.hotel = hotel;
    }

    /**
     * @return The checkInDate
     */
    public String getCheckInDate() {
        return checkInDate;
    }

    /**
     * @param checkInDate The check_in_date
     */
    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    /**
     * @return The hotelCost
     */
    public Integer getHotelCost() {
        return hotelCost;
    }

    /**
     * @param hotelCost hotel_cost
     */
    public void setHotelCost(Integer hotelCost) {
        this.hotelCost = hotelCost;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public int getHotelCount() {
        return hotelCount;
    }

    public void setHotelCount(int hotelCount) {
        this.hotelCount = hotelCount;
    }

    public ArrayList<ModelHotel> getHotels() {
        return hotels;
    }

    public void setHotels(ArrayList<ModelHotel> hotels) {
        this.hotels = hotels;
    }

    /**
     * Gson uses this no-argument constructor when parsing, so keys the JSON lacks leave fields at
     * their Java defaults: null, or 0 for hotelCount.
     */
    public ModelHotelInfo() {
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public Integer getDaysCount() {
        return daysCount;
    }

    public void setDaysCount(Integer daysCount) {
        this.daysCount = daysCount;
    }

    public String getCheckOut() {
        return checkOut;
    }

    public void setCheckOut(String checkOut) {
        this.checkOut = checkOut;
    }

    public String getCheckIn() {
        return checkIn;
    }

    public void setCheckIn(String checkIn) {
        this.checkIn = checkIn;
    }

    public Integer getMinRange() {
        return minRange;
    }

    public void setMinRange(Integer minRange) {
        this.minRange = minRange;
    }

    public Integer getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(Integer maxRange) {
        this.maxRange = maxRange;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here differs from the field declaration order (destinationId comes
        // before checkInDate, for example); the Parcel constructor follows this write order, so
        // any change must be made in both places. Boxed Integers go through writeValue, so a null
        // stays null.
        dest.writeValue(this.singleRooms);
        dest.writeString(this.checkOutDate);
        dest.writeValue(this.singleRoomsCost);
        dest.writeValue(this.doubleRooms);
        dest.writeValue(this.stayDays);
        dest.writeValue(this.doubleRoomsCost);
        // The nested hotel is written through ModelHotel.writeToParcel, so only the fields that
        // method writes reach the copy; its distance and showDistance are not carried.
        dest.writeParcelable(this.hotel, 0);
        dest.writeString(this.destinationId);
        dest.writeString(this.destinationName);
        // writeInt has no null marker, which works here because hotelCount is a primitive int.
        dest.writeInt(this.hotelCount);
        // ModelHotel is Parcelable, not Serializable
        dest.writeTypedList(this.hotels);
        dest.writeString(this.checkInDate);
        dest.writeValue(this.hotelCost);
        dest.writeValue(this.daysCount);
        dest.writeString(this.checkOut);
        dest.writeString(this.checkIn);
        dest.writeValue(this.minRange);
        dest.writeValue(this.maxRange);
    }

    private ModelHotelInfo(Parcel in) {
        this.singleRooms = (Integer) in.readValue(Integer.class.getClassLoader());
        this.checkOutDate = in.readString();
        this.singleRoomsCost = (Integer) in.readValue(Integer.class.getClassLoader());
        this.doubleRooms = (Integer) in.readValue(Integer.class.getClassLoader());
        this.stayDays = (Integer) in.readValue(Integer.class.getClassLoader());
        this.doubleRoomsCost = (Integer) in.readValue(Integer.class.getClassLoader());
        // Uses ModelHotel's class loader so the Parcel can find ModelHotel.CREATOR; a hotel
        // written as null comes back as null.
        this.hotel = in.readParcelable(ModelHotel.class.getClassLoader());
        this.destinationId = in.readString();
        this.destinationName = in.readString();
        // Must be read right after destinationName and before hotels to match the write sequence.
        this.hotelCount = in.readInt();
        // createTypedArrayList builds a new ArrayList from the size and entries written by
        // writeTypedList, and returns null when a null list was written, so hotels can be null
        // after unparceling.
        this.hotels = in.createTypedArrayList(ModelHotel.CREATOR);
        this.checkInDate = in.readString();
        this.hotelCost = (Integer) in.readValue(Integer.class.getClassLoader());
        this.daysCount = (Integer) in.readValue(Integer.class.getClassLoader());
        this.checkOut = in.readString();
        this.checkIn = in.readString();
        this.minRange = (Integer) in.readValue(Integer.class.getClassLoader());
        this.maxRange = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<ModelHotelInfo> CREATOR = new Parcelable.Creator<ModelHotelInfo>() {
        @Override
        public ModelHotelInfo createFromParcel(Parcel source) {
            return new ModelHotelInfo(source);
        }

        @Override
        public ModelHotelInfo[] newArray(int size) {
            return new ModelHotelInfo[size];
        }
    };
}
