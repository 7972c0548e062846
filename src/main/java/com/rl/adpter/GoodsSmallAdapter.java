/*
 * Binds goods rows, each a map of server fields, into a compact list item with a square thumbnail,
 * name, price, monthly sales figure and shop name. The parent LZBaseAdapter holds the row data.
 * setData hands the rows to the parent and then scrolls the attached XListView back to its first
 * row. getView recycles row views through a ViewHolder and reads the picture and price fields as
 * JSON array strings.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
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
import com.rl.view.refreshlistview.XListView;
import com.bradetra.mjie.R;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class GoodsSmallAdapter extends LZBaseAdapter {
	
	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Screen width in pixels, read once in the constructor; getView sizes every thumbnail from it.
	 */
	private int mScreenWidth=0;
	private XListView listView;
	
	public GoodsSmallAdapter(Context context, ImageLoaderHm<View> mImageLoaderHm,XListView mXlistView_goods) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
		mScreenWidth = SystemUtils.getScreenWH(context)[0];
		listView=mXlistView_goods;
	}
	
	@Override
	public void setData(List<Map<String, Object>> plData) {
		super.setData(plData);
		// Runs after the parent has the new rows, so each new result set is shown from its first
		// row.
		listView.setSelection(0);
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_small, null);
			viewHolder = new ViewHolder(convertView);
			// Done only when a row is first inflated, because recycled rows keep these params; a
			// 1080 px wide screen gives a 360 by 360 thumbnail.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mScreenWidth/3, mScreenWidth/3);
			viewHolder.mImageView_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
			viewHolder.mImageView_pic.setLayoutParams(layoutParams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		@SuppressWarnings("unchecked")
		Map<String, Object> mItem = (Map<String, Object>) getItem(position); 
		
		try {
			// skuPics holds a JSON array string and only its first entry is shown, appended to the
			// server base URL; an empty array, or DisplayImage returning false, shows the
			// placeholder drawable instead.
			JSONArray arrayPic = new JSONArray(mItem.get("skuPics").toString());
			if(arrayPic != null && arrayPic.length() > 0 ) {
				if(!mImageLoaderHm.DisplayImage("http://www.mall-server.example/" +  arrayPic.getString(0), viewHolder.mImageView_pic, false)) {
					viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
				}
			} else {
				viewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
			}
			
			JSONArray skuSpePrices=new JSONArray(mItem.get("skuSpePrices").toString());
			JSONArray skuOfferPrices=new JSONArray(mItem.get("skuOfferPrices").toString());
			if(skuSpePrices!=null){
				String price=skuSpePrices.getString(0).toString();
				// The special price is shown only when it is present, is not the text "null", and
				// is above 1e-7; "0" parses to 0, fails that check, and the first offer price is
				// shown instead.
				if(!TextUtils.isEmpty(price)&&!price.equals("null")){
					float pr=Float.parseFloat(price);
					if(pr-0>Math.pow(10,-7)){
						viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(price)));
					}else{
						viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(skuOfferPrices.getString(0))));
					}
				}else{
					viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(skuOfferPrices.getString(0))));
				}
				
			}
		} catch (JSONException e) {
			// Malformed JSON ends the picture and price step here; the text fields below are still
			// filled.
			e.printStackTrace();
		}
		
		
		// Each value is read with toString, so every row map must contain title, mothSalesVolume
		// and shpName.
		viewHolder.mTextView_name.setText(mItem.get("title").toString());
		viewHolder.mTextView_num.setText(mItem.get("mothSalesVolume").toString());
		viewHolder.mTextView_shop.setText(mItem.get("shpName").toString());
		
		return convertView;
	}
	
	private class ViewHolder {
		
		private ImageView mImageView_pic;
		private TextView mTextView_name;
		private TextView mTextView_price;
		private TextView mTextView_num;
		private TextView mTextView_shop;
		
		public ViewHolder(View v) {
			mImageView_pic = (ImageView) v.findViewById(R.id.mImageView_pic);
			mTextView_name = (TextView) v.findViewById(R.id.mTextView_name);
			mTextView_price = (TextView) v.findViewById(R.id.mTextView_price);
			mTextView_num = (TextView) v.findViewById(R.id.mTextView_num);
			mTextView_shop = (TextView) v.findViewById(R.id.mTextView_shop);
		}
	}

}
