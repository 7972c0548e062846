/*
 * Holds two stacked pages and shows only one at a time. It compares the raw y of each finger-down
 * with the finger-up: a push up of more than 150 px while the first page is scrolled to its bottom
 * switches to the second page and calls onUp. A pull down of more than 150 px while the second
 * page is at its top switches back and calls onDown. Touches are always passed on to the pages.
 */
package com.rl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 上下两页的容器（商品详情）：第一页滑到底后继续上拉显示第二页，第二页在顶部下拉回到第一页。
 */
public class ScrollViewContainer extends LinearLayout {

	private static final int PULL_DISTANCE = 150;

	private onPullOrDownListener mListener;
	private boolean mShowSecond = false;
	private float mDownY;

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 1) {
			// Only the first page is visible after inflation; the page switch needs at least two
			// children.
			getChildAt(1).setVisibility(View.GONE);
		}
	}

	public void setPullOrDownListener(onPullOrDownListener l) {
		mListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && getChildCount() > 1) {
			float dy = ev.getRawY() - mDownY;
			View page = getChildAt(mShowSecond ? 1 : 0);
			// Example: down at 900 and up at 700 gives dy = -200, past the -150 limit, so the
			// second page shows if the first one is at its bottom.
			if (!mShowSecond && dy < -PULL_DISTANCE && isAtBottom(page)) {
				showPage(true);
			} else if (mShowSecond && dy > PULL_DISTANCE && page.getScrollY() <= 0) {
				showPage(false);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isAtBottom(View page) {
		View inner = page instanceof android.view.ViewGroup && ((android.view.ViewGroup) page).getChildCount() > 0
				? ((android.view.ViewGroup) page).getChildAt(0) : null;
		// Pages that are ViewGroups are judged by their first child's height, as with a
		// ScrollView. Example: page height 800, scrollY 400 and inner height 1200 meet exactly, so
		// the page counts as at the bottom; a page with no child always counts as at the bottom.
		return inner == null || page.getScrollY() + page.getHeight() >= inner.getHeight();
	}

	private void showPage(boolean second) {
		mShowSecond = second;
		// Visibility of both pages is set every time, so mShowSecond and the visible page always
		// match.
		getChildAt(0).setVisibility(second ? View.GONE : View.VISIBLE);
		getChildAt(1).setVisibility(second ? View.VISIBLE : View.GONE);
		if (mListener != null) {
			if (second) {
				mListener.onUp();
			} else {
				mListener.onDown();
			}
		}
	}

	/** 显示第二页（onUp）与回到第一页（onDown） */
	public interface onPullOrDownListener {
		void onUp();

		void onDown();
	}
}
