package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a class's work in tabs. Belongs to the larger app; this code only opens it. */
public class HomeworkTabActivity extends AppCompatActivity {
}
