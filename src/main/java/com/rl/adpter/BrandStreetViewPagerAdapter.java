package com.rl.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 品牌街广告轮播：每页一个已做好的视图
 */
public class BrandStreetViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> mViews;
	private Context mContext;

	public BrandStreetViewPagerAdapter(ArrayList<View> views, Context context) {
		mViews = views;
		mContext = context;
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
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
