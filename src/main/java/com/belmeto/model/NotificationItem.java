/*
 * Holds one notification as Gson reads it, with a nested Data part that names the item the
 * notification is about. The read flag is the only value with a setter, so it alone can change
 * after parsing; everything else stays as the server sent it.
 */
package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

/** One entry of the notification list ("RetreiveNotification"). */
public class NotificationItem {

    @SerializedName("Id")
    private int id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Message")
    private String message;
    @SerializedName("Date")
    private String date;
    @SerializedName("IsRead")
    private boolean read;
    /**
     * Null when the JSON has no "Data" object, so callers that read typeId or refId have to check
     * for null first.
     */
    @SerializedName("Data")
    private Data data;

    /** What the notification points at: its type and the ids of the item it is about. */
    public static class Data {

        @SerializedName("TypeId")
        private int typeId;
        @SerializedName("RefId")
        private int refId;
        /**
         * refId is a number and secondaryId is text; missing keys leave 0 and null.
         */
        @SerializedName("SecondaryId")
        private String secondaryId;

        public int getTypeId() {
            return typeId;
        }

        public int getRefId() {
            return refId;
        }

        public String getSecondaryId() {
            return secondaryId;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        // This changes only this object; nothing here reports the change anywhere else.
        this.read = read;
    }

    public Data getData() {
        return data;
    }
}
