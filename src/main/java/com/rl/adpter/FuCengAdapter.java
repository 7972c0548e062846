/*
 * Rows of the filter overlay: each row shows an option's name and turns red with its icon visible
 * when the option is chosen.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * 筛选浮层的选项：每项 "name"，选中的 "choose" 为 "true"
 */
public class FuCengAdapter extends LZBaseAdapter {

	private Context context;

	public FuCengAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the row layout's root layout params are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.fuceng_item, null);
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		name.setText(mItem.get("name").toString());
		// Only the String "true" counts; a Boolean true fails String.equals and shows as not
		// chosen.
		boolean choose = "true".equals(mItem.get("choose"));
		// Colour and visibility are set on every bind so a recycled row does not keep the previous
		// row's state; INVISIBLE keeps the icon's space so names stay aligned.
		name.setTextColor(context.getResources().getColor(choose ? R.color.red : R.color.black));
		icon.setVisibility(choose ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
