/*
 * A vertical layout that wraps one content view and appends a "load more" footer text after
 * inflation. It compares the raw y of each finger-down with the finger-up. A pull down of more
 * than 120 px while the content is at its top starts a header refresh. A push up of more than 120
 * px at the bottom, or a tap on the footer, starts a footer load. Each kind of refresh runs once
 * at a time until the matching complete method is called. Every touch event still passes through
 * to the children.
 */
package com.rl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bradetra.mjie.R;

/**
 * 包住一个列表（或 ScrollView）的竖直布局：在顶部下拉触发头部刷新，在底部上拉（或点底部提示）触发加载更多。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_DISTANCE = 120;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private boolean mEnablePullTorefresh = true;
	private boolean mEnablePullLoadMoreDataStatus = true;
	private boolean mHeaderRefreshing = false;
	private boolean mFooterRefreshing = false;
	private TextView mFooterView;
	private float mDownY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 内容占满剩余高度，底部放“加载更多”
		View content = getChildAt(0);
		if (content != null) {
			// Height 0 with weight 1 makes the content fill whatever space the footer, added after
			// it, leaves.
			content.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		mFooterView = new TextView(getContext());
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setText(R.string.pull_to_refresh_footer_pull_label);
		mFooterView.setTextColor(getResources().getColor(R.color.gray_text));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				footerRefresh();
			}
		});
		addView(mFooterView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	public void setEnablePullTorefresh(boolean enable) {
		mEnablePullTorefresh = enable;
	}

	/** false 时没有更多数据：底部提示隐藏，上拉不再加载 */
	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMoreDataStatus = enable;
		// mFooterView exists only after onFinishInflate, so calls made earlier only store the
		// flag.
		if (mFooterView != null) {
			mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		if (mFooterView != null) {
			mFooterView.setText(R.string.pull_to_refresh_footer_pull_label);
		}
	}

	private void footerRefresh() {
		// The flag stops repeat loads until onFooterRefreshComplete clears it; loading is also
		// blocked once the "no more data" state has been set.
		if (mEnablePullLoadMoreDataStatus && !mFooterRefreshing && mOnFooterRefreshListener != null) {
			mFooterRefreshing = true;
			mFooterView.setText(R.string.pull_to_refresh_footer_refreshing_label);
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			// The whole gesture's displacement counts, not the speed. Example: down at 300 and up
			// at 450 gives dy = 150, which is more than 120 and counts as a pull down.
			float dy = e.getRawY() - mDownY;
			if (dy > PULL_DISTANCE && mEnablePullTorefresh && isContentAtTop() && !mHeaderRefreshing
					&& mOnHeaderRefreshListener != null) {
				mHeaderRefreshing = true;
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else if (dy < -PULL_DISTANCE && isContentAtBottom()) {
				footerRefresh();
			}
		}
		return super.dispatchTouchEvent(e);
	}

	private boolean isContentAtTop() {
		View content = getChildAt(0);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top; otherwise the first item must be position 0 and
			// not scrolled above the top padding.
			return list.getChildCount() == 0
					|| (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// Other content views count as at the top when not scrolled; with no content, it is always
		// at the top.
		return content == null || content.getScrollY() <= 0;
	}

	private boolean isContentAtBottom() {
		View content = getChildAt(0);
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// getCount includes any header and footer rows, so the bottom means the last of these
			// is at least partly visible.
			return list.getChildCount() == 0 || list.getLastVisiblePosition() == list.getCount() - 1;
		}
		if (content instanceof ScrollView && ((ScrollView) content).getChildCount() > 0) {
			// A ScrollView is at the bottom when its scroll position plus its own height reaches
			// its child's height.
			return content.getScrollY() + content.getHeight() >= ((ScrollView) content).getChildAt(0).getHeight();
		}
		// Any other kind of content, or an empty ScrollView, always counts as at the bottom.
		return true;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
