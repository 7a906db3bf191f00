/*
 * Declares the attendance-calendar fragment; TAG spells out the class's simple name exactly as a
 * string.
 */
package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/**
 * Shows a student's attendance as a calendar. Belongs to the larger app; this code only opens it.
 */
public class StudentAttendanceCalendarFargment extends Fragment {
    public static String TAG = "StudentAttendanceCalendarFargment";
}
