/*
 * A set of photos with a count, tied to a destination and an activity, filled by Gson and passed
 * between components as a Parcelable. Gson matches photoCollectionName and photos by their own
 * field names, because those fields have no @SerializedName. The photo list is written with
 * writeList and read back with CCPhoto's class loader, so each element is recreated through
 * CCPhoto's CREATOR.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CCPhotos implements Parcelable {

    /**
     * The count as sent in the JSON. It is stored on its own and is not computed from
     * photos.size().
     */
    @SerializedName("photo_count")
    private int photoCount;

    private String photoCollectionName;

    private ArrayList<CCPhoto> photos;

    @SerializedName("destination_id")
    private String destinationId;

    @SerializedName("activity_name")
    private String activityName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(photoCount);
        dest.writeString(photoCollectionName);
        dest.writeList(photos);
        dest.writeString(destinationId);
        dest.writeString(activityName);
    }

    public CCPhotos() {
    }

    private CCPhotos(Parcel in) {
        photoCount = in.readInt();
        photoCollectionName = in.readString();
        // A new list is made before readList fills it, so photos is never null after unparcelling.
        photos = new ArrayList<CCPhoto>();
        in.readList(photos, CCPhoto.class.getClassLoader());
        destinationId = in.readString();
        activityName = in.readString();
    }

    public static final Creator<CCPhotos> CREATOR = new Creator<CCPhotos>() {

        @Override
        public CCPhotos createFromParcel(Parcel in) {
            return new CCPhotos(in);
        }

        @Override
        public CCPhotos[] newArray(int size) {
            return new CCPhotos[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getPhotoCollectionName() {
        return photoCollectionName;
    }

    public void setPhotoCollectionName(String photoCollectionName) {
        this.photoCollectionName = photoCollectionName;
    }

    public ArrayList<CCPhoto> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<CCPhoto> photos) {
        this.photos = photos;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(int photoCount) {
        this.photoCount = photoCount;
    }
}
