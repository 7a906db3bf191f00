/*
 * Holds one notice addressee as Gson reads it and as a Parcelable for passing between screens. The
 * parcel constructor reads name and then photoPath, the order writeToParcel writes them. Unlike
 * Comment.User, no base URL is added to the photo here.
 */
package com.belmeto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One addressee of a notice: a name and a photo file name ("" or null for none). */
public class Recipient implements Parcelable {

    @SerializedName("Name")
    private String name;
    @SerializedName("PhotoPath")
    private String photoPath;

    public static final Creator<Recipient> CREATOR = new Creator<Recipient>() {
        @Override
        public Recipient createFromParcel(Parcel in) {
            return new Recipient(in);
        }

        @Override
        public Recipient[] newArray(int size) {
            return new Recipient[size];
        }
    };

    /** Used by Gson. */
    public Recipient() {
    }

    protected Recipient(Parcel in) {
        name = in.readString();
        photoPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(photoPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public String getPhotoPath() {
        // The stored file name is returned as it is, so callers need to treat both "" and null as
        // no photo, for example with TextUtils.isEmpty.
        return photoPath;
    }
}
