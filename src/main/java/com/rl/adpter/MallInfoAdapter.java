/*
 * Adapter for an expandable list of mall floors. Each group row shows a floor's floorName and
 * floorAliasName with an up or down arrow. Each floor has exactly one child row, a non-scrolling
 * GridView of that floor's shops built with a fresh ShopAdapter on every bind. Shop logos load
 * through the shared ImageLoaderHm, and a tap on a shop opens the MengDianActivity page through
 * Model with the shop id.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.rl.Model;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 商场详情的楼层列表：每层一组，组下一格店铺（标志和店名），点店铺进店铺首页。
 * childList.get(i).get(i) 是第 i 层的店铺。
 */
public class MallInfoAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Rows are maps with floorName and floorAliasName; both must be present, since getGroupView
	 * calls toString on them.
	 */
	private ArrayList<Map<String, Object>> groupList;
	/**
	 * Three levels: floor index, then a list looked up again by the floor index, then shop maps
	 * with id, shpLogo and shpName.
	 */
	private ArrayList<ArrayList<ArrayList<Map<String, Object>>>> childList;
	private ImageLoaderHm<View> mImageLoaderHm;

	public MallInfoAdapter(Context context, ArrayList<Map<String, Object>> groupList,
			ArrayList<ArrayList<ArrayList<Map<String, Object>>>> childList, ImageLoaderHm<View> mImageLoaderHm) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
		this.mImageLoaderHm = mImageLoaderHm;
	}

	/**
	 * Swaps both lists by reference without copying, then redraws.
	 */
	public void setData(ArrayList<Map<String, Object>> groupList,
			ArrayList<ArrayList<ArrayList<Map<String, Object>>>> childList) {
		this.groupList = groupList;
		this.childList = childList;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One child per floor, because the whole shop grid is a single row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// childPosition is ignored because the only child is the grid; the inner list is picked
		// with groupPosition, matching getChildView.
		return childList.get(groupPosition).get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows take no clicks themselves; shop taps are handled by the grid's item listener.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mall_info, null);
		}
		// The two names are joined with two spaces, e.g. "F1" and "Fashion" give "F1  Fashion";
		// the arrow flips with isExpanded.
		Map<String, Object> group = groupList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.mTextView_floor_name)).setText(
				group.get("floorName").toString() + "  " + group.get("floorAliasName").toString());
		((ImageView) convertView.findViewById(R.id.mImageView_arrow)).setImageResource(isExpanded ? R.drawable.to_up : R.drawable.to_down);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mall_info_item, null);
		}
		final ArrayList<Map<String, Object>> shops = childList.get(groupPosition).get(groupPosition);
		GridView grid = (GridView) convertView.findViewById(R.id.mGridView);
		// 列表里的表格不滚动：按行数定高
		int rows = (shops.size() + 2) / 3;
		// Rows round up with three shops to a row, each mall_info_shop_height pixels tall: 7 shops
		// give (7+2)/3 = 3 rows, and 0 shops give height 0.
		grid.getLayoutParams().height = rows * context.getResources().getDimensionPixelSize(R.dimen.mall_info_shop_height);
		// A new ShopAdapter on each bind, so a recycled row never shows another floor's shops.
		ShopAdapter adapter = new ShopAdapter();
		// The adapter gets a copy, so changes to its data do not reach childList; the click
		// listener reads the original list, which is in the same order.
		adapter.setData(new ArrayList<Map<String, Object>>(shops));
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> selectMap = new HashMap<String, Object>();
				// The id goes in a HashMap, which is Serializable, so Model.put stores it as a
				// serializable extra under "shop_info".
				selectMap.put("id", shops.get(position).get("id").toString());
				Model.startNextAct(context, MengDianActivity.class.getName(), "shop_info", selectMap);
			}
		});
		return convertView;
	}

	/**
	 * Inner class, so it reads the outer context and image loader directly.
	 */
	private class ShopAdapter extends LZBaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_logo, null);
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> shop = (Map<String, Object>) getItem(position);
			ImageView logo = (ImageView) convertView.findViewById(R.id.icon);
			// When DisplayImage returns false the placeholder pic_bg is set, replacing any logo
			// left in a recycled cell; shpLogo and shpName must be present.
			if (!mImageLoaderHm.DisplayImage(shop.get("shpLogo").toString(), logo, false)) {
				logo.setImageResource(R.drawable.pic_bg);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(shop.get("shpName").toString());
			return convertView;
		}
	}
}
