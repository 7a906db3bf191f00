/*
 * Declares the notice-creation fragment; TAG spells out the class's simple name as a string.
 */
package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/** Creates a notice for a class. Belongs to the larger app; this code only opens it. */
public class NewNoticeFragment extends Fragment {
    public static String TAG = "NewNoticeFragment";
}
