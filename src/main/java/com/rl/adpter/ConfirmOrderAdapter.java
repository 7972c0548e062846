/*
 * Backs an expandable list where each group is a shop entry (name, delivery type, freight,
 * optional pickup address) and each child is an ordered item (picture, title, spec, offer price,
 * quantity), all held as maps. setData copies the caller's lists into adapter-owned lists, and
 * child list i belongs to group i. Rows are recycled through view holders stored as view tags.
 * Every click (delivery type, pickup row, plus and minus buttons) goes to the optional
 * OnClickBusinessListener, with view tags carrying either the group id or the quantity TextView,
 * which itself is tagged with the child map.
 */
package com.rl.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rl.pic.ImageLoaderHm;
import com.rl.tools.Util;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.Map;

public class ConfirmOrderAdapter extends BaseExpandableListAdapter{
	/**
	 * childList.get(g) holds the children of groupList.get(g), so the two lists must stay aligned
	 * by index; getChild and getChildrenCount index childList by group position.
	 */
	private ArrayList<ArrayList<Map<String, Object>>> childList;
	private ArrayList<Map<String, Object>> groupList;
	/**
	 * Both stay -1 until setSelectedPosition stores a pair.
	 */
	private int selectedGroupPosition = -1;
	private int selectedChildPosition = -1;
	
	private LayoutInflater inflater ;
	private ImageLoaderHm<View> mImageLoaderHm;
	private Context context;
	
	/**
	 * Null until setBusinessListener is called; every click handler checks it at click time, so
	 * the listener can be set after the rows are built, and clicks do nothing without one.
	 */
	private OnClickBusinessListener businessListener;
	public void setBusinessListener(OnClickBusinessListener businessListener) {
		this.businessListener = businessListener;
	}

	public ConfirmOrderAdapter(Context context,ArrayList<Map<String, Object>> groupList,ArrayList<ArrayList<Map<String, Object>>> childList
			,ImageLoaderHm<View> mImageLoaderHm) {
		// setData runs before inflater and context are assigned, which is fine because it only
		// touches the two lists and notifyDataSetChanged.
		setData(groupList, childList);
		inflater = LayoutInflater.from(context);
		this.mImageLoaderHm = mImageLoaderHm;
		this.context = context;
	}
	
	/**
	 * The adapter keeps its own outer lists and copies the caller's elements into them, so adding
	 * to or removing from the caller's outer lists later does not change this adapter, while the
	 * inner child lists and maps are the same objects. A null argument leaves that side empty.
	 */
	public void setData(ArrayList<Map<String, Object>> groupList,ArrayList<ArrayList<Map<String, Object>>> childList){
		if(this.groupList == null){ 
			this.groupList = new ArrayList<Map<String, Object>>();
		}
		if(this.childList == null){ 
			this.childList = new ArrayList<ArrayList<Map<String, Object>>>();
		}
		// Clearing before addAll makes each call a full replacement rather than an append.
		this.groupList.clear();
		this.childList.clear();
		if(groupList != null){
			this.groupList.addAll(groupList);
		}
		if(childList != null){
			this.childList.addAll(childList);
		}
		// Tells the list to rebind, so calling setData is enough to refresh the screen.
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}
	
	public void setSelectedPosition(int groupPosition,int childPosition) {
		selectedGroupPosition=groupPosition;
		selectedChildPosition=childPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child's index inside its group; for example the second child of every
		// group gets 1.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}
	
	private class ChildViewHolder{
		private ImageView mImageView_pic;
		private TextView mTextView_good_name;
		private TextView mTextView_good_params;
		private TextView mTextView_good_price;
		private ImageView mImageView_select_add;
		private ImageView mImageView_select_sub;
		private TextView mTextView_select_num;
		private TextView mTextView_good_num;
		public ChildViewHolder (View v){
			this.mImageView_pic = (ImageView)v.findViewById(R.id.mImageView_pic);
			this.mTextView_good_name = (TextView)v.findViewById(R.id.mTextView_good_name);
			this.mTextView_select_num = (TextView)v.findViewById(R.id.mTextView_select_num);
			this.mTextView_good_params = (TextView)v.findViewById(R.id.mTextView_good_params);
			this.mTextView_good_price = (TextView)v.findViewById(R.id.mTextView_good_price);
			this.mTextView_good_num = (TextView)v.findViewById(R.id.mTextView_good_num);
			this.mImageView_select_add = (ImageView)v.findViewById(R.id.mImageView_select_add);
			this.mImageView_select_sub = (ImageView)v.findViewById(R.id.mImageView_select_sub);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder childViewHolder = null;
		// The holder is created once per inflated row and read back from the tag on reuse, so
		// findViewById runs only for new rows.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_order_item, null);
			 childViewHolder = new ChildViewHolder(convertView);
			 convertView.setTag(childViewHolder);
		}else{
			childViewHolder =  (ChildViewHolder)convertView.getTag();
		}
		
		// Every child map must hold non-null picUrl, title, spec, offerPrice and quantity, since
		// each value is read through toString.
		Map<String, Object> mChild = (Map<String, Object>) getChild(groupPosition, childPosition);
		//链接在前面添加
		String url = mChild.get("picUrl").toString();
		// Relative paths get the fixed site prefix, e.g. "img/a.jpg" becomes prefix plus
		// "img/a.jpg"; any value starting with "http", https included, is used unchanged.
		if(!url.startsWith("http")){
			url = "http://www.shop.example/"+url;
		}
		
		//加载图片
		if (url != null) {
			// Double quotes are stripped and whitespace trimmed before loading; when DisplayImage
			// returns false the pic_bg placeholder is set so a recycled row does not keep the
			// previous item's picture.
			if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(),
					childViewHolder.mImageView_pic, false)) {
				childViewHolder.mImageView_pic.setImageResource(R.drawable.pic_bg);
			}
		}
		
