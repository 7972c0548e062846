/*
 * Builds product rows with a picture, title, price and monthly sales figure, caching each row's
 * views in a ViewHolder stored as the view's tag. The picture's height is half the screen width,
 * read once in the constructor. The price shown is the special price when it is positive,
 * otherwise the offer price.
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;

import java.util.Map;

/**
 * 孟点首页商品列表
 *
 */
public class MengDianHomeAdapter extends LZBaseAdapter {

	private Context moConText;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Measured once at construction; a later change in screen width is not picked up by this
	 * adapter.
	 */
	private int mScreenWidth = 0;

	public MengDianHomeAdapter(Context poContext, ImageLoaderHm<View> poImageLoaderHm) {
		this.moConText = poContext;
		this.mImageLoaderHm = poImageLoaderHm;

		mScreenWidth = SystemUtils.getScreenWH(moConText)[0];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(moConText).inflate(R.layout.item_big, null);
			viewHolder = new ViewHolder(convertView);
			// Height is half the screen width, e.g. a 1080 px wide screen gives a 540 px tall
			// picture that fills the row's width.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mScreenWidth/2);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// CENTER_CROP fills that fixed box and crops any overflow instead of leaving empty
			// bands.
			viewHolder.mImageView_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.mImageView_pic.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Each item must be a Map<String, Object>, and every key read below must be present, since
		// toString on a missing entry throws NullPointerException.
		@SuppressWarnings("unchecked")
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);

		
		//加载图片
		String pciUrl = mItem.get("picUrl").toString();
		// Same URL handling as the shop list: relative paths get a fixed host prefix, quotes are
		// stripped, and the placeholder shows when DisplayImage returns false.
		if (!pciUrl.startsWith("http")) {
			pciUrl = "http://www.store.example/" + pciUrl;
		}
		if (pciUrl != null && !mImageLoaderHm.DisplayImage(pciUrl.replaceAll("\"", "").trim(), viewHolder.mImageView_pic,false)) {
			viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
		}
		
		viewHolder.mTextView_name.setText(mItem.get("fullTitle").toString());
		String spePrice = mItem.get("spePrice").toString();
		String offerPrice = mItem.get("offerPrice").toString();
		// An empty or "null" special price falls back to the offer price.
		if (TextUtils.isEmpty(spePrice)||spePrice.equals("null")) {
			
			viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(offerPrice)));
			
		} else {
			
			// The special price counts only when above 1e-7, so "0" or a negative value shows the
			// offer price while "19.9" shows 19.9; both prices must parse as numbers or
			// NumberFormatException is thrown.
			if (Float.parseFloat(spePrice) - 0 > Math.pow(10, -7)) {
				
				viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(spePrice)));
				
			} else {
				viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(offerPrice)));
			}
		}
		// Shown exactly as the map gives it, with no formatting.
		viewHolder.mTextView_num.setText(mItem.get("mothSalesVolume").toString());

		return convertView;
	}

	private class ViewHolder {

		private ImageView mImageView_pic;
		private TextView mTextView_name;
		private TextView mTextView_price;
		private TextView mTextView_num;

		public ViewHolder(View view) {

			mImageView_pic = (ImageView) view.findViewById(R.id.mImageView_pic);
			mTextView_name = (TextView) view.findViewById(R.id.mTextView_name);
			mTextView_price = (TextView) view.findViewById(R.id.mTextView_price);
			mTextView_num = (TextView) view.findViewById(R.id.mTextView_num);
		}
	}
}
