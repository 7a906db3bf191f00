package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the warning or appreciation cards of a class or teacher. Belongs to the larger app; this
 * code only opens it.
 */
public class StudentWarningCardListActivity extends AppCompatActivity {
}
