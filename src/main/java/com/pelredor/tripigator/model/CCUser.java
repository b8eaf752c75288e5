/*
 * Holds a user's profile, counts, notification settings, login type and visited destinations. It
 * can be built from a JSON object, refreshed in part by updateObject, turned back into JSON text
 * by saveUserDetails, and passed between components as a Parcelable. saveUserDetails writes the
 * same keys the JSON constructor reads, so its text can be fed back into that constructor. The
 * Parcel constructor and writeToParcel share one field order, and the login type travels as its
 * enum ordinal.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelredor.tripigator.utility.CCConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCUser implements Parcelable {

    private String userName = null;
    private int sharedTripCount = 0;
    private String userId = null;
    private String name = null;
    private int tripCounts;
    private String profileUrl = null;
    /**
     * Kept as text, unlike the trip counts, which are ints.
     */
    private String favouritesCount = null;
    private String email = null;
    private boolean push_notification = false;
    private boolean share_plan_notification = false;
    private boolean change_plan_notification = false;
    private CCConstants.LoginType loginType = null;
    /**
     * Null unless the JSON had a visited_destinations key or a list was set through the setter.
     */
    private ArrayList<CCPlace> visitedDestinations;
    private String dateOfBirth = null;
    private String contactNumber = null;
    private String location = null;

    private CCUser(Parcel in) {
        userName = in.readString();
        sharedTripCount = in.readInt();
        userId = in.readString();
        name = in.readString();
        tripCounts = in.readInt();
        profileUrl = in.readString();
        favouritesCount = in.readString();
        email = in.readString();
        push_notification = in.readByte() != 0;
        share_plan_notification = in.readByte() != 0;
        change_plan_notification = in.readByte() != 0;
        int tmpLoginType = in.readInt();
        // The stored int is an index into LoginType.values(), so reordering or inserting constants
        // in that enum changes which type an existing parcel decodes to. -1 stands for a null
        // type.
        loginType = tmpLoginType == -1 ? null : CCConstants.LoginType.values()[tmpLoginType];
        // Read as a Serializable, matching the writeSerializable call in writeToParcel.
        visitedDestinations = (ArrayList<CCPlace>) in.readSerializable();
        dateOfBirth = in.readString();
        contactNumber = in.readString();
        location = in.readString();
    }

    /**
     * optString and optInt return "" and 0 for missing keys, so the string fields set here are
     * never null and the counts default to 0.
     */
    public CCUser(JSONObject jsonObject) {
        setUserName(jsonObject.optString("username"));
        setSharedTripCount(jsonObject.optInt("shared_trips_count"));
        setUserId(jsonObject.optString("user_id"));
        setName(jsonObject.optString("name"));
        setTripCounts(jsonObject.optInt("trips_count"));
        setProfileUrl(jsonObject.optString("image_url"));
        setFavouritesCount(jsonObject.optString("favourites_count"));
        setEmail(jsonObject.optString("email"));
        setPush_notification(jsonObject.optBoolean("push_notification"));
        setChange_plan_notification(jsonObject.optBoolean("change_plan_notification"));
        setShare_plan_notification(jsonObject.optBoolean("share_plan_notification"));
        // optString gives "" for a missing key, so a missing or unrecognised login_type, for
        // example "twitter", becomes MANUAL. Matching ignores case, so "Facebook" maps to
        // FACEBOOK.
        String loginType = jsonObject.optString("login_type");
        if (loginType != null){
            if (loginType.equalsIgnoreCase("facebook")){
                this.loginType = CCConstants.LoginType.FACEBOOK;
            } else if (loginType.equalsIgnoreCase("google+")){
                this.loginType = CCConstants.LoginType.GOOGLE_PLUS;
            } else {
                this.loginType = CCConstants.LoginType.MANUAL;
            }
        }
        // has() is true even when the value is JSON null, and optJSONArray then returns null,
        // so the loop checks for that before calling length().
        if (jsonObject.has("visited_destinations")) {
            visitedDestinations = new ArrayList<CCPlace>();
            JSONArray jsnArray = jsonObject.optJSONArray("visited_destinations");
            for (int i = 0; jsnArray != null && i< jsnArray.length(); i++) {
                JSONObject jsnDest = jsnArray.optJSONObject(i);
                // Every destination read here is marked as added. saveUserDetails writes only its
                // id and name, so the flag comes back true after a save and reload.
                CCPlace place = new CCPlace();
                place.setId(jsnDest.optString("destination_id"));
                place.setName(jsnDest.optString("destination_name"));
                place.setAdded(true);
                visitedDestinations.add(place);
            }
        }
        setDateOfBirth(jsonObject.optString("birthday"));
        setContactNumber(jsonObject.optString("contact_number"));
        setLocation(jsonObject.optString("location"));
    }

    /**
     * Refreshes only the profile fields and the notification flags. Email, loginType,
     * visitedDestinations, birthday, contact number and location keep their current values.
     */
    public void updateObject(JSONObject jsonObject) {
        setUserName(jsonObject.optString("username"));
        setSharedTripCount(jsonObject.optInt("shared_trips_count"));
        setUserId(jsonObject.optString("user_id"));
        setName(jsonObject.optString("name"));
        setTripCounts(jsonObject.optInt("trips_count"));
        setProfileUrl(jsonObject.optString("image_url"));
        setFavouritesCount(jsonObject.optString("favourites_count"));
        // Each flag is read as text and parsed. JSON true, or the string "true" in any case, gives
        // true; anything else, including a missing key, gives false.
        setPush_notification(Boolean.parseBoolean(jsonObject.optString("push_notification")));
        setChange_plan_notification(Boolean.parseBoolean(jsonObject.optString("change_plan_notification")));
        setShare_plan_notification(Boolean.parseBoolean(jsonObject.optString("share_plan_notification")));
    }

    /**
     * Returns the profile as JSON text, or null if any step throws. org.json's put removes a key
     * whose value is null, so null fields are left out and read back as "" by the JSON
     * constructor.
     */
    public String saveUserDetails(){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("username", getUserName());
            jsonObject.put("shared_trips_count", getSharedTripCount());
            jsonObject.put("user_id", getUserId());
            jsonObject.put("name", getName());
            jsonObject.put("trips_count", getTripCounts());
            jsonObject.put("image_url", getProfileUrl());
            jsonObject.put("favourites_count", getFavouritesCount());
            jsonObject.put("email", getEmail());
            jsonObject.put("push_notification", isPush_notification());
            jsonObject.put("change_plan_notification", isChange_plan_notification());
            jsonObject.put("share_plan_notification", isShare_plan_notification());
            jsonObject.put("change_plan_notification", isChange_plan_notification());
            // Throws when loginType is null; the exception is caught below and the method returns
            // null. The type's text is written, "facebook", "google+" or "manual".
            jsonObject.put("login_type", getLoginType().toString());
            jsonObject.put("birthday", getDateOfBirth());
            jsonObject.put("contact_number", getContactNumber());
            // visited_destinations is left out when the list is null, so a reload leaves that list
            // null rather than empty.
            if (getVisitedDestinations() != null) {
                JSONArray jsonArray = new JSONArray();
                for(CCPlace ccPlace : getVisitedDestinations()) {
                    JSONObject destinationObject = new JSONObject();
                    destinationObject.put("destination_id", ccPlace.getId());
                    destinationObject.put("destination_name", ccPlace.getName());
                    jsonArray.put(destinationObject);
                }
                jsonObject.put("visited_destinations", jsonArray);
            }
            jsonObject.put("location", getLocation());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSharedTripCount() {
        return sharedTripCount;
    }

    public void setSharedTripCount(int sharedTripCount) {
        this.sharedTripCount = sharedTripCount;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTripCounts() {
        return tripCounts;
    }

    public void setTripCounts(int tripCounts) {
        this.tripCounts = tripCounts;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getFavouritesCount() {
        return favouritesCount;
    }

    public void setFavouritesCount(String favouritesCount) {
        this.favouritesCount = favouritesCount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public CCConstants.LoginType getLoginType() {
        return loginType;
    }

    public void setLoginType(CCConstants.LoginType loginType) {
        this.loginType = loginType;
    }

    public boolean isPush_notification() {
        return push_notification;
    }

    public void setPush_notification(boolean push_notification) {
        this.push_notification = push_notification;
    }

    public boolean isShare_plan_notification() {
        return share_plan_notification;
    }

    public void setShare_plan_notification(boolean share_plan_notification) {
        this.share_plan_notification = share_plan_notification;
    }

    public boolean isChange_plan_notification() {
        return change_plan_notification;
    }

    public void setChange_plan_notification(boolean change_plan_notification) {
        this.change_plan_notification = change_plan_notification;
    }

    public ArrayList<CCPlace> getVisitedDestinations() {
        return visitedDestinations;
    }

    public void setVisitedDestinations(ArrayList<CCPlace> visitedDestinations) {
        this.visitedDestinations = visitedDestinations;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userName);
        dest.writeInt(sharedTripCount);
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeInt(tripCounts);
        dest.writeString(profileUrl);
        dest.writeString(favouritesCount);
        dest.writeString(email);
        dest.writeByte((byte) (push_notification ? 1 : 0));
        dest.writeByte((byte) (share_plan_notification ? 1 : 0));
        dest.writeByte((byte) (change_plan_notification ? 1 : 0));
        // A null type is written as -1, because enum ordinals start at 0.
        dest.writeInt(loginType == null ? -1 : loginType.ordinal());
        dest.writeSerializable(visitedDestinations);
        dest.writeString(dateOfBirth);
        dest.writeString(contactNumber);
        dest.writeString(location);
    }

    public static final Parcelable.Creator<CCUser> CREATOR = new Parcelable.Creator<CCUser>() {
        @Override
        public CCUser createFromParcel(Parcel source) {
            return new CCUser(source);
        }

        @Override
        public CCUser[] newArray(int size) {
            return new CCUser[size];
        }
    };
}
