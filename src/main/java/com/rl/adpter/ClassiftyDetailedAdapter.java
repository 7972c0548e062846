/*
 * Fills rows of a list from item maps through a cached ViewHolder, always hiding the item_choiced
 * layout and showing the item_no_choiced one. Only the title text is set, from the map's "title"
 * value; the image and the other cached text views are looked up but not filled here.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.Map;

public class ClassiftyDetailedAdapter extends LZBaseAdapter {

	private Context context;

	public ClassiftyDetailedAdapter(Context poContext) {
		this.context = poContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_classifty, null);
			holder = new ViewHolder();
			// Index 0 is the item_choiced layout and index 1 the item_no_choiced layout; getView
			// relies on this order.
			holder.layout = new LinearLayout[] {
					(LinearLayout) convertView.findViewById(R.id.item_choiced),
					(LinearLayout) convertView.findViewById(R.id.item_no_choiced) };
			holder.shopImage = (ImageView) convertView.findViewById(R.id.title_url);
			// Index 0 is the title view, the only one getView writes.
			holder.noChoiced = new TextView[] { (TextView) convertView.findViewById(R.id.item_title_tv), (TextView) convertView.findViewById(R.id.make_bargain_num), (TextView) convertView.findViewById(R.id.item_price) };
			holder.choiced = new TextView[] { (TextView) convertView.findViewById(R.id.item_title), (TextView) convertView.findViewById(R.id.describe_num), (TextView) convertView.findViewById(R.id.describe_status),
					(TextView) convertView.findViewById(R.id.service_num), (TextView) convertView.findViewById(R.id.service_status), (TextView) convertView.findViewById(R.id.logistics_num), (TextView) convertView.findViewById(R.id.logistics_status) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each item must be a Map; a non-String "title" value makes the cast throw
		// ClassCastException.
		Map<String, Object> map = (Map<String, Object>) getItem(position);
		holder.layout[0].setVisibility(View.GONE);
		holder.layout[1].setVisibility(View.VISIBLE);
		holder.noChoiced[0].setText((String) map.get("title"));
		return convertView;
	}

	class ViewHolder {
		LinearLayout layout[];
		ImageView shopImage;
		TextView choiced[];
		TextView noChoiced[];
	}

}
