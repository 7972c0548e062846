/*
 * Binds list rows that each show one or two store entries, read from a Map item that holds the
 * JSON string "info1", an optional "info2" and several "true"/"false" flag strings. The int flag
 * picks one of two layouts inside the same inflated row. When it is 1, the heng block shows the
 * entries side by side, each with a tappable overlay. Otherwise the shu block stacks them, each
 * with a star rating and a collapsible, horizontally scrolling strip of products. Click handlers
 * write flag strings back into the item map and call notifyDataSetChanged, so the next getView
 * pass reads the new state. Taps on a picture or a product open other screens through
 * Model.startNextAct.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.LogUtils;
import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;
import com.ui.views.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺
 */
public class DPList1Adapter extends LZBaseAdapter {
	/**
	 * One loader shared by every row. DisplayImage returns false when it cannot show the image
	 * right away, and the caller then sets the pic_bg placeholder.
	 */
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Used to inflate rows and product cells, to read colors from resources, and as the starting
	 * point for Model.startNextAct.
	 */
	private Context context;
	/**
	 * Holds the views of both layouts in item_dp. It is built once per inflated row and stored as
	 * the row's tag, so recycled rows skip the findViewById lookups. Only one layout is made
	 * visible per bind.
	 */
	private class ViewHolder {
		private LinearLayout heng;
		private RelativeLayout llLeft;
		private ImageView picLeft;
		private TextView nameLeft;
		private TextView youhuiLeft;
		private ImageView cengLeft;
		private RelativeLayout ceng_bgLeft;

		private TextView num1Left;
		private TextView num2Left;
		private TextView num3Left;

		private RelativeLayout llRight;
		private ImageView picRight;
		private TextView nameRight;
		private TextView youhuiRight;
		private ImageView cengRight;
		private RelativeLayout ceng_bgRight;
		private TextView num1Right;
		private TextView num2Right;
		private TextView num3Right;

		// 竖屏
		private LinearLayout shu;
		private LinearLayout llUp;
		private ImageView picUp;
		private LinearLayout bottomBgUp;
		private TextView nameUp;
		private TextView youhuiUp;
		private TextView xing1Up;
		private TextView xing2Up;
		private TextView xing3Up;
		private TextView xing4Up;
		private TextView xing5Up;
		private CircleImageView logoUp;
		private ImageView openUp;
		private HorizontalScrollView twoContentUp;
		private LinearLayout contentUp;
		private TextView zongheshijianUp;

		private LinearLayout llDown;
		private ImageView picDown;
		private LinearLayout bottomBgDown;
		private TextView nameDown;
		private TextView youhuiDown;
		private TextView xing1Down;
		private TextView xing2Down;
		private TextView xing3Down;
		private TextView xing4Down;
		private TextView xing5Down;
		private CircleImageView logoDown;
		private ImageView openDown;
		private HorizontalScrollView twoContentDown;
		private LinearLayout contentDown;
		private TextView zongheshijianDown;

		private TextView middleLine;

