/*
 * Plain data holder for one feed entry, with public mutable fields and no accessors. It implements
 * VisibilityItem so it can be used where visibility-tracked items are expected, but its activation
 * and visibility callbacks have empty bodies and getUniqueTag returns null.
 */
package com.gallevio.cloudlib.sns.activity;

import android.view.View;

import com.gallevio.baselib.sns.list.visibility.item.VisibilityItem;

/**
 * Feed类型的Item
 */
public final class FeedItem implements VisibilityItem {

    public int index;
    public long likes;
    public String title;
    public String tag;
    public String subtitle;
    public String thumbnailUrl;
    public String link;
    public String source;
    public String imageUrl;
    public long timestamp;
    public String author;
    public long views;
    public String caption;
    public int count;
    public long createdAt;
    public int mediaType;

    @Override
    public final void setActive(View newActiveView, int newActiveListPosition) {
    }

    @Override
    public final void deactivate(View currentView, int position) {
    }

    @Override
    public final String getUniqueTag() {
        return null;
    }

    @Override
    public final void onVisible(boolean visible) {
    }

    @Override
    public final void onInvisible() {
    }
}
