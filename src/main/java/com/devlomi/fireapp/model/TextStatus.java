/*
 * Passes a text status between Android components as a Parcelable. writeToParcel writes five
 * values and the Parcel constructor, reached through CREATOR, reads them back in the same order:
 * statusId, text, backgroundColor, fontName, timestamp. The three-argument constructor leaves
 * fontName null and timestamp 0 until their setters run, and the no-argument one leaves every
 * field at its default.
 */
package com.devlomi.fireapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text status: its text on a background colour (a Color.parseColor string such as "#FF5722"),
 * with an optional font name.
 */
public class TextStatus implements Parcelable {
    private String statusId;
    private String text;
    private String backgroundColor;
    private String fontName;
    private long timestamp;

    public TextStatus() {
    }

    public TextStatus(String statusId, String text, String backgroundColor) {
        this.statusId = statusId;
        this.text = text;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering one side without
     * the other would put values into the wrong fields.
     */
    protected TextStatus(Parcel in) {
        statusId = in.readString();
        text = in.readString();
        backgroundColor = in.readString();
        fontName = in.readString();
        timestamp = in.readLong();
    }

    /**
     * Android finds this public static CREATOR field to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Creator<TextStatus> CREATOR = new Creator<TextStatus>() {
        @Override
        public TextStatus createFromParcel(Parcel in) {
            return new TextStatus(in);
        }

        @Override
        public TextStatus[] newArray(int size) {
            return new TextStatus[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeString accepts null and readString gives it back, so unset strings such as
        // fontName survive the round trip as null.
        dest.writeString(statusId);
        dest.writeString(text);
        dest.writeString(backgroundColor);
        dest.writeString(fontName);
        dest.writeLong(timestamp);
    }

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
