package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Lets a student submit a piece of work. Belongs to the larger app; this code only opens it. */
public class SubmitHomeworkActivity extends AppCompatActivity {
}
