/*
 * A list header whose height follows the finger while the list is at its top. Past the refresh
 * height a release keeps it open and starts a refresh. RefreshList and XExpandableListView pass
 * every touch event to onTouch and act on its result: CONSUMED, REFRESH or 0. Once refreshing, the
 * header ignores pulls until stopRefresh collapses it again.
 */
package com.rl.view;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.TextView;

/**
 * 列表的下拉刷新头（RefreshList、XExpandableListView 共用）：跟着手指拉开，超过一定高度后松开即开始刷新。
 */
class PullRefreshHeader extends TextView {

    /** onTouch 的结果：事件已由刷新头处理 */
    static final int CONSUMED = 1;
    /** onTouch 的结果：松开，开始刷新 */
    static final int REFRESH = 2;

    /**
     * 56 dp in pixels; the header must be taller than this when released to start a refresh, and
     * it stays at this height while refreshing.
     */
    private final int mRefreshHeight;
    /**
     * Last raw y of the finger; -1 means no touch is being tracked.
     */
    private float mLastY = -1;
    private boolean mRefreshing;

    PullRefreshHeader(Context context) {
        super(context);
        mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setTextColor(0xff888888);
        // The header starts at height 0, so it is hidden until pulled.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
    }

    /** 结束刷新，收起；返回此前是否在刷新 */
    boolean stopRefresh() {
        boolean was = mRefreshing;
        mRefreshing = false;
        setPulledHeight(0);
        return was;
    }

    private void setPulledHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) getLayoutParams();
        // Negative heights from upward drags are clamped to 0.
        lp.height = Math.max(height, 0);
        setLayoutParams(lp);
    }

    /** atTop：列表第一项在顶上 */
    int onTouch(MotionEvent ev, boolean atTop) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastY == -1) {
                // A MOVE can arrive without the DOWN having been seen here; starting from the
                // current y makes the first step zero.
                mLastY = ev.getRawY();
            }
            float dy = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = getLayoutParams().height;
            // A downward move starts the pull. Once the header is open, moves in either direction
            // resize it, so pushing back up can close it again.
            if (!mRefreshing && atTop && (height > 0 || dy > 0)) {
                // The header grows by half the finger's movement. Example: a 40 px drag adds 20
                // px, so at density 2 (refresh height 112 px) the finger has to travel more than
                // 224 px.
                setPulledHeight((int) (height + dy / 2));
                setText(getLayoutParams().height > mRefreshHeight ? "松开刷新" : "下拉刷新");
                return CONSUMED;
            }
            break;
        default:
            // UP, CANCEL and any other action end the pull: the header either locks at the refresh
            // height and reports REFRESH, or collapses if no refresh is running.
            mLastY = -1;
            if (!mRefreshing && getLayoutParams().height > mRefreshHeight) {
                mRefreshing = true;
                setPulledHeight(mRefreshHeight);
                setText("正在刷新...");
                return REFRESH;
            } else if (!mRefreshing) {
                setPulledHeight(0);
            }
            break;
        }
        return 0;
    }
}
