package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists leave applications of a student or teacher. Belongs to the larger app; this code only opens
 * it.
 */
public class LeaveApplicationsActivity extends AppCompatActivity {
}
