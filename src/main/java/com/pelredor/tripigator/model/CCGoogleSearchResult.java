/*
 * A Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a round trip only recreates an empty instance.
 */
package com.pelredor.tripigator.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CCGoogleSearchResult implements Parcelable {

    public CCGoogleSearchResult(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Parcelable.Creator<CCGoogleSearchResult> CREATOR = new Parcelable.Creator<CCGoogleSearchResult>() {
        @Override
        public CCGoogleSearchResult createFromParcel(Parcel in) {
            return new CCGoogleSearchResult(in);
        }

        @Override
        public CCGoogleSearchResult[] newArray(int size) {
            return new CCGoogleSearchResult[size];
        }
    };
}
