/*
 * Holds one notice as Gson reads it; fields come from their SerializedName keys and are only read
 * afterwards. The due date and the creation date each feed several getter names, so renaming a key
 * changes every getter that reads that field. Date strings are returned exactly as sent, with any
 * surrounding quotes left in. Attachments and recipients stay null when their keys are missing.
 */
package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One notice from the notice lists ("Notices", "ShowNotices") and the notice details ("Notice").
 * Dates come as "MM/dd/yyyy", possibly wrapped in double quotes. Where the callers use two getter
 * names for one value, both read the same field.
 */
public class Notice {

    @SerializedName("NoticeId")
    private int noticeId;
    @SerializedName("Title")
    private String title;
    @SerializedName("Description")
    private String description;
    @SerializedName("Type")
    private String type;
    @SerializedName("EntityFor")
    private String entityFor;
    @SerializedName("DueDate")
    private String dueDate;
    /**
     * This creation date is the single source for both getSelectedDate and getToDate.
     */
    @SerializedName("NoticeCreationDate")
    private String creationDate;
    @SerializedName("IsCommentEnabled")
    private boolean commentEnabled;
    @SerializedName("Attachments")
    private ArrayList<AttachmentModel> attachments;
    @SerializedName("Recipients")
    private ArrayList<Recipient> recipients;

    public int getNoticeId() {
        return noticeId;
    }

    /** The notice id; the lists use it as paging cursor and WORK_ID extra. */
    public int getWorkId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    /** Whom the notice is for, e.g. "School", "Class" or "Student". */
    public String getEntityFor() {
        // Returned as the raw string; nothing here checks it against the listed values.
        return entityFor;
    }

    public String getDueDate() {
        return dueDate;
    }

    /** The due date; the lists pass it on as the DATE extra. */
    public String getDate() {
        return dueDate;
    }

    public String getFromDate() {
        // getFromDate returns the due date and getToDate the creation date; the JSON has no
        // separate from and to keys.
        return dueDate;
    }

    /** The creation date; the lists pass it on as the SELECTED_DATE extra. */
    public String getSelectedDate() {
        return creationDate;
    }

    public String getToDate() {
        return creationDate;
    }

    public boolean isCommentEnabled() {
        return commentEnabled;
    }

    public boolean isCommentsEnabled() {
        return commentEnabled;
    }

    public ArrayList<AttachmentModel> getImages() {
        // getImages and getAttachments return the same list object.
        return attachments;
    }

    public ArrayList<AttachmentModel> getAttachments() {
        return attachments;
    }

    public ArrayList<Recipient> getRecipients() {
        // Null when the JSON has no "Recipients" key; since Recipient is Parcelable, the list can
        // go into an intent or bundle as it is.
        return recipients;
    }
}
