/*
 * Draws its rows itself rather than holding them as children. Each frame it asks the adapter for
 * the rows within three of currentItem, reusing one cached view per index, forces them to one row
 * height and paints them shifted by scrollingOffset. The row height comes from the first item's
 * natural height, or a 40dp default, and is measured again after each data change. While dragging,
 * doScroll moves currentItem by whole rows and keeps the leftover pixels in scrollingOffset;
 * release drops the leftover.
 */
package com.rl.provice;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rl.adpter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖直排列 adapter 给出的条目，当前条目居中。手指拖动换条目，松手后停在整条上；
 * 轻点某条回调 OnWheelClickedListener。当前条目变化时回调 OnWheelChangedListener
 * （拖动中不回调，松手停稳后回调一次：从拖动前的条目到停下的条目）。adapter 数据变了回到第一条。
 */
public class WheelView extends View {

	/** 没有条目可量时的条目高度（dp） */
	private static final int DEF_ITEM_HEIGHT = 40;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Sets the default height of five rows; drawing also covers one row beyond it on each side.
	 */
	private final int visibleItems = 5;
	/**
	 * 0 means not yet measured; getItemHeight fills it in lazily.
	 */
	private int itemHeight = 0;

	// 拖动
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed;
	/**
	 * Row at the start of a drag, used for the single change callback on release.
	 */
	private int scrollStartItem;
	private float downY, lastY;
	private final int touchSlop;

	private final Paint linePaint = new Paint();
	private final List<View> cachedViews = new ArrayList<View>();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clearing the height and the cached views makes the next measure and draw use the new
			// data.
			itemHeight = 0;
			cachedViews.clear();
			// 换了数据从第一条开始
			currentItem = 0;
			scrollingOffset = 0;
			// The wheel's own height depends on the row height, so a new layout pass is needed.
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		linePaint.setColor(0xffe8383d);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Called directly so even the first adapter starts from row 0 with fresh state.
		dataObserver.onChanged();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 直接选中某条；值变了就回调 changing 监听 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Out-of-range values are clamped: with 5 items, index 9 becomes 4 and -2 becomes 0.
		index = Math.max(0, Math.min(index, count - 1));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			// Example: at density 2 the default is 80 px, replaced by the first item's height when
			// it measures above 0.
			itemHeight = (int) (DEF_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			if (getItemsCount() > 0) {
				View v = getItemView(0);
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				if (v.getMeasuredHeight() > 0) {
					itemHeight = v.getMeasuredHeight();
				}
			}
		}
		return itemHeight;
	}

	/** 条目 index 的 View，按 index 复用缓存 */
	private View getItemView(int index) {
		while (cachedViews.size() <= index) {
			cachedViews.add(null);
		}
		// The cached view for this index is handed back so the adapter can reuse it; no parent is
		// given.
		View v = viewAdapter.getItem(index, cachedViews.get(index), null);
		cachedViews.set(index, v);
		return v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Without a height constraint the wheel asks for five rows; EXACTLY and AT_MOST override
		// or cap this.
		int height = getItemHeight() * visibleItems;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	/** 当前条目的上沿（不含拖动偏移） */
	private int getCenterTop() {
		// Example: a 400 px wheel with 80 px rows puts the centre row's top at 160.
		return (getHeight() - getItemHeight()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int h = getItemHeight();
		int centerTop = getCenterTop();
		// With five visible rows, half is 3, so rows currentItem-3 to currentItem+3 are drawn and
		// partly scrolled rows at the edges still show.
		int half = visibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (index < 0 || index >= count) {
				continue;
			}
			View v = getItemView(index);
			v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, getWidth(), h);
			canvas.save();
			// Row k sits k rows from the centre, shifted by the current drag: k = 1 with top 160
			// and offset 10 draws at 250.
			canvas.translate(0, centerTop + k * h + scrollingOffset);
			v.draw(canvas);
			canvas.restore();
		}
		// 居中条目上下两条线
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + h, getWidth(), centerTop + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items, touches are not consumed and pass to other views.
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = y;
			if (getParent() != null) {
				// Keeps the parent from taking over the gesture once the finger is on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag only starts after moving past the touch slop; smaller movements still count
			// as a tap.
			if (!isScrollingPerformed && Math.abs(y - downY) > touchSlop) {
				isScrollingPerformed = true;
				scrollStartItem = currentItem;
			}
			if (isScrollingPerformed) {
				// Each move scrolls by the distance since the previous event, not since the touch
				// began.
				doScroll((int) (y - lastY));
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				isScrollingPerformed = false;
				// The row doScroll reached stays selected; only the leftover pixels are dropped.
				scrollingOffset = 0;
				invalidate();
				// One callback per drag, and only if it ended on a different row.
				if (scrollStartItem != currentItem) {
					notifyChangingListeners(scrollStartItem, currentItem);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Finds the tapped row relative to the centre: y 250 with top 160 and 80 px rows
				// gives floor(90/80) = 1, and y 100 gives floor(-60/80) = -1.
				int k = (int) Math.floor((y - getCenterTop() - scrollingOffset) / getItemHeight());
				int index = currentItem + k;
				// Taps beyond the first or last item are ignored; the tap itself does not change
				// currentItem.
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			break;
		}
		return true;
	}

	/** 拖动 delta 像素：每过一整条换一次当前条目，两端不再越过 */
	private void doScroll(int delta) {
		int h = getItemHeight();
		int count = getItemsCount();
		scrollingOffset += delta;
		// Example: 80 px rows, currentItem 3, offset 0 and delta +170 give offset 170, rows 2, pos
		// 1, leaving offset 10.
		int rows = scrollingOffset / h;
		int pos = currentItem - rows;
		// At either end the move is limited to the rows available there.
		if (pos < 0) {
			rows = currentItem;
			pos = 0;
		} else if (pos >= count) {
			rows = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= rows * h;
		currentItem = pos;
		// No overscroll: pulling past the first or last item leaves no offset.
		if ((currentItem == 0 && scrollingOffset > 0) || (currentItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}
}
