/*
 * Holds one activity record that Gson decodes from JSON, and carries it between Android components
 * as a Parcelable. Gson fills the fields by the JSON keys given in @SerializedName, or by the
 * field name where no key is given, and it also fills the ten lists of Double values.
 * writeToParcel and the private Parcel constructor handle the same fields in the same order, so
 * CREATOR can rebuild a parcel field by field. isAdded, score, distance and showDistance hold
 * state that callers set, and only isAdded goes into the parcel.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson runs the public no-argument constructor, so the list fields start as empty lists and stay
 * empty when the JSON lacks their keys, while boxed scalar fields stay null.
 */
public class ActivityModel implements Parcelable {

    @Expose
    private List<Double> family = new ArrayList<Double>();
    @Expose
    private List<Double> lifestyle = new ArrayList<Double>();
    @Expose
    private List<Double> nature = new ArrayList<Double>();
    @Expose
    private List<Double> friends = new ArrayList<Double>();
    @Expose
    private List<Double> adventure = new ArrayList<Double>();
    @Expose
    private List<Double> culture = new ArrayList<Double>();
    @Expose
    private List<Double> romantic = new ArrayList<Double>();
    @Expose
    private List<Double> hideaway = new ArrayList<Double>();
    @Expose
    private List<Double> spiritual = new ArrayList<Double>();
    @Expose
    private List<Double> wildlife = new ArrayList<Double>();

    /**
     * The list getters return the stored list itself and the setters keep the caller's list, so a
     * change made through either reference shows up in this model.
     */
    public List<Double> getFamily() {
        return family;
    }

    public void setFamily(List<Double> family) {
        this.family = family;
    }

    public List<Double> getLifestyle() {
        return lifestyle;
    }

    public void setLifestyle(List<Double> lifestyle) {
        this.lifestyle = lifestyle;
    }

    public List<Double> getNature() {
        return nature;
    }

    public void setNature(List<Double> nature) {
        this.nature = nature;
    }

    public List<Double> getFriends() {
        return friends;
    }

    public void setFriends(List<Double> friends) {
        this.friends = friends;
    }

    public List<Double> getAdventure() {
        return adventure;
    }

    public void setAdventure(List<Double> adventure) {
        this.adventure = adventure;
    }

    public List<Double> getCulture() {
        return culture;
    }

    public void setCulture(List<Double> culture) {
        this.culture = culture;
    }

    public List<Double> getRomantic() {
        return romantic;
    }

    public void setRomantic(List<Double> romantic) {
        this.romantic = romantic;
    }

    public List<Double> getHideaway() {
        return hideaway;
    }

    public void setHideaway(List<Double> hideaway) {
        this.hideaway = hideaway;
    }

    public List<Double> getSpiritual() {
        return spiritual;
    }

    public void setSpiritual(List<Double> spiritual) {
        this.spiritual = spiritual;
    }

    public List<Double> getWildlife() {
        return wildlife;
    }

    public void setWildlife(List<Double> wildlife) {
        this.wildlife = wildlife;
    }


    /**
     * Scalar fields use boxed types, so a key missing from the JSON leaves null instead of 0, and
     * writeValue and readValue keep that null through a parcel round trip.
     */
    @Expose
    @SerializedName("activity_id")
    private String activityId;

    @Expose
    @SerializedName("activity_visit_time_end")
    private String activityVisitTimeEnd;

    @Expose
    @SerializedName("available_month_start")
    private Integer availableMonthStart;
    @Expose
    @SerializedName("activity_time")
    private Double activityTime;
    @Expose
    @SerializedName("api_params")
    private ApiParams apiParams;
    @Expose
    @SerializedName("activity_name")
    private String activityName;
    @Expose
    @SerializedName("activity_visit_time_start")
    private String activityVisitTimeStart;
    @Expose
    @SerializedName("available_days")
    private Integer availableDays;

