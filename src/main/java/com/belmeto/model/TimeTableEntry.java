/*
 * Holds one lecture of a class or student timetable as Gson reads it: day and time text, class,
 * subject and teacher ids with their names, and whether the teacher is the class teacher. Nothing
 * changes after parsing. The time stays one string, so callers that want the start and end split
 * it themselves.
 */
package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

/** One lecture of a class timetable ("TimeTableData" of the class or student timetable). */
public class TimeTableEntry {

    @SerializedName("Day")
    private String day;
    @SerializedName("Time")
    private String time;
    /**
     * Defaults to false when the key is missing.
     */
    @SerializedName("IsClassTeacher")
    private boolean classTeacher;
    @SerializedName("TeacherClassId")
    private int teacherClassId;
    @SerializedName("ClassId")
    private int classId;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("SubjectId")
    private int subjectId;
    @SerializedName("SubjectName")
    private String subjectName;
    @SerializedName("TeacherId")
    private int teacherId;
    /**
     * teacherId and userTeacherId come from separate keys, and this class does not relate one to
     * the other.
     */
    @SerializedName("UserTeacherId")
    private int userTeacherId;
    @SerializedName("TeacherName")
    private String teacherName;

    /** The weekday name, e.g. "Monday". */
    public String getDay() {
        return day;
    }

    /** Start and end, e.g. "09:30 AM - 10:15 AM". */
    public String getTime() {
        // Returned as one string; with the example format, splitting on " - " gives "09:30 AM" and
        // "10:15 AM".
        return time;
    }

    public boolean isClassTeacher() {
        return classTeacher;
    }

    public int getTeacherClassId() {
        return teacherClassId;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public int getUserTeacherId() {
        return userTeacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }
}
