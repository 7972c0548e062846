/*
 * Passes prebuilt page views straight to ViewPagerAdpter, which ignores the context.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * 品牌街广告轮播：每页一个已做好的视图
 */
public class BrandStreetViewPagerAdapter extends ViewPagerAdpter {

	public BrandStreetViewPagerAdapter(ArrayList<View> views, Context context) {
		super(views, context);
	}
}
