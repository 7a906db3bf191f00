package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Lists appointments. Belongs to the larger app; this code only opens it. */
public class AppointmentListActivity extends AppCompatActivity {
}
