package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a notice or message that a notification or a comment thread points to. Belongs to the
 * larger app; this code only opens it.
 */
public class NotificationViewActivity extends AppCompatActivity {
}
