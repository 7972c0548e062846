/*
 * Adds nothing to ViewPagerAdpter; the context argument is passed up and ignored there.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * 商场广告轮播：每页一个已做好的视图
 */
public class MallInfoViewPagerAdapter extends ViewPagerAdpter {

	public MallInfoViewPagerAdapter(ArrayList<View> views, Context context) {
		super(views, context);
	}
}
