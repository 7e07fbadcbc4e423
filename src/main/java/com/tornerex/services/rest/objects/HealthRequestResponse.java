/*
 * Wraps the single string returned by the health check so it can be passed between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor form a matched
 * pair, and CREATOR is what the platform uses to rebuild instances.
 */
package com.tornerex.services.rest.objects;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class will hold the response for the health check request
 */
public class HealthRequestResponse implements Parcelable {

    /* Fields */

    private final String value;

    /* Parcelable */

    public static final Creator<HealthRequestResponse> CREATOR = new Creator<HealthRequestResponse>() {
        @Override
        public HealthRequestResponse createFromParcel(Parcel in) {
            return new HealthRequestResponse(in);
        }

        @Override
        public HealthRequestResponse[] newArray(int size) {
            return new HealthRequestResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string is the only thing written, so the Parcel constructor must read exactly one
        // string back, in the same order.
        dest.writeString(value);
    }

    /* Construct */

    public HealthRequestResponse(String value) {
        this.value = value;
    }

    /* Parcel Construct*/

    private HealthRequestResponse(Parcel in) {
        value = in.readString();
    }

}
