/*
 * Serves a fixed list of prebuilt FaceViewPage views to a ViewPager and, as its page-change
 * listener, reports page changes. A selected page index goes to faceListView, and scroll-state
 * changes go to an optional listener. Pages are never built here: instantiateItem adds the list's
 * existing view to the container and destroyItem removes it, so each page view is reused.
 */
package com.gallevio.imagelib.camera;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The sticker picker's pages, one grid a group. A page turned to moves the group tabs with it.
 */
final class FacePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private final FaceListView faceListView;
    private final List<FaceViewPage> pages;
    private final PageScrollListener scrollListener;

    FacePagerAdapter(FaceListView faceListView, List<FaceViewPage> pages, PageScrollListener scrollListener) {
        this.faceListView = faceListView;
        this.pages = pages;
        this.scrollListener = scrollListener;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page view itself as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FaceViewPage page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        faceListView.setPositionByScrollPos(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // scrollListener may be null, and then state changes are dropped.
        if (scrollListener != null) {
            scrollListener.onPagerStateChanged(state);
        }
    }
}
