/*
 * Describes one hotel as parsed by Gson from the API and carries it between Android components as
 * a Parcelable. Most fields map one-to-one to JSON keys through @SerializedName; rooms and
 * apiParams nest other Parcelable models, and distance and showDistance have no JSON key and are
 * set by callers. writeToParcel and the private Parcel constructor must list fields in exactly the
 * same order, and CREATOR is the entry point Android uses to rebuild the object from that stream.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for Hotel
 */
public class ModelHotel implements Parcelable {
    @Expose
    @SerializedName("hotel_id")
    private String hotelId;
    @Expose
    @SerializedName("price_label")
    private String priceLabel;
    @Expose
    @SerializedName("hotel_name")
    private String hotelName;
    /**
     * Declared as ArrayList rather than List, as are the two facility lists, because the Parcel
     * code writes them with writeSerializable and casts the result back to ArrayList<String>.
     */
    @Expose
    private ArrayList<String> photos = new ArrayList<>();
    @Expose
    private Integer price;
    @Expose
    private String source;
    @Expose
    @SerializedName("display_pic")
    private String displayPic;
    @Expose
    private String address;
    @Expose
    @SerializedName("regular_price")
    private Double regularPrice;
    @Expose
    @SerializedName("hotel_other_facilities")
    private ArrayList<String> hotelOtherFacilities = new ArrayList<>();
    @Expose
    private Double longitude;
    @Expose
    @SerializedName("hotel_facilities")
    private ArrayList<String> hotelFacilities = new ArrayList<>();
    @Expose
    private Double latitude;
    @Expose
    @SerializedName("star_rating")
    private String starRating;
    @Expose
    @SerializedName("star_rating_text")
    private String starRatingText;
    @Expose
    private Integer filter;
    /**
     * Must start as a list object because the Parcel constructor fills it with readTypedList
     * instead of assigning a new list.
     */
    @Expose
    private List<ModelRoom> rooms = new ArrayList<>();
    @Expose
    @SerializedName("hotel_score")
    private Double hotelScore;
    /**
     * Written with writeParcelable, so HotelAPIParams' own writeToParcel decides how the nested
     * TrustYou data is laid out.
     */
    @Expose
    @SerializedName("api_params")
    private HotelAPIParams apiParams;
    @Expose
    @SerializedName("is_available")
    private Boolean isAvailable;
    @SerializedName("destination_id")
    private String destinationId;
    @SerializedName("destination_name")
    private String destinationName;
    /**
     * distance and showDistance are not written by writeToParcel, so a copy rebuilt from a Parcel
     * has distance null and showDistance false until they are set again.
     */
    private String distance;
    private boolean showDistance;


    /**
     * @return The hotelId
     */
    public String getHotelId() {
        return hotelId;
    }


