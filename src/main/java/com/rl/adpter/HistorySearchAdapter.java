/*
 * Renders each history map as one line of text in layout history_search; the constructor's list
 * goes through setData, so null gives an empty list.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.List;
import java.util.Map;

/**
 * 搜索历史，每项显示 "searchDesc"。
 */
public class HistorySearchAdapter extends LZBaseAdapter {

	private Context mContext;

	public HistorySearchAdapter(List<Map<String, Object>> data, Context context) {
		mContext = context;
		setData(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_search, null);
		}
		TextView text = (TextView) convertView.findViewById(R.id.tv_search);
		// String.valueOf shows a missing searchDesc as the text "null" rather than throwing.
		text.setText(String.valueOf(mData.get(position).get("searchDesc")));
		return convertView;
	}
}
