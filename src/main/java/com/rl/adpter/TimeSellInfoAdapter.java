/*
 * Lays out flash-sale detail products two to a row. setData groups consecutive TimeSellInfo items
 * into TimeSellInfoTwo pairs, and getView binds the pair's left item and, if present, its right
 * item from list_item_time_sell_info. Tapping either side opens GoodSpecialInfoFragment through
 * Model.startNextAct, with that item's commodityName and skuNum plus the prmApplyId given to the
 * constructor. Binding errors are caught and logged, and the view is returned as far as it got.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rl.Model;
import com.rl.fragment.good.GoodSpecialInfoFragment;
import com.rl.model.TimeSellInfo;
import com.rl.model.TimeSellInfoTwo;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 限时特卖详情
 **/
public class TimeSellInfoAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Fixed at construction and sent as "applyId" with every click, so one adapter serves the
	 * products of one promotion.
	 */
	String prmApplyId;
	private Context mContext;
	private ArrayList<TimeSellInfoTwo> allDatas = new ArrayList<TimeSellInfoTwo>();
	private ImageLoaderHm<View> mImageLoaderHm;

	public TimeSellInfoAdapter(Context context,ImageLoaderHm<View> mImageLoaderHm,String prmApplyId) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		this.mImageLoaderHm = mImageLoaderHm;
		this.prmApplyId = prmApplyId;
	}

	/**
	 * Items are paired in order and appended after any existing rows. For example, 5 items give
	 * rows [0,1], [2,3], [4]. To replace the contents, clear must be called first. An empty list
	 * adds no rows.
	 */
	public void setData(ArrayList<TimeSellInfo> result) {
		int size = result.size();
		for (int i = 0; i < size; i += 2) {
			TimeSellInfoTwo mTimeSellInfoTwo = new TimeSellInfoTwo();
			mTimeSellInfoTwo.datas.add(result.get(i));
			// Only the last pair can have one item, and only when the input size is odd.
			if ((size > (i + 1))) {
				mTimeSellInfoTwo.datas.add(result.get(i + 1));
			}
			allDatas.add(mTimeSellInfoTwo);
		}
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
	public TimeSellInfoTwo getItem(int position) {
		return allDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		try {
			HoldChild mHoldChild = null;
			if (convertView == null) {
				mHoldChild = new HoldChild();
				convertView = mLayoutInflater.inflate(R.layout.list_item_time_sell_info, null);
				mHoldChild.left = (LinearLayout) convertView.findViewById(R.id.left);
				mHoldChild.right = (LinearLayout) convertView.findViewById(R.id.right);

				mHoldChild.pic_left = (ImageView) convertView.findViewById(R.id.pic_left);
				mHoldChild.goods_name_left = (TextView) convertView.findViewById(R.id.goods_name_left);
				mHoldChild.goods_price_left = (TextView) convertView.findViewById(R.id.goods_price_left);
				mHoldChild.goods_volume_left = (TextView) convertView.findViewById(R.id.goods_volume_left);

				mHoldChild.pic_right = (ImageView) convertView.findViewById(R.id.pic_right);
				mHoldChild.goods_name_right = (TextView) convertView.findViewById(R.id.goods_name_right);
				mHoldChild.goods_price_right = (TextView) convertView.findViewById(R.id.goods_price_right);
				mHoldChild.goods_volume_right = (TextView) convertView.findViewById(R.id.goods_volume_right);

				convertView.setTag(mHoldChild);
			}

			mHoldChild = (HoldChild) convertView.getTag();

			TimeSellInfoTwo mTimeSellInfoTwo = getItem(position);

			// A one-item row hides the right side with INVISIBLE, so the left item keeps its usual
			// width and position.
			if (mTimeSellInfoTwo.datas.size() == 1) {

				mHoldChild.right.setVisibility(View.INVISIBLE);
				mHoldChild.left.setVisibility(View.VISIBLE);

				// skuPic is used without a null check, so a missing picture throws and the outer
				// catch leaves the row only partly bound.
				String des = mTimeSellInfoTwo.datas.get(0).skuPic;
				if (!des.startsWith("http")) {
					des = "http://www.shop.example/"+des;
				}
				if(!mImageLoaderHm.DisplayImage(des, mHoldChild.pic_left, false))
					mHoldChild.pic_left.setImageResource(R.drawable.pic_bg);
				String goods_name_left = mTimeSellInfoTwo.datas.get(0).skuTitle;
				mHoldChild.goods_name_left.setText(goods_name_left);
				String goods_price_left = mTimeSellInfoTwo.datas.get(0).prmPrice;


				// prmPrice must parse as a double before Util.getMoney formats it; a non-numeric
				// price throws, is logged below, and skips the listener setup for this bind.
				mHoldChild.goods_price_left.setText(Util.getMoney(Double.parseDouble(goods_price_left)));
			} else if (mTimeSellInfoTwo.datas.size() == 2) {

				// The right side is made visible again because a recycled view may come from a
				// one-item row.
				mHoldChild.right.setVisibility(View.VISIBLE);
				mHoldChild.left.setVisibility(View.VISIBLE);

				String des1 = mTimeSellInfoTwo.datas.get(0).skuPic;
				if (!des1.startsWith("http")) {
					des1 = "http://www.shop.example/"+des1;
				}
				if(!mImageLoaderHm.DisplayImage(des1, mHoldChild.pic_left, false))
					mHoldChild.pic_left.setImageResource(R.drawable.pic_bg);
				String goods_name_left = mTimeSellInfoTwo.datas.get(0).skuTitle;
				mHoldChild.goods_name_left.setText(goods_name_left);
				String goods_price_left = mTimeSellInfoTwo.datas.get(0).prmPrice;
				mHoldChild.goods_price_left.setText(Util.getMoney(Double.parseDouble(goods_price_left)));

				String des2 = mTimeSellInfoTwo.datas.get(1).skuPic;
				if (!des2.startsWith("http")) {
					des2 = "http://www.shop.example/"+des2;
				}
				if(!mImageLoaderHm.DisplayImage(des2, mHoldChild.pic_right, false))
					mHoldChild.pic_right.setImageResource(R.drawable.pic_bg);
				String goods_name_right = mTimeSellInfoTwo.datas.get(1).skuTitle;
				mHoldChild.goods_name_right.setText(goods_name_right);
				String goods_price_right = mTimeSellInfoTwo.datas.get(1).prmPrice;
				mHoldChild.goods_price_right.setText(Util.getMoney(Double.parseDouble(goods_price_right)));
			}

			// setData never builds an empty pair, so index 0 is always present and the left side
			// always has an item.
			mHoldChild.left.setTag(mTimeSellInfoTwo.datas.get(0));
			mHoldChild.left.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TimeSellInfo mTimeSellInfo = (TimeSellInfo) v.getTag();
					HashMap<String, Object> selectMap = new HashMap<String, Object>();
					selectMap.put("entityName", mTimeSellInfo.commodityName);
					selectMap.put("sku", mTimeSellInfo.skuNum);
					selectMap.put("applyId", prmApplyId);
					Model.startNextAct(mContext, GoodSpecialInfoFragment.class.getName(), "goodInfo", selectMap);
				}
			});

			// The right tag is null for a one-item row; the side is then invisible.
			mHoldChild.right.setTag(mTimeSellInfoTwo.datas.size() > 1 ? mTimeSellInfoTwo.datas.get(1) : null);
			mHoldChild.right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TimeSellInfo mTimeSellInfo = (TimeSellInfo) v.getTag();
					HashMap<String, Object> selectMap = new HashMap<String, Object>();
					selectMap.put("entityName", mTimeSellInfo.commodityName);
					selectMap.put("sku", mTimeSellInfo.skuNum);
					selectMap.put("applyId", prmApplyId);
					Model.startNextAct(mContext, GoodSpecialInfoFragment.class.getName(), "goodInfo", selectMap);
				}
			});

		} catch (Exception e) {
			// Any binding exception ends up here; the view is still returned so the list keeps its
			// row count.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Caches the child views of both halves once per inflated row. goods_volume_left and
	 * goods_volume_right are looked up but not filled by getView.
	 */
	private class HoldChild {
		LinearLayout left;
		LinearLayout right;

		ImageView pic_left;
		TextView goods_name_left;
		TextView goods_price_left;
		TextView goods_volume_left;

		ImageView pic_right;
		TextView goods_name_right;
		TextView goods_price_right;
		TextView goods_volume_right;
	}

}
