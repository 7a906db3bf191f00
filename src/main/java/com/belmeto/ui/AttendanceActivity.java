package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Takes or shows a class's attendance. Belongs to the larger app; this code only opens it. */
public class AttendanceActivity extends AppCompatActivity {
}
