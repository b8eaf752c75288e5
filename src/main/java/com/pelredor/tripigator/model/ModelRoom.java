/*
 * Describes one room option as Gson decodes it: its facility list, single and double room counts,
 * a nested ModelPrice, room type, capacity, cost and a selected flag. It also has an isAdded flag
 * with no Gson annotation, which lives in memory and in parcels. writeToParcel writes nine values
 * in a fixed order, and the private Parcel constructor reads them back in the same order. The
 * price is handled by ModelPrice's own parcel code.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ModelRoom implements Parcelable {


    /**
     * This starts as an empty list rather than null because the Parcel constructor fills the
     * existing list. Without the initializer, readStringList would be handed null and fail.
     */
    @SerializedName("room_facilities")
    @Expose
    private List<String> roomFacilities = new ArrayList<String>();
    @SerializedName("single_rooms")
    @Expose
    private Integer singleRooms;
    @SerializedName("double_rooms")
    @Expose
    private Integer doubleRooms;
    @Expose
    private Boolean selected;
    @Expose
    private ModelPrice price;
    @SerializedName("room_type")
    @Expose
    private String roomType;
    @SerializedName("max_occupants")
    @Expose
    private Integer maxOccupants;
    @Expose
    @SerializedName("room_cost")
    private Integer roomCost;

    /**
     * @return The roomFacilities
     */
    public List<String> getRoomFacilities() {
        return roomFacilities;
    }

    /**
     * @param roomFacilities The room_facilities
     */
    public void setRoomFacilities(List<String> roomFacilities) {
        this.roomFacilities = roomFacilities;
    }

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
     * @return The selected
     */
    public Boolean getSelected() {
        return selected;
    }

    /**
     * @param selected The selected
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * @return The price
     */
    public ModelPrice getPrice() {
        return price;
    }

    /**
     * @param price The price
     */
    public void setPrice(ModelPrice price) {
        this.price = price;
    }

    /**
     * @return The roomType
     */
    public String getRoomType() {
        return roomType;
    }

    /**
     * @param roomType The room_type
     */
    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    /**
     * @return The maxOccupants
     */
    public Integer getMaxOccupants() {
        return maxOccupants;
    }

    /**
     * @param maxOccupants The max_occupants
     */
    public void setMaxOccupants(Integer maxOccupants) {
        this.maxOccupants = maxOccupants;
    }

    public Integer getRoomCost() {
        return roomCost;
    }

    public void setRoomCost(Integer roomCost) {
        this.roomCost = roomCost;
    }

    public Integer getDoubleRooms() {
        return doubleRooms;
    }

    public void setDoubleRooms(Integer doubleRooms) {
        this.doubleRooms = doubleRooms;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    /**
     * As a primitive boolean this defaults to false. It is parcelled as a single byte rather than
     * through writeValue.
     */
    private boolean isAdded;
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel format: facilities, single rooms, selected, price, type, max
        // occupants, double rooms, cost, isAdded. It differs from declaration order, and the
        // constructor mirrors it value for value.
        dest.writeStringList(this.roomFacilities);
        dest.writeValue(this.singleRooms);
        dest.writeValue(this.selected);
        // A null price is written as a null parcelable, and readParcelable gives it back as null.
        dest.writeParcelable(this.price, flags);
        dest.writeString(this.roomType);
        dest.writeValue(this.maxOccupants);
        dest.writeValue(this.doubleRooms);
        dest.writeValue(this.roomCost);
        // True is stored as 1 and false as 0. The constructor treats any non-zero byte as true.
        dest.writeByte(this.isAdded ? (byte) 1 : (byte) 0);
    }

    public ModelRoom() {
    }

    private ModelRoom(Parcel in) {
        in.readStringList(this.roomFacilities);
        this.singleRooms = (Integer) in.readValue(Integer.class.getClassLoader());
        this.selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        // ModelPrice's class loader lets the Parcel find ModelPrice.CREATOR for the nested object.
        this.price = in.readParcelable(ModelPrice.class.getClassLoader());
        this.roomType = in.readString();
        this.maxOccupants = (Integer) in.readValue(Integer.class.getClassLoader());
        this.doubleRooms = (Integer) in.readValue(Integer.class.getClassLoader());
        this.roomCost = (Integer) in.readValue(Integer.class.getClassLoader());
        this.isAdded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<ModelRoom> CREATOR = new Parcelable.Creator<ModelRoom>() {
        public ModelRoom createFromParcel(Parcel source) {
            return new ModelRoom(source);
        }

        public ModelRoom[] newArray(int size) {
            return new ModelRoom[size];
        }
    };
}
