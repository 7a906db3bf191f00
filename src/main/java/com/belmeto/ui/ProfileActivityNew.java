package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows and edits a student's profile; returns RESULT_OK when it changed. Belongs to the larger
 * app; this code only opens it.
 */
public class ProfileActivityNew extends AppCompatActivity {
}
