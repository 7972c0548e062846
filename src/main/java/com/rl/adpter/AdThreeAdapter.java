/*
 * Shows items that each have a title, a discount, an image, a text and a countdown split into
 * hours, minutes and seconds, all read from an item map. The discount string is multiplied by ten
 * and formatted to one decimal before the 折 suffix is added. The "time" value is divided by 1000
 * into seconds and broken into parts that changeNum pads to two digits.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.lib.LZBaseAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.text.DecimalFormat;
import java.util.Map;

public class AdThreeAdapter extends LZBaseAdapter {
	
	private Context context;
	
	private int mScreenWidth=0;
	private DecimalFormat fnum;
	private ImageLoaderHm<View> mImageLoaderHm;
	public AdThreeAdapter(Context mContext,ImageLoaderHm<View> mImageLoaderHm) {
		this.context=mContext;
		this.mImageLoaderHm=mImageLoaderHm;
		mScreenWidth = SystemUtils.getScreenWH(mContext)[0];
		// The ##0.0 pattern always prints one decimal and at least one integer digit, as in 8.5 or
		// 0.0.
		fnum = new DecimalFormat("##0.0");
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_three_ad, null);
			viewHolder=new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Every key read below must be present, because each value is either used through
		// toString() or parsed.
		Map<String,Object> mItem=(Map<String, Object>) getItem(position);
		
		viewHolder.mTextView_title.setText(mItem.get("limitedName").toString());
		String dis = mItem.get("discount").toString();
		// An empty discount or the literal string "null" shows 0.0折, the same text as a discount
		// that formats to 0.0.
		if (!TextUtils.isEmpty(dis) && !dis.equals("null")){
			// For example, "0.85" becomes 8.5 and shows 8.5折, while "0.004" gives 0.04, which
			// rounds to 0.0.
			float discount = Float.parseFloat(dis) * 10;
			String dd = fnum.format(discount);
			dis = String.valueOf(dd);
			if (!dis.equals("0.0")){
				viewHolder.mTextVIew_discount.setVisibility(View.VISIBLE);
				viewHolder.mTextVIew_discount.setText(dis + "折");
			}else{
				viewHolder.mTextVIew_discount.setVisibility(View.VISIBLE);
				viewHolder.mTextVIew_discount.setText("0.0"+"折");
			}
		}else{
			viewHolder.mTextVIew_discount.setVisibility(View.VISIBLE);
			viewHolder.mTextVIew_discount.setText("0.0"+"折");
		}
		boolean bool = mImageLoaderHm.DisplayImage(mItem.get("picUrl").toString(), viewHolder.three_one, false);
		if (!bool){
			viewHolder.three_one.setImageResource(R.drawable.pic_bg);
		}
		// For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds and shows
		// as 01, 02, 05. Hours are not capped at 24.
		long time = Long.parseLong(mItem.get("time").toString()) / 1000;
		long hours = (time / 3600);
		long mins = (time % 3600) / 60;
		long secs = (time % 3600) % 60;
		viewHolder.one_hour.setText(changeNum(hours + ""));
		viewHolder.one_minute.setText(changeNum(mins + ""));
		viewHolder.one_sec.setText(changeNum(secs + ""));
		viewHolder.mTv_text.setText(mItem.get("text").toString());
		
		return convertView;
	}
	/**
	 * Pads only the single digits 0 to 9 with a leading zero. Any other string, such as "12" or
	 * "-3", is returned unchanged.
	 */
	public String changeNum(String num){
		if ("0".equals(num)) {
			num = "00";
		}else if ("1".equals(num)) {
			num = "01";
		}else if ("2".equals(num)) {
			num = "02";
		}else if ("3".equals(num)) {
			num = "03";
		}else if ("4".equals(num)) {
			num = "04";
		}else if ("5".equals(num)) {
			num = "05";
		}else if ("6".equals(num)) {
			num = "06";
		}else if ("7".equals(num)) {
			num = "07";
		}else if ("8".equals(num)) {
			num = "08";
		}else if ("9".equals(num)) {
			num = "09";
		}
		return num;
	}
	
	private class ViewHolder{
		
		  private TextView mTextView_title, mTextVIew_discount, one_hour,
          one_minute, one_sec, mTv_text;
		  private ImageView three_one;
		public ViewHolder(View v){
			
			mTextView_title = (TextView) v.findViewById(R.id.mTextView_title);
			mTextVIew_discount = (TextView) v.findViewById(R.id.mTextVIew_discount);
			one_hour = (TextView) v.findViewById(R.id.one_hour);
			one_minute = (TextView) v.findViewById(R.id.one_minute);
			one_sec = (TextView) v.findViewById(R.id.one_sec);
			mTv_text = (TextView) v.findViewById(R.id.mTv_text);
			three_one=(ImageView) v.findViewById(R.id.three_one);
		}
	}

}
