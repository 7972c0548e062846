/*
 * Binds shop goods into cells with a square picture, the title, the "symbol" value in the price
 * field and the monthly sales figure. The square's side is computed once per inflated cell from
 * the screen width and the gallery_margin dimension, so two cells plus the margin fill a row. Only
 * the first skuPics entry is loaded, with the pic_bg placeholder for any other case.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

public class GoodsShopAdapter extends LZBaseAdapter {

	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Screen width read once in the constructor and used for every new cell's image size.
	 */
	private int mScreenWidth = 0;

	public GoodsShopAdapter(Context context,ImageLoaderHm<View> mImageLoaderHm) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
		mScreenWidth = SystemUtils.getScreenWH(context)[0];
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_big, null);
			viewHolder = new ViewHolder(convertView);
			
			// Side length is (screen width minus gallery_margin) / 2, truncated to int; e.g. a
			// 1080 px screen and a 20 px margin give a 530 px square. getDimension returns pixels
			// as a float, hence the casts.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					(int)((mScreenWidth-context.getResources().getDimension(R.dimen.gallery_margin))/2), (int)((mScreenWidth-context.getResources().getDimension(R.dimen.gallery_margin))/2));
			viewHolder.mImageView_pic.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);
		try {
			// Only the first entry of skuPics is loaded, as in GoodsBigAdapter; otherwise the placeholder shows.
			JSONArray arrayPic = new JSONArray(mItem.get("skuPics").toString());
			// The short-circuit skips the loader when the array is empty; otherwise a false
			// DisplayImage result also ends in the placeholder.
			if (arrayPic.length() == 0 || !mImageLoaderHm.DisplayImage("http://www.shop.example/" + arrayPic.getString(0),
					viewHolder.mImageView_pic, false)) {
				viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
			}
		} catch (JSONException e) {
			// Malformed skuPics text also gets the placeholder, so a recycled cell never keeps the
			// previous item's picture.
			viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
		}
		// title, symbol and mothSalesVolume must be non-null, since each is read through toString.
		viewHolder.mTextView_name.setText(mItem.get("title").toString());
		viewHolder.mTextView_price.setText(mItem.get("symbol").toString());
		viewHolder.mTextView_num.setText(mItem.get("mothSalesVolume").toString());

		return convertView;
	}

	private class ViewHolder {
		private ImageView mImageView_pic;
		private TextView mTextView_name;
		private TextView mTextView_price;
		private TextView mTextView_num;
		
		public ViewHolder(View v) {
			this.mImageView_pic = (ImageView) v.findViewById(R.id.mImageView_pic);
			this.mTextView_name = (TextView) v.findViewById(R.id.mTextView_name);
			this.mTextView_price = (TextView) v.findViewById(R.id.mTextView_price);
			this.mTextView_num = (TextView) v.findViewById(R.id.mTextView_num);
			
			
		}
	}
	
}
