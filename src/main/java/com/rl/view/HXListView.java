/*
 * A three-column GridView that measures to its full content height, so all of its cells show
 * inside one row of an outer list.
 */
package com.rl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 门店收藏行里的商品小图列表：三列，放在列表行里时按全部内容的高度展开。
 */
public class HXListView extends GridView {

	public HXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs after the super constructor has read the XML attributes, so any numColumns set
		// in layout XML is replaced by 3.
		setNumColumns(3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 不限高度测量，整块显示在外层列表的行内
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
