/*
 * Wraps the grid's adapter so that the first row belongs to a header. Position 0 is the header
 * view, the rest of that row are blank cells as tall as the header, and adapter items begin at the
 * position equal to the column count. The column count comes from the layout attribute at
 * construction, because the grid's own value is known only after measuring.
 */
package com.rl.fragment.mengdian;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可加表头的 GridView：表头占满一行（该行的位置 0 … 列数-1），其后才是适配器的格子。
 */
public class HeaderGridView extends GridView {

	private View mHeader;
	/** 布局里给的列数（getNumColumns() 要量过之后才有） */
	private final int mColumns;

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attrs must not be null here; a missing numColumns gives 1, and values below 1 become 1.
		mColumns = Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 1));
	}

	/** 在 setAdapter 之前调用 */
	public void addHeaderView(View v) {
		FrameLayout row = new FrameLayout(getContext()) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// The wrapper forces the header to the grid's inner width, so it spans the whole
				// row rather than one column cell.
				int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
						- HeaderGridView.this.getPaddingRight();
				super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			}
		};
		row.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		mHeader = row;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// When no header was added before this call, the adapter is used unwrapped.
		super.setAdapter(mHeader == null ? adapter : new HeaderAdapter(adapter));
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		private int headerSlots() {
			return mColumns;
		}

		@Override
		public int getCount() {
			// Example: 3 columns and 10 items give 13 positions; position 3 maps to adapter item
			// 0.
			return headerSlots() + mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return position < headerSlots() ? null : mAdapter.getItem(position - headerSlots());
		}

		@Override
		public long getItemId(int position) {
			return position < headerSlots() ? -1 : mAdapter.getItemId(position - headerSlots());
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// Header slots report the header type, which keeps recycled header cells from being
			// handed to the wrapped adapter.
			return position < headerSlots() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: mAdapter.getItemViewType(position - headerSlots());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				return mHeader;
			}
			if (position < headerSlots()) {
				// 表头行其余的格子：空的，与表头同高
				return new View(getContext()) {
					@Override
					protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
						setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
					}
				};
			}
			return mAdapter.getView(position - headerSlots(), convertView, parent);
		}
	}
}
