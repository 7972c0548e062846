/*
 * Footer view that doubles as its list's scroll listener: when scrolling reaches the last item it
 * asks the OnMoreListener for the next page, unless a load is flagged or paging is switched off.
 */
package com.rl.fragment.mall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.bradetra.mjie.R;

/**
 * 列表底部的“加载更多”：滚到底时通知 OnMoreListener；loading() 显示加载中，end() 结束，
 * setMoreAble(false) 后不再通知（没有更多了）。
 */
public class LoadMoreView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnMoreListener {
		boolean onMore(AbsListView view);
	}

	private OnMoreListener mOnMoreListener;
	private boolean mMoreAble = true;
	private boolean mLoading = false;

	public LoadMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMoreListener(OnMoreListener listener) {
		mOnMoreListener = listener;
	}

	public void setMoreAble(boolean moreAble) {
		mMoreAble = moreAble;
		// Needs a child with id loadmore; passing false hides it and also blocks further requests
		// from onScroll.
		findViewById(R.id.loadmore).setVisibility(moreAble ? View.VISIBLE : View.GONE);
	}

	public boolean getMoreAble() {
		return mMoreAble;
	}

	public boolean isloading() {
		return mLoading;
	}

	public void loading() {
		mLoading = true;
		findViewById(R.id.loadmore_progress).setVisibility(View.VISIBLE);
	}

	public void end() {
		mLoading = false;
		findViewById(R.id.loadmore_progress).setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 底部（本视图）露出时要下一页
		if (mOnMoreListener != null && mMoreAble && !mLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			// The return value of onMore is unused; until loading() is called, each scroll
			// callback at the bottom asks again.
			mOnMoreListener.onMore(view);
		}
	}
}
