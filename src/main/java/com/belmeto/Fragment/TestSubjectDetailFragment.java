package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/**
 * Lists a subject's test results (first page of PerformanceTabActivity). Belongs to the larger app;
 * this code only opens it.
 */
public class TestSubjectDetailFragment extends Fragment {
}
