/*
 * Holds one search result as Gson reads it and as a Parcelable that carries the whole record to
 * another screen. writeToParcel writes the seven fields as a fixed sequence of ints and strings,
 * and the parcel constructor reads them back in exactly that sequence. A new field has to go into
 * both at the same position.
 */
package com.belmeto.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/** One student found by the student search ("Students"). Parcelable so it can go to the profile screen. */
public class StudentRecord implements Parcelable {

    @SerializedName("StudentId")
    private int studentId;
    @SerializedName("Name")
    private String name;
    @SerializedName("ContactNumber")
    private String contactNumber;
    @SerializedName("ParentId")
    private int parentId;
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("AdmissionCode")
    private String admissionCode;

    public static final Creator<StudentRecord> CREATOR = new Creator<StudentRecord>() {
        @Override
        public StudentRecord createFromParcel(Parcel in) {
            return new StudentRecord(in);
        }

        @Override
        public StudentRecord[] newArray(int size) {
            return new StudentRecord[size];
        }
    };

    /** Used by Gson. */
    public StudentRecord() {
    }

    protected StudentRecord(Parcel in) {
        // Each read has to match the type and position of its write; reading an int where a string
        // was written misreads every field after it.
        studentId = in.readInt();
        name = in.readString();
        contactNumber = in.readString();
        parentId = in.readInt();
        classId = in.readInt();
        className = in.readString();
        admissionCode = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ints go through writeInt, so an id missing from the JSON travels as 0; strings may be
        // null, and writeString and readString carry null across.
        dest.writeInt(studentId);
        dest.writeString(name);
        dest.writeString(contactNumber);
        dest.writeInt(parentId);
        dest.writeInt(classId);
        dest.writeString(className);
        dest.writeString(admissionCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStudentId() {
        return studentId;
    }

    public String getName() {
        return name;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public int getParentId() {
        return parentId;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getAdmissionCode() {
        return admissionCode;
    }
}
