package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/** Summarises students' leaves. Belongs to the larger app; this code only opens it. */
public class StudentLeaveSummaryFragment extends Fragment {
}
