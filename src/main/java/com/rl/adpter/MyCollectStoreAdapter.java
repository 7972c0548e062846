/*
 * Shows a list of collected stores, one row per map taken from getData(), each with a logo, a
 * name, a count and a nested horizontal list of goods thumbnails. Tapping the count shows or hides
 * that nested list. Tapping the state icon clears isSelect on every row and then sets the tapped
 * row, so at most one row is selected. moTag decides whether the state icons are visible, and
 * miIsCheckGoodsView decides whether each bind collapses the nested list. Tapping a thumbnail
 * opens GoodInfoFragment for that item's entityName and sku.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.view.HXListView;
import com.bradetra.mjie.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectStoreAdapter extends LZBaseAdapter {
	private Context moContext;
	private ImageLoaderHm<View> mImageLoaderHm;
	private MyCollectStoreImgAdapter moAdapter;
	/**
	 * Only the value 1 makes the selection icon visible; any other value hides it on every bind.
	 */
	private int moTag=0;//标签切换
	/**
	 * When 0, each bind hides the nested list and unselects the count; any other value leaves a
	 * recycled row's expand state as it was.
	 */
	private int miIsCheckGoodsView=0;
	public MyCollectStoreAdapter(Context poContext, ImageLoaderHm<View> imageLoaderHm) {
		moContext = poContext;
		mImageLoaderHm = imageLoaderHm;
	}
	
	public void setMoTag(int moTag){
		this.moTag=moTag;
	}
	
	public void setMoIsCheckGoodsView(int piIsCheckGoodsView) {
		miIsCheckGoodsView=piIsCheckGoodsView;
	}
	
	@SuppressLint("ClickableViewAccessibility") @Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The row layout is inflated only for a new view; its child views are cached in a Holder
		// kept in the view's tag, so recycled rows skip findViewById.
		if(convertView == null){
			convertView = LayoutInflater.from(moContext).inflate(R.layout.list_item_my_collect_store, null);
			Holder loHolder = new Holder();
			loHolder.moIvBrandLogo = (ImageView) convertView.findViewById(R.id.item_store_iv_brand_logo);
			loHolder.moTvBrandName = (TextView) convertView.findViewById(R.id.item_store_tv_brand_name);
			loHolder.moTvCount = (TextView) convertView.findViewById(R.id.item_store_tv_brand_count);
			loHolder.moHLv=(HXListView)convertView.findViewById(R.id.item_store_hlv);
			loHolder.moViewState=(ImageView)convertView.findViewById(R.id.item_store_v_brand_state);
			convertView.setTag(loHolder);
		}

		final Holder loHolder = (Holder) convertView.getTag();

		final @SuppressWarnings("unchecked")
		Map<String, Object> lmItem = (Map<String, Object>) getItem(position);
		// The map must hold shpLogo, shpName and count, because toString() on a missing key throws
		// NullPointerException.
		String lsPicPath = lmItem.get("shpLogo").toString();
		String lsShpName = lmItem.get("shpName").toString();
		String count = lmItem.get("count").toString();
		// isSelect must be a Boolean, since the cast unboxes it and a missing value throws.
		final boolean lbIsSelect=(Boolean) lmItem.get("isSelect");

		if(!TextUtils.isEmpty(count))
			loHolder.moTvCount.setText(count);
		
		if (miIsCheckGoodsView == 0) {
			loHolder.moHLv.setVisibility(View.GONE);
			loHolder.moTvCount.setSelected(false);
		}
		
		// A relative logo path gets the fixed site root put in front, and quotes and surrounding
		// spaces are removed before loading. If DisplayImage returns false, pic_bg is set as the
		// background.
		if(lsPicPath != null) {
			if(!lsPicPath.startsWith("http"))
				lsPicPath = "http://www.shop.example/" + lsPicPath;
			if(!mImageLoaderHm.DisplayImage(lsPicPath.replaceAll("\"", "").trim(), loHolder.moIvBrandLogo, false)) {
				// 加载缺省图片
				loHolder.moIvBrandLogo.setBackgroundResource(R.drawable.pic_bg);
			}
		}

		if(!TextUtils.isEmpty(lsShpName)) {
			loHolder.moTvBrandName.setText(lsShpName);
		}

		// The icon's selected state is restored from the map on every bind, so recycled rows match
		// the data and not the last tap.
		loHolder.moViewState.setSelected(lbIsSelect);
		if (moTag == 1) {
			loHolder.moViewState.setVisibility(View.VISIBLE);
		}else {
			loHolder.moViewState.setVisibility(View.GONE);
		}
		loHolder.moTvCount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips the count's selected state, and the nested list follows it: shown
				// when selected, gone when not.
				v.setSelected(!v.isSelected());
				if (v.isSelected()) {
					loHolder.moHLv.setVisibility(View.VISIBLE);
				}else {
					loHolder.moHLv.setVisibility(View.GONE);	
				}
				
			}
		});
		loHolder.moViewState.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isFlag;
				// The icon's current state is inverted.
				if (v.isSelected()) {
                   isFlag=false;
				}else {
					isFlag=true;
				}
				v.setSelected(isFlag);		
				// Every row is reset to false before the tapped row is written, and
				// notifyDataSetChanged redraws all icons. Example: with row A selected, tapping B
				// leaves only B true, and tapping B again leaves every row false.
				List<Map<String, Object>> lmData = getData();
				for (int i=0; i <lmData.size();i++) {
					lmData.get(i).put("isSelect", false);
				}
				lmItem .put("isSelect",isFlag);
				notifyDataSetChanged();
			}
		});
		
		// list holds the goods maps that fill the nested list.
		List<Map<String, Object>> ll = (List<Map<String, Object>>) lmItem.get("list");
		// A new image adapter is made on every bind, and the field keeps only the most recent one.
		moAdapter = new MyCollectStoreImgAdapter(moContext, mImageLoaderHm);
		loHolder.moHLv.setAdapter(moAdapter);
		loHolder.moHLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				@SuppressWarnings("unchecked")
				Map<String, Object> goods = (Map<String, Object>) ((Adapter) parent
						.getAdapter()).getItem(position);
				HashMap<String, Object> selectMap = new HashMap<String, Object>();
				// The tapped goods map must contain entityName and sku.
				selectMap.put("entityName", goods.get("entityName").toString());
				selectMap.put("sku", goods.get("sku").toString());
				Model.startNextAct(moContext,
						GoodInfoFragment.class.getName(), "goodInfo",
						selectMap);
			}
		});
		loHolder.moHLv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Asks the parent not to intercept touches so the nested list can scroll inside
				// the outer list. Returning false still lets the nested list handle the event
				// itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		
		moAdapter.setData(ll);
		return convertView;
	}

	private class Holder{
		private ImageView moIvBrandLogo;//图片
		private TextView moTvBrandName;//品牌名称
		private TextView moTvCount;//柜品牌商品数量
		private HXListView moHLv;
		private ImageView moViewState;//选中状态
	}
}
