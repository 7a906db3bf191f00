package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the comments on an admin note for a student. Belongs to the larger app; this code only
 * opens it.
 */
public class AdminNoteCommentActivity extends AppCompatActivity {
}
