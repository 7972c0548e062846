/*
 * Shows a shopping cart as an expandable list: each group is a shop map and each child is an item
 * map, both with string keys and mutable "isSelect" and "isEdit" flags. Click handlers flip these
 * flags in the shared maps, tell the OnOrderItemListener so the host can recompute totals and
 * whole-cart state, then call notifyDataSetChanged to redraw. Quantity changes and deletions are
 * only forwarded to the listener; this adapter never changes quantities or removes items itself. A
 * per-row touch listener slides a delete button in or out on a horizontal swipe, and a bottom
 * popup lists an item's promotion labels parsed from JSON strings.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.LogUtils;
import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends BaseExpandableListAdapter{


	private Context context;
	private LayoutInflater inflater;
	private ImageLoaderHm<View> mImageLoaderHm;
	private int selectedGroupPosition = -1;
	private int selectedChildPosition = -1;
	private ArrayList<Map<String, Object>> groupList;
	private ArrayList<ArrayList<Map<String, Object>>> childList;

	/**
	 * Callbacks through which the host applies cart changes; every call site checks for a null
	 * listener first, so the adapter still works without one.
	 */
	public static interface OnOrderItemListener {
		public void goToInfo(int groupPosition, Map<String, Object> mapChild);
		public void deleteOrderItem(Map<String, Object> mapChild);
		public void addOrSubOrderItemNum(View v, String type);
		public void changeNumAndPrice();
		public void isSelect(Map<String, Object> map);
		public void isAllSelect();
		public void isAllEdit();
	}

	private OnOrderItemListener orderItemListener;

	public void setOrderItemListener(OnOrderItemListener orderItemListener) {
		this.orderItemListener = orderItemListener;
	}

	public CartAdapter(Context context, ArrayList<Map<String, Object>> groupList, ArrayList<ArrayList<Map<String, Object>>> childList, ImageLoaderHm<View> mImageLoaderHm) {

		setData(groupList, childList);
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.mImageLoaderHm = mImageLoaderHm;
	}

	/**
	 * Copies the caller's outer lists into the adapter's own lists with addAll, so the inner child
	 * lists and all maps stay shared with the caller and flag changes made here are visible there.
	 * A null or empty argument leaves the matching list empty; on the first call the internal
	 * lists are null and are created here.
	 */
	public void setData(
			ArrayList<Map<String, Object>> groupList,
			ArrayList<ArrayList<Map<String, Object>>> childList) {

		if(this.groupList == null || groupList == null || groupList.size() == 0) {
			this.groupList = new ArrayList<>();
		}
		if(this.childList == null || childList == null || childList.size() == 0) {
			this.childList = new ArrayList<>();
		}

		this.groupList.clear();
		this.childList.clear();

		if(groupList != null) {
			this.groupList.addAll(groupList);
		}
		if(childList != null) {
			this.childList.addAll(childList);
		}

		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	public void setSelectedPosition(int groupPosition, int childPosition) {
		selectedGroupPosition = groupPosition;
		selectedChildPosition = childPosition;
	}

	/**
	 * Ids are plain positions, which is why hasStableIds returns false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {

		final ChildViewHolder childViewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_cart_item, null);
			childViewHolder = new ChildViewHolder(convertView);
			convertView.setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		// The click handlers capture these positions and look the item up again when clicked, so
		// they act on whatever map is at that position at that moment.
		final int posGroup = groupPosition;
		final int posChild = childPosition;
		// Every child map must hold non-null "picUrl", "title", "spec", "quantity", "offerPrice"
		// and "isSelect" values, or the toString calls below throw NullPointerException.
		Map<String, Object> mChild = (Map<String, Object>) getChild(groupPosition, childPosition);
		String url=mChild.get("picUrl").toString();
		if(!url.startsWith("http")){
			url="http://www.shop.example/"+url;
		}
		if (url != null && ! mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), childViewHolder.mImageView_pic, false)) {
			childViewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
		} 
		childViewHolder.mImageView_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderItemListener != null) {
					orderItemListener.goToInfo(posGroup,childList.get(posGroup).get(posChild));
				}
			}
		});
		// Each entry is a JSON string; the promotion row and its divider are hidden when the list
		// is null or empty.
		ArrayList<String> na=(ArrayList<String>) mChild.get("promotionDesc");
		if(na==null||na.size()==0){
			childViewHolder.youhui.setVisibility(View.GONE);
			childViewHolder.youhuiline.setVisibility(View.GONE);
		}else{
			childViewHolder.youhui.setVisibility(View.VISIBLE);
			childViewHolder.youhuiline.setVisibility(View.VISIBLE);
		}
		String labels="";
		// Labels are joined with two spaces, e.g. labels "A" and "B" give "A  B  "; an entry that
		// is not valid JSON or has no "label" throws JSONException and is skipped.
		for (int k = 0; na != null && k < na.size(); k++) {
			try {
				JSONObject jk=new JSONObject(na.get(k));

				labels+=jk.get("label")+"  ";
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		childViewHolder.names.setText(labels);
		// The list is kept in the view's tag so the click handler reads the list of the item
		// currently bound to this recycled row.
		childViewHolder.more.setTag(na);
		childViewHolder.more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ArrayList<String> s=(ArrayList<String>) view.getTag();
					try {
						showPop(s);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		});
		childViewHolder.mTextView_good_name.setText(mChild.get("title").toString());
		childViewHolder.mTextView_good_params.setText(mChild.get("spec").toString());
		childViewHolder.mTextView_good_num.setText("x"+mChild.get("quantity").toString());
		childViewHolder.mTextView_select_num.setText(mChild.get("quantity").toString());
		// The quantity view carries its item map, and the add and sub buttons carry the quantity
		// view, so the listener receives one view from which it can reach both the displayed
		// number and the item.
		childViewHolder.mTextView_select_num.setTag(mChild);
		String offerPrice = mChild.get("offerPrice").toString();
		// An empty price or the literal text "null" shows as 0; any other non-numeric text makes
		// parseDouble throw NumberFormatException.
		if(TextUtils.isEmpty(offerPrice) || offerPrice.equals("null")) {
			childViewHolder.mTextView_good_price.setText(Util.getMoney(Double.parseDouble("0")));
		} else {
			childViewHolder.mTextView_good_price.setText(Util.getMoney(Double.parseDouble(offerPrice)));
		}
		childViewHolder.mImageView_select_add.setTag(childViewHolder.mTextView_select_num);
		childViewHolder.mImageView_select_sub.setTag(childViewHolder.mTextView_select_num);
		// The group's edit flag decides whether this item's edit controls show; INVISIBLE keeps
		// their space in the layout instead of collapsing it.
		boolean isEdit = Boolean.parseBoolean(groupList.get(posGroup).get("isEdit").toString());
		if(isEdit) {
			childViewHolder.mLL_ok.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.mLL_ok.setVisibility(View.INVISIBLE);
		}
		boolean isSelect = Boolean.parseBoolean(mChild.get("isSelect").toString());
		childViewHolder.mImageView_icon.setSelected(isSelect);
		childViewHolder.mTextView_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderItemListener != null) {
					orderItemListener.deleteOrderItem(childList.get(posGroup).get(posChild));
				}
			}
		});

		childViewHolder.mTextView_delete2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderItemListener != null) {
					orderItemListener.deleteOrderItem(childList.get(posGroup).get(posChild));
				}
			}
		});

		childViewHolder.mImageView_select_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(orderItemListener != null) {
					orderItemListener.addOrSubOrderItemNum((View) v.getTag(), "add");
				}
			}
		});

		childViewHolder.mImageView_select_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v.getTag();
				String num = textView.getText().toString();
				// The request is not forwarded when the shown quantity is exactly "1", so
				// decrements stop at one; empty text is still forwarded.
				if(TextUtils.isEmpty(num) || ! num.equals("1")) {
					if(orderItemListener != null) {
						orderItemListener.addOrSubOrderItemNum((View) v.getTag(), "sub");
					}
				}
			}
		});

		childViewHolder.mImageView_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Selecting an item marks the shop selected only once every item in it is
				// selected, e.g. with 2 of 3 selected, selecting the third sets the group flag;
				// deselecting any item always clears the group flag.
				ArrayList<Map<String, Object>> list = childList.get(posGroup);
				Map<String, Object> map = list.get(posChild);
				if(! v.isSelected()) {
					//选中
					map.put("isSelect", true);
					boolean isBreak = false;
					for (Map<String, Object> mapChild : list) {
						if(! Boolean.parseBoolean(mapChild.get("isSelect").toString())) {
							isBreak = true;
							break;
						}
					}
					if(! isBreak) {
						Map<String, Object> mGroup = groupList.get(posGroup);
						mGroup.put("isSelect",true);

						if(orderItemListener != null) {
							orderItemListener.isSelect(mGroup);
						}
					}
				} else {
					//移除
					map.put("isSelect", false);
					Map<String, Object> mGroup = groupList.get(posGroup);
					mGroup.put("isSelect",false);

				}
				// These calls come after the flags are written so the listener sees the new state;
				// the redraw then updates both the item and shop icons.
				if(orderItemListener != null) {
					orderItemListener.changeNumAndPrice();
					orderItemListener.isAllSelect();
					orderItemListener.isSelect(map);
				}

				notifyDataSetChanged();
			}
		});

		//控制删除布局位置
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The delete button is reset to the width1 size on every bind, so a recycled row does not
		// keep the width left by an earlier swipe.
		layoutParams.width = (int) context.getResources().getDimension(R.dimen.width1);
		layoutParams.height = (int) context.getResources().getDimension(R.dimen.height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		childViewHolder.mTextView_delete2.setLayoutParams(layoutParams);

		// The swipe listener finds the delete button through this tag; a new listener is attached
		// on each bind.
		childViewHolder.mRL_edit.setTag(childViewHolder.mTextView_delete2);
		childViewHolder.mRL_edit.setOnTouchListener(new onMyTouchListener());

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Requires the group map to hold non-null "shpName", "isEdit" and "isSelect" values.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final GroupViewHolder groupViewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_cart, null);
			groupViewHolder = new GroupViewHolder(convertView);
			convertView.setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		final int pos = groupPosition;
		Map<String, Object> mGroup = groupList.get(groupPosition);
		groupViewHolder.mTextView_shop_name.setText(mGroup.get("shpName").toString());

		boolean isEdit = Boolean.parseBoolean(mGroup.get("isEdit").toString());
		if(isEdit) {
			// Shows "完成" (done) while the shop is in edit mode and "编辑" (edit) otherwise.
			groupViewHolder.mTextView_shop_edit.setText("完成");
		} else {
			groupViewHolder.mTextView_shop_edit.setText("编辑");
		}

		boolean isSelect = Boolean.parseBoolean(mGroup.get("isSelect").toString());
		groupViewHolder.mImageView_icon.setSelected(isSelect);

		groupViewHolder.mTextView_shop_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = groupList.get(pos);
				// Toggling edit mode and redrawing shows or hides the edit controls on all of this
				// shop's item rows.
				map.put("isEdit", ! (Boolean.parseBoolean(map.get("isEdit").toString())));

				if(orderItemListener != null) {
					orderItemListener.isSelect(map);
					orderItemListener.isAllEdit();
				}

				notifyDataSetChanged();
			}
		});

		groupViewHolder.mImageView_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = groupList.get(pos);
				// The new state is the opposite of the icon's current state and is written to the
				// shop and to each of its items, each item reported to the listener before the
				// totals are recalculated.
				map.put("isSelect", ! v.isSelected());
				ArrayList<Map<String, Object>> list = childList.get(pos);
				for (Map<String, Object> mMap : list) {
					mMap.put("isSelect", ! v.isSelected());
					if(orderItemListener != null) {
						orderItemListener.isSelect(mMap);
					}
				}
				if(orderItemListener != null) {
					orderItemListener.changeNumAndPrice();
					orderItemListener.isAllSelect();
					orderItemListener.isSelect(map);
				}

				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class GroupViewHolder {
		private ImageView mImageView_icon;
		private TextView mTextView_shop_name;
		private TextView mTextView_shop_edit;

		public GroupViewHolder(View view) {
			mImageView_icon = (ImageView) view.findViewById(R.id.mImageView_icon);
			mTextView_shop_name = (TextView) view.findViewById(R.id.mTextView_shop_name);
			mTextView_shop_edit = (TextView) view.findViewById(R.id.mTextView_shop_edit);

		}
	}

	private class ChildViewHolder {

		private ImageView mImageView_icon;
		private ImageView mImageView_pic;
		private TextView mTextView_good_name;
		private TextView mTextView_good_params;
		private TextView mTextView_good_price;
		private TextView mTextView_good_num;
		private TextView mTextView_delete;
		private TextView mTextView_delete2;
		private TextView mTextView_select_num;
		private ImageView mImageView_select_add;
		private ImageView mImageView_select_sub;
		private LinearLayout mLL_ok;
		private RelativeLayout mRL_edit;
			private LinearLayout youhui;
			private TextView names;
			private ImageView more;
			private TextView youhuiline;

		public ChildViewHolder(View view) {
			mImageView_icon = (ImageView) view.findViewById(R.id.mImageView_icon);
			mImageView_pic = (ImageView) view.findViewById(R.id.mImageView_pic);
			mRL_edit = (RelativeLayout) view.findViewById(R.id.mRL_edit);
			mLL_ok = (LinearLayout) view.findViewById(R.id.mLL_ok);
			mTextView_good_name = (TextView) view.findViewById(R.id.mTextView_good_name);
			mTextView_select_num = (TextView) view.findViewById(R.id.mTextView_select_num);
			mTextView_good_params = (TextView) view.findViewById(R.id.mTextView_good_params);
			mTextView_good_price = (TextView) view.findViewById(R.id.mTextView_good_price);
			mTextView_good_num = (TextView) view.findViewById(R.id.mTextView_good_num);
			mTextView_delete = (TextView) view.findViewById(R.id.mTextView_delete);
			mTextView_delete2 = (TextView) view.findViewById(R.id.mTextView_delete2);
			mImageView_select_add = (ImageView) view.findViewById(R.id.mImageView_select_add);
			mImageView_select_sub = (ImageView) view.findViewById(R.id.mImageView_select_sub);
				names=(TextView) view.findViewById(R.id.names);
				more=(ImageView) view.findViewById(R.id.more);
				youhui=(LinearLayout) view.findViewById(R.id.youhui);
				youhuiline=(TextView) view.findViewById(R.id.youhuiline);
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 滑动监听
	 */
	private class onMyTouchListener implements  View.OnTouchListener {

		/**
		 * Horizontal position of the last ACTION_DOWN, read when the finger lifts.
		 */
		private float x;

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			View view = (View) v.getTag();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = event.getX();
					break;
				case MotionEvent.ACTION_UP:
					// A positive value means the finger moved left, e.g. down at 300 and up at 200
					// gives 100 and reveals the delete button; movements of 5 pixels or less in
					// either direction change nothing.
					float moveX = x - event.getX();
					if(moveX > 5 && moveX < 5000) {
						LogUtils.i("hlk","向左滑动" + moveX);
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams.width = (int) context.getResources().getDimension(R.dimen.width);
						layoutParams.height = (int) context.getResources().getDimension(R.dimen.height);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						view.setLayoutParams(layoutParams);
						view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_in));
						view.setVisibility(View.VISIBLE);
					} else if(moveX < -5 && moveX > -5000){
						LogUtils.i("hlk","向右滑动");
						view.setAnimation(AnimationUtils.loadAnimation(context, R.anim.push_right_out));
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams.width = 0;
						layoutParams.height = (int) context.getResources().getDimension(R.dimen.height);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						view.setLayoutParams(layoutParams);
						view.setVisibility(View.INVISIBLE);

					}
					break;
			}

			// Returning true consumes every touch event, including ACTION_DOWN, so the row keeps
			// receiving the rest of the gesture.
			return true;
		}
	}
	@SuppressWarnings({ "deprecation" })
	private   void  showPop(final ArrayList<String> promotions) throws JSONException {




		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = layoutInflater.inflate(R.layout.pop_shop_chennuo, null);
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// 设置popwindow弹出窗体可点击
		window.setFocusable(true);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);


		// 设置popwindow弹出窗体的背景
		window.setBackgroundDrawable(new BitmapDrawable());
		// The context must be an Activity whose layout contains R.id.body, or the cast or the
		// lookup fails; the popup is anchored to the bottom of that view.
		window.showAtLocation((View) ((Activity)context).findViewById(R.id.body), Gravity.BOTTOM, 0, 0);
		TextView biaoti=(TextView) view.findViewById(R.id.youhuishuoming);
		biaoti.setText("优惠说明");
		ListView mListView_rule = (ListView) view.findViewById(R.id.mListView_rule);
		Rule2Adapter adapter = new Rule2Adapter(context);
		mListView_rule.setAdapter(adapter);
		ArrayList<Map<String, Object>> list=new ArrayList<>();
		// Each promotion becomes a map with its label under "name" for Rule2Adapter; entries that
		// fail to parse are left out of the list.
		for (int k = 0; k < promotions.size(); k++) {
			try {
				Map<String, Object> map=new HashMap<>();
				JSONObject jk=new JSONObject(promotions.get(k));
				String la=jk.get("label")+"";
				map.put("name", la);
				list.add(map);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		adapter.setData(list);
		TextView mTextView_close = (TextView) view.findViewById(R.id.mTextView_close);
		mTextView_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				window.dismiss();
			}
		});
	}
}
