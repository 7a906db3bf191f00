package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows one warning or appreciation card. Belongs to the larger app; this code only opens it. */
public class WarningCardDetailActivity extends AppCompatActivity {
}
