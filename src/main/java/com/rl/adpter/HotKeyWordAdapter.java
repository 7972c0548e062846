/*
 * Renders each hot keyword map as a single text row in layout hot_search; the constructor's list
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
 * 热门搜索词（横向列表），每项显示 "word"。
 */
public class HotKeyWordAdapter extends LZBaseAdapter {

	private Context mContext;

	public HotKeyWordAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		setData(data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_search, null);
		}
		TextView word = (TextView) convertView.findViewById(R.id.tv_hotsearch);
		// A missing word key is shown as the text "null" instead of throwing.
		word.setText(String.valueOf(mData.get(position).get("word")));
		return convertView;
	}
}
