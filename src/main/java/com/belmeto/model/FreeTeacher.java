/*
 * Holds one free teacher's name as Gson reads it from the "TeacherName" key.
 */
package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

/** A teacher who has no lecture on the chosen day (one entry of "FreeTeachersInfo"). */
public class FreeTeacher {

    @SerializedName("TeacherName")
    private String teacherName;

    public String getTeacherName() {
        return teacherName;
    }
}
