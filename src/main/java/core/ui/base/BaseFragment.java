package core.ui.base;

import android.view.View;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import common.base.ui.BackPressHandler;

/** Base of the app's fragments: binds their views and lets the host ask them about Back. */
public class BaseFragment extends Fragment implements BackPressHandler {

    protected void bindViews(View view) {
        ButterKnife.bind(this, view);
    }

    /** Returns true when the fragment has handled Back itself. */
    @Override
    public boolean handleBackPressed() {
        return false;
    }
}
