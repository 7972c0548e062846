/*
 * Builds a horizontal row of tab items from XML attributes and keeps their look in step with the
 * selected index. The constructor inflates num items and reads the names and icon arrays. A click
 * calls setCurrentTab, which asks the listener and then restyles the icon, text colour and
 * background of every tab.
 */
package com.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnevan.framework.R;

/**
 * 底部 Tab 栏：num 个按钮，文字取自 name_array，选中的用 icon_array 的图标，其余用 icon_disable_array 的；
 * icon_visble_array（可选，整数数组）为 0 的按钮不显示图标。点按钮时先问 OnTabSelectListener，它同意才切换。
 */
public class TabHostView extends LinearLayout {

    public interface OnTabSelectListener {
        /** 返回 false 表示不切换到该 Tab */
        boolean onTabSelect(int index);
    }

    private TextView[] mTabs;
    private TypedArray mIcons, mIconsDisable;
    private int[] mIconVisible;
    /**
     * -1 means nothing is selected, so the first setCurrentTab with any valid index restyles the
     * tabs instead of returning early.
     */
    private int mCurrent = -1;
    private OnTabSelectListener mListener;

    public TabHostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabHostView);
        int num = a.getInt(R.styleable.TabHostView_num, 0);
        // Indexed by tab, so this array needs at least num entries. So do the icon arrays and the
        // optional visibility array, which are read later by the same index.
        String[] names = context.getResources().getStringArray(a.getResourceId(R.styleable.TabHostView_name_array, 0));
        // Not recycled here, because every setCurrentTab reads resource ids from these arrays.
        mIcons = context.getResources().obtainTypedArray(a.getResourceId(R.styleable.TabHostView_icon_array, 0));
        mIconsDisable = context.getResources().obtainTypedArray(a.getResourceId(R.styleable.TabHostView_icon_disable_array, 0));
        int visible = a.getResourceId(R.styleable.TabHostView_icon_visble_array, 0);
        // A missing attribute gives resource id 0, and then every tab shows its icon.
        mIconVisible = visible == 0 ? null : context.getResources().getIntArray(visible);
        a.recycle();
        mTabs = new TextView[num];
        for (int i = 0; i < num; i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.tab_host, this, false);
            mTabs[i] = (TextView) item.findViewById(R.id.tab_host_txt);
            mTabs[i].setText(names[i]);
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(index);
                }
            });
            addView(item);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrent;
    }

    /** 切换到第 index 个 Tab（监听者不同意时不变） */
    public void setCurrentTab(int index) {
        // Choosing the current tab again returns without asking the listener. A listener returning
        // false leaves mCurrent and all styling unchanged.
        if (index == mCurrent || (mListener != null && !mListener.onTabSelect(index))) {
            return;
        }
        mCurrent = index;
        for (int i = 0; i < mTabs.length; i++) {
            boolean selected = i == index;
            // With a visibility array of {1, 0, 1} and index 2: tab 0 gets its disabled icon, tab
            // 1 gets none, and tab 2 gets its selected icon.
            boolean showIcon = mIconVisible == null || mIconVisible[i] != 0;
            mTabs[i].setCompoundDrawablesWithIntrinsicBounds(0,
                    showIcon ? (selected ? mIcons : mIconsDisable).getResourceId(i, 0) : 0, 0, 0);
            mTabs[i].setTextColor(getResources().getColor(selected ? R.color.tab_txt_eable_color : R.color.tab_txt_disable_color));
            ((View) mTabs[i].getParent()).setBackgroundColor(
                    getResources().getColor(selected ? R.color.tab_bg_select_color : R.color.tab_bg_color));
        }
    }
}
