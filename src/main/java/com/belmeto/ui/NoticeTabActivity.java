/*
 * Runs the announcements screen, which shows either a create-notice or a previous-notice fragment
 * in the pagerNew container. The choice depends on PrefUtils.getUserType and on whether the
 * launching intent carries the IS_TEACHER_DASHBORAD extra. onCreate sets the title and builds the
 * tabs, records where the screen was opened from, and commits the first fragment. Each later tab
 * selection goes through showTab, which refills the shared fragmentArgs bundle and swaps the
 * fragment via replaceFragment. NoticePagerAdapter builds the same fragments page by page for the
 * ViewPager, which is hidden at startup and rebuilt in onResume only when an adapter exists and
 * ViewDetailsActivity.refreshNeeded is set.
 */
package com.belmeto.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import core.ui.base.BaseActivity;
import core.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.belmeto.Fragment.NewNoticeFragment;
import com.belmeto.Fragment.PreviousNoticeFragment;
import com.belmeto.R;
import com.belmeto.utils.AppUtils;
import com.belmeto.utils.PrefUtils;

import java.util.List;

/**
 * onCreate calls containsKey on getExtras() directly, so this screen must be started with an
 * intent that has extras.
 */
public class NoticeTabActivity extends BaseActivity {
    /**
     * Container that replaceFragment fills; onCreate makes it visible and hides viewPager, so
     * fragments are swapped here rather than paged.
     */
    @BindView(R.id.pagerNew)
    LinearLayout mPager;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.pager)
    ViewPager viewPager;
    /**
     * Shared argument bundle: replaceFragment attaches it to every fragment it commits, so it must
     * be filled before each call; showTab starts it afresh, while onCreate fills the instance
     * created with the field.
     */
    Bundle fragmentArgs = new Bundle();
    private NoticePagerAdapter pagerAdapter;
    /**
     * Stays empty unless the extra_activity_from extra equals "AdminTeacher" or
     * "AdminTeacherNotice" (ignoring case); when non-empty, previous-notice fragments on the
     * user-type-1 branch also receive the two teacher ID extras.
     */
    private String activityFrom = "";

    /**
     * Picks the fragment for a tapped tab. On the user-type-1 branch the position is ignored and a
     * PreviousNoticeFragment is always built; otherwise 0 gives NewNoticeFragment, 1 gives
     * PreviousNoticeFragment with APPROVAL_STATUS true, and any other position returns without
     * changing the screen.
     */
    private void showTab(int i) {
        Fragment fragment;
        // A fresh bundle keeps keys from the last tab out of the next fragment, e.g. SUBID put for
        // Create would otherwise still be present when switching to Previous.
        this.fragmentArgs = new Bundle();
        // Same test as in onCreate and NoticePagerAdapter.getItem; if they diverge, the tabs shown
        // and the fragment built no longer match.
        if (PrefUtils.getUserType(this) == 1 && !getIntent().getExtras().containsKey("belmeto.intent.extra.IS_TEACHER_DASHBORAD")) {
            fragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                }
                this.fragmentArgs.putBoolean("belmeto.intent.extra.DATE", getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.CLASS_ID", -1));
                }
                this.fragmentArgs.putString("belmeto.intent.extra.CLASS_NAME", getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
                this.fragmentArgs.putBoolean("belmeto.intent.extra.DATE", getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                // Always true on this branch; extra_activity_from arrived as a string but is
                // passed on below as a boolean.
                this.fragmentArgs.putBoolean("belmeto.intent.extra.is_admin", true);
                // Teacher IDs are copied only when onCreate recognised the origin: "AdminTeacher"
                // yields the two IDs alone, while "AdminTeacherNotice" also sets the
                // extra_activity_from flag.
                if (!TextUtils.isEmpty(this.activityFrom)) {
                    if (this.activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                        this.fragmentArgs.putBoolean("extra_activity_from", true);
                    }
                    this.fragmentArgs.putString("belmeto.intent.extra.TEACHER_ID", getIntent().getExtras().getString("belmeto.intent.extra.TEACHER_ID"));
                    this.fragmentArgs.putString("belmeto.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("belmeto.intent.extra.USer_TEACHER_ID"));
                }
                fragment.setArguments(this.fragmentArgs);
            }
        } else if (i != 0) {
            // Only positions 0 and 1 exist on this branch, so any other position leaves the
            // current fragment in place.
            if (i != 1) {
                return;
            }
            fragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                }
                this.fragmentArgs.putBoolean("belmeto.intent.extra.DATE", getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                // Only this previous-notice path sets APPROVAL_STATUS; the user-type-1 branch
                // sends is_admin instead.
                this.fragmentArgs.putBoolean("belmeto.intent.extra.APPROVAL_STATUS", true);
                fragment.setArguments(this.fragmentArgs);
            }
        } else {
            fragment = new NewNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                }
                this.fragmentArgs.putBoolean("belmeto.intent.extra.DATE", getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.CLASS_ID", -1));
                }
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.SUBID")) {
                    this.fragmentArgs.putString("belmeto.intent.extra.SUBID", getIntent().getExtras().getString("belmeto.intent.extra.SUBID"));
                }
                // Put only when present, so the bundle lacks the key instead of holding false when
                // the intent never set it.
                if (getIntent().getExtras().containsKey(AppUtils.EXTRA_NOTICE_FLAG)) {
                    this.fragmentArgs.putBoolean(AppUtils.EXTRA_NOTICE_FLAG, getIntent().getBooleanExtra(AppUtils.EXTRA_NOTICE_FLAG, false));
                }
                fragment.setArguments(this.fragmentArgs);
            }
        }
        // Runs even when extras were null; the fragment then receives the empty bundle created
        // above.
        replaceFragment(fragment);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_tab_homework;
    }

    /**
     * Commits the fragment into pagerNew and sets its arguments to fragmentArgs, replacing any
     * bundle the caller attached, so whatever is in the field at this moment is what the fragment
     * gets.
     */
    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pagerNew, fragment);
        // Arguments are set before commit, while the fragment is still new to the manager.
        fragment.setArguments(this.fragmentArgs);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // A visible fragment may consume the back press before the activity handles it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean backPressedHandled = false;
        // The first BaseFragment that returns true stops the loop and the rest are not asked;
        // other fragment types are skipped, and with no fragments the default back action runs.
        for (Object fragment : fragments) {
            if ((fragment instanceof BaseFragment)) {
                backPressedHandled = ((BaseFragment) fragment).handleBackPressed();
                if (backPressedHandled) {
                    break;
                }
            }
        }
        if (!backPressedHandled) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ButterKnife.bind(this);
        ActionBar actionBar;
        String title;
        // The "Messages" title is overwritten a few lines below, so the announcements title is the
        // one shown.
        if (hasToolbar()) {
            setSupportActionBar(getToolbar());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(AppUtils.getDrawableCompat(this, R.drawable.ic_up));
            getSupportActionBar().setTitle("Messages");
        }
        // Example: CLASS_NAME "7B" gives the title "Announcements - 7B"; without that key the
        // title comes from AppUtils.formatTitle.
        if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_NAME")) {
            actionBar = getSupportActionBar();
            title = "Announcements - " + getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME");
        } else {
            actionBar = getSupportActionBar();
            title = AppUtils.formatTitle("Announcements");
        }
        actionBar.setTitle(title);
        // Two tabs, or one blank tab with the layout hidden; this count later sizes the pager in
        // onResume (2 or 1 pages).
        if (PrefUtils.getUserType(this) != 1 || getIntent().getExtras().containsKey("belmeto.intent.extra.IS_TEACHER_DASHBORAD")) {
            this.tabLayout.addTab(this.tabLayout.newTab().setText("Create"));
            this.tabLayout.addTab(this.tabLayout.newTab().setText("Previous"));
        } else {
            this.tabLayout.addTab(this.tabLayout.newTab().setText(""));
            this.tabLayout.setSelectedTabIndicatorColor(getResources().getColor(android.R.color.transparent));
            this.tabLayout.setVisibility(View.GONE);
        }
        // Same colour for both states, so selected and unselected tab text look alike.
        this.tabLayout.setTabTextColors(Color.BLACK, Color.BLACK);
        // Must run before the argument bundle below is filled, because that code reads
        // activityFrom.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("extra_activity_from") && (getIntent().getExtras().getString("extra_activity_from").equalsIgnoreCase("AdminTeacher") || getIntent().getExtras().getString("extra_activity_from").equalsIgnoreCase("AdminTeacherNotice"))) {
            this.activityFrom = getIntent().getExtras().getString("extra_activity_from");
        }
        Fragment fragment;
        // Same branching as showTab, applied once for the first fragment.
        if (PrefUtils.getUserType(this) == 1 && !getIntent().getExtras().containsKey("belmeto.intent.extra.IS_TEACHER_DASHBORAD")) {
            Fragment previousNoticeFragment = new PreviousNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                }
                this.fragmentArgs.putBoolean("belmeto.intent.extra.DATE", getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.CLASS_ID", -1));
                }
                this.fragmentArgs.putString("belmeto.intent.extra.CLASS_NAME", getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
                this.fragmentArgs.putBoolean("belmeto.intent.extra.DATE", getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                this.fragmentArgs.putBoolean("belmeto.intent.extra.is_admin", true);
                if (!TextUtils.isEmpty(this.activityFrom)) {
                    if (this.activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                        this.fragmentArgs.putBoolean("extra_activity_from", true);
                    }
                    this.fragmentArgs.putString("belmeto.intent.extra.TEACHER_ID", getIntent().getExtras().getString("belmeto.intent.extra.TEACHER_ID"));
                    this.fragmentArgs.putString("belmeto.intent.extra.USer_TEACHER_ID", getIntent().getExtras().getString("belmeto.intent.extra.USer_TEACHER_ID"));
                }
                previousNoticeFragment.setArguments(this.fragmentArgs);
            }
            fragment = previousNoticeFragment;
        } else {
            NewNoticeFragment newNoticeFragment = new NewNoticeFragment();
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                }
                this.fragmentArgs.putBoolean("belmeto.intent.extra.DATE", getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                    this.fragmentArgs.putInt("belmeto.intent.extra.CLASS_ID", getIntent().getIntExtra("belmeto.intent.extra.CLASS_ID", -1));
                }
                if (getIntent().getExtras().containsKey("belmeto.intent.extra.SUBID")) {
                    this.fragmentArgs.putString("belmeto.intent.extra.SUBID", getIntent().getExtras().getString("belmeto.intent.extra.SUBID"));
                }
                if (getIntent().getExtras().containsKey(AppUtils.EXTRA_NOTICE_FLAG)) {
                    this.fragmentArgs.putBoolean(AppUtils.EXTRA_NOTICE_FLAG, getIntent().getBooleanExtra(AppUtils.EXTRA_NOTICE_FLAG, false));
                }
                newNoticeFragment.setArguments(this.fragmentArgs);
            }
            fragment = newNoticeFragment;
        }
        // The first fragment is shown directly; the tab listener is attached afterwards, so the
        // automatic selection of the first added tab does not also call showTab.
        replaceFragment(fragment);
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        this.mPager.setVisibility(View.VISIBLE);
        this.viewPager.setVisibility(View.GONE);
        // Reselecting the current tab does nothing, so the shown fragment is not rebuilt on a
        // repeat tap.
        this.tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                NoticeTabActivity.this.showTab(tab.getPosition());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar's up button is handled here; every other item goes to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        // The up arrow goes through onBackPressed so a fragment can consume it first.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuild the pager when the details screen reported a change.
        if (this.pagerAdapter != null && ViewDetailsActivity.refreshNeeded) {
            // Page count follows the tab count, 2 or 1. setCurrentItem(1) opens Previous when
            // there are two pages; with one page, ViewPager clamps the index to 0.
            this.pagerAdapter = new NoticePagerAdapter(getSupportFragmentManager(), this.tabLayout.getTabCount());
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setCurrentItem(1);
            // Cleared so the rebuild happens once per reported change rather than on every resume.
            ViewDetailsActivity.refreshNeeded = false;
        }
    }

    /**
     * Builds pages with the same selection rules as showTab, but gives each page its own new
     * bundle instead of the shared fragmentArgs field.
     */
    public class NoticePagerAdapter extends FragmentPagerAdapter {
        /**
         * Fixed at construction; the adapter does not follow later changes to the tab layout.
         */
        int tabCount;

        public NoticePagerAdapter(FragmentManager fragmentManager, int i) {
            super(fragmentManager);
            this.tabCount = i;
        }

        @Override
        public int getCount() {
            return this.tabCount;
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            // Mirrors the tab setup in onCreate: this branch goes with the two-tab layout, the
            // else branch with the single hidden tab.
            if (PrefUtils.getUserType(NoticeTabActivity.this) != 1 || NoticeTabActivity.this.getIntent().getExtras().containsKey("belmeto.intent.extra.IS_TEACHER_DASHBORAD")) {
                if (i == 0) {
                    NewNoticeFragment newNoticeFragment = new NewNoticeFragment();
                    if (NoticeTabActivity.this.getIntent().getExtras() != null) {
                        if (NoticeTabActivity.this.getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                            bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", NoticeTabActivity.this.getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                        }
                        bundle.putBoolean("belmeto.intent.extra.DATE", NoticeTabActivity.this.getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                        if (NoticeTabActivity.this.getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                            bundle.putInt("belmeto.intent.extra.CLASS_ID", NoticeTabActivity.this.getIntent().getIntExtra("belmeto.intent.extra.CLASS_ID", -1));
                        }
                        if (NoticeTabActivity.this.getIntent().getExtras().containsKey("belmeto.intent.extra.SUBID")) {
                            bundle.putString("belmeto.intent.extra.SUBID", NoticeTabActivity.this.getIntent().getExtras().getString("belmeto.intent.extra.SUBID"));
                        }
                        if (NoticeTabActivity.this.getIntent().getExtras().containsKey(AppUtils.EXTRA_NOTICE_FLAG)) {
                            bundle.putBoolean(AppUtils.EXTRA_NOTICE_FLAG, NoticeTabActivity.this.getIntent().getBooleanExtra(AppUtils.EXTRA_NOTICE_FLAG, false));
                        }
                        newNoticeFragment.setArguments(bundle);
                    }
                    return newNoticeFragment;
                } else if (i != 1) {
                    // On this branch the pager is sized to two tabs, so it requests only positions
                    // 0 and 1.
                    return null;
                } else {
                    PreviousNoticeFragment previousNoticeFragment = new PreviousNoticeFragment();
                    if (NoticeTabActivity.this.getIntent().getExtras() != null) {
                        if (NoticeTabActivity.this.getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                            bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", NoticeTabActivity.this.getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                        }
                        bundle.putBoolean("belmeto.intent.extra.DATE", NoticeTabActivity.this.getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                        bundle.putBoolean("belmeto.intent.extra.APPROVAL_STATUS", true);
                        previousNoticeFragment.setArguments(bundle);
                    }
                    return previousNoticeFragment;
                }
            } else {
                // With one page, this previous-notice fragment with is_admin true is the only
                // content, built with the same keys as onCreate's first fragment.
                PreviousNoticeFragment previousNoticeFragment2 = new PreviousNoticeFragment();
                if (NoticeTabActivity.this.getIntent().getExtras() != null) {
                    if (NoticeTabActivity.this.getIntent().getExtras().containsKey("belmeto.intent.extra.TEACHER_CLASS_ID")) {
                        bundle.putInt("belmeto.intent.extra.TEACHER_CLASS_ID", NoticeTabActivity.this.getIntent().getIntExtra("belmeto.intent.extra.TEACHER_CLASS_ID", -1));
                    }
                    bundle.putBoolean("belmeto.intent.extra.DATE", NoticeTabActivity.this.getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                    if (NoticeTabActivity.this.getIntent().getExtras().containsKey("belmeto.intent.extra.CLASS_ID")) {
                        bundle.putInt("belmeto.intent.extra.CLASS_ID", NoticeTabActivity.this.getIntent().getIntExtra("belmeto.intent.extra.CLASS_ID", -1));
                    }
                    bundle.putString("belmeto.intent.extra.CLASS_NAME", NoticeTabActivity.this.getIntent().getExtras().getString("belmeto.intent.extra.CLASS_NAME"));
                    bundle.putBoolean("belmeto.intent.extra.DATE", NoticeTabActivity.this.getIntent().getBooleanExtra("belmeto.intent.extra.DATE", false));
                    bundle.putBoolean("belmeto.intent.extra.is_admin", true);
                    if (!TextUtils.isEmpty(NoticeTabActivity.this.activityFrom)) {
                        if (NoticeTabActivity.this.activityFrom.equalsIgnoreCase("AdminTeacherNotice")) {
                            bundle.putBoolean("extra_activity_from", true);
                        }
                        bundle.putString("belmeto.intent.extra.TEACHER_ID", NoticeTabActivity.this.getIntent().getExtras().getString("belmeto.intent.extra.TEACHER_ID"));
                        bundle.putString("belmeto.intent.extra.USer_TEACHER_ID", NoticeTabActivity.this.getIntent().getExtras().getString("belmeto.intent.extra.USer_TEACHER_ID"));
                    }
                    previousNoticeFragment2.setArguments(bundle);
                }
                return previousNoticeFragment2;
            }
        }
    }
}
