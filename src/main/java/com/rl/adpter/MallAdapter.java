/*
 * Lists malls from row maps held by the parent LZBaseAdapter, showing a logo, name, two
 * opening-hour lines, an address and a phone icon. getView recycles rows through a ViewHolder and
 * rebinds every field on each call, including the phone icon's click handler. Tapping the icon
 * passes the number stored on the icon at bind time to ContactUtil.toPhone.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.utils.ContactUtil;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * 商城列表适配器
 */
public class MallAdapter extends LZBaseAdapter {

	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;

	public MallAdapter(Context context, ImageLoaderHm<View> mImageLoaderHm) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
	}

	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mall, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);

		String url = mItem.get("logo").toString();
		// Relative logo paths get the server base URL prefixed. Double quotes are then stripped
		// and whitespace trimmed before loading, and the placeholder shows when DisplayImage
		// returns false.
		if (!url.startsWith("http")) {
			url = "http://www.mall-server.example/" + url;
		}
		if (url != null && !mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), viewHolder.mImageView_mall, false)) {
			viewHolder.mImageView_mall.setImageResource(R.drawable.pic_bg);
		}
		viewHolder.mTextView_mall_name.setText(mItem.get("malName").toString());
		// startTime and endTime are shown under summer and winter opening-hour labels
		// respectively.
		viewHolder.mTextView_starttime.setText("夏季营业时间: "+mItem.get("startTime").toString());
		viewHolder.mTextView_endtime.setText("冬季营业时间: "+mItem.get("endTime").toString());
		// The district label and street are joined with no separator; "Haidian" and "Main St 5"
		// give "HaidianMain St 5".
		viewHolder.mTextView_add.setText(new StringBuilder(mItem.get("districtLabel").toString()).append(mItem.get("street").toString()).toString());
		
		// The number rides on the view's tag, so the click handler reads the number of the row
		// currently bound even after the view is recycled.
		viewHolder.mImageView_tel.setTag(mItem.get("phone").toString());
		viewHolder.mImageView_tel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tel = (String) v.getTag();
				ContactUtil.toPhone(context, tel);
			}
		});
		return convertView;
	}

	private class ViewHolder {

		private ImageView mImageView_mall;
		private TextView mTextView_mall_name;
		private TextView mTextView_starttime;
		private TextView mTextView_endtime;
		private TextView mTextView_add;
		private ImageView mImageView_tel;
		
		public ViewHolder(View v) {
			mImageView_mall = (ImageView) v.findViewById(R.id.mImageView_mall);
			mTextView_mall_name = (TextView) v.findViewById(R.id.mTextView_mall_name);
			mTextView_starttime = (TextView) v.findViewById(R.id.mTextView_starttime);
			mTextView_endtime = (TextView) v.findViewById(R.id.mTextView_endtime);
			mTextView_add = (TextView) v.findViewById(R.id.mTextView_add);
			mImageView_tel = (ImageView) v.findViewById(R.id.mImageView_tel);
		}
	}
}
