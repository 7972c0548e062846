/*
 * A horizontal AdapterView that creates a child for every adapter item on each measure pass and
 * places them side by side. The children are shifted left by mOffset. A GestureDetector turns
 * horizontal drags into changes of mOffset, kept between zero and the content width minus the view
 * width, and turns taps into item clicks. The data-set observer requests a new layout, so adapter
 * changes are picked up in the next onMeasure.
 */
package com.rl.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：adapter 的各项从左到右排开，手指左右拖动，点一项回调 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Pixels scrolled from the left edge; onLayout subtracts it from every child's x.
     */
    private int mOffset;
    /**
     * Sum of the children's measured widths, recomputed in each onMeasure and used as the upper
     * bound for scrolling.
     */
    private int mContentWidth;
    private final GestureDetector mGesture;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what makes the detector go on to report scrolls
                // and taps for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging left makes the
                // offset grow. Example: content 1000 px and view 400 px give an offset clamped to
                // 0..600; if the content is narrower than the view, the limit is 0.
                mOffset = Math.max(0, Math.min((int) (mOffset + distanceX), Math.max(0, mContentWidth - getWidth())));
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Hit-testing uses x only, and child index i is the same as adapter position i
                // because onMeasure adds the children in adapter order.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Registering the observer means later notifyDataSetChanged calls trigger a relayout; the
        // old adapter's observer is removed first so it stops driving this view.
        mAdapter.registerDataSetObserver(mObserver);
        // Dropping the old children and the scroll offset makes the next measure start from item 0
        // at the left edge, with no recycled views from the previous adapter.
        removeAllViewsInLayout();
        mOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // 各项按 adapter 重新取，旧的 View 交给 adapter 复用
        for (int i = 0; i < count; i++) {
            // The current child at the same index is passed to getView as convertView; if the
            // adapter returns the same object it stays in place.
            View old = i < getChildCount() ? getChildAt(i) : null;
            View child = mAdapter.getView(i, old, this);
            if (child != old) {
                if (old != null) {
                    removeViewInLayout(old);
                }
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, i, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
            }
        }
        // Children beyond the new item count are left over from a larger data set and are removed
        // from the end.
        while (getChildCount() > count) {
            removeViewInLayout(getChildAt(getChildCount() - 1));
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // The children take the exact height when the parent gives one; otherwise they measure
        // freely and the tallest child sets this view's height.
        int childHeightSpec = heightMode == MeasureSpec.EXACTLY ? heightMeasureSpec
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int maxHeight = 0;
        mContentWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            mContentWidth += child.getMeasuredWidth();
        }
        int height = heightMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
        // The width always comes from the spec size, even in UNSPECIFIED mode, no matter how wide
        // the content is.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = -mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is top-aligned at y = 0 with its measured height, placed directly after
            // the previous child's right edge.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, but the result is whatever the gesture detector returns,
        // so after a handled onDown this view claims the rest of the gesture.
        super.dispatchTouchEvent(ev);
        return mGesture.onTouchEvent(ev);
    }
}