    @Expose
    private String description;
    @Expose
    @SerializedName("destination_id")
    private String destinationId;
    @Expose
    @SerializedName("destination_name")
    private String destinationName;
    @Expose
    private Double longitude;
    @Expose
    private Double latitude;
    @Expose
    @SerializedName("activity_type")
    private String activityType;
    @Expose
    @SerializedName("available_month_end")
    private Integer availableMonthEnd;
    @Expose
    @SerializedName("image_url")
    private String imageUrl;
    @Expose
    @SerializedName("thumbnail_image_url")
    private String thumbnailImageUrl;
    @Expose
    @SerializedName("photo_count")
    private Integer photoCount;


    private boolean isAdded;




    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getActivityVisitTimeEnd() {
        return activityVisitTimeEnd;
    }

    public void setActivityVisitTimeEnd(String activityVisitTimeEnd) {
        this.activityVisitTimeEnd = activityVisitTimeEnd;
    }

    public Integer getAvailableMonthStart() {
        return availableMonthStart;
    }

    public void setAvailableMonthStart(Integer availableMonthStart) {
        this.availableMonthStart = availableMonthStart;
    }

    public Double getActivityTime() {
        return activityTime;
    }

    public void setActivityTime(Double activityTime) {
        this.activityTime = activityTime;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    public void setApiParams(ApiParams apiParams) {
        this.apiParams = apiParams;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public String getActivityVisitTimeStart() {
        return activityVisitTimeStart;
    }

    public void setActivityVisitTimeStart(String activityVisitTimeStart) {
        this.activityVisitTimeStart = activityVisitTimeStart;
    }

    public Integer getAvailableDays() {
        return availableDays;
    }

    public void setAvailableDays(Integer availableDays) {
        this.availableDays = availableDays;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getActivityType() {
        return activityType;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public Integer getAvailableMonthEnd() {
        return availableMonthEnd;
    }

    public void setAvailableMonthEnd(Integer availableMonthEnd) {
        this.availableMonthEnd = availableMonthEnd;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }


    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }


    public Integer getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(Integer photoCount) {
        this.photoCount = photoCount;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }


    /**
     * Constructor
     */
    public ActivityModel() {
    }

    /**
     * Rebuilds the model from a parcel made by writeToParcel; each read must sit at the same
     * position and use the matching method as its write, because a Parcel has no field names and
     * one shifted read misaligns every later field.
     */
    private ActivityModel(Parcel in) {
        this.activityId = in.readString();
        this.activityVisitTimeEnd = in.readString();
        // readValue returns the boxed object, or null when writeValue was given null, which is why
        // the result is cast.
        this.availableMonthStart = (Integer) in.readValue(Integer.class.getClassLoader());
        this.activityTime = (Double) in.readValue(Double.class.getClassLoader());
        // Returns null when writeParcelable was given null; otherwise the ApiParams CREATOR, found
        // through this class loader, builds the object.
        this.apiParams = in.readParcelable(ApiParams.class.getClassLoader());
        this.activityName = in.readString();
        this.activityVisitTimeStart = in.readString();
        this.availableDays = (Integer) in.readValue(Integer.class.getClassLoader());
        // lists are written with writeList, so they are read back with readList
        this.family = new ArrayList<Double>();
        // readList fills the list it is handed, so a list must exist before the call; a list that
        // was null when written has length -1 and comes back empty, not null.
        in.readList(family, Double.class.getClassLoader());
        this.lifestyle = new ArrayList<Double>();
        in.readList(lifestyle, Double.class.getClassLoader());
        this.nature = new ArrayList<Double>();
        in.readList(nature, Double.class.getClassLoader());
        this.friends = new ArrayList<Double>();
        in.readList(friends, Double.class.getClassLoader());
        this.adventure = new ArrayList<Double>();
        in.readList(adventure, Double.class.getClassLoader());
        this.culture = new ArrayList<Double>();
        in.readList(culture, Double.class.getClassLoader());
        this.romantic = new ArrayList<Double>();
        in.readList(romantic, Double.class.getClassLoader());
        this.hideaway = new ArrayList<Double>();
        in.readList(hideaway, Double.class.getClassLoader());
        this.spiritual = new ArrayList<Double>();
        in.readList(spiritual, Double.class.getClassLoader());
        this.wildlife = new ArrayList<Double>();
        in.readList(wildlife, Double.class.getClassLoader());
        this.description = in.readString();
        this.destinationId = in.readString();
        this.destinationName = in.readString();
        this.longitude = (Double) in.readValue(Double.class.getClassLoader());
        this.latitude = (Double) in.readValue(Double.class.getClassLoader());
        this.activityType = in.readString();
        this.availableMonthEnd = (Integer) in.readValue(Integer.class.getClassLoader());
        this.imageUrl = in.readString();
        this.thumbnailImageUrl = in.readString();
        this.photoCount = (Integer) in.readValue(Integer.class.getClassLoader());
        // writeToParcel stored 1 for true and 0 for false, and any non-zero byte reads as true, so
        // true becomes 1 and then true again.
        this.isAdded = in.readByte() != 0;
    }


    /**
     * 0 declares that the written contents include no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every parcelled field in the exact order the private constructor reads them, so a new
     * field must go at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activityId);
        dest.writeString(this.activityVisitTimeEnd);
        // writeValue tags the value with its type, so a null Integer or Double survives, whereas
        // writeInt or writeDouble would unbox it and throw NullPointerException on null.
        dest.writeValue(this.availableMonthStart);
        dest.writeValue(this.activityTime);
        // Writes the class name of apiParams followed by its own writeToParcel output, or a null
        // marker when apiParams is null, and passes the caller's flags on.
        dest.writeParcelable(this.apiParams, flags);
        dest.writeString(this.activityName);
        dest.writeString(this.activityVisitTimeStart);
        dest.writeValue(this.availableDays);
        // Each list is written as its size followed by every element through writeValue, so
        // readList restores the Double elements, null ones included, in the same order.
        dest.writeList(this.family);
        dest.writeList(this.lifestyle);
        dest.writeList(this.nature);
        dest.writeList(this.friends);
        dest.writeList(this.adventure);
        dest.writeList(this.culture);
        dest.writeList(this.romantic);
        dest.writeList(this.hideaway);
        dest.writeList(this.spiritual);
        dest.writeList(this.wildlife);
        dest.writeString(this.description);
        dest.writeString(this.destinationId);
        dest.writeString(this.destinationName);
        dest.writeValue(this.longitude);
        dest.writeValue(this.latitude);
        dest.writeString(this.activityType);
        dest.writeValue(this.availableMonthEnd);
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnailImageUrl);
        dest.writeValue(this.photoCount);
        // score, distance and showDistance are not written here, so a copy built from a parcel has
        // 0, null and false for them.
        dest.writeByte(isAdded ? (byte) 1 : (byte) 0);
    }

    /**
     * Android finds this static field by the name CREATOR when it reads an ActivityModel from a
     * parcel, for example through readParcelable or a Bundle.
     */
    public static final Parcelable.Creator<ActivityModel> CREATOR = new Parcelable.Creator<ActivityModel>() {
        @Override
        public ActivityModel createFromParcel(Parcel source) {
            return new ActivityModel(source);
        }

        @Override
        public ActivityModel[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, for the framework
            // to fill when it unparcels arrays of this type.
            return new ActivityModel[size];
        }
    };


    public static final Parcelable.Creator<Double> CREATOR_DOUBLE = new Parcelable.Creator<Double>() {
        @Override
        public Double createFromParcel(Parcel parcel) {
            return null;
        }

        @Override
        public Double[] newArray(int i) {
            return new Double[0];
        }
    };
    private float score;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }



    /**
     * Stored as a String, so whoever calls setDistance decides its format and units.
     */
    private String distance;

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }


    private boolean showDistance;

    /**
     * The accessor pair for showDistance is spelled isShowDIstance and setShowDIstance, and
     * callers must use those exact names.
     */
    public boolean isShowDIstance() {
        return showDistance;
    }

    public void setShowDIstance(boolean showDIstance) {
        this.showDistance = showDIstance;
    }


}
