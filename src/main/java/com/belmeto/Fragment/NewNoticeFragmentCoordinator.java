/*
 * Declares the coordinator's notice-creation fragment; TAG spells out the class's simple name as a
 * string.
 */
package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/** Creates a notice as a class coordinator. Belongs to the larger app; this code only opens it. */
public class NewNoticeFragmentCoordinator extends Fragment {
    public static String TAG = "NewNoticeFragmentCoordinator";
}
