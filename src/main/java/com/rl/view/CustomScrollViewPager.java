/*
 * ViewPager whose swiping can be switched off. While isCanScroll is false, which is the default,
 * both touch overrides return false, so swipes never change pages; setCanScroll(true) restores
 * normal ViewPager touch handling.
 */
package com.rl.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomScrollViewPager extends ViewPager {

	private boolean isCanScroll = false;

	public CustomScrollViewPager(Context context) {
		super(context);
	}

	public CustomScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {

		// Not intercepting lets child views keep receiving the touches.
		if (!isCanScroll) {

			return false;
		} else {
			return super.onInterceptTouchEvent(arg0);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {

		if (!isCanScroll) {

			return false;
		} else {
			return super.onTouchEvent(arg0);
		}
	}

	public boolean isCanScroll() {
		return isCanScroll;
	}

	public void setCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

}
