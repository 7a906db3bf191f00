package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows an admin note opened from a notification. Belongs to the larger app; this code only opens
 * it.
 */
public class AdminNoteDetailActivity extends AppCompatActivity {
}
