package com.rl.adpter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 我的收藏：门店页、商品页两个页面的 ViewPager 适配器
 */
public class MyCollectPagerAdapter extends PagerAdapter {

	private List<View> mlViews;

	public MyCollectPagerAdapter(List<View> plViews) {
		mlViews = plViews;
	}

	@Override
	public int getCount() {
		return mlViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mlViews.get(position));
		return mlViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
