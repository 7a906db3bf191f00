package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows the notice dashboard tabs. Belongs to the larger app; this code only opens it. */
public class NoticeDashboardTabActivity extends AppCompatActivity {
}
