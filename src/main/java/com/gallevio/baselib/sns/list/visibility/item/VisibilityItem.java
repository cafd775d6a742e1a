package com.gallevio.baselib.sns.list.visibility.item;

import android.view.View;

/**
 * An item of a list that is told when it becomes the active one, and when it is seen.
 */
public interface VisibilityItem {
    void setActive(View newActiveView, int newActiveListPosition);

    void deactivate(View currentView, int position);

    String getUniqueTag();

    void onVisible(boolean visible);

    void onInvisible();
}
