/*
 * Base list adapter that keeps its rows as maps in mData and answers count, item and id from that
 * list, so subclasses only supply getView. Each change method calls notifyDataSetChanged so the
 * attached list redraws.
 */
package com.lib;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 以 List<Map<String, Object>> 为数据的列表适配器基类。
 */
public abstract class LZBaseAdapter extends BaseAdapter {

    protected List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();

    public void setData(List<Map<String, Object>> data) {
        // The caller's list is kept by reference, not copied, so clearData and insertData also
        // change it; null becomes a new empty list.
        mData = data == null ? new ArrayList<Map<String, Object>>() : data;
        notifyDataSetChanged();
    }

    /** 在 index 处插入（分页加载时追加到末尾） */
    public void insertData(int index, List<Map<String, Object>> data) {
        // index must be between 0 and getCount(); passing getCount() appends at the end.
        mData.addAll(index, data);
        notifyDataSetChanged();
    }

    public List<Map<String, Object>> getData() {
        return mData;
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift whenever rows are inserted or removed.
        return position;
    }
}
