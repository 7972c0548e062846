/*
 * Serves each fragment of a given list as one ViewPager page, in list order.
 */
package com.rl.fragment.main;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面为给定的一组 Fragment。
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, not copied, so later edits to the list change the pages.
     */
    private List<? extends Fragment> mFragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The base adapter calls this only when no fragment exists yet for the position.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
