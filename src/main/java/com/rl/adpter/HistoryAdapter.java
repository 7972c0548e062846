/*
 * Shows browsing-history entries as rows with a square thumbnail, title and price. Each entry is a
 * map holding a title, an offer price and one picture path. The list is passed to the constructor
 * and held by reference, so the owner changes rows by editing that list and calling
 * notifyDataSetChanged. getView recycles row views through a ViewHolder and fills only the
 * picture, price and title.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter {
	
	private ArrayList<Map<String, Object>> data;
	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;
	private int mScreenWidth = 0;
	private LayoutInflater inflater;
	
	public HistoryAdapter(Context context,
			ImageLoaderHm<View> mImageLoaderHm,ArrayList<Map<String, Object>> data) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
		mScreenWidth = SystemUtils.getScreenWH(context)[0];
		this.data=data;
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem is never asked for a position.
		return data == null ? 0 : data.size();
	}

	@Override
	public Map getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.history_item, null);
			viewHolder = new ViewHolder(convertView);
			
			// The thumbnail side is a third of the screen width, e.g. 360 px on a 1080 px screen;
			// this is set once per inflated row.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth/3, mScreenWidth/3);
			viewHolder.mImageView_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.mImageView_pic.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
			viewHolder= (ViewHolder) convertView.getTag();
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> mItem = getItem(position);
		// offerPrice and skuPicUrls are cast to String, so the map must hold them as strings or
		// null. skuPicUrls is treated as a single path and appended to the server base URL.
		String price=(String) mItem.get("offerPrice");
		String skuPicUrls=(String) mItem.get("skuPicUrls");
		if(!mImageLoaderHm.DisplayImage("http://www.mall-server.example/"+skuPicUrls, viewHolder.mImageView_pic, false)) {
			viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
		}
		// The price is shown as stored, after a yuan sign and a colon, with no number formatting;
		// "19.90" shows as ￥:19.90.
		viewHolder.mTextView_price.setText("￥:"+price);
		viewHolder.mTextView_name.setText(mItem.get("title").toString());
		return convertView;
	}
	
	class ViewHolder {
		
		ImageView mImageView_pic;
		TextView mTextView_name;
		TextView mTextView_price;
		TextView mTextView_num;
		TextView mTextView_shop;
		
		public ViewHolder(View v) {
			mImageView_pic = (ImageView) v.findViewById(R.id.mImageView_pic);
			mTextView_name = (TextView) v.findViewById(R.id.mTextView_name);
			mTextView_price = (TextView) v.findViewById(R.id.mTextView_price);
			mTextView_num = (TextView) v.findViewById(R.id.mTextView_num);
			mTextView_shop = (TextView) v.findViewById(R.id.mTextView_shop);
		}
	}
}
