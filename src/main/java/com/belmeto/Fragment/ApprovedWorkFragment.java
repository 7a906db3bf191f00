package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/**
 * Lists approved work. Belongs to the larger app; this code only compares its class name with the
 * CALL_FROM extra of the screens it opens.
 */
public class ApprovedWorkFragment extends Fragment {
}
