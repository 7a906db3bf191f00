package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/**
 * Creates a diary (planner) entry for a class. Belongs to the larger app; this code only opens it.
 */
public class CreateDiaryFragment extends Fragment {
}
