/*
 * An ExpandableListView with a PullRefreshHeader as its first header. Touches go to the header
 * first, so pulling does not scroll the list, and a release past the threshold calls onRefresh.
 * stopRefresh collapses the header whether or not a refresh was running.
 */
package com.rl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 可下拉刷新的 ExpandableListView：下拉超过一定高度后松开即调用 onRefresh，stopRefresh 结束。
 */
public class XExpandableListView extends ExpandableListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private PullRefreshHeader mHeader;

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new PullRefreshHeader(context);
        addHeaderView(mHeader, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        // The header's "was refreshing" result is not used here, so no callback follows.
        mHeader.stopRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int touch = mHeader.onTouch(ev, getFirstVisiblePosition() == 0);
        if (touch == PullRefreshHeader.CONSUMED) {
            // The event is consumed while the header is being pulled, so the list does not scroll
            // underneath it.
            return true;
        }
        if (touch == PullRefreshHeader.REFRESH && mListener != null) {
            mListener.onRefresh();
        }
        return super.onTouchEvent(ev);
    }
}
