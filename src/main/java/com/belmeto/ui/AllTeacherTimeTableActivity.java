/*
 * Sets up the timetable screen's toolbar and, on first creation, puts AllTeacherTimeTableFragment
 * into the content frame with the class id to show. The id comes from the CLASS_ID extra, or else
 * from the static selectedClassId left by an earlier use. It is written back to that field before
 * the fragment is built. The up button finishes the activity.
 */
package com.belmeto.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.belmeto.Fragment.AllTeacherTimeTableFragment;
import com.belmeto.R;
import com.belmeto.utils.AppUtils;

import core.ui.base.BaseActivity;

/**
 * Hosts AllTeacherTimeTableFragment in R.id.contentFrame for the selected class (its CLASS_ID
 * argument). The fragment's class picker sets the title to the picked class name and stores the
 * class in selectedClassId.
 */
public class AllTeacherTimeTableActivity extends BaseActivity {

    /**
     * The class whose timetable is shown. A CLASS_ID (int) extra sets it; without one the last
     * selected class is shown again.
     */
    public static int selectedClassId;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_all_teacher_timetable_host;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSupportActionBar(getToolbar());
        // This has to come after setSupportActionBar; before that call, getSupportActionBar has no
        // toolbar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        getSupportActionBar().setTitle(AppUtils.formatTitle("Timetable"));

        // After recreation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            // The current selectedClassId is the default, so without the extra the last class is
            // kept (12 stays 12); with the extra 7, both the field and the fragment's argument
            // become 7.
            selectedClassId = getIntent().getIntExtra("belmeto.intent.extra.CLASS_ID", selectedClassId);
            Bundle args = new Bundle();
            args.putInt("belmeto.intent.extra.CLASS_ID", selectedClassId);

            Fragment frag = new AllTeacherTimeTableFragment();
            frag.setArguments(args);
            // replace leaves exactly one fragment in the frame, and the tag lets it be found again
            // through AllTeacherTimeTableFragment.TAG.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, frag, AllTeacherTimeTableFragment.TAG)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the screen, which returns to whatever opened it instead of going to a
            // fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
