/*
 * Renders each row map as an item_rule view holding a name text and a remark text.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

/**
 * 商品服务承诺列表：名称 "name" 与说明 "remark"。
 */
public class RuleAdapter extends LZBaseAdapter {

	private Context mContext;

	public RuleAdapter(Context context) {
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles convertView when given; both texts are reset on every bind, and a missing key
		// shows as the text "null".
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rule, null);
		}
		((TextView) convertView.findViewById(R.id.mTextView_name)).setText(String.valueOf(mData.get(position).get("name")));
		((TextView) convertView.findViewById(R.id.mTextView_content)).setText(String.valueOf(mData.get(position).get("remark")));
		return convertView;
	}
}
