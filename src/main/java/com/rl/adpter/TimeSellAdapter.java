/*
 * Shows flash-sale entries (TimeSell) with picture, name, discount and remaining time. setData
 * replaces the list with only the entries whose chooseId matches, addData appends without
 * filtering, and clear empties it; each one calls notifyDataSetChanged. getView reuses the
 * HoldChild stored as the view tag and fills it from the item. Its "go" button opens StubActivity
 * hosting TimeSellInfoFragment with the entry's fields as extras. The whole bind sits in a try
 * block, so a failure is logged and the partly filled view is still returned.
 */
package com.rl.adpter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rl.activity.StubActivity;
import com.rl.fragment.timesell.TimeSellInfoFragment;
import com.rl.model.TimeSell;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 限时特卖
 **/
public class TimeSellAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private ArrayList<TimeSell> allDatas = new ArrayList<TimeSell>();
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Pattern "##0.0" always prints one decimal, so 8 shows as "8.0" and 8.5 as "8.5".
	 */
	private DecimalFormat fnum = null;

	public TimeSellAdapter(Context context,ImageLoaderHm<View> mImageLoaderHm) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		this.mImageLoaderHm = mImageLoaderHm;
		fnum = new DecimalFormat("##0.0");
	}

	/**
	 * chooseId.equals is called on the argument, so a null chooseId throws; entries whose own
	 * chooseId is null are just skipped.
	 */
	public void setData(ArrayList<TimeSell> result,String chooseId) {
		allDatas.clear();
		for(int i=0;i<result.size();i++){
			if(chooseId.equals(result.get(i).chooseId)){
				allDatas.add(result.get(i));
			}
		}
		notifyDataSetChanged();
	}
	
	public void addData(ArrayList<TimeSell> result) {
		allDatas.addAll(result);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return allDatas.size();
	}

	public void clear() {
		allDatas.clear();
		notifyDataSetChanged();
	}

	@Override
	public TimeSell getItem(int position) {
		return allDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			HoldChild mHoldChild = null;
			if (convertView == null) {
				mHoldChild = new HoldChild();
				convertView = mLayoutInflater.inflate(R.layout.list_item_time_sell, null);
				mHoldChild.pic = (ImageView) convertView.findViewById(R.id.pic);
				mHoldChild.name = (TextView) convertView.findViewById(R.id.name);
				mHoldChild.zhe = (TextView) convertView.findViewById(R.id.zhe);
				mHoldChild.time = (TextView) convertView.findViewById(R.id.time);
				mHoldChild.go = (TextView) convertView.findViewById(R.id.go);
				convertView.setTag(mHoldChild);
			}

			// The holder is read from the tag for new and recycled views alike, because the
			// new-view branch has already set it.
			mHoldChild = (HoldChild) convertView.getTag();
			TimeSell mTimeSell = getItem(position);
			
			
			
			
			String des = null;
			// picUrl holds JSON text, and the picture path is its "picB" member. Bad JSON or a
			// missing member throws, leaving des null, so the placeholder is shown instead.
			try {
				JSONObject json = new JSONObject(mTimeSell.picUrl);
				des = ""+json.get("picB");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			if (des == null) {
				mHoldChild.pic.setImageResource(R.drawable.pic_bg);
			} else {
				if (!des.startsWith("http")) {
					des = "http://www.shop.example/"+des;
				}
				if(!mImageLoaderHm.DisplayImage(des, mHoldChild.pic, false))
					mHoldChild.pic.setImageResource(R.drawable.pic_bg);
			}
			WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// The picture height is a fixed fraction of the screen width. For example, a width of
			// 1080 gives 511.58, which is truncated to 511.
			int height = ((int)(0.47368421052631576 * width));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			mHoldChild.pic.setLayoutParams(layoutParams);
			// The literal text "null" is replaced in the model object itself, so later binds and
			// the click extras see "".
			if("null".equals(mTimeSell.limitedName)){
				mTimeSell.limitedName = "";
			}
			mHoldChild.name.setText(mTimeSell.limitedName);
			if("null".equals(mTimeSell.discount)){
				mTimeSell.discount = "";
			}
			String ss = "";
			// discount is a fraction scaled by 10: "0.85" gives 8.5, shown as "8.5". A non-numeric
			// value throws and is caught below, leaving the time and button unbound.
			if (!"".equals(mTimeSell.discount)) {
				float fz = Float.parseFloat(mTimeSell.discount) * 10;
				ss = String.valueOf(fnum.format(fz));
			}
			
			mHoldChild.zhe.setText(ss);

			// time is in seconds and is split into days, hours, minutes and seconds. For example,
			// 90061 gives 1, 1, 1, 1. The text is fixed at bind time and changes only when the row
			// is rebound.
			long day = mTimeSell.time / (60 * 60 * 24);
			long hour = (mTimeSell.time % (60 * 60 * 24))/(60 * 60);
			long minute = ((mTimeSell.time % (60 * 60 * 24))% (60 * 60))/60;
			long secend = ((mTimeSell.time % (60 * 60 * 24))% (60 * 60))% 60;
			mHoldChild.time.setText(day+"天"+hour+"时"+minute+"分"+secend+"秒");

			// The tag carries the TimeSell, so the click uses the entry bound last to this
			// recycled view.
			mHoldChild.go.setTag(mTimeSell);
			mHoldChild.go.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TimeSell select = (TimeSell) v.getTag();

					// StubActivity receives the fragment class name plus time, limitedName,
					// prmApplyId and the raw picUrl JSON.
					Intent intent = new Intent(mContext, StubActivity.class);
					intent.putExtra("fragment", TimeSellInfoFragment.class.getName());
					intent.putExtra("time", select.time);
					intent.putExtra("limitedName", select.limitedName);
					intent.putExtra("prmApplyId", select.prmApplyId);
					intent.putExtra("picUrl", select.picUrl);
					mContext.startActivity(intent);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private class HoldChild {
		ImageView pic;
		// 秒杀时间
		TextView time;
		// 标题
		TextView name;
		// 几折
		TextView zhe;
		// 去秒杀
		TextView go;
	}

}
