package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/** Summarises teachers' leaves. Belongs to the larger app; this code only opens it. */
public class TeacherLeaveSummaryFragment extends Fragment {
}
