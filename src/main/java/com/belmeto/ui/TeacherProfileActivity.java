package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a teacher's profile. Belongs to the larger app; this code only opens it. */
public class TeacherProfileActivity extends AppCompatActivity {
}
