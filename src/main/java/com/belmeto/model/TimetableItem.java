/*
 * Holds one lecture of a teacher's week as Gson reads it. Its menuOptions list is what
 * TeacherTimetableDialog turns into labelled rows, so these ids decide which options the teacher
 * can pick for the lecture. Start time and lecture time come from separate keys and are both kept
 * as text. Nothing is set after parsing.
 */
package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One lecture of a teacher's week timetable ("TimeTableData" of the teacher timetable). */
public class TimetableItem {

    @SerializedName("Day")
    private String day;
    @SerializedName("StartTime")
    private String startTime;
    @SerializedName("LectureTime")
    private String lectureTime;
    /**
     * Null when the key is missing; TeacherTimetableDialog reads this list's size, so it needs a
     * non-null list. Ids outside 1 to 8 show there by number.
     */
    @SerializedName("MenuOptions")
    private ArrayList<Integer> menuOptions;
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
    @SerializedName("UserTeacherId")
    private int userTeacherId;
    /**
     * Defaults to false when the key is missing.
     */
    @SerializedName("IsFlagged")
    private boolean flagged;

    /** The weekday name, e.g. "Monday". */
    public String getDay() {
        return day;
    }

    public String getStartTime() {
        return startTime;
    }

    /** The lecture's time text; the screen sorts a day's lectures by it. */
    public String getLectureTime() {
        return lectureTime;
    }

    /** The option ids (1 to 8) the lecture's option dialog offers. */
    public ArrayList<Integer> getMenuOptions() {
        // This is the list object Gson built, not a copy, so changes through it change this item.
        return menuOptions;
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

    public int getUserTeacherId() {
        return userTeacherId;
    }

    public boolean isFlagged() {
        return flagged;
    }
}
