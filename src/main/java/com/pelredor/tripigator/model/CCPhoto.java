/*
 * Holds one photo record that Gson fills from JSON and that can be passed through a Parcel. Each
 * @SerializedName maps a snake_case JSON key onto a field. The public no-argument constructor
 * gives Gson an empty instance to fill, while the private Parcel constructor is reached only
 * through CREATOR. writeToParcel and the Parcel constructor handle the nine fields in the same
 * order, and the parcel format depends on that order.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CCPhoto implements Parcelable {

    @SerializedName("photo_id")
    private String photoId;

    @SerializedName("api_name")
    private String apiName;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_profile_url")
    private String userProfileUrl;

    /**
     * Width and height are kept as strings exactly as received; nothing here parses them into
     * numbers.
     */
    @SerializedName("width")
    private String width;

    @SerializedName("height")
    private String height;

    @SerializedName("thumbnail_image_url")
    private String thumbnailImageUrl;

    @SerializedName("destination_id")
    private String destinationId;

    /**
     * The order must match the Parcel constructor field for field, because the parcel stores bare
     * values and a shift would put each later value into the wrong member.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photoId);
        dest.writeString(apiName);
        dest.writeString(imageUrl);
        dest.writeString(userId);
        dest.writeString(userProfileUrl);
        dest.writeString(width);
        dest.writeString(height);
        dest.writeString(thumbnailImageUrl);
        dest.writeString(destinationId);
    }

    public CCPhoto() {
    }

    /**
     * Private, so a parcelled photo is rebuilt only through CREATOR.
     */
    private CCPhoto(Parcel in) {
        photoId = in.readString();
        apiName = in.readString();
        imageUrl = in.readString();
        userId = in.readString();
        userProfileUrl = in.readString();
        width = in.readString();
        height = in.readString();
        thumbnailImageUrl = in.readString();
        destinationId = in.readString();
    }

    public static final Creator<CCPhoto> CREATOR = new Creator<CCPhoto>() {

        @Override
        public CCPhoto createFromParcel(Parcel in) {
            return new CCPhoto(in);
        }

        @Override
        public CCPhoto[] newArray(int size) {
            return new CCPhoto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhotoId() {
        return photoId;
    }

    public void setPhotoId(String photoId) {
        this.photoId = photoId;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getThumbnailImageUrl() {
        return thumbnailImageUrl;
    }

    public void setThumbnailImageUrl(String thumbnailImageUrl) {
        this.thumbnailImageUrl = thumbnailImageUrl;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }
}
