package com.belmeto.Fragment;

import androidx.fragment.app.Fragment;

/** Shows the admin notes. Belongs to the larger app; this code only opens it. */
public class AdminContactFragment extends Fragment {
}
