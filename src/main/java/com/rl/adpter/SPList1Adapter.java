/*
 * Binds rows of a product list in which each row's map holds one or two products, with keys ending
 * in 1 or 2 (picUrl1, title1, offerPrice1, salesVolume1, entityName1, sku1, and the same with 2).
 * getView inflates hot_good_1 only when no recycled view is given and caches its children in a
 * ViewHolder kept as the view tag. It then fills either the heng panels (left/right) or the shu
 * panels (up/down), chosen by flag, which setHengShu changes before forcing a rebind. Tapping a
 * product image reads the row map back from the image tag and opens GoodInfoFragment through
 * Model.startNextAct, with that product's keys renamed without the suffix.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Rows come from the inherited getItem and are cast to Map<String, Object>, so each item must be
 * such a map or getView throws ClassCastException.
 */
public class SPList1Adapter extends LZBaseAdapter {

	private Context context;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Only the value 1 selects the heng panels; every other value selects the shu panels. It
	 * starts at 1.
	 */
	private int flag = 1;

	public SPList1Adapter(Context context,ImageLoaderHm<View> mImageLoaderHm) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
	}

	/**
	 * Any int is accepted, so 0, 2 or -1 all mean shu. notifyDataSetChanged makes visible rows
	 * rebind and switch panels at once.
	 */
	public void setHengShu(int f) {
		flag = f;
		notifyDataSetChanged();
	}

	@SuppressWarnings("unchecked")
	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view already carries its ViewHolder as tag, so findViewById runs once per
		// inflated row, not once per bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_good_1, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		
		// 这个data是本类的存储数据源
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);

		if (flag == 1) { // 横排
			viewHolder.heng.setVisibility(View.VISIBLE);
			viewHolder.shu.setVisibility(View.GONE);

			viewHolder.home_eight_ll_left.setVisibility(View.VISIBLE);
			// The right panel is hidden first because a recycled view may still show a previous
			// row's second product. INVISIBLE keeps its space in the layout, unlike the GONE used
			// for the lower panel in the shu branch.
			viewHolder.home_eight_ll_right.setVisibility(View.INVISIBLE);

			// Quotes and surrounding spaces are stripped, and a value not starting with "http"
			// gets the fixed site prefix. For example "\"img/a.jpg\"" becomes "img/a.jpg" and then
			// prefix + "img/a.jpg". An https value is kept as is.
			String mp11 = mItem.get("picUrl1").toString().replaceAll("\"","").trim();
			if (!mp11.startsWith("http")) {
				mp11 = "http://www.shop.example/"+mp11;
			}
			if(mp11 != null){
				// When DisplayImage returns false, the pic_bg placeholder is set so the view does
				// not keep the recycled row's picture.
				if(!mImageLoaderHm.DisplayImage(mp11.replaceAll("\"","").trim(), viewHolder.picLeft, false))
					viewHolder.picLeft.setImageResource(R.drawable.pic_bg);
			}
			viewHolder.mTextView_name.setText(mItem.get("title1").toString());
			// offerPrice1 must parse as a double; a missing key or non-numeric text throws out of
			// getView, since nothing here catches it.
			viewHolder.mTextView_price.setText(Util.getMoney(Double.parseDouble(mItem.get("offerPrice1").toString())));
			viewHolder.mTextView_saleNum.setText(mItem.get("salesVolume1").toString());
			// The row map goes into the image tag so the listener reads the data bound last, even
			// after the view has been recycled for another position.
			viewHolder.picLeft.setTag(mItem);
			viewHolder.picLeft.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String, Object> mItem = (Map<String, Object>) v.getTag();
					HashMap<String, Object> lmMap = new HashMap<String, Object>();
					// "" + value turns a missing key into the text "null" instead of a null entry.
					// The suffix-1 keys are passed on under plain names with the tag "goodInfo".
					lmMap.put("entityName", "" + mItem.get("entityName1"));
					lmMap.put("sku", "" + mItem.get("sku1"));
					lmMap.put("offerPrice","" + mItem.get("offerPrice1"));
					lmMap.put("title","" + mItem.get("title1"));
					lmMap.put("salesVolume","" + mItem.get("salesVolume1"));
					
					Model.startNextAct(context, GoodInfoFragment.class.getName(), "goodInfo", lmMap);
				}
			});

			// Only the presence of picUrl2 decides whether a second product exists. Once it does,
			// title2, offerPrice2 and salesVolume2 must also be present, or toString and
			// parseDouble throw.
			if (mItem.containsKey("picUrl2")) {
				viewHolder.home_eight_ll_right.setVisibility(View.VISIBLE);
				String mp12 = mItem.get("picUrl2").toString().replaceAll("\"","").trim();
				if (!mp12.startsWith("http")) {
					mp12 = "http://www.shop.example/"+mp12;
				}
				if(mp12 != null){
					if(!mImageLoaderHm.DisplayImage(mp12.replaceAll("\"","").trim(), viewHolder.picRight, false))
						viewHolder.picRight.setImageResource(R.drawable.pic_bg);
				}
				viewHolder.mTextView_name_two.setText(mItem.get("title2").toString());
				viewHolder.mTextView_price_two.setText(Util.getMoney(Double.parseDouble(mItem.get("offerPrice2").toString())));
				viewHolder.mTextView_saleNum_two.setText(mItem.get("salesVolume2").toString());
				viewHolder.picRight.setTag(mItem);
				viewHolder.picRight.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, Object> mItem = (Map<String, Object>) v.getTag();
						HashMap<String, Object> lmMap = new HashMap<String, Object>();
						// Same renaming as the first product, but reading the suffix-2 keys of the
						// map stored on the right image.
						lmMap.put("entityName", "" + mItem.get("entityName2"));
						lmMap.put("sku", "" + mItem.get("sku2"));
						lmMap.put("offerPrice","" + mItem.get("offerPrice2"));
						lmMap.put("title","" + mItem.get("title2"));
						lmMap.put("salesVolume","" + mItem.get("salesVolume2"));
						Model.startNextAct(context, GoodInfoFragment.class.getName(), "goodInfo", lmMap);
					}
				});

			}
		} else { // 竖排
			viewHolder.heng.setVisibility(View.GONE);
			viewHolder.shu.setVisibility(View.VISIBLE);

			// The lower panel and the up_down_line separator start GONE and are shown together
			// only when the row has picUrl2, so a one-product row shows no separator.
			viewHolder.home_eight_ll_up.setVisibility(View.VISIBLE);
			viewHolder.home_eight_ll_down.setVisibility(View.GONE);
			viewHolder.up_down_line.setVisibility(View.GONE);

			// Same URL normalisation as in the heng branch: quotes and whitespace stripped, and
			// the site prefix added unless the value starts with "http".
			String mp21 = mItem.get("picUrl1").toString().replaceAll("\"","").trim();
			if (!mp21.startsWith("http")) {
				mp21 = "http://www.shop.example/"+mp21;
			}
			if(mp21 != null){
				if(!mImageLoaderHm.DisplayImage(mp21.replaceAll("\"","").trim(), viewHolder.picUp, false))
					viewHolder.picUp.setImageResource(R.drawable.pic_bg);
			}
			viewHolder.mTextView_name_up.setText(mItem.get("title1").toString());
			viewHolder.mTextView_price_up.setText(Util.getMoney(Double.parseDouble(mItem.get("offerPrice1").toString())));
			viewHolder.mTextView_saleNum_up.setText(mItem.get("salesVolume1").toString());
			viewHolder.picUp.setTag(mItem);
			// Listeners are replaced on every bind. The click target depends only on the map in
			// the tag, not on the position captured at bind time.
			viewHolder.picUp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Map<String, Object> mItem = (Map<String, Object>) v.getTag();
					HashMap<String, Object> lmMap = new HashMap<String, Object>();
					lmMap.put("entityName", "" + mItem.get("entityName1"));
					lmMap.put("sku", "" + mItem.get("sku1"));
					lmMap.put("offerPrice","" + mItem.get("offerPrice1"));
					lmMap.put("title","" + mItem.get("title1"));
					lmMap.put("salesVolume","" + mItem.get("salesVolume1"));
					Model.startNextAct(context, GoodInfoFragment.class.getName(), "goodInfo", lmMap);
				}
			});

			if (mItem.containsKey("picUrl2")) {
				viewHolder.home_eight_ll_down.setVisibility(View.VISIBLE);
				viewHolder.up_down_line.setVisibility(View.VISIBLE);
				String mp22 = mItem.get("picUrl2").toString().replaceAll("\"","").trim();
				if (!mp22.startsWith("http")) {
					mp22 = "http://www.shop.example/"+mp22;
				}
				if(mp22 != null){
					if(!mImageLoaderHm.DisplayImage(mp22.replaceAll("\"","").trim(), viewHolder.picDown, false))
						viewHolder.picDown.setImageResource(R.drawable.pic_bg);
				}
				viewHolder.mTextView_name_down.setText(mItem.get("title2").toString());
				viewHolder.mTextView_price_down.setText(Util.getMoney(Double.parseDouble(mItem.get("offerPrice2").toString())));
				viewHolder.mTextView_saleNum_down.setText(mItem.get("salesVolume2").toString());
				viewHolder.picDown.setTag(mItem);
				// Builds the same parameter map as the other listeners from the suffix-2 keys and
				// opens GoodInfoFragment.
				viewHolder.picDown.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, Object> mItem = (Map<String, Object>) v.getTag();
						HashMap<String, Object> lmMap = new HashMap<String, Object>();
						lmMap.put("entityName", "" + mItem.get("entityName2"));
						lmMap.put("sku", "" + mItem.get("sku2"));
						lmMap.put("offerPrice","" + mItem.get("offerPrice2"));
						lmMap.put("title","" + mItem.get("title2"));
						lmMap.put("salesVolume","" + mItem.get("salesVolume2"));
						Model.startNextAct(context, GoodInfoFragment.class.getName(), "goodInfo", lmMap);
					}
				});

			}
		}

		return convertView;
	}

	/**
	 * Holds the views of both the heng and the shu panels, because flag can change while a view is
	 * recycled and the same view may be rebound under either mode.
	 */
	private class ViewHolder {
		private LinearLayout heng;

		private LinearLayout home_eight_ll_left;
		private ImageView picLeft;
		private TextView mTextView_name;
		private TextView mTextView_price;
		private TextView mTextView_saleNum;

		private LinearLayout home_eight_ll_right;
		private ImageView picRight;
		private TextView mTextView_name_two;
		private TextView mTextView_price_two;
		private TextView mTextView_saleNum_two;

		private LinearLayout shu;

		private LinearLayout home_eight_ll_up;
		private ImageView picUp;
		private TextView mTextView_name_up;
		private TextView mTextView_price_up;
		private TextView mTextView_saleNum_up;

		private LinearLayout home_eight_ll_down;
		private ImageView picDown;
		private TextView mTextView_name_down;
		private TextView mTextView_price_down;
		private TextView mTextView_saleNum_down;

		/**
		 * A TextView used as the separator between the up and down panels. getView shows it only
		 * when a second product is present.
		 */
		private TextView up_down_line;

		public ViewHolder(View v) {
			heng = (LinearLayout) v.findViewById(R.id.heng);

			home_eight_ll_left = (LinearLayout) v.findViewById(R.id.home_eight_ll_left);
			picLeft = (ImageView) v.findViewById(R.id.picLeft);
			mTextView_name = (TextView) v.findViewById(R.id.mTextView_name);
			mTextView_price = (TextView) v.findViewById(R.id.mTextView_price);
			mTextView_saleNum = (TextView) v.findViewById(R.id.mTextView_saleNum);

			home_eight_ll_right = (LinearLayout) v.findViewById(R.id.home_eight_ll_right);
			picRight = (ImageView) v.findViewById(R.id.picRight);
			mTextView_name_two = (TextView) v.findViewById(R.id.mTextView_name_two);
			mTextView_price_two = (TextView) v.findViewById(R.id.mTextView_price_two);
			mTextView_saleNum_two = (TextView) v.findViewById(R.id.mTextView_saleNum_two);

			shu = (LinearLayout) v.findViewById(R.id.shu);

			home_eight_ll_up = (LinearLayout) v.findViewById(R.id.home_eight_ll_up);
			picUp = (ImageView) v.findViewById(R.id.picUp);
			mTextView_name_up = (TextView) v.findViewById(R.id.mTextView_name_up);
			mTextView_price_up = (TextView) v.findViewById(R.id.mTextView_price_up);
			mTextView_saleNum_up = (TextView) v.findViewById(R.id.mTextView_saleNum_up);

			home_eight_ll_down = (LinearLayout) v.findViewById(R.id.home_eight_ll_down);
			picDown = (ImageView) v.findViewById(R.id.picDown);
			mTextView_name_down = (TextView) v.findViewById(R.id.mTextView_name_down);
			mTextView_price_down = (TextView) v.findViewById(R.id.mTextView_price_down);
			mTextView_saleNum_down = (TextView) v.findViewById(R.id.mTextView_saleNum_down);

			up_down_line = (TextView) v.findViewById(R.id.up_down_line);
		}
	}
}
