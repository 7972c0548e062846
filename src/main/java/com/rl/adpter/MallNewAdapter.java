/*
 * Lists malls as cards showing a background image, a round logo, a name, a street address and a
 * distance, from row maps held by the parent LZBaseAdapter. getView recycles rows through a
 * ViewHolder and rebinds all fields on each call. Tapping the address opens MapAct with the mall's
 * street, name and coordinates. These values come from the row map stored in the address view's
 * tag.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.act.map.MapAct;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.views.CircleImageView;

import java.util.Map;

/**
 * 商城列表适配器
 */
public class MallNewAdapter extends LZBaseAdapter {

	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;

	public MallNewAdapter(Context context, ImageLoaderHm<View> mImageLoaderHm) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mall_new, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);

		// backImg here and logo below go through the same steps. Relative paths get the server
		// base URL, double quotes are stripped and whitespace trimmed, and the placeholder shows
		// when DisplayImage returns false.
		String url = mItem.get("backImg").toString();
		if (!url.startsWith("http")) {
			url = "http://www.mall-server.example/" + url;
		}
		if (url != null && !mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), viewHolder.bg, false)) {
			viewHolder.bg.setImageResource(R.drawable.pic_bg);
		}
		viewHolder.addressIcon.requestLayout();
		viewHolder.address.requestLayout();
		viewHolder.distance.requestLayout();
		viewHolder.address.setText(mItem.get("street").toString());
		// Splitting on a literal dot keeps only the whole part, with no rounding: "3.72" shows as
		// "3KM" and "12" as "12KM".
		String[] dis=mItem.get("distance").toString().split("[.]");
		viewHolder.distance.setText(new StringBuilder(dis[0]).append("KM").toString());
		// The whole row map is tagged on the view, so the click handler uses the row currently
		// bound rather than the row bound when the view was created.
		viewHolder.address.setTag(mItem);
		viewHolder.address.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				@SuppressWarnings("unchecked")
				Map<String, Object> item=(Map<String, Object>) view.getTag();
				Intent i=new Intent(context,MapAct.class);
				i.putExtra("address",item.get("street").toString());
				i.putExtra("name", item.get("malName").toString());
				// yAxis is passed as the latitude and xAxis as the longitude.
				i.putExtra("lat", item.get("yAxis").toString());
				i.putExtra("lng",item.get("xAxis").toString());
				context.startActivity(i);
			}
		});
		
		String logourl = mItem.get("logo").toString();
		if (!logourl.startsWith("http")) {
			logourl = "http://www.mall-server.example/" + logourl;
		}
		if (logourl != null && !mImageLoaderHm.DisplayImage(logourl.replaceAll("\"", "").trim(), viewHolder.logo, false)) {
			viewHolder.logo.setImageResource(R.drawable.pic_bg);
		}
		
		String mallname = mItem.get("malName").toString();
		viewHolder.mallname.setText(mallname);
		return convertView;
	}

	private class ViewHolder {

		private ImageView bg;
		private TextView address;
		private TextView distance;
		private ImageView addressIcon;
		private CircleImageView logo;
		private TextView mallname;
		
		public ViewHolder(View v) {
			bg = (ImageView) v.findViewById(R.id.bg);
			address = (TextView) v.findViewById(R.id.address);
			distance = (TextView) v.findViewById(R.id.distance);
			addressIcon = (ImageView) v.findViewById(R.id.addressIcon);
			logo = (CircleImageView) v.findViewById(R.id.logo);
			mallname = (TextView) v.findViewById(R.id.mallname);
		}
	}
}
