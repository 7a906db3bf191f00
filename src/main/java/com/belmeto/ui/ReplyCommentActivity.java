package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a comment and its replies and lets the user reply. Belongs to the larger app; this code
 * only opens it.
 */
public class ReplyCommentActivity extends AppCompatActivity {
}
