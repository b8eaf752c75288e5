/*
 * Holds one review category parsed by Gson, with its sentiment, texts, relevance, score and
 * sub-categories, and passes it between Android components as a Parcelable. A Parcel stores no
 * field names, so writeToParcel and the private Parcel constructor must handle the seven fields in
 * the same order; CREATOR calls that constructor.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Object Model for Hotel Category
 */
public class HotelCategory implements Parcelable {
    @Expose
    private String sentiment;
    @Expose
    private String text;
    /**
     * Starts as an empty list because the Parcel constructor fills this existing list through
     * readTypedList rather than assigning a new one.
     */
    @Expose
    @SerializedName("sub_categories")
    private List<SubCategory> subCategories = new ArrayList<>();
    @Expose
    @SerializedName("category_name")
    private String categoryName;
    @Expose
    private Double relevance;
    @Expose
    private Integer score;
    @Expose
    @SerializedName("short_text")
    private String shortText;

    public String getSentiment() {
        return sentiment;
    }

    public void setSentiment(String sentiment) {
        this.sentiment = sentiment;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<SubCategory> getSubCategories() {
        return subCategories;
    }

    /**
     * The given list replaces the default one and is returned as-is by getSubCategories, so later
     * changes to it show in this object.
     */
    public void setSubCategories(ArrayList<SubCategory> subCategories) {
        this.subCategories = subCategories;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public Double getRelevance() {
        return relevance;
    }

    public void setRelevance(Double relevance) {
        this.relevance = relevance;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sentiment);
        dest.writeString(this.text);
        dest.writeTypedList(subCategories);
        dest.writeString(this.categoryName);
        // writeValue tags each boxed number with its type, so a null relevance or score survives
        // the round trip as null rather than becoming 0.0 or 0.
        dest.writeValue(this.relevance);
        dest.writeValue(this.score);
        dest.writeString(this.shortText);
    }

    public HotelCategory() {
    }

    private HotelCategory(Parcel in) {
        this.sentiment = in.readString();
        this.text = in.readString();
        // Reads the count written by writeTypedList and builds each entry with SubCategory.CREATOR
        // into the list set up by the field initializer, which runs before this constructor body.
        in.readTypedList(subCategories,SubCategory.CREATOR);
        this.categoryName = in.readString();
        this.relevance = (Double) in.readValue(Double.class.getClassLoader());
        this.score = (Integer) in.readValue(Integer.class.getClassLoader());
        this.shortText = in.readString();
    }

    public static final Parcelable.Creator<HotelCategory> CREATOR = new Parcelable.Creator<HotelCategory>() {
        @Override
        public HotelCategory createFromParcel(Parcel source) {
            return new HotelCategory(source);
        }

        @Override
        public HotelCategory[] newArray(int size) {
            return new HotelCategory[size];
        }
    };
}
