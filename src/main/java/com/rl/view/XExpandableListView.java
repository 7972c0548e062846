package com.rl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

/**
 * 可下拉刷新的 ExpandableListView：下拉超过一定高度后松开即调用 onRefresh，stopRefresh 结束。
 */
public class XExpandableListView extends ExpandableListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private TextView mHeader;
    private float mLastY = -1;
    private boolean mRefreshing;
    private int mRefreshHeight;

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setTextColor(0xff888888);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(mHeader, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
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
                }
            } else if (!mRefreshing) {
                setHeaderHeight(0);
            }
            break;
        }
        return super.onTouchEvent(ev);
    }
}
