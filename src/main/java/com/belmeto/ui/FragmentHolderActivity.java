/*
 * Shows one screen fragment chosen by a tag string in the launching intent's extras, inside the
 * contentFrame container, under a toolbar whose up arrow acts as back. onCreate compares that tag
 * case-insensitively against a fixed set of names, sets the toolbar title, builds the fragment's
 * arguments either by copying chosen extras or by passing all of them on, and commits a replace
 * transaction. Back presses, including the toolbar up arrow, are offered first to any attached
 * fragment that implements BackPressHandler.
 */
package com.belmeto.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.belmeto.Fragment.AdminContactFragment;
import com.belmeto.Fragment.AllTeacherTimeTableFragment;
import com.belmeto.Fragment.AttendanceReportFragment;
import com.belmeto.Fragment.CreateDiaryFragment;
import com.belmeto.Fragment.HomeworkNoticeFragment;
import com.belmeto.Fragment.NewHomeworkFragment;
import com.belmeto.Fragment.NewNoticeFragment;
import com.belmeto.Fragment.NewNoticeFragmentCoordinator;
import com.belmeto.Fragment.NewWarningCardFragment;
import com.belmeto.Fragment.PreviousNoticeFragment;
import com.belmeto.Fragment.PreviousWarningCardFragment;
import com.belmeto.Fragment.PreviousWorkFragment;
import com.belmeto.Fragment.StudentAttendanceCalendarFargment;
import com.belmeto.Fragment.StudentLeaveSummaryFragment;
import com.belmeto.Fragment.TeacherLeaveSummaryFragment;
import com.belmeto.R;
import com.belmeto.utils.AppUtils;

import common.base.ui.BackPressHandler;
import core.ui.base.BaseActivity;

import java.util.List;

