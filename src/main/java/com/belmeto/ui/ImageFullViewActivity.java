package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/** Shows one image full screen. Belongs to the larger app; this code only opens it. */
public class ImageFullViewActivity extends AppCompatActivity {
}
