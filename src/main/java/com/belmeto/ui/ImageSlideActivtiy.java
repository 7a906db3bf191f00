package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows images as a slide show, starting at a given position. Belongs to the larger app; this code
 * only opens it.
 */
public class ImageSlideActivtiy extends AppCompatActivity {
}