public class FragmentHolderActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_fragment_holder;
    }

    /**
     * The lint suppression covers the toolbar titles below, which are built by joining fixed
     * English text with values taken from the intent.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        // The action bar exists only when the layout supplies a toolbar; it is set up here so the
        // branches below can put a title on it.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawable(this, R.drawable.ic_up));
        }

        // One argument bundle is shared by every branch, but only one branch runs, so it never
        // carries keys from two screens at once.
        Bundle b = new Bundle();
        // With no extras at all, no fragment is attached and the activity shows only its layout
        // and toolbar.
        if (getIntent().getExtras() != null) {
            // The tag picks the branch below; the parent id is read up front but only the
            // previous-notice branch passes it on.
            String fragmentTAG = getIntent().getExtras().getString("belmeto.intent.extra.frag_tag");
            String parentId = getIntent().getExtras().getString("belmeto.intent.extra.PARENT_ID");
            Fragment frag;

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft;

            if (fragmentTAG.equalsIgnoreCase("AttendanceReport")) {
                // An instance the FragmentManager already holds under this tag, for example one
                // restored after recreation, is reused so replace does not stack a second copy.
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new AttendanceReportFragment();
                }
                // The title includes the name only when the caller sent one, e.g. name "Asha"
                // gives "Attendance - Asha"; otherwise a plain formatted title is used.
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.name")) {
                    getSupportActionBar().setTitle("Attendance - " + getIntent().getExtras().getString("belmeto.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Attendance"));
                }
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, "AttendanceReport");

                // Bundle.getInt returns 0 when the key is missing, so a caller that omits the
                // student id passes 0 to the fragment.
                b.putInt("belmeto.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("belmeto.intent.extra.STUDENT_ID"));
                b.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                frag.setArguments(b);
            } else if (fragmentTAG.equalsIgnoreCase(PreviousWorkFragment.screenTag)) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new PreviousWorkFragment();
                }
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.name")) {
                    getSupportActionBar().setTitle("Homework - " + getIntent().getExtras().getString("belmeto.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Homework"));
                }
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, PreviousWorkFragment.screenTag);

                b.putInt("belmeto.intent.extra.STUDENT_ID", getIntent().getExtras().getInt("belmeto.intent.extra.STUDENT_ID"));
                b.putString("extra_activity_from", getIntent().getExtras().getString("extra_activity_from"));
                frag.setArguments(b);
            } else if (fragmentTAG.equalsIgnoreCase("PreviousNoticeFragment")) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new PreviousNoticeFragment();
                }
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.name")) {
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("belmeto.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notice"));
                }
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, "PreviousNoticeFragment");
                // Only the parent id is passed, so this fragment receives no student id or source
                // value.
                b.putString("belmeto.intent.extra.PARENT_ID", parentId);
                frag.setArguments(b);
            } else if (fragmentTAG.equalsIgnoreCase(AllTeacherTimeTableFragment.TAG)) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new AllTeacherTimeTableFragment();
                }
                getSupportActionBar().setTitle(AppUtils.formatTitle("Timetable"));
                // The class id arrives here as a String and is parsed, e.g. "12" becomes 12;
                // Integer.parseInt throws NumberFormatException for null or non-numeric text.
                b.putInt("belmeto.intent.extra.CLASS_ID", Integer.parseInt(getIntent().getExtras().getString("belmeto.intent.extra.CLASS_ID")));
                // The timetable is always opened in parent mode from this screen, whatever the
                // caller sent.
                b.putString("belmeto.intent.extra.USER_TYPE", "parent");
                frag.setArguments(b);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, AllTeacherTimeTableFragment.TAG);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                // This branch commits itself and returns, so the shared commit at the end of
                // onCreate is skipped.
                ft.commit();
                return;
            } else if (fragmentTAG.equalsIgnoreCase(NewNoticeFragment.TAG)) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new NewNoticeFragment();
                }
                // The new-notice title uses the class name instead of a person's name, e.g.
                // "Notice - 7A".
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_NAME")) {
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notices"));
                }
                b.putInt("belmeto.intent.extra.CLASS_ID", getIntent().getExtras().getInt("belmeto.intent.extra.CLASS_ID"));
                b.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("belmeto.intent.extra.TEACHER_CLASS_ID"));
                // The DATE flag is always true for the new-notice, coordinator and new-homework
                // screens built here.
                b.putBoolean("belmeto.intent.extra.DATE", true);
                // The admin flag and teacher id are copied only when present, so the fragment can
                // tell a missing value from false or null.
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.is_admin")) {
                    b.putBoolean("belmeto.intent.extra.is_admin", getIntent().getExtras().getBoolean("belmeto.intent.extra.is_admin"));
                }
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_ID")) {
                    b.putString("belmeto.intent.extra.TEACHER_ID", getIntent().getExtras().getString("belmeto.intent.extra.TEACHER_ID"));
                }
                frag.setArguments(b);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, NewNoticeFragment.TAG);
                ft.setTransition(FragmentTransaction.TRANSIT_NONE);
                // Like the timetable branch, this one commits and returns without reaching the
                // shared commit.
                ft.commit();
                return;
            } else if (fragmentTAG.equalsIgnoreCase("CreateDiaryFragment")) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new CreateDiaryFragment();
                }

                getSupportActionBar().setTitle("Planner - " + getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
                // The planner takes the full intent extras as its arguments rather than a chosen
                // subset.
                frag.setArguments(getIntent().getExtras());
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, "CreateDiaryFragment");
            } else if (fragmentTAG.equalsIgnoreCase("AdminNoteFragment")) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    // The "AdminNoteFragment" tag opens AdminContactFragment, with no arguments
                    // attached.
                    frag = new AdminContactFragment();
                }

                getSupportActionBar().setTitle("Admin Note");
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, "AdminNoteFragment");
            } else if (fragmentTAG.equalsIgnoreCase("StudentLeaveFragment")) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    // The student and teacher leave summaries get a fixed title and no arguments.
                    frag = new StudentLeaveSummaryFragment();
                }

                getSupportActionBar().setTitle("Student Leaves");
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, "StudentLeaveFragment");
            } else if (fragmentTAG.equalsIgnoreCase("TeacherLeaveFragment")) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new TeacherLeaveSummaryFragment();
                }

                getSupportActionBar().setTitle("Teacher Leaves");
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, "TeacherLeaveFragment");
            } else if (fragmentTAG.equalsIgnoreCase(NewHomeworkFragment.TAG)) {
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new NewHomeworkFragment();
                }
                // When no class name is sent, this branch sets no title at all, and only the
                // teacher-class id and DATE flag are passed.
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_NAME")) {
                    getSupportActionBar().setTitle("Work - " + getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
                }
                b.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("belmeto.intent.extra.TEACHER_CLASS_ID"));
                b.putBoolean("belmeto.intent.extra.DATE", true);
                frag.setArguments(b);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, NewHomeworkFragment.TAG);
            } else if (fragmentTAG.equalsIgnoreCase(NewNoticeFragmentCoordinator.TAG)) {
                // The coordinator gets the same arguments as the new-notice screen but is
                // committed through the shared path below.
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new NewNoticeFragmentCoordinator();
                }
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_NAME")) {
                    getSupportActionBar().setTitle("Notice - " + getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
                } else {
                    getSupportActionBar().setTitle(AppUtils.formatTitle("Notice"));
                }
                b.putInt("belmeto.intent.extra.CLASS_ID", getIntent().getExtras().getInt("belmeto.intent.extra.CLASS_ID"));
                b.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getExtras().getInt("belmeto.intent.extra.TEACHER_CLASS_ID"));
                b.putBoolean("belmeto.intent.extra.DATE", true);
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.is_admin")) {
                    b.putBoolean("belmeto.intent.extra.is_admin", getIntent().getExtras().getBoolean("belmeto.intent.extra.is_admin"));
                }
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_ID")) {
                    b.putString("belmeto.intent.extra.TEACHER_ID", getIntent().getExtras().getString("belmeto.intent.extra.TEACHER_ID"));
                }
                frag.setArguments(b);
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, NewNoticeFragmentCoordinator.TAG);
            } else if (fragmentTAG.equalsIgnoreCase(PreviousWarningCardFragment.TAG)) {
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().containsKey("belmeto.intent.extra.card_type")) {
                        // Card type "W" in any case gives the warning title and every other value
                        // gives the appreciation title; if the key is absent no title is set.
                        if (getIntent().getExtras().getString("belmeto.intent.extra.card_type")
                                .equalsIgnoreCase("W")) {
                            getSupportActionBar().setTitle("Warning Cards");
                        } else {
                            getSupportActionBar().setTitle("Appreciation Cards");
                        }
                    }
                }
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new PreviousWarningCardFragment();
                }

                // All intent extras, including the card type, go to the fragment as its arguments.
                frag.setArguments(getIntent().getExtras());
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, PreviousWarningCardFragment.TAG);
            } else if (fragmentTAG.equalsIgnoreCase(StudentAttendanceCalendarFargment.TAG)) {
                // The calendar uses the sent name alone as its title, without a prefix.
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.name")) {
                    getSupportActionBar().setTitle(getIntent().getExtras().getString("belmeto.intent.extra.name"));
                } else {
                    getSupportActionBar().setTitle("Student Attendance");
                }
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new StudentAttendanceCalendarFargment();
                }

                frag.setArguments(getIntent().getExtras());
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, StudentAttendanceCalendarFargment.TAG);
            } else if (fragmentTAG.equalsIgnoreCase(NewWarningCardFragment.TAG)) {
                // This screen always uses the warning title, whatever card type the extras may
                // hold.
                getSupportActionBar().setTitle("Warning Cards");
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new NewWarningCardFragment();
                }

                frag.setArguments(getIntent().getExtras());
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, NewWarningCardFragment.TAG);
            } else if (fragmentTAG.equalsIgnoreCase("HomeworkNoticeFragment")) {
                // A student's works (extra_activity_from "Homework") or notices; the whole intent
                // extras are forwarded, as for the warning cards.
                frag = fragmentManager.findFragmentByTag(fragmentTAG);
                if (frag == null) {
                    frag = new HomeworkNoticeFragment();
                }

                frag.setArguments(getIntent().getExtras());
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.contentFrame, frag, "HomeworkNoticeFragment");
            } else {
                // An unknown tag leaves the container empty: no transaction is begun, so nothing
                // is committed.
                return;
            }

            // Every branch that reaches here has built ft with a replace; the transaction is
            // committed without animation.
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so fragments can also consume it, and
        // true marks the menu event as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Attached fragments get the first chance to consume the back press.
        boolean backPressedHandled = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // Fragments are asked in the FragmentManager's list order; the first one that returns true
        // stops the search.
        for (Object fragment : fragments) {
            if (fragment instanceof BackPressHandler) {
                backPressedHandled = ((BackPressHandler) fragment).handleBackPressed();
                if (backPressedHandled) {
                    break;
                }
            }
        }
        // Only when no fragment consumed the press does the default back behaviour run, which
        // usually finishes this activity.
        if (!backPressedHandled) {
            super.onBackPressed();
        }
    }
}
