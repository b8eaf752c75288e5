/*
 * Holds a hotel's review data, made of a summary plus lists of review categories, good-to-know
 * notes, categories and hotel types. Gson fills it from JSON, and Android passes it between
 * components as a Parcelable. Every list starts empty, and the Parcel constructor depends on that,
 * because readTypedList fills an existing list in place rather than creating one. The list setters
 * come in pairs, one taking ArrayList and one taking List, and both simply replace the field. The
 * write and read order must match field by field.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TrustYou implements Parcelable {
    @Expose
    private Summary summary;
    @Expose
    @SerializedName("men_category")
    private List<ReviewCategory> menCategory = new ArrayList<>();
    @Expose
    @SerializedName("women_category")
    private List<ReviewCategory> womenCategory = new ArrayList<>();
    @Expose
    @SerializedName("good_to_know")
    private List<HotelGoodToKnow> goodToKnow = new ArrayList<>();
    @Expose
    private List<HotelCategory> categories = new ArrayList<>();
    @Expose
    @SerializedName("hotel_type")
    private List<HotelType> hotelType = new ArrayList<>();

    public Summary getSummary() {
        return summary;
    }

    public void setSummary(Summary summary) {
        this.summary = summary;
    }

    public List<ReviewCategory> getMenCategory() {
        return menCategory;
    }

    /**
     * With both overloads present, an ArrayList argument selects this one and a plain List selects
     * the other. Either way the reference itself is stored, so later changes the caller makes to
     * that list show through the getter.
     */
    public void setMenCategory(ArrayList<ReviewCategory> menCategory) {
        this.menCategory = menCategory;
    }

    public List<HotelGoodToKnow> getGoodToKnow() {
        return goodToKnow;
    }

    public void setGoodToKnow(ArrayList<HotelGoodToKnow> goodToKnow) {
        this.goodToKnow = goodToKnow;
    }

    public List<HotelCategory> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<HotelCategory> categories) {
        this.categories = categories;
    }

    public List<HotelType> getHotelType() {
        return hotelType;
    }

    public void setHotelType(List<HotelType> hotelType) {
        this.hotelType = hotelType;
    }

    public void setCategories(List<HotelCategory> categories) {
        this.categories = categories;
    }

    public void setGoodToKnow(List<HotelGoodToKnow> goodToKnow) {
        this.goodToKnow = goodToKnow;
    }

    public List<ReviewCategory> getWomenCategory() {
        return womenCategory;
    }

    public void setWomenCategory(List<ReviewCategory> womenCategory) {
        this.womenCategory = womenCategory;
    }

    public void setMenCategory(List<ReviewCategory> menCategory) {
        this.menCategory = menCategory;
    }

    public void setHotelType(ArrayList<HotelType> hotelType) {
        this.hotelType = hotelType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // summary is written with flags 0 and may be null. Each list is then written as its size
        // followed by its elements, each through its own writeToParcel.
        dest.writeParcelable(this.summary, 0);
        dest.writeTypedList(menCategory);
        dest.writeTypedList(womenCategory);
        dest.writeTypedList(goodToKnow);
        dest.writeTypedList(categories);
        dest.writeTypedList(hotelType);
    }

    public TrustYou() {
    }

    /**
     * Field initializers run before this body, so each list already exists for readTypedList to
     * fill. The order mirrors writeToParcel exactly, and each element type's CREATOR rebuilds its
     * entries.
     */
    private TrustYou(Parcel in) {
        this.summary = in.readParcelable(Summary.class.getClassLoader());
        in.readTypedList(menCategory, ReviewCategory.CREATOR);
        in.readTypedList(womenCategory, ReviewCategory.CREATOR);
        in.readTypedList(goodToKnow, HotelGoodToKnow.CREATOR);
        in.readTypedList(categories, HotelCategory.CREATOR);
        in.readTypedList(hotelType, HotelType.CREATOR);
    }


    /**
     * Lets the framework rebuild a TrustYou from a parcel or allocate an array of them.
     */
    public static final Parcelable.Creator<TrustYou> CREATOR = new Parcelable.Creator<TrustYou>() {
        @Override
        public TrustYou createFromParcel(Parcel source) {
            return new TrustYou(source);
        }

        @Override
        public TrustYou[] newArray(int size) {
            return new TrustYou[size];
        }
    };
}