		childViewHolder.mTextView_good_name.setText(mChild.get("title").toString());
		childViewHolder.mTextView_good_params.setText(mChild.get("spec").toString());
		// offerPrice must parse as a double; Util.getMoney turns it into the displayed price
		// string.
		childViewHolder.mTextView_good_price.setText(Util.getMoney(Double.parseDouble(mChild.get("offerPrice").toString())));
		// The quantity appears twice: as a prefixed label and as the bare number in the selector
		// field between the two buttons.
		childViewHolder.mTextView_good_num.setText("数量×"+mChild.get("quantity").toString());
		childViewHolder.mTextView_select_num.setText(mChild.get("quantity").toString());
		
		//设置tag
		childViewHolder.mTextView_select_num.setTag(mChild);
		childViewHolder.mImageView_select_add.setTag(childViewHolder.mTextView_select_num);
		childViewHolder.mImageView_select_sub.setTag(childViewHolder.mTextView_select_num);
		//加按钮
		childViewHolder.mImageView_select_add.setOnClickListener(
				new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(businessListener != null){
							businessListener.addOrSubGoodNum((View)v.getTag(),"add");
						}
					}
				});
		
		//减按钮
		childViewHolder.mImageView_select_sub.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The decrement is forwarded only when the shown quantity is not exactly "1": "3"
				// sends "sub", "1" sends nothing, and empty text still sends "sub".
				TextView mTextView_num = (TextView)v.getTag();
				String num = mTextView_num.getText().toString();
				if(TextUtils.isEmpty(num)||!num.equals("1")){
					if(businessListener != null){
						businessListener.addOrSubGoodNum((View)v.getTag(),"sub");
					}
				}
			}
		});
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
	
	private class GroupViewHolder{
		private TextView mTextView_shop_name;
		private TextView mTextView_shop_send;
		private TextView mTextView_shop_yunfei;
		private TextView mTextView_ziti;
		private RelativeLayout mRl_add;
		public GroupViewHolder(View v){
			mTextView_shop_name = (TextView)v.findViewById(R.id.mTextView_shop_name);
			mTextView_shop_send = (TextView)v.findViewById(R.id.mTextView_shop_send);
			mTextView_shop_yunfei = (TextView)v.findViewById(R.id.mTextView_shop_yunfei);
			mRl_add = (RelativeLayout)v.findViewById(R.id.mRl_add);
			mTextView_ziti = (TextView)v.findViewById(R.id.mTextView_ziti);
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		GroupViewHolder groupViewHolder = null;
		 if (convertView==null) {
			 convertView = inflater.inflate(R.layout.item_order, null);
			 groupViewHolder = new GroupViewHolder(convertView);
			 convertView.setTag(groupViewHolder);
		 }else {
			 groupViewHolder =(GroupViewHolder) convertView.getTag();
		}
		  
		 // Each group map must hold non-null shpName, sendType, yunfei, id and isVisiable, plus
		 // sendAdd whenever isVisiable is true.
		 Map<String, Object> mGroup = groupList.get(groupPosition);
		 groupViewHolder.mTextView_shop_name.setText(mGroup.get("shpName").toString());
		 // Background and padding are applied on every bind, not only when the row is inflated.
		 groupViewHolder.mTextView_shop_send.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_bg_round2));
		 groupViewHolder.mTextView_shop_send.setPadding(5, 2, 5, 2);
		 groupViewHolder.mTextView_shop_send.setText(mGroup.get("sendType").toString());
		 groupViewHolder.mTextView_shop_yunfei.setVisibility(View.VISIBLE);
		 // The freight label wraps the yunfei value between a fixed prefix and suffix.
		 groupViewHolder.mTextView_shop_yunfei.setText("运费:"+mGroup.get("yunfei").toString()+"元");
		 
		 //设置sendType ID
		 groupViewHolder.mTextView_shop_send.setTag(mGroup.get("id").toString());
		 //设置点击响应
		 groupViewHolder.mTextView_shop_send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(businessListener != null){
					businessListener.selectSendType(v);
				}
			}
		});
		 
		 //判断是否可见
		String isVisiable = mGroup.get("isVisiable").toString();
		// Boolean.parseBoolean treats only "true", in any case, as true; anything else hides the
		// pickup row and clears its text. When shown, sendAdd is split on "|||" and the first part
		// displayed, e.g. "A|||B" shows "A".
		if(Boolean.parseBoolean(isVisiable)){
			groupViewHolder.mRl_add.setVisibility(View.VISIBLE);
			groupViewHolder.mTextView_ziti.setText(mGroup.get("sendAdd").toString().split("\\|\\|\\|")[0]);
		}else{
			groupViewHolder.mRl_add.setVisibility(View.GONE);
			groupViewHolder.mTextView_ziti.setText("");
		}
		
		//设置id
		groupViewHolder.mRl_add.setTag(mGroup.get("id").toString());
		//设置选择自提点响应
		groupViewHolder.mRl_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(businessListener != null){
					businessListener.selectSendAdd(v);
				}
			}
		});
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * selectSendAdd receives the pickup row and selectSendType the delivery-type TextView, each
	 * tagged with the group id string; addOrSubGoodNum receives the quantity TextView (tagged with
	 * the child map) and the flag "add" or "sub".
	 */
	public interface OnClickBusinessListener{
		void selectSendAdd(View v);
		void selectSendType(View v);
		void addOrSubGoodNum(View v,String flag);
	}

}
