/*
 * Holds one work as Gson reads it: each field is filled from its SerializedName key and then only
 * read through getters. No date string is converted here, so callers parse the formats themselves.
 * A missing key leaves numbers at 0, flags false, and the strings and attachment list null. The
 * transient previousWork flag is the only field written after parsing, and Gson never fills it.
 */
package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One work (homework, test or assignment) from the work lists ("Works", "PrevWorks",
 * "DayReport.Works") and the work details ("Work"). Dates come as "MM/dd/yyyy HH:mm:ss", the
 * plain due and created dates as "MM/dd/yyyy". Where the callers use two getter names for one
 * value, both read the same field.
 */
public class HomeworkItem {

    @SerializedName("WorkId")
    private int workId;
    @SerializedName("Type")
    private String type;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("Subject")
    private String subject;
    @SerializedName("TeacherName")
    private String teacherName;
    @SerializedName("ClassName")
    private String className;
    @SerializedName("Section")
    private String section;
    /**
     * Kept as the raw number from the JSON; this class gives its values no meaning, and a missing
     * key reads as 0.
     */
    @SerializedName("ApprovalStatus")
    private int approvalStatus;
    @SerializedName("Remarks")
    private String remarks;
    @SerializedName("Link")
    private String link;
    /**
     * getFileUrl and getSolutionFileName both return this one field.
     */
    @SerializedName("SolutionFileName")
    private String solutionFileName;
    @SerializedName("IsCommentEnabled")
    private boolean commentEnabled;
    @SerializedName("IsSolution")
    private boolean solution;
    @SerializedName("IsSubmitted")
    private boolean submitted;
    @SerializedName("DueDate")
    private String dueDate;
    @SerializedName("DueDateTime")
    private String dueDateTime;
    @SerializedName("CreatedDate")
    private String createdDate;
    @SerializedName("CreatedDateTime")
    private String createdDateTime;
    /**
     * Null when the JSON has no "Attachments" key.
     */
    @SerializedName("Attachments")
    private ArrayList<AttachmentModel> attachments;

    /** Set by the previous-works list after parsing; not part of the JSON. */
    private transient boolean previousWork;

    public int getWorkId() {
        return workId;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSubject() {
        return subject;
    }

    public String getTeacher() {
        return teacherName;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public String getClassName() {
        return className;
    }

    public String getSection() {
        return section;
    }

    public int getApprovalStatus() {
        return approvalStatus;
    }

    public String getRemarks() {
        return remarks;
    }

    /** The study link. */
    public String getLink() {
        return link;
    }

    public String getLinkUrl() {
        // The link text is returned unchanged; unlike Comment.User.getPhotoPath, no base URL is
        // added and nothing is checked.
        return link;
    }

    /** The solution's file name; the details screen downloads it under this name. */
    public String getFileUrl() {
        // The name is returned as stored, with no base URL prepended.
        return solutionFileName;
    }

    public String getSolutionFileName() {
        return solutionFileName;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isCommentsEnabled() {
        return commentEnabled;
    }

    public boolean isSolution() {
        return solution;
    }

    public boolean hasSolution() {
        return solution;
    }

    public boolean isWorkSubmitted() {
        return submitted;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    /** The due date with time; the lists pass it on as the DATE extra. */
    public String getDate() {
        // This reads DueDateTime only, so it is null when that key is missing even if DueDate is
        // set; the two due dates are separate fields.
        return dueDateTime;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getDueDateTime() {
        return dueDateTime;
    }

    /** The creation date with time; the lists pass it on as the SELECTED_DATE extra. */
    public String getSelectedDate() {
        // This reads CreatedDateTime only, independent of CreatedDate, so either one can be null
        // without the other.
        return createdDateTime;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public ArrayList<AttachmentModel> getImages() {
        // getImages and getAttachments return the same list object, not a copy, so a change
        // through one shows through the other.
        return attachments;
    }

    public ArrayList<AttachmentModel> getAttachments() {
        return attachments;
    }

    public void setPreviousWork(boolean previousWork) {
        // Every parsed item starts with false, because Gson skips transient fields; only this
        // setter changes the flag.
        this.previousWork = previousWork;
    }
}
