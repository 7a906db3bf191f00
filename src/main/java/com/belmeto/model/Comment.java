/*
 * Models one comment as Gson fills it: id, text, date and a nested author. The reply field is
 * transient, so Gson never reads or writes it, and it stays null until setReply stores the
 * replies' JSON text. The author's photo URL is built on each call from the base URL that
 * PrefUtils returns.
 */
package com.belmeto.model;

import android.content.Context;
import android.text.TextUtils;

import com.belmeto.utils.PrefUtils;
import com.google.gson.annotations.SerializedName;

/**
 * One comment on a work or notice ("Comments"). Its replies come in the JSON array "Reply"; the
 * screen stores that array's text with setReply, so the field is not read by Gson.
 */
public class Comment {

    @SerializedName("CommentId")
    private String id;
    @SerializedName("CommentText")
    private String commentText;
    @SerializedName("CommentDate")
    private String commentDate;
    @SerializedName("UserDetails")
    private User user;

    /**
     * transient keeps Gson off this field, so it is null on every parsed comment until setReply
     * runs.
     */
    private transient String reply;

    /** The author of a comment. */
    public static class User {

        @SerializedName("Name")
        private String name;
        @SerializedName("PhotoPath")
        private String photoPath;

        public String getName() {
            return name;
        }

        /** The photo's URL under the server's "Pics/" folder, or "" when there is no photo. */
        public String getPhotoPath(Context context) {
            // Both null and "" give "", never a URL that ends in "Pics/".
            if (TextUtils.isEmpty(photoPath)) {
                return "";
            }
            // The base URL, "Pics/" and the stored path are joined as they are, so a path "a.jpg"
            // becomes the base URL followed by "Pics/a.jpg".
            return PrefUtils.getBaseUrl(context) + "Pics/" + photoPath;
        }
    }

    public String getId() {
        return id;
    }

    public String getCommentText() {
        return commentText;
    }

    public String getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(String commentDate) {
        // This is the only setter for a JSON field, and it overwrites the date text Gson read.
        this.commentDate = commentDate;
    }

    public User getUser() {
        return user;
    }

    /** The replies as JSON array text. */
    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
