package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Adds a test for a class and subject; returns RESULT_OK when one was added. Belongs to the larger
 * app; this code only opens it.
 */
public class AddTestActivity extends AppCompatActivity {
}