		/**
		 * Every id must exist in item_dp with the cast type, or the cast throws when the holder is
		 * built.
		 */
		public ViewHolder(View v) {
			heng = (LinearLayout) v.findViewById(R.id.heng);
			llLeft = (RelativeLayout) v.findViewById(R.id.llLeft);
			picLeft = (ImageView) v.findViewById(R.id.picLeft);
			nameLeft = (TextView) v.findViewById(R.id.nameLeft);
			youhuiLeft = (TextView) v.findViewById(R.id.youhuiLeft);
			cengLeft = (ImageView) v.findViewById(R.id.cengLeft);
			ceng_bgLeft = (RelativeLayout) v.findViewById(R.id.ceng_bgLeft);
			num1Left = (TextView) v.findViewById(R.id.num1Left);
			num2Left = (TextView) v.findViewById(R.id.num2Left);
			num3Left = (TextView) v.findViewById(R.id.num3Left);

			llRight = (RelativeLayout) v.findViewById(R.id.llRight);
			picRight = (ImageView) v.findViewById(R.id.picRight);
			nameRight = (TextView) v.findViewById(R.id.nameRight);
			youhuiRight = (TextView) v.findViewById(R.id.youhuiRight);
			cengRight = (ImageView) v.findViewById(R.id.cengRight);
			ceng_bgRight = (RelativeLayout) v.findViewById(R.id.ceng_bgRight);
			num1Right = (TextView) v.findViewById(R.id.num1Right);
			num2Right = (TextView) v.findViewById(R.id.num2Right);
			num3Right = (TextView) v.findViewById(R.id.num3Right);

			// 竖屏
			shu = (LinearLayout) v.findViewById(R.id.shu);
			llUp = (LinearLayout) v.findViewById(R.id.llUp);
			picUp = (ImageView) v.findViewById(R.id.picUp);
			bottomBgUp = (LinearLayout) v.findViewById(R.id.bottomBgUp);
			nameUp = (TextView) v.findViewById(R.id.nameUp);
			youhuiUp = (TextView) v.findViewById(R.id.youhuiUp);

			xing1Up = (TextView) v.findViewById(R.id.xing1Up);
			xing2Up = (TextView) v.findViewById(R.id.xing2Up);
			xing3Up = (TextView) v.findViewById(R.id.xing3Up);
			xing4Up = (TextView) v.findViewById(R.id.xing4Up);
			xing5Up = (TextView) v.findViewById(R.id.xing5Up);

			logoUp = (CircleImageView) v.findViewById(R.id.logoUp);
			openUp = (ImageView) v.findViewById(R.id.openUp);
			twoContentUp = (HorizontalScrollView) v.findViewById(R.id.twoContentUp);
			contentUp = (LinearLayout) v.findViewById(R.id.contentUp);
			zongheshijianUp = (TextView) v.findViewById(R.id.zongheshijianUp);

			llDown = (LinearLayout) v.findViewById(R.id.llDown);
			picDown = (ImageView) v.findViewById(R.id.picDown);
			bottomBgDown = (LinearLayout) v.findViewById(R.id.bottomBgDown);
			nameDown = (TextView) v.findViewById(R.id.nameDown);
			youhuiDown = (TextView) v.findViewById(R.id.youhuiDown);

			xing1Down = (TextView) v.findViewById(R.id.xing1Down);
			xing2Down = (TextView) v.findViewById(R.id.xing2Down);
			xing3Down = (TextView) v.findViewById(R.id.xing3Down);
			xing4Down = (TextView) v.findViewById(R.id.xing4Down);
			xing5Down = (TextView) v.findViewById(R.id.xing5Down);

			logoDown = (CircleImageView) v.findViewById(R.id.logoDown);
			openDown = (ImageView) v.findViewById(R.id.openDown);
			twoContentDown = (HorizontalScrollView) v.findViewById(R.id.twoContentDown);
			contentDown = (LinearLayout) v.findViewById(R.id.contentDown);
			zongheshijianDown = (TextView) v.findViewById(R.id.zongheshijianDown);

			middleLine = (TextView) v.findViewById(R.id.middleLine);
		}
	}

	/**
	 * Read on every bind; the value 1 selects the heng branch and any other value selects the shu
	 * branch.
	 */
	private int flag = 1;// 0是竖屏,1是横屏

	/**
	 * Switches the layout mode and rebinds all visible rows, so no view needs to be rebuilt by
	 * hand.
	 */
	public void setHengShu(int hengShu) {
		flag = hengShu;
		notifyDataSetChanged();
	}

	/**
	 * Keeps no list of its own; rows are fetched through getItem from LZBaseAdapter.
	 */
	public DPList1Adapter(Context context, ImageLoaderHm<View> mImageLoaderHm) {
		this.context = context;
		this.mImageLoaderHm = mImageLoaderHm;
	}

