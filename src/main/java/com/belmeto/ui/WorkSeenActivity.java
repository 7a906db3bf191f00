package com.belmeto.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists who has seen a piece of work or a notice. Belongs to the larger app; this code only opens
 * it.
 */
public class WorkSeenActivity extends AppCompatActivity {
}
