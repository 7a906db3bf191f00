package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a student's fee details. Belongs to the larger app; this code only opens it. */
public class FeeDetailsActivity extends AppCompatActivity {
}