	/**
	 * Row and product views are inflated with a null parent, which is what the InflateParams
	 * suppression covers.
	 */
	@SuppressLint({ "InflateParams", "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is attached as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dp, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row still shows the previous item's data, so every visibility, text and
			// image below has to be set again on each bind.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> mItem = (Map<String, Object>) getItem(position);
		// The heng branch. It needs the keys "info1" and "bg1", plus "bg2" when "info2" is
		// present. A missing key makes get return null, and toString then throws a
		// NullPointerException.
		if (flag == 1) {// 横屏
			viewHolder.heng.setVisibility(View.VISIBLE);
			viewHolder.shu.setVisibility(View.GONE);

			// The right cell is hidden first so a recycled row does not keep the previous item's
			// second entry. INVISIBLE keeps the cell's space, whereas GONE would not.
			viewHolder.llLeft.setVisibility(View.VISIBLE);
			viewHolder.llRight.setVisibility(View.INVISIBLE);

			// The JSON must contain "shopBackPic" and "shpName". A missing key throws a
			// JSONException, which skips the rest of this cell's binding and only prints the
			// trace.
			String info1 = mItem.get("info1").toString();
			try {
				final JSONObject j1 = new JSONObject(info1);

				String shopBackPic0 = j1.get("shopBackPic").toString();
				// Relative paths get a fixed site prefix; for example, "img/a.jpg" becomes that
				// prefix followed by "img/a.jpg". Values already starting with "http" are used as
				// they are.
				if (!shopBackPic0.startsWith("http")) {
					shopBackPic0 = "http://www.shop.example/" + shopBackPic0;
				}

				if (shopBackPic0 != null) {
					// Double quotes are stripped and whitespace trimmed before loading, so a value
					// such as "\"x.jpg \"" turns into x.jpg.
					boolean f1 = mImageLoaderHm.DisplayImage(shopBackPic0.replaceAll("\"", "").trim(), viewHolder.picLeft, false);
					if (!f1) {
						viewHolder.picLeft.setImageResource(R.drawable.pic_bg);
					}
				}
				// The raw JSON value is converted with toString, so a number or a JSON null shows
				// up as text rather than failing.
				String shpName0 = j1.get("shpName").toString();
				viewHolder.nameLeft.setText(shpName0);
				// Each score line is set only when its key exists. Otherwise the text view is
				// left empty.
				viewHolder.num1Left.setText("");
				viewHolder.num2Left.setText("");
				viewHolder.num3Left.setText("");
				if (j1.has("describes")) {
					String describes0 = j1.get("describes").toString();
					viewHolder.num1Left.setText("描述相符：" + describes0);
				}

				if (j1.has("service")) {
					String service0 = j1.get("service").toString();
					viewHolder.num2Left.setText("服务态度：" + service0);
				}

				if (j1.has("delivery")) {
					String delivery0 = j1.get("delivery").toString();
					viewHolder.num3Left.setText("物流速度：" + delivery0);
				}
				// Any value other than the exact string "false" shows the overlay, including
				// "true" or an unexpected value.
				String bg1 = mItem.get("bg1").toString();
				if ("false".equals(bg1)) {
					viewHolder.ceng_bgLeft.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.ceng_bgLeft.setVisibility(View.VISIBLE);
				}

				// The position is kept in the tag and read at click time, so the handler acts on
				// the item this recycled view shows now.
				viewHolder.cengLeft.setTag(position);
				// Tapping the small image sets "bg1" to "true", and the rebind then makes
				// ceng_bgLeft visible.
				viewHolder.cengLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						@SuppressWarnings("unchecked")
						Map<String, Object> mItem = (Map<String, Object>) getItem(p);
						mItem.put("bg1", "true");
						notifyDataSetChanged();
					}
				});
				viewHolder.ceng_bgLeft.setTag(position);
				// Tapping the overlay itself writes "false", so the two views together toggle the
				// overlay on and off.
				viewHolder.ceng_bgLeft.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						@SuppressWarnings("unchecked")
						Map<String, Object> mItem = (Map<String, Object>) getItem(p);
						mItem.put("bg1", "false");
						notifyDataSetChanged();
					}
				});
				// The parsed JSON object rides on the picture's tag, so the click handler can read
				// the id without parsing again.
				viewHolder.picLeft.setTag(j1);
				viewHolder.picLeft.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject jj1 = (JSONObject) v.getTag();
							HashMap<String, Object> selectMap = new HashMap<String, Object>();
							// Concatenating with "" turns any JSON id into a String; for example,
							// the number 42 becomes "42". It is passed under the "id" key to the
							// screen opened with the "shop_info" key.
							selectMap.put("id", jj1.get("id") + "");
							Model.startNextAct(context, MengDianActivity.class.getName(), "shop_info", selectMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// The second entry is optional; without "info2" the right cell stays INVISIBLE from
			// the reset above, and no "bg2" key is read.
			if (mItem.containsKey("info2")) {
				viewHolder.llRight.setVisibility(View.VISIBLE);

				String info2 = mItem.get("info2").toString();
				try {
					final JSONObject j2 = new JSONObject(info2);

					String shopBackPic1 = j2.get("shopBackPic").toString();
					if (!shopBackPic1.startsWith("http")) {
						shopBackPic1 = "http://www.shop.example/" + shopBackPic1;
					}
					
					if (shopBackPic1 != null) {
						boolean f1 = mImageLoaderHm.DisplayImage(shopBackPic1.replaceAll("\"", "").trim(), viewHolder.picRight, false);
						if (!f1) {
							viewHolder.picRight.setImageResource(R.drawable.pic_bg);
						}
					}
					
					String shpName1 = j2.get("shpName").toString();
					viewHolder.nameRight.setText(shpName1);
					viewHolder.num1Right.setText("");
					viewHolder.num2Right.setText("");
					viewHolder.num3Right.setText("");
					if (j2.has("describes")) {
						String describes0 = j2.get("describes").toString();
						viewHolder.num1Right.setText("描述相符：" + describes0);
					}

					if (j2.has("service")) {
						String service0 = j2.get("service").toString();
						viewHolder.num2Right.setText("服务态度：" + service0);
					}

					if (j2.has("delivery")) {
						String delivery0 = j2.get("delivery").toString();
						viewHolder.num3Right.setText("物流速度：" + delivery0);
					}

					// Same rule as "bg1": only the exact string "false" hides the right overlay.
					// The log line records the value and row position.
					String bg2 = mItem.get("bg2").toString();
					LogUtils.i("hlk", "bg2==" + bg2 + "======" + position);
					if ("false".equals(bg2)) {
						viewHolder.ceng_bgRight.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.ceng_bgRight.setVisibility(View.VISIBLE);
					}

					// These handlers mirror the left cell but write "bg2", so the two overlays in
					// one row toggle independently.
					viewHolder.cengRight.setTag(position);
					viewHolder.cengRight.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							@SuppressWarnings("unchecked")
							Map<String, Object> mItem = (Map<String, Object>) getItem(p);
							mItem.put("bg2", "true");
							notifyDataSetChanged();
						}
					});
					viewHolder.ceng_bgRight.setTag(position);
					viewHolder.ceng_bgRight.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag();
							@SuppressWarnings("unchecked")
							Map<String, Object> mItem = (Map<String, Object>) getItem(p);
							mItem.put("bg2", "false");
							notifyDataSetChanged();
						}
					});
					// Opens the same shop screen as the left picture, using the id from the second
					// JSON object.
					viewHolder.picRight.setTag(j2);
					viewHolder.picRight.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								JSONObject jj2 = (JSONObject) v.getTag();
								HashMap<String, Object> selectMap = new HashMap<String, Object>();
								selectMap.put("id", jj2.get("id") + "");
								Model.startNextAct(context, MengDianActivity.class.getName(), "shop_info", selectMap);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		} else {// 竖屏
			// The shu branch. It reads "info1" and "open1", plus "info2" and "open2" when "info2"
			// is present; each JSON object also needs "shpLogo" and the sku arrays.
			viewHolder.heng.setVisibility(View.GONE);
			viewHolder.shu.setVisibility(View.VISIBLE);
			// The lower entry and the divider are hidden first, so a recycled row never shows a
			// stale second entry; they are shown again only if "info2" exists.
			viewHolder.llUp.setVisibility(View.VISIBLE);
			viewHolder.middleLine.setVisibility(View.GONE);
			viewHolder.llDown.setVisibility(View.GONE);
			String info1 = mItem.get("info1").toString();
			try {
				final JSONObject j1 = new JSONObject(info1);

				String shopBackPic0 = j1.get("shopBackPic").toString();
				if (!shopBackPic0.startsWith("http")) {
					shopBackPic0 = "http://www.shop.example/" + shopBackPic0;
				}
				if (shopBackPic0 != null) {
					boolean f1 = mImageLoaderHm.DisplayImage(shopBackPic0.replaceAll("\"", "").trim(), viewHolder.picUp, false);
					if (!f1) {
						viewHolder.picUp.setImageResource(R.drawable.pic_bg);
					}
				}

				// The logo follows the same prefix, quote stripping and placeholder rules as the
				// background picture.
				String shpLogo0 = j1.get("shpLogo").toString();
				if (!shpLogo0.startsWith("http")) {
					shpLogo0 = "http://www.shop.example/" + shpLogo0;
				}

				if (shpLogo0 != null) {
					boolean f1 = mImageLoaderHm.DisplayImage(shpLogo0.replaceAll("\"", "").trim(), viewHolder.logoUp, false);
					if (!f1) {
						viewHolder.logoUp.setImageResource(R.drawable.pic_bg);
					}
				}

				String shpName0 = j1.get("shpName").toString();
				viewHolder.nameUp.setText(shpName0);

				// A missing score defaults to "0", so it lowers the average rather than being left
				// out of it.
				String describes0 = "0";
				if (j1.has("describes")) {
					describes0 = j1.get("describes").toString();
				}

				String service0 = "0";
				if (j1.has("service")) {
					service0 = j1.get("service").toString();
				}

				String delivery0 = "0";
				if (j1.has("delivery")) {
					delivery0 = j1.get("delivery").toString();
				}
				// The rating is the mean of the three scores rounded to the nearest whole star.
				// For example, 4.5, 4.8 and 4.9 sum to 14.2, and 14.2 divided by 3 is about 4.73,
				// which rounds to 5. With only describes 4.8 present, 4.8 divided by 3 is 1.6,
				// which rounds to 2. A value that does not parse as a double throws a
				// NumberFormatException, which the JSONException handler does not catch.
				int junInt = (int) Math.round((Double.parseDouble(describes0) + Double.parseDouble(service0) + Double.parseDouble(delivery0)) / 3d);
				// Only results 0 through 5 match a branch, turning the first junInt stars yellow
				// (xing_huang) and the rest white (xing_bai). Any other result leaves the star
				// backgrounds as the recycled row had them.
				if (junInt == 0) {
					viewHolder.xing1Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing2Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing3Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing4Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing5Up.setBackgroundResource(R.drawable.xing_bai);
				} else if (junInt == 1) {
					viewHolder.xing1Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing2Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing3Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing4Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing5Up.setBackgroundResource(R.drawable.xing_bai);
				} else if (junInt == 2) {
					viewHolder.xing1Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing2Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing3Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing4Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing5Up.setBackgroundResource(R.drawable.xing_bai);
				} else if (junInt == 3) {
					viewHolder.xing1Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing2Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing3Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing4Up.setBackgroundResource(R.drawable.xing_bai);
					viewHolder.xing5Up.setBackgroundResource(R.drawable.xing_bai);
				} else if (junInt == 4) {
					viewHolder.xing1Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing2Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing3Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing4Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing5Up.setBackgroundResource(R.drawable.xing_bai);
				} else if (junInt == 5) {
					viewHolder.xing1Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing2Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing3Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing4Up.setBackgroundResource(R.drawable.xing_huang);
					viewHolder.xing5Up.setBackgroundResource(R.drawable.xing_huang);
				}

				// Only "false" collapses the product strip, showing the to_down icon, a
				// transparent background and white label text. Any other value expands it, with
				// to_up, a white background and black text.
				String open1 = mItem.get("open1").toString();
				if ("false".equals(open1)) {
					viewHolder.twoContentUp.setVisibility(View.GONE);
					viewHolder.openUp.setImageResource(R.drawable.to_down);
					viewHolder.bottomBgUp.setBackgroundColor(context.getResources().getColor(R.color.transparent1));

					viewHolder.zongheshijianUp.setTextColor(context.getResources().getColor(R.color.white));
					viewHolder.zongheshijianUp.setText("综合评分");
				} else {
					viewHolder.twoContentUp.setVisibility(View.VISIBLE);
					viewHolder.openUp.setImageResource(R.drawable.to_up);
					viewHolder.bottomBgUp.setBackgroundColor(context.getResources().getColor(R.color.white));

					viewHolder.zongheshijianUp.setTextColor(context.getResources().getColor(R.color.black));
					viewHolder.zongheshijianUp.setText("综合评分");
				}

				// Two keyed tags hold the position and the open state seen at bind time; the
				// handler flips that stored state instead of reading the map again.
				viewHolder.logoUp.setTag(R.id.tag_first, position);
				viewHolder.logoUp.setTag(R.id.tag_second, open1);
				// Tapping the logo writes the opposite of the bound "open1" value into the item
				// and rebinds, so the strip expands or collapses on the next getView.
				viewHolder.logoUp.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						int p = (Integer) v.getTag(R.id.tag_first);
						String open = (String) v.getTag(R.id.tag_second);
						if ("false".equals(open)) {
							@SuppressWarnings("unchecked")
							Map<String, Object> mItem = (Map<String, Object>) getItem(p);
							mItem.put("open1", "true");
						} else {
							@SuppressWarnings("unchecked")
							Map<String, Object> mItem = (Map<String, Object>) getItem(p);
							mItem.put("open1", "false");
						}
						notifyDataSetChanged();
					}
				});

				// Clearing first is needed because product cells are added to a container that a
				// recycled row reuses; without it, cells would pile up on every bind.
				viewHolder.contentUp.removeAllViews();
				// All four arrays are required. The loop runs over skuPics, so the titles and both
				// price arrays must be at least that long, or getString throws a JSONException
				// that ends the rest of this entry's binding.
				JSONArray skuPics1 = j1.getJSONArray("skuPics");
				final JSONArray skuTitles1 = j1.getJSONArray("skuTitles");
				JSONArray skuListPrices1 = j1.getJSONArray("skuListPrices");
				JSONArray skuOfferPrices1 = j1.getJSONArray("skuOfferPrices");

				for (int i = 0; i < skuPics1.length(); i++) {
					// A fresh cell is inflated for every product on every bind; product cells are
					// not recycled.
					View childView = LayoutInflater.from(context).inflate(R.layout.item_dianpu_content, null);

					ImageView pic = (ImageView) childView.findViewById(R.id.pic);
					TextView mTextView_name = (TextView) childView.findViewById(R.id.mTextView_name);
					TextView mTextView_price_offer = (TextView) childView.findViewById(R.id.mTextView_price_offer);
					TextView mTextView_price_list = (TextView) childView.findViewById(R.id.mTextView_price_list);

					// The whole JSON object and the product index go into keyed tags, so the click
					// handler can look up several parallel arrays at that index.
					pic.setTag(R.id.tag_first, j1);
					pic.setTag(R.id.tag_second, i);
					// Tapping a product reads index num from "commodityNames", "skus",
					// "skuOfferPrices" and "skuTitles". It opens the screen registered under
					// "goodInfo" with those values and an empty "salesVolume". A short or missing
					// array throws a JSONException, so nothing opens.
					pic.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								JSONObject jj1 = (JSONObject) v.getTag(R.id.tag_first);
								int num = (Integer) v.getTag(R.id.tag_second);
								JSONArray commodityNames1 = jj1.getJSONArray("commodityNames");
								JSONArray skus1 = jj1.getJSONArray("skus");
								JSONArray skuOfferPrices1 = jj1.getJSONArray("skuOfferPrices");
								JSONArray skuTitles1 = jj1.getJSONArray("skuTitles");

								HashMap<String, Object> lmMap = new HashMap<String, Object>();
								lmMap.put("entityName", commodityNames1.getString(num));
								lmMap.put("sku", skus1.getString(num));
								lmMap.put("offerPrice", skuOfferPrices1.getString(num));
								lmMap.put("title", skuTitles1.getString(num));
								lmMap.put("salesVolume", "");
								Model.startNextAct(context, GoodInfoFragment.class.getName(), "goodInfo", lmMap);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					// Product pictures use the same relative-path prefix, quote stripping and
					// placeholder fallback as the entry images.
					String p = skuPics1.getString(i);
					if (!p.startsWith("http")) {
						p = "http://www.shop.example/" + p;
					}
					
					if (p != null) {
						boolean f1 = mImageLoaderHm.DisplayImage(p.replaceAll("\"", "").trim(), pic, false);
						if (!f1) {
							pic.setImageResource(R.drawable.pic_bg);
						}
					}
					
					String title = skuTitles1.getString(i);
					mTextView_name.setText(title);
					// Both price arrays should hold values that parse as doubles. A failure here is
					// a NumberFormatException, not a JSONException, and leaves the price unset.
					try {
						// Util.getMoney formats the parsed double; if the list price fails to
						// parse, the offer price on the next line is not set either.
						mTextView_price_list.setText(Util.getMoney(Double.parseDouble(skuListPrices1.getString(i))));
						mTextView_price_offer.setText(Util.getMoney(Double.parseDouble(skuOfferPrices1.getString(i))));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					viewHolder.contentUp.addView(childView);
				}
				// Set after the product loop, so a JSONException inside the loop leaves this
				// picture with whatever click handler the recycled row had.
				viewHolder.picUp.setTag(j1);
				viewHolder.picUp.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							JSONObject jj1 = (JSONObject) v.getTag();
							HashMap<String, Object> selectMap = new HashMap<String, Object>();
							selectMap.put("id", jj1.get("id") + "");
							Model.startNextAct(context, MengDianActivity.class.getName(), "shop_info", selectMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Showing the divider and the lower block only here keeps them hidden for items that
			// have a single entry.
			if (mItem.containsKey("info2")) {
				viewHolder.middleLine.setVisibility(View.VISIBLE);
				viewHolder.llDown.setVisibility(View.VISIBLE);
				String info2 = mItem.get("info2").toString();
				try {
					final JSONObject j2 = new JSONObject(info2);

					// The lower entry repeats the upper entry's rules, using j2, "open2" and the
					// Down views.
					String shopBackPic1 = j2.get("shopBackPic").toString();
					if (!shopBackPic1.startsWith("http")) {
						shopBackPic1 = "http://www.shop.example/" + shopBackPic1;
					}
					
					
					if (shopBackPic1 != null) {
						boolean f1 = mImageLoaderHm.DisplayImage(shopBackPic1.replaceAll("\"", "").trim(), viewHolder.picDown, false);
						if (!f1) {
							viewHolder.picDown.setImageResource(R.drawable.pic_bg);
						}
					}

					// The logo URL gets the same prefix and placeholder handling as above.
					String shpLogo1 = j2.get("shpLogo").toString();
					if (!shpLogo1.startsWith("http")) {
						shpLogo1 = "http://www.shop.example/" + shpLogo1;
					}
					if (shpLogo1 != null) {
						boolean f1 = mImageLoaderHm.DisplayImage(shpLogo1.replaceAll("\"", "").trim(), viewHolder.logoDown, false);
						if (!f1) {
							viewHolder.logoDown.setImageResource(R.drawable.pic_bg);
						}
					}

					String shpName1 = j2.get("shpName").toString();
					viewHolder.nameDown.setText(shpName1);

					// Missing scores default to "0" here as well, and each one counts as a third
					// of the average.
					String describes1 = "0";
					if (j2.has("describes")) {
						describes1 = j2.get("describes").toString();
					}

					String service1 = "0";
					if (j2.has("service")) {
						service1 = j2.get("service").toString();
					}

					String delivery1 = "0";
					if (j2.has("delivery")) {
						delivery1 = j2.get("delivery").toString();
					}
					// Same rounding as the upper entry; for example, scores 3, 3 and 4 sum to 10,
					// and 10 divided by 3 is about 3.33, which rounds to 3 yellow stars.
					int junInt = (int) Math.round((Double.parseDouble(describes1) + Double.parseDouble(service1) + Double.parseDouble(delivery1)) / 3d);
					if (junInt == 0) {
						viewHolder.xing1Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing2Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing3Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing4Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing5Down.setBackgroundResource(R.drawable.xing_bai);
					} else if (junInt == 1) {
						viewHolder.xing1Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing2Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing3Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing4Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing5Down.setBackgroundResource(R.drawable.xing_bai);
					} else if (junInt == 2) {
						viewHolder.xing1Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing2Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing3Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing4Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing5Down.setBackgroundResource(R.drawable.xing_bai);
					} else if (junInt == 3) {
						viewHolder.xing1Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing2Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing3Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing4Down.setBackgroundResource(R.drawable.xing_bai);
						viewHolder.xing5Down.setBackgroundResource(R.drawable.xing_bai);
					} else if (junInt == 4) {
						viewHolder.xing1Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing2Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing3Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing4Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing5Down.setBackgroundResource(R.drawable.xing_bai);
					} else if (junInt == 5) {
						viewHolder.xing1Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing2Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing3Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing4Down.setBackgroundResource(R.drawable.xing_huang);
						viewHolder.xing5Down.setBackgroundResource(R.drawable.xing_huang);
					}

					// Expanded and collapsed styling match the upper entry but depend only on
					// "open2", so the two entries in a row open separately.
					String open2 = mItem.get("open2").toString();
					if ("false".equals(open2)) {
						viewHolder.twoContentDown.setVisibility(View.GONE);
						viewHolder.openDown.setImageResource(R.drawable.to_down);
						viewHolder.bottomBgDown.setBackgroundColor(context.getResources().getColor(R.color.transparent1));

						viewHolder.zongheshijianDown.setTextColor(context.getResources().getColor(R.color.white));
						viewHolder.zongheshijianDown.setText("综合评分");
					} else {
						viewHolder.twoContentDown.setVisibility(View.VISIBLE);
						viewHolder.openDown.setImageResource(R.drawable.to_up);
						viewHolder.bottomBgDown.setBackgroundColor(context.getResources().getColor(R.color.white));

						viewHolder.zongheshijianDown.setTextColor(context.getResources().getColor(R.color.black));
						viewHolder.zongheshijianDown.setText("综合评分");
					}

					// The position and bound "open2" value are kept in keyed tags, so the logo
					// click flips the state of the row shown at click time.
					viewHolder.logoDown.setTag(R.id.tag_first, position);
					viewHolder.logoDown.setTag(R.id.tag_second, open2);
					viewHolder.logoDown.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							int p = (Integer) v.getTag(R.id.tag_first);
							String open = (String) v.getTag(R.id.tag_second);
							if ("false".equals(open)) {
								@SuppressWarnings("unchecked")
								Map<String, Object> mItem = (Map<String, Object>) getItem(p);
								mItem.put("open2", "true");
							} else {
								@SuppressWarnings("unchecked")
								Map<String, Object> mItem = (Map<String, Object>) getItem(p);
								mItem.put("open2", "false");
							}
							notifyDataSetChanged();
						}
					});

					// The lower product container is cleared for the same reason as the upper one:
					// recycled rows would otherwise keep adding cells.
					viewHolder.contentDown.removeAllViews();
					JSONArray skuPics2 = j2.getJSONArray("skuPics");
					final JSONArray skuTitles2 = j2.getJSONArray("skuTitles");
					JSONArray skuListPrices2 = j2.getJSONArray("skuListPrices");
					JSONArray skuOfferPrices2 = j2.getJSONArray("skuOfferPrices");

					// Loop length comes from skuPics2; the parallel arrays must be at least this
					// long for getString to succeed.
					for (int i = 0; i < skuPics2.length(); i++) {
						View childView = LayoutInflater.from(context).inflate(R.layout.item_dianpu_content, null);

						ImageView pic = (ImageView) childView.findViewById(R.id.pic);
						TextView mTextView_name = (TextView) childView.findViewById(R.id.mTextView_name);
						TextView mTextView_price_offer = (TextView) childView.findViewById(R.id.mTextView_price_offer);
						TextView mTextView_price_list = (TextView) childView.findViewById(R.id.mTextView_price_list);

						// The tags carry j2 and the index, so the handler reads the lower entry's
						// arrays rather than the upper entry's.
						pic.setTag(R.id.tag_first, j2);
						pic.setTag(R.id.tag_second, i);
						pic.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									JSONObject jj2 = (JSONObject) v.getTag(R.id.tag_first);
									int num = (Integer) v.getTag(R.id.tag_second);
									JSONArray commodityNames2 = jj2.getJSONArray("commodityNames");
									JSONArray skus2 = jj2.getJSONArray("skus");
									JSONArray skuOfferPrices2 = jj2.getJSONArray("skuOfferPrices");
									JSONArray skuTitles2 = jj2.getJSONArray("skuTitles");

									HashMap<String, Object> lmMap = new HashMap<String, Object>();
									lmMap.put("entityName", commodityNames2.getString(num));
									lmMap.put("sku", skus2.getString(num));
									lmMap.put("offerPrice", skuOfferPrices2.getString(num));
									lmMap.put("title", skuTitles2.getString(num));
									lmMap.put("salesVolume", "");
									Model.startNextAct(context, GoodInfoFragment.class.getName(), "goodInfo", lmMap);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

						String p = skuPics2.getString(i);
						if (!p.startsWith("http")) {
							p = "http://www.shop.example/" + p;
						}
						if (p != null) {
							boolean f1 = mImageLoaderHm.DisplayImage(p.replaceAll("\"", "").trim(), pic, false);
							if (!f1) {
								pic.setImageResource(R.drawable.pic_bg);
							}
						}

						String title = skuTitles2.getString(i);
						mTextView_name.setText(title);
						// A non-numeric price is caught here, so the cell is still added, with its
						// price text left empty.
						try {
							mTextView_price_list.setText(Util.getMoney(Double.parseDouble(skuListPrices2.getString(i))));
							mTextView_price_offer.setText(Util.getMoney(Double.parseDouble(skuOfferPrices2.getString(i))));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						viewHolder.contentDown.addView(childView);
					}
					// Opens the shop screen with the lower entry's id, converted to a String the
					// same way as the other pictures.
					viewHolder.picDown.setTag(j2);
					viewHolder.picDown.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								JSONObject jj2 = (JSONObject) v.getTag();
								HashMap<String, Object> selectMap = new HashMap<String, Object>();
								selectMap.put("id", jj2.get("id") + "");
								Model.startNextAct(context, MengDianActivity.class.getName(), "shop_info", selectMap);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
		}
		// The same row view is returned whether it was newly inflated or recycled, with the holder
		// already attached as its tag.
		return convertView;
	}

}
