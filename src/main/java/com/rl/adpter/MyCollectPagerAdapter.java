/*
 * Reuses ViewPagerAdpter unchanged; null is passed for the context, which that class never reads.
 */
package com.rl.adpter;

import android.view.View;

import java.util.List;

/**
 * 我的收藏：门店页、商品页两个页面的 ViewPager 适配器
 */
public class MyCollectPagerAdapter extends ViewPagerAdpter {

	public MyCollectPagerAdapter(List<View> plViews) {
		super(plViews, null);
	}
}
