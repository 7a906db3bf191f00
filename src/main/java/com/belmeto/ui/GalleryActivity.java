package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows a student's or teacher's gallery. Belongs to the larger app; this code only opens it. */
public class GalleryActivity extends AppCompatActivity {
}
