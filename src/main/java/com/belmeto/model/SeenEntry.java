package com.belmeto.model;

import com.google.gson.annotations.SerializedName;

/**
 * One person in a "seen by" list: who saw a notice or a video, or who attended a schedule.
 * The seen and attended flags are not part of the JSON; the screen sets them after parsing.
 */
public class SeenEntry {

    @SerializedName("Id")
    private int id;
    @SerializedName("Name")
    private String name;

    private transient boolean seen;
    private transient boolean attended;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }
}
