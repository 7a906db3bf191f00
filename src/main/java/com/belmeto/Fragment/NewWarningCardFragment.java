/*
 * Declares the warning-card creation fragment; TAG spells out the class's simple name as a string.
 */
package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/** Creates a warning card. Belongs to the larger app; this code only opens it. */
public class NewWarningCardFragment extends Fragment {
    public static String TAG = "NewWarningCardFragment";
}
