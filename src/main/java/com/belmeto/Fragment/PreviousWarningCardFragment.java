/*
 * Declares the card-list fragment; TAG spells out the class's simple name as a string.
 */
package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/**
 * Lists a student's or teacher's warning or appreciation cards. Belongs to the larger app; this
 * code only opens it.
 */
public class PreviousWarningCardFragment extends Fragment {
    public static String TAG = "PreviousWarningCardFragment";
}
