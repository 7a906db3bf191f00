/*
 * Holds one attachment's name and type, filled from JSON by Gson through the SerializedName keys
 * and carried between screens as a Parcelable. The parcel constructor reads the two strings back
 * in the order writeToParcel writes them.
 */
package com.belmeto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** A file attached to a work or notice: its file name (or URL) and its type, e.g. "jpg" or "pdf". */
public class AttachmentModel implements Parcelable {

    @SerializedName("FileName")
    private String fileName;
    @SerializedName("Type")
    private String type;

    public static final Creator<AttachmentModel> CREATOR = new Creator<AttachmentModel>() {
        @Override
        public AttachmentModel createFromParcel(Parcel in) {
            return new AttachmentModel(in);
        }

        @Override
        public AttachmentModel[] newArray(int size) {
            return new AttachmentModel[size];
        }
    };

    /** Used by Gson. */
    public AttachmentModel() {
    }

    protected AttachmentModel(Parcel in) {
        // fileName is read first and type second, matching writeToParcel; if the two orders
        // differ, the values swap.
        fileName = in.readString();
        type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        // 0 because neither field holds a file descriptor.
        return 0;
    }

    public String getFileName() {
        return fileName;
    }

    public String getType() {
        return type;
    }
}
