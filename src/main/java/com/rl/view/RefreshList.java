package com.rl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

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
    private TextView mHeader;
    private float mLastY = -1;
    private boolean mRefreshing;
    private int mRefreshHeight;

    public RefreshList(Context context) {
        this(context, null);
    }

    public RefreshList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(0xff888888);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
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
        mScrollListener = l;
    }

    public void setRefreshListListener(IRefreshListViewListener listener) {
        mListener = listener;
    }

    /** 结束刷新，收起刷新头 */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            setHeaderHeight(0);
            if (mListener != null) {
                mListener.endToRefresh();
            }
        }
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeader.getLayoutParams();
        lp.height = Math.max(height, 0);
        mHeader.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mLastY == -1) {
                mLastY = ev.getRawY();
            }
            float dy = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = mHeader.getLayoutParams().height;
            if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                setHeaderHeight((int) (height + dy / 2));
                mHeader.setText(mHeader.getLayoutParams().height > mRefreshHeight ? "松开刷新" : "下拉刷新");
                return true;
            }
            break;
        default:
            mLastY = -1;
            if (!mRefreshing && mHeader.getLayoutParams().height > mRefreshHeight) {
                mRefreshing = true;
                setHeaderHeight(mRefreshHeight);
                mHeader.setText("正在刷新...");
                if (mListener != null) {
                    mListener.onRefresh();
                    mListener.startToRefresh();
                }
            } else if (!mRefreshing) {
                setHeaderHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
