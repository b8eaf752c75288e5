/*
 * Models one destination as read from JSON by Gson and carried between Android components as a
 * Parcelable. Gson fills the annotated fields. A caller then runs setRating, which turns the
 * per-category score lists in destination_rating into ratingTypes: one entry per non-empty
 * category, holding its highest score, ordered highest first. The Parcel constructor and
 * writeToParcel share one fixed field order, and ratingTypes travels with the parcel, so a
 * restored copy keeps the derived ratings without calling setRating again. displayPic,
 * displayDistance and showDistance are not written to the parcel, so they come back null or false.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pelredor.tripigator.utility.CCConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CCDestination implements Parcelable{

	@Expose private String destination_id;
	@Expose private String name;
	@Expose private String state;
	/**
	 * Boxed types let a missing value stay null, and the parcel code below uses readValue and
	 * writeValue so that null survives the round trip.
	 */
	@Expose private Double latitude;
	@Expose private Double longitude;
	@Expose private CCDestinationRating destination_rating;
	@Expose private Integer best_season_start;
	@Expose private Integer best_season_end;
	@Expose private Integer moderate_season_start;
	@Expose private Integer moderate_season_end;
	@Expose private String overview;
	@Expose private String season;
	@Expose private String image_url;
	@Expose private String thumbnail_image_url;
	@Expose private Integer restuarant_count;
	@Expose private Integer activity_count;
	@Expose	private Integer hotel_count;
	@Expose private String destination_code;
	@Expose private Double destination_score;
	@Expose private Integer photo_count;
	/**
	 * Holds the raw integer from JSON and is read only through getOriginalDistance. getDistance
	 * and setDistance work on displayDistance instead.
	 */
	@Expose @SerializedName("distance") private Integer distance; 
	@SerializedName("display_pic") private CCPhoto displayPic;
	
	/**
	 * Null until setPhotos or the Parcel constructor assigns it.
	 */
	private List<CCPhoto> photos;
	/**
	 * Starts as an empty list so setRating, writeToParcel and the Parcel constructor can use it
	 * without a null check.
	 */
	private List<CCDestinationRatingType> ratingTypes = new ArrayList<CCDestinationRatingType>();
	public Integer getOriginalDistance(){
		return distance;
	}
	
	/**
	 * Text set by a caller through setDistance, separate from the integer distance field.
	 */
	private String displayDistance;
	public String getDistance() {
		return displayDistance;
	}
	public void setDistance(String distance) {
		this.displayDistance = distance;
	}
	
	private boolean showDistance;
	public boolean isShowDIstance() {
		return showDistance;
	}
	public void setShowDIstance(boolean showDIstance) {
		this.showDistance = showDIstance;
	}
	public String getDestination_id() {
		return destination_id;
	}
	public void setDestination_id(String destination_id) {
		this.destination_id = destination_id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public String getOverview() {
		return overview;
	}
	public void setOverview(String overview) {
		this.overview = overview;
	}
	public String getSeason() {
		return season;
	}
	public void setSeason(String season) {
		this.season = season;
	}
	public CCDestinationRating getDestination_rating() {
		return destination_rating;
	}
	public void setDestination_rating(CCDestinationRating destination_rating) {
		this.destination_rating = destination_rating;
	}
	public Integer getBest_season_start() {
		return best_season_start;
	}
	public void setBest_season_start(Integer best_season_start) {
		this.best_season_start = best_season_start;
	}
	public Integer getBest_season_end() {
		return best_season_end;
	}
	public void setBest_season_end(Integer best_season_end) {
		this.best_season_end = best_season_end;
	}
	
	public Integer getModerate_season_start() {
		return moderate_season_start;
	}
	public void setModerate_season_start(Integer moderate_season_start) {
		this.moderate_season_start = moderate_season_start;
	}
	public Integer getModerate_season_end() {
		return moderate_season_end;
	}
	public void setModerate_season_end(Integer moderate_season_end) {
		this.moderate_season_end = moderate_season_end;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getThumbnail_image_url() {
		return thumbnail_image_url;
	}
	public void setThumbnail_image_url(String thumbnail_image_url) {
		this.thumbnail_image_url = thumbnail_image_url;
	}
	public Integer getRestuarant_count() {
		return restuarant_count;
	}
	public void setRestuarant_count(Integer restuarant_count) {
		this.restuarant_count = restuarant_count;
	}
	public Integer getActivity_count() {
		return activity_count;
	}
	public void setActivity_count(Integer activity_count) {
		this.activity_count = activity_count;
	}
	public Integer getHotel_count() {
		return hotel_count;
	}
	public void setHotel_count(Integer hotel_count) {
		this.hotel_count = hotel_count;
	}
	public String getDestination_code() {
		return destination_code;
	}
	public void setDestination_code(String destination_code) {
		this.destination_code = destination_code;
	}
	public Double getDestination_score() {
		return destination_score;
	}
	public void setDestination_score(Double destination_score) {
		this.destination_score = destination_score;
	}
	public Integer getPhoto_count() {
		return photo_count;
	}
	public void setPhoto_count(Integer photo_count) {
		this.photo_count = photo_count;
	}
	
	/**
	 * Used by Gson and by callers; it leaves photos null and ratingTypes empty until they are
	 * filled.
	 */
	public CCDestination(){
		
	}
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
	 * names, so adding, removing or reordering a field on one side only shifts every later read.
	 */
	private CCDestination(Parcel in){
		
		this.destination_id = in.readString();
		this.name = in.readString();
		this.state = in.readString();
		// readValue returns the boxed value or null, matching writeValue, and needs the cast
		// because it returns Object.
		this.latitude = (Double)in.readValue(Double.class.getClassLoader());
		this.longitude = (Double)in.readValue(Double.class.getClassLoader());
		// The class loader lets readParcelable find CCDestinationRating's CREATOR; it yields null
		// if null was written.
		this.destination_rating = (CCDestinationRating)in.readParcelable(CCDestinationRating.class.getClassLoader());
		this.best_season_start = (Integer)in.readValue(Integer.class.getClassLoader());
		this.best_season_end = (Integer)in.readValue(Integer.class.getClassLoader());
		this.moderate_season_start = (Integer)in.readValue(Integer.class.getClassLoader());
		this.moderate_season_end = (Integer)in.readValue(Integer.class.getClassLoader());
		this.overview = in.readString();
		this.season = in.readString();
		this.image_url = in.readString();
		this.thumbnail_image_url = in.readString();
		this.restuarant_count = (Integer)in.readValue(Integer.class.getClassLoader());
		this.activity_count = (Integer)in.readValue(Integer.class.getClassLoader());
		this.hotel_count = (Integer)in.readValue(Integer.class.getClassLoader());
		this.destination_code = in.readString();
		this.destination_score = (Double)in.readValue(Double.class.getClassLoader());
		this.photo_count = (Integer)in.readValue(Integer.class.getClassLoader());
		this.distance = (Integer)in.readValue(Integer.class.getClassLoader());
		// readList appends into the list it is given, so photos gets a new list first. ratingTypes
		// below already holds its empty initial list, so nothing is created for it.
		this.photos = new ArrayList<CCPhoto>();
		in.readList(this.photos, CCPhoto.class.getClassLoader());
		in.readList(this.ratingTypes, CCDestinationRatingType.class.getClassLoader());
		
	}
	
	/**
	 * Android locates this public static CREATOR field by name when unparcelling a CCDestination,
	 * including inside lists written with writeList.
	 */
	public static final Parcelable.Creator<CCDestination> CREATOR = new Parcelable.Creator<CCDestination>(){

		@Override
		public CCDestination createFromParcel(Parcel source) {
			return new CCDestination(source);
		}

		@Override
		public CCDestination[] newArray(int size) {
			// Returns an array of the requested size with every entry null.
			return new CCDestination[size];
		}
		
	};

	

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.destination_id);
		dest.writeString(this.name);
		dest.writeString(this.state);
		dest.writeValue(this.latitude);
		dest.writeValue(this.longitude);
		// Flags 0 is passed rather than flags, so the nested rating is written the same way
		// whatever the caller requests.
		dest.writeParcelable(this.destination_rating, 0);
		dest.writeValue(this.best_season_start);
		dest.writeValue(this.best_season_end);
		dest.writeValue(this.moderate_season_start);
		dest.writeValue(this.moderate_season_end);
		dest.writeString(this.overview);
		dest.writeString(this.season);
		dest.writeString(this.image_url);
		dest.writeString(this.thumbnail_image_url);
		dest.writeValue(this.restuarant_count);
		dest.writeValue(this.activity_count);
		dest.writeValue(this.hotel_count);
		dest.writeString(this.destination_code);
		dest.writeValue(this.destination_score);
		dest.writeValue(this.photo_count);
		dest.writeValue(this.distance);
		// writeList writes each element with writeValue, so every CCPhoto and
		// CCDestinationRatingType element must be parcelable for this to succeed.
		dest.writeList(this.photos);
		// Goes through the getter rather than the field; both give the same list.
		dest.writeList(getRatingTypes());
		
	}

	public List<CCPhoto> getPhotos() {
		return photos;
	}

	/**
	 * Accepts an ArrayList while getPhotos returns a List, and stores the argument itself as the
	 * field.
	 */
	public void setPhotos(ArrayList<CCPhoto> photos) {
		this.photos = photos;
	}
	public CCPhoto getDisplayPic() {
		return displayPic;
	}
	public void setDisplayPic(CCPhoto displayPic) {
		this.displayPic = displayPic;
	}

	/**
	 * Rebuilds ratingTypes from destination_rating and does nothing if destination_rating is null.
	 * The ten categories are checked in a fixed order. Each non-null, non-empty list is sorted
	 * highest first in place, which also reorders the list held by destination_rating, and its
	 * first element becomes that category's value. For example, adventure [3.0, 4.5] and nature
	 * [4.0] give ADVENTURE 4.5 then NATURE 4.0, leaving adventure as [4.5, 3.0]. A null entry
	 * inside a list makes the sort throw.
	 */
	public void setRating(){
		if(this.destination_rating!=null){
			// Cleared first so a second call replaces the entries instead of adding duplicates.
			getRatingTypes().clear();
			if(destination_rating.getAdventure()!=null && destination_rating.getAdventure().size()>0){
				// Sorted descending so that index 0 is the highest score.
				Collections.sort(destination_rating.getAdventure(),Collections.reverseOrder());	
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.ADVENTURE,destination_rating.getAdventure().get(0)));
			}
			
			if(destination_rating.getCulture()!=null && destination_rating.getCulture().size()>0){
				Collections.sort(destination_rating.getCulture(),Collections.reverseOrder());	
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.CULTURE,destination_rating.getCulture().get(0)));
			}
			
			if(destination_rating.getFamily()!=null && destination_rating.getFamily().size()>0){
				Collections.sort(destination_rating.getFamily(),Collections.reverseOrder());	
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.FAMILY,destination_rating.getFamily().get(0)));			
			}
			
			if(destination_rating.getFriends()!=null && destination_rating.getFriends().size()>0){
				Collections.sort(destination_rating.getFriends(),Collections.reverseOrder());		
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.FRIENDS,destination_rating.getFriends().get(0)));
			}
			
			if(destination_rating.getHideaway()!=null && destination_rating.getHideaway().size()>0){
				Collections.sort(destination_rating.getHideaway(),Collections.reverseOrder());	
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.HIDEAWAY,destination_rating.getHideaway().get(0)));									
			}
			
			if(destination_rating.getLifestyle()!=null && destination_rating.getLifestyle().size()>0){
				Collections.sort(destination_rating.getLifestyle(),Collections.reverseOrder());		
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.LIFESTYLE,destination_rating.getLifestyle().get(0)));
			}
			
			if(destination_rating.getNature()!=null && destination_rating.getNature().size()>0){
				Collections.sort(destination_rating.getNature(),Collections.reverseOrder());
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.NATURE,destination_rating.getNature().get(0)));
			}
			
			if(destination_rating.getRomantic()!=null && destination_rating.getRomantic().size()>0){
				Collections.sort(destination_rating.getRomantic(),Collections.reverseOrder());
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.ROMANTIC,destination_rating.getRomantic().get(0)));								
			}
			
			if(destination_rating.getSpiritual()!=null && destination_rating.getSpiritual().size()>0){
				Collections.sort(destination_rating.getSpiritual(),Collections.reverseOrder());
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.SPIRITUAL,destination_rating.getSpiritual().get(0)));
			}
			
			if(destination_rating.getWildlife()!=null && destination_rating.getWildlife().size()>0){
				Collections.sort(destination_rating.getWildlife(),Collections.reverseOrder());								
				getRatingTypes().add(new CCDestinationRatingType(CCConstants.CCDestinationRatingType.WILDLIFE,destination_rating.getWildlife().get(0)));
			}
			
			// Collections.sort is stable, so categories with equal top scores keep the fixed order
			// in which they were added above.
			if(getRatingTypes().size()>0){
				Collections.sort(getRatingTypes(),new SortRatingTypesDesc());
			}
			
		}
	}
	
	public List<CCDestinationRatingType> getRatingTypes() {
		return ratingTypes;
	}

	/**
	 * Replaces the list wholesale; a later setRating clears and refills whichever list is set
	 * here.
	 */
	public void setRatingTypes(ArrayList<CCDestinationRatingType> ratingTypes) {
		this.ratingTypes = ratingTypes;
	}

	// Orders rating types by rating value, highest first
	private static class SortRatingTypesDesc implements Comparator<CCDestinationRatingType>{
		@Override
		public int compare(CCDestinationRatingType lhs, CCDestinationRatingType rhs) {
			// Returns 1 when lhs is lower, so lower values sort later; 4.5 against 4.0 gives -1,
			// putting 4.5 first. Equal values, and any comparison involving NaN, give 0.
			return (lhs.getRatingValue() < rhs.getRatingValue() ? 1 :(lhs.getRatingValue() > rhs.getRatingValue() ? -1 : 0));
		}		
	}
	
	
	
}
