/*
 * A ListView whose first header is a PullRefreshHeader. Each touch goes to the header first: while
 * the header is being pulled the list does not scroll, and a release past the threshold calls
 * onRefresh then startToRefresh. stopRefresh collapses the header and reports endToRefresh only if
 * a refresh was actually running. Scroll callbacks pass through an internal listener to whatever
 * listener the caller sets.
 */
package com.rl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新的列表：顶部有一个刷新头（列表的第一个 header），下拉超过一定高度后松开即开始刷新，
 * 调用 stopRefresh 结束。
 */
public class RefreshList extends ListView {

    public interface IRefreshListViewListener {
        void onRefresh();

        /** 松开开始刷新 */
        void startToRefresh();

        /** 刷新结束 */
        void endToRefresh();
    }

    private IRefreshListViewListener mListener;
    private OnScrollListener mScrollListener;
    private PullRefreshHeader mHeader;

    public RefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = new PullRefreshHeader(context);
        // The header is not selectable, and as the first header it is list position 0, so the pull
        // check "first visible position is 0" means the header row is showing.
        addHeaderView(mHeader, null, false);
        // 列表自己先接滚动，再转给外面设的监听者（设监听者时不立即回调）
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mScrollListener != null) {
                    mScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mScrollListener != null) {
                    mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // This stores the listener rather than replacing the internal one, so the forwarding
        // listener installed in the constructor stays attached.
        mScrollListener = l;
    }

    public void setRefreshListListener(IRefreshListViewListener listener) {
        mListener = listener;
    }

    /** 结束刷新，收起刷新头 */
    public void stopRefresh() {
        // The header returns whether it was refreshing, so calling stopRefresh when idle does not
        // fire endToRefresh.
        if (mHeader.stopRefresh() && mListener != null) {
            mListener.endToRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int touch = mHeader.onTouch(ev, getFirstVisiblePosition() == 0);
        if (touch == PullRefreshHeader.CONSUMED) {
            // While the header is being pulled the list does not get the move, so it cannot scroll
            // during the pull.
            return true;
        }
        if (touch == PullRefreshHeader.REFRESH && mListener != null) {
            mListener.onRefresh();
            mListener.startToRefresh();
        }
        // A release that starts a refresh is still passed to ListView, so the list finishes its
        // own touch handling.
        return super.onTouchEvent(ev);
    }
}
