package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/** Shows a student's attendance report. Belongs to the larger app; this code only opens it. */
public class AttendanceReportFragment extends Fragment {
}
