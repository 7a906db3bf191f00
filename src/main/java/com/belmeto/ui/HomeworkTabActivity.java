/*
 * Sets up the toolbar with an up arrow and a title built from the class name, then, on first
 * creation only, puts the works fragment into the layout's content frame. After that the fragment
 * manager owns the fragment. setSupportActionBar must run before the title and indicator are set,
 * because getSupportActionBar reads the toolbar installed there.
 */
package com.belmeto.ui;

import android.os.Bundle;
import android.view.MenuItem;

import com.belmeto.Fragment.PreviousWorkFragment;
import com.belmeto.R;
import com.belmeto.utils.AppUtils;

import core.ui.base.BaseActivity;

/**
 * A teacher class's works: hosts PreviousWorkFragment in R.id.contentFrame with the launching
 * intent's extras (TEACHER_CLASS_ID, CLASS_NAME, TEACHER_ID, DATE) as its arguments.
 */
public class HomeworkTabActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment_holder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(getToolbar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        getSupportActionBar().setTitle("Work - " + getIntent().getStringExtra("belmeto.intent.extra.CLASS_NAME"));
        // After recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            PreviousWorkFragment fragment = new PreviousWorkFragment();
            fragment.setArguments(getIntent().getExtras());
            // replace clears anything already in the frame, and the tag lets the fragment be found
            // later with findFragmentByTag.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, fragment, PreviousWorkFragment.screenTag).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like the back key, so it returns to whichever screen opened this
            // one rather than to a fixed parent.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
