/*
 * Plain holder for one day of the week strip; its four public fields are set through the
 * constructor and read directly.
 */
package com.belmeto.model;

/** One day of the week strip above a timetable. */
public class DayItem {

    /** Short day name, e.g. "Mon". */
    public String dayName;
    /** Day of month, e.g. "05". */
    public String dayNum;
    /** Day of month of the date the strip was built around; the day with this number is marked. */
    public String selectedDay;
    /** The day's time in milliseconds. */
    public long timeInMillis;

    public DayItem(String dayName, String dayNum, String selectedDay, long timeInMillis) {
        // Values are stored as given, with nothing parsed or checked, so dayNum and selectedDay
        // need the same text format (both "05", say) to compare equal.
        this.dayName = dayName;
        this.dayNum = dayNum;
        this.selectedDay = selectedDay;
        this.timeInMillis = timeInMillis;
    }
}
