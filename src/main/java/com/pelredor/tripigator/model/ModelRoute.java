/*
 * Record of one route leg that Gson fills from the route answer and that outside code can only
 * read through getters. The Parcelable implementation lets a leg travel inside a Parcel.
 * writeToParcel and the private Parcel constructor walk the fifteen fields in one fixed order:
 * strings with writeString, and the two nullable Integers with writeValue. A new field must go at
 * the same position in both, or every later field is read from the wrong slot.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One leg of a route (ModelRouteInfo.route). The transport type's first letter is one of the
 * NetworkConstants.TransportType codes; times are "HH:mm[:ss]" and arriveDay is the day offset of
 * the arrival.
 */
public class ModelRoute implements Parcelable {
    @Expose
    @SerializedName("source_id")
    private String sourceId;
    @Expose
    @SerializedName("source_name")
    private String sourceName;
    @Expose
    @SerializedName("source_code")
    private String sourceCode;
    @Expose
    @SerializedName("destination_id")
    private String destinationId;
    @Expose
    @SerializedName("destination_name")
    private String destinationName;
    @Expose
    @SerializedName("destination_code")
    private String destinationCode;
    @Expose
    @SerializedName("transport_type")
    private String transportType;
    @Expose
    @SerializedName("transport_id")
    private String transportId;
    @Expose
    @SerializedName("transport_service")
    private String transportService;
    @Expose
    @SerializedName("depart_time")
    private String departTime;
    @Expose
    @SerializedName("arrival_time")
    private String arrivalTime;
    /**
     * Boxed, so an omitted value stays null and is not confused with an offset of 0, which means
     * arrival on the departure day.
     */
    @Expose
    @SerializedName("arrive_day")
    private Integer arriveDay;
    /**
     * Kept as the server's string; nothing here parses it into a number.
     */
    @Expose
    private String duration;
    /**
     * Boxed like arriveDay, so an absent distance stays null instead of 0.
     */
    @Expose
    private Integer distance;
    /**
     * Held as a string rather than a number, so any formatting or parsing is left to the code that
     * shows it.
     */
    @Expose
    private String cost;

    /**
     * Gives Gson a no-argument constructor; the Parcel constructor is private and only CREATOR
     * calls it.
     */
    public ModelRoute() {
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public String getTransportType() {
        return transportType;
    }

    public String getTransportId() {
        return transportId;
    }

    public String getTransportService() {
        return transportService;
    }

    public String getDepartTime() {
        return departTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public Integer getArriveDay() {
        return arriveDay;
    }

    public String getDuration() {
        return duration;
    }

    public Integer getDistance() {
        return distance;
    }

    public String getCost() {
        return cost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sourceId);
        dest.writeString(this.sourceName);
        dest.writeString(this.sourceCode);
        dest.writeString(this.destinationId);
        dest.writeString(this.destinationName);
        dest.writeString(this.destinationCode);
        dest.writeString(this.transportType);
        dest.writeString(this.transportId);
        dest.writeString(this.transportService);
        dest.writeString(this.departTime);
        dest.writeString(this.arrivalTime);
        // writeValue writes a type tag first, so a null arriveDay survives the round trip as null,
        // which writeInt could not carry.
        dest.writeValue(this.arriveDay);
        dest.writeString(this.duration);
        dest.writeValue(this.distance);
        dest.writeString(this.cost);
    }

    private ModelRoute(Parcel in) {
        this.sourceId = in.readString();
        this.sourceName = in.readString();
        this.sourceCode = in.readString();
        this.destinationId = in.readString();
        this.destinationName = in.readString();
        this.destinationCode = in.readString();
        this.transportType = in.readString();
        this.transportId = in.readString();
        this.transportService = in.readString();
        this.departTime = in.readString();
        this.arrivalTime = in.readString();
        // Must sit at the position where it was written, after arrivalTime and before duration;
        // reading it elsewhere would misalign every field that follows.
        this.arriveDay = (Integer) in.readValue(Integer.class.getClassLoader());
        this.duration = in.readString();
        this.distance = (Integer) in.readValue(Integer.class.getClassLoader());
        this.cost = in.readString();
    }

    /**
     * Rebuilds legs from a parcel and allocates typed arrays when lists of legs are unparcelled.
     */
    public static final Parcelable.Creator<ModelRoute> CREATOR = new Parcelable.Creator<ModelRoute>() {
        @Override
        public ModelRoute createFromParcel(Parcel source) {
            return new ModelRoute(source);
        }

        @Override
        public ModelRoute[] newArray(int size) {
            return new ModelRoute[size];
        }
    };
}
