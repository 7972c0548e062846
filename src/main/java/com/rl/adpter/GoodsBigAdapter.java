/*
 * Binds goods into grid cells showing a picture whose height is half the screen width, the title,
 * the monthly sales figure and a price. The price is the first special price when it is present
 * and positive, otherwise the first offer price. Replacing the data through setData also scrolls
 * the supplied GridView back to its first cell.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GoodsBigAdapter extends LZBaseAdapter {

	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Read once in the constructor; every image height is derived from it.
	 */
	private int mScreenWidth = 0;
	private GridView gridView;
	public GoodsBigAdapter(Context context,ImageLoaderHm<View> mImageLoaderHm,GridView mGridView) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
		mScreenWidth = SystemUtils.getScreenWH(context)[0];
		gridView = mGridView;
	}
	
	@Override
	public void setData(List<Map<String, Object>> plData) {
		super.setData(plData);
		// Scrolling to position 0 after the new data is in place makes each new result set start
		// at the top.
		gridView.setSelection(0);
	}


	@SuppressLint({ "InflateParams", "NewApi" })
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_big, null);
			viewHolder = new ViewHolder(convertView);
			
			// The image spans the cell width and is mScreenWidth/2 tall, e.g. 540 px on a 1080 px
			// wide screen; this is set only for newly inflated cells because recycled ones keep
			// it.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, mScreenWidth/2);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE); 
			viewHolder.mImageView_pic.setScaleType(ScaleType.CENTER_CROP);
			viewHolder.mImageView_pic.setLayoutParams(lp);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);
		try {
			// skuPics holds a JSON array text; only its first entry is loaded with the site
			// prefix, and an empty array or a false DisplayImage result shows pic_bg.
			JSONArray arrayPic = new JSONArray(mItem.get("skuPics").toString());
			if(arrayPic!= null&&arrayPic.length()>0){
				if (!mImageLoaderHm.DisplayImage("http://www.shop.example/"+arrayPic.getString(0),
						viewHolder.mImageView_pic, false)) {
					viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
				}
			}else{
				viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
			}
			// Price rule: the first skuSpePrices entry is used when it is non-empty, not "null"
			// and above 1e-7; otherwise the first skuOfferPrices entry. For example "12.5" shows
			// 12.5, while "0" or "null" shows the offer price.
			JSONArray	skuSpePrices = new JSONArray(mItem.get("skuSpePrices").toString());
			JSONArray	skuOfferPrices = new JSONArray(mItem.get("skuOfferPrices").toString());
			if(skuSpePrices!=null){
				String price = skuSpePrices.getString(0).toString();
				if(TextUtils.isEmpty(price)||price.equals("null")){
					viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(skuOfferPrices.getString(0))));
					
				}else{
					if(Float.parseFloat(price) - 0.0f > Math.pow(10, -7)){
						viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(price)));
					}else{
						viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(skuOfferPrices.getString(0))));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// title and mothSalesVolume must be non-null, since they are read through toString.
		viewHolder.mTextView_name.setText(mItem.get("title").toString());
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
