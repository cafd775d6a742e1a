package com.gallevio.baselib.common;

import android.support.v4.app.Fragment;

/**
 * A fragment that is told when the user starts or stops seeing it: it is resumed and, inside a
 * pager, the current page.
 */
public abstract class AbstractFragment extends Fragment {
    private boolean userVisible;

    public boolean isUserVisible() {
        return isResumed() && getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateUserVisible();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUserVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateUserVisible();
    }

    private void updateUserVisible() {
        boolean visible = isUserVisible();
        if (visible != userVisible) {
            userVisible = visible;
            onUserVisibleChanged(visible);
        }
    }

    protected void onUserVisibleChanged(boolean isVisible) {
    }
}
