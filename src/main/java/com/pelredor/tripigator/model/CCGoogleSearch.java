/*
 * Builds one place record from a JSON result of a Google Places style search and carries it
 * between Android components as a Parcelable. The JSON constructor fills every field through the
 * setters. It turns the photo entries into a photo request URL, and it turns the types array into
 * both a list and a comma-joined display string. writeToParcel and the Parcel constructor must
 * keep the same field order, because the parcel stores values without field names.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelredor.tripigator.network.NetworkConstants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CCGoogleSearch implements Parcelable{

    private String name;
    /**
     * Comma-joined copy of types, such as "Restaurant,Food". It is null when the JSON had no types
     * array or when every entry was "establishment".
     */
    private String typeStrings;
    private String imageUrl;
    /**
     * Null until the JSON constructor finds a types array. After that it holds the capitalised
     * types, without "establishment".
     */
    private ArrayList<String> types = null;
    private boolean isOpenNow = false;
    /**
     * Both stay 0.0 when the JSON has no geometry object with a location inside it.
     */
    private double latitude, longitude;
    private String address;
    private String placeId;

    /**
     * key is appended as the key parameter of the photo URL built here. optString returns "" for a
     * missing key, so name, placeId and address are never null after this constructor.
     */
    public CCGoogleSearch(JSONObject jsonObject, String key) {
        setName(jsonObject.optString("name"));
        setPlaceId(jsonObject.optString("place_id"));
        JSONArray photoArray = jsonObject.optJSONArray("photos");
        if (photoArray != null){
            // Each photo overwrites imageUrl, so only the last entry in the photos array decides
            // the URL that is kept.
            for (int i = 0; i < photoArray.length(); i++) {
                JSONObject photo = photoArray.optJSONObject(i);
                String width = photo.optString("width");
                String photoReference = photo.optString("photo_reference");

                StringBuilder urlBuilder = new StringBuilder();
                // The URL is GOOGLE_SEARCH_URL followed by
                // photo?maxwidth=<width>&photoreference=<photo_reference>&key=<key>, using the
                // photo's own width as the maximum width.
                urlBuilder.append(NetworkConstants.GOOGLE_SEARCH_URL + "photo?")
                        .append("maxwidth=")
                        .append(width)
                        .append("&photoreference=")
                        .append(photoReference)
                        .append("&key=")
                        .append(key);
                setImageUrl(urlBuilder.toString());
            }
        }
        JSONArray typesArray = jsonObject.optJSONArray("types");
        if (typesArray != null){
            setTypes(new ArrayList<String>());
            // Holds the display string. It stays null until the first kept type, so the first
            // entry gets no leading comma.
            String string = null;
            for (int i = 0; i < typesArray.length(); i++) {
                // Example: ["restaurant","food","establishment"] gives types ["Restaurant","Food"]
                // and typeStrings "Restaurant,Food".
                if(!typesArray.optString(i).equalsIgnoreCase("establishment")){
                    String output =  typesArray.optString(i);
                    output = output.substring(0, 1).toUpperCase() + output.substring(1);
                    getTypes().add(output);
                    if(string == null){
                        string = output;
                    }else{
                        string += "," + output;
                    }
                }
            }
            setTypeStrings(string);
        }

        JSONObject isOpenObject = jsonObject.optJSONObject("opening_hours");
        if (isOpenObject != null){
            // isOpenNow only ever goes from false to true here, so a missing opening_hours object
            // or a false open_now both leave it false.
            if (isOpenObject.optBoolean("open_now"))
                setOpenNow(true);
        }

        JSONObject geometryObject = jsonObject.optJSONObject("geometry");
        if (geometryObject != null && geometryObject.has("location")){
            JSONObject locationObject = geometryObject.optJSONObject("location");
            // optDouble yields NaN when lat or lng is absent inside location.
            setLatitude(locationObject.optDouble("lat"));
            setLongitude(locationObject.optDouble("lng"));
        }
        setAddress(jsonObject.optString("vicinity"));
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later value.
     */
    public CCGoogleSearch(Parcel in) {
        setName(in.readString());
        setImageUrl(in.readString());
        setTypeStrings(in.readString());
        setAddress(in.readString());
        setPlaceId(in.readString());
        setLatitude(in.readDouble());
        setLongitude(in.readDouble());
        types = in.createStringArrayList();
        // The flag travels as one byte: 1 for true, 0 for false.
        isOpenNow = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(getImageUrl());
        dest.writeString(typeStrings);
        dest.writeString(address);
        dest.writeString(placeId);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeStringList(types);
        dest.writeByte((byte) (isOpenNow ? 1 : 0));
    }

    public static final Parcelable.Creator<CCGoogleSearch> CREATOR = new Parcelable.Creator<CCGoogleSearch>() {
        @Override
        public CCGoogleSearch createFromParcel(Parcel in) {
            return new CCGoogleSearch(in);
        }

        @Override
        public CCGoogleSearch[] newArray(int size) {
            return new CCGoogleSearch[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeStrings() {
        return typeStrings;
    }

    public void setTypeStrings(String typeStrings) {
        this.typeStrings = typeStrings;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isOpenNow() {
        return isOpenNow;
    }

    public void setOpenNow(boolean isOpenNow) {
        this.isOpenNow = isOpenNow;
    }

    public ArrayList<String> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<String> types) {
        this.types = types;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceId() {
        return placeId;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
}
