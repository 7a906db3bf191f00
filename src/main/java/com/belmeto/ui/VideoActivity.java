package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Plays a school video. Belongs to the larger app; this code only opens it. */
public class VideoActivity extends AppCompatActivity {
}
