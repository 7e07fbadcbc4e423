/*
 * Holds one support case from JSON: a numeric id, subject, label and a body read from the blurb
 * key. It passes through Android parcels as the id followed by the three strings, in the order the
 * Parcel constructor reads them.
 */
package com.tornerex.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SupportCase implements Parcelable {
    @SerializedName("id")
    private long caseId;

    @SerializedName("subject")
    private String subject;

    @SerializedName("label")
    private String label;

    @SerializedName("blurb")
    private String body;

    public long getId() {
        return caseId;
    }

    public String getSubject() {
        return subject;
    }

    public String getLabel() {
        return label;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(caseId);
        out.writeString(subject);
        out.writeString(label);
        out.writeString(body);
    }

    public SupportCase() {
    }

    @Override
    public String toString() {
        // The printed labels mId, mLabel and mBody differ from the field names caseId, label and
        // body.
        return "SupportCase{" +
                "mId=" + caseId +
                ", subject='" + subject + '\'' +
                ", mLabel='" + label + '\'' +
                ", mBody='" + body + '\'' +
                '}';
    }

    SupportCase(Parcel in) {
        // Must keep the long-then-three-strings order of writeToParcel.
        this.caseId = in.readLong();
        this.subject = in.readString();
        this.label = in.readString();
        this.body = in.readString();
    }

    public static final Parcelable.Creator<SupportCase> CREATOR = new SupportCase$ParcelCreator();
}
