/*
 * Holds one class for the class picker as Gson reads it, an id and a display name; a missing key
 * leaves the id at 0 and the name null.
 */
package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

/** One class of the "Classes" list, offered by the class picker. */
public class PreviousWorkItem {

    @SerializedName("ClassId")
    private int classId;
    @SerializedName("ClassName")
    private String className;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }
}
