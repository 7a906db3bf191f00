package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a class's diary (planner). Belongs to the larger app; this code only opens it. */
public class DiaryActivity extends AppCompatActivity {
}
