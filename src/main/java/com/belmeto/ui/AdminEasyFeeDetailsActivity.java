package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a student's fee details for an admin of a school with the easy-fee module. Belongs to the
 * larger app; this code only opens it.
 */
public class AdminEasyFeeDetailsActivity extends AppCompatActivity {
}
