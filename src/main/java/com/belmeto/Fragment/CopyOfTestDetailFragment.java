package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/**
 * Charts a subject's test results (second page of PerformanceTabActivity). Belongs to the larger
 * app; this code only opens it.
 */
public class CopyOfTestDetailFragment extends Fragment {
}
