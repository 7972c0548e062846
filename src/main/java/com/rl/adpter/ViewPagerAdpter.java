/*
 * Pager adapter whose pages are the views in the list it was given; each view is its own page key.
 */
package com.rl.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager 的页面就是给定的一组 View。
 */
public class ViewPagerAdpter extends PagerAdapter {

    /**
     * Kept by reference; the count follows the list's size, so changes to the list need
     * notifyDataSetChanged.
     */
    private List<View> mViews;

    public ViewPagerAdpter(List<View> views, Context context) {
        // context is neither stored nor used.
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A View can have only one parent, so each entry must be a distinct view not attached
        // elsewhere; the view itself is returned as the key, and isViewFromObject compares it by
        // identity.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