    /**
     * @param hotelId The hotel_id
     */
    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }


    /**
     * @return The priceLabel
     */
    public String getPriceLabel() {
        return priceLabel;
    }


    /**
     * @param priceLabel The price_label
     */
    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }


    /**
     * @return The hotelName
     */
    public String getHotelName() {
        return hotelName;
    }

    /**
     * @param hotelName The hotel_name
     */
    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    /**
     * @return The photos
     */
    public List<String> getPhotos() {
        // Returns the stored list itself, not a copy, so additions made by a caller change this
        // hotel and are included the next time it is parceled.
        return photos;
    }

    /**
     * @param photos The photos
     */
    public void setPhotos(ArrayList<String> photos) {
        this.photos = photos;
    }

    /**
     * @return The price
     */
    public Integer getPrice() {
        return price;
    }

    /**
     * @param price The price
     */
    public void setPrice(Integer price) {
        this.price = price;
    }

    /**
     * @return The source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source The source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return The displayPic
     */
    public String getDisplayPic() {
        return displayPic;
    }

    /**
     * @param displayPic The display_pic
     */
    public void setDisplayPic(String displayPic) {
        this.displayPic = displayPic;
    }

    /**
     * @return The address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @param address The address
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * @return The regularPrice
     */
    public Double getRegularPrice() {
        return regularPrice;
    }

    /**
     * @param regularPrice The regular_price
     */
    public void setRegularPrice(Double regularPrice) {
        this.regularPrice = regularPrice;
    }

    /**
     * @return The hotelOtherFacilities
     */
    public List<String> getHotelOtherFacilities() {
        return hotelOtherFacilities;
    }

    /**
     * @param hotelOtherFacilities The hotel_other_facilities
     */
    public void setHotelOtherFacilities(ArrayList<String> hotelOtherFacilities) {
        this.hotelOtherFacilities = hotelOtherFacilities;
    }

    /**
     * @return The longitude
     */
    public Double getLongitude() {
        return longitude;
    }

    /**
     * @param longitude The longitude
     */
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    /**
     * @return The hotelFacilities
     */
    public ArrayList<String> getHotelFacilities() {
        // Unlike getPhotos and getHotelOtherFacilities, this returns the ArrayList type, matching
        // the field.
        return hotelFacilities;
    }

    /**
     * @param hotelFacilities The hotel_facilities
     */
    public void setHotelFacilities(ArrayList<String> hotelFacilities) {
        this.hotelFacilities = hotelFacilities;
    }

    /**
     * @return The latitude
     */
    public Double getLatitude() {
        return latitude;
    }

    /**
     * @param latitude The latitude
     */
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    /**
     * @return The starRating
     */
    public String getStarRating() {
        return starRating;
    }

    /**
     * @param starRating The star_rating
     */
    public void setStarRating(String starRating) {
        this.starRating = starRating;
    }

    /**
     * @return The filter
     */
    public Integer getFilter() {
        return filter;
    }

    /**
     * @param filter The filter
     */
    public void setFilter(Integer filter) {
        this.filter = filter;
    }

    public List<ModelRoom> getRooms() {
        return rooms;
    }

    public void setRooms(List<ModelRoom> rooms) {
        this.rooms = rooms;
    }

    public Double getHotelScore() {
        return hotelScore;
    }

    public void setHotelScore(Double hotelScore) {
        this.hotelScore = hotelScore;
    }

    public HotelAPIParams getApiParams() {
        return apiParams;
    }

    public void setApiParams(HotelAPIParams apiParams) {
        this.apiParams = apiParams;
    }

    public Boolean getIsAvailable() {
        return isAvailable;
    }

    public void setIsAvailable(Boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getStarRatingText() {
        return starRatingText;
    }

    public void setStarRatingText(String starRatingText) {
        this.starRatingText = starRatingText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write below must be matched by a read of the same kind at the same position in the
        // Parcel constructor; adding a field means adding both, or every later field is read from
        // the wrong bytes.
        dest.writeString(this.hotelId);
        dest.writeString(this.priceLabel);
        dest.writeString(this.hotelName);
        // writeSerializable stores the whole list through Java serialization; a null list is
        // stored as a null marker and readSerializable returns null for it.
        dest.writeSerializable(this.photos);
        // writeValue records a type tag before each boxed number or Boolean, so a missing price,
        // coordinate or availability flag stays null after reading instead of turning into 0 or
        // false.
        dest.writeValue(this.price);
        dest.writeString(this.source);
        dest.writeString(this.displayPic);
        dest.writeString(this.address);
        dest.writeValue(this.regularPrice);
        dest.writeSerializable(this.hotelOtherFacilities);
        dest.writeValue(this.longitude);
        dest.writeSerializable(this.hotelFacilities);
        dest.writeValue(this.latitude);
        dest.writeString(this.starRating);
        dest.writeString(this.starRatingText);
        dest.writeValue(this.filter);
        // writeTypedList writes the list size and then each ModelRoom through its own
        // writeToParcel, marking null entries separately.
        dest.writeTypedList(this.rooms);
        dest.writeValue(this.hotelScore);
        // A null apiParams is written as a null marker, and readParcelable returns null for it.
        dest.writeParcelable(this.apiParams, 0);
        dest.writeValue(this.isAvailable);
        dest.writeString(this.destinationId);
        dest.writeString(this.destinationName);
    }

    public ModelHotel() {
    }

    private ModelHotel(Parcel in) {
        this.hotelId = in.readString();
        this.priceLabel = in.readString();
        this.hotelName = in.readString();
        // The unchecked cast relies on writeToParcel having stored an ArrayList<String> at this
        // position.
        this.photos = (ArrayList<String>) in.readSerializable();
        this.price = (Integer) in.readValue(Integer.class.getClassLoader());
        this.source = in.readString();
        this.displayPic = in.readString();
        this.address = in.readString();
        this.regularPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.hotelOtherFacilities = (ArrayList<String>) in.readSerializable();
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.hotelFacilities = (ArrayList<String>) in.readSerializable();
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.starRating = in.readString();
        this.starRatingText = in.readString();
        this.filter = (Integer) in.readValue(Integer.class.getClassLoader());
        // Appends into the list created by the field initializer, which runs before this
        // constructor body.
        in.readTypedList(rooms, ModelRoom.CREATOR);
        this.hotelScore = (Double) in.readValue(Double.class.getClassLoader());
        // HotelAPIParams' class loader is passed so the Parcel can find its CREATOR when
        // rebuilding the nested object.
        this.apiParams = in.readParcelable(HotelAPIParams.class.getClassLoader());
        this.isAvailable = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.destinationId = in.readString();
        this.destinationName = in.readString();
    }

    public static final Parcelable.Creator<ModelHotel> CREATOR = new Parcelable.Creator<ModelHotel>() {
        @Override
        public ModelHotel createFromParcel(Parcel source) {
            return new ModelHotel(source);
        }

        @Override
        public ModelHotel[] newArray(int size) {
            return new ModelHotel[size];
        }
    };

    /**
     * Stored as the String given by the caller; nothing in this class computes or formats it.
     */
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
}
