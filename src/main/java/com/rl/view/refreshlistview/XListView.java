/*
 * A ListView with an inflated header and footer. The header hint shows while the list is pulled
 * down from its top, and a release after more than 120 px of pull calls onRefresh. The footer
 * loads more when tapped or when the list, scrolled to its last row, gets an upward move step of
 * more than 30 px. The mPullRefreshing and mPullLoading flags block repeat callbacks until
 * stopRefresh or stopLoadMore clears them.
 */
package com.rl.view.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;

/**
 * 下拉刷新、上拉（点击底部）加载更多的 ListView。头部占第 0 行，所以条目的 position 比数据下标大 1。
 */
public class XListView extends ListView {

	/** 下拉超过这个距离（像素）松手即刷新 */
	private static final int PULL_DISTANCE = 120;

	private IXListViewListener mListener;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private View mFooterContent;
	private TextView mFooterHint;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * Last raw y during a gesture; -1 after a release, so the first move of the next gesture
	 * counts as zero.
	 */
	private float mLastY = -1;
	/**
	 * Total downward travel of the current pull in pixels; it is reset on each down and release.
	 */
	private float mPulled = 0;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderContent.setVisibility(View.GONE);
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/** 关闭时底部“查看更多”隐藏 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The footer row itself stays in the list; only its content is hidden.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderContent.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startLoadMore() {
		// Each load runs once until stopLoadMore; when disabled or without a listener, taps and
		// pushes do nothing.
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = mLastY < 0 ? 0 : ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling starts only with a downward move while position 0, the header, is visible.
			// After that, upward moves reduce mPulled, and the header hides when it drops to zero
			// or below.
			if (getFirstVisiblePosition() == 0 && mEnablePullRefresh && !mPullRefreshing && (dy > 0 || mPulled > 0)) {
				mPulled += dy;
				mHeaderContent.setVisibility(mPulled > 0 ? View.VISIBLE : View.GONE);
				mHeaderHint.setText(mPulled > PULL_DISTANCE ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			} else if (getLastVisiblePosition() == getCount() - 1 && dy < -PULL_DISTANCE / 4) {
				// 拉到底部继续上拉
				startLoadMore();
			}
			break;
		default:
			mLastY = -1;
			// mPulled only grows while pull refresh is enabled, so this check also depends on that
			// setting.
			if (mPulled > PULL_DISTANCE && mListener != null) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				mListener.onRefresh();
			} else if (!mPullRefreshing) {
				mHeaderContent.setVisibility(View.GONE);
			}
			mPulled = 0;
			break;
		}
		// ListView always gets the event as well, so the list can still scroll during a pull.
		return super.onTouchEvent(ev);
	}

	/** 刷新与加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
