package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Records the syllabus covered in a class and subject. Belongs to the larger app; this code only
 * opens it.
 */
public class SyllabusCoveredNextScreen extends AppCompatActivity {
}
