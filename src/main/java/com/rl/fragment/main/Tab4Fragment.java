/*
 * Shows the cart for the user id from AccountShare as an expandable list of supplier groups with
 * their items, and keeps selection, edit mode and the selected total in step with the server. A
 * cart request is sent at start, on pull-to-refresh, on tapping mTet_default, on a matching
 * broadcast, and after a successful quantity change or delete. Its reply comes back as message 590
 * or 591, and for 590 parseMsg rebuilds groupList and the parallel childLikst from JSON. stateMap
 * keeps the isEdit/isSelect maps by id so those flags survive each rebuild. CartAdapter calls back
 * into this fragment for quantity changes, deletes, selection and navigation.
 */
package com.rl.fragment.main;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.CartAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.CommitOrderFragment;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.view.DeleteGoodDialog;
import com.rl.view.XExpandableListView;
import com.bradetra.mjie.R;
import com.ui.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the page, it is the adapter's item listener and the delete dialog's listener, so
 * adapter taps end in the callbacks near the end of the class.
 */
public class Tab4Fragment extends TabContentFragment implements
		CartAdapter.OnOrderItemListener, DeleteGoodDialog.OnDeleteListener {

	private InnerReceiver innerReceiver;
	private ImageLoaderHm<View> mImageLoaderHm;

	private TextView title_text;
	private TextView title_btn;

	private ImageView mImageView_all_select;
	private TextView mTextView_sum_price;
	private TextView mTextView_sum;

	private TextView mTextView_jiesuan;

	private XExpandableListView mExpandableListView_cart_list;
	private CartAdapter adapter;
	/**
	 * groupList and childLikst are parallel: childLikst.get(i) holds the items of
	 * groupList.get(i), and changePriceAndNum indexes both with the same i.
	 */
	private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
	private ArrayList<ArrayList<Map<String, Object>>> childLikst = new ArrayList<ArrayList<Map<String, Object>>>();

	private DeleteGoodDialog deleteGoodDialog;
	private Map<String, Object> mapOrderItem;
	/**
	 * Holds the latest group and item maps by stateKey, so parseMsg can copy isEdit/isSelect back
	 * onto freshly built maps after each reload.
	 */
	private Map<String, Object> stateMap = new HashMap<String, Object>();

	private String modifyType = "";

	/**
	 * Shared by every request: each new request replaces it, and the first handler that runs
	 * dismisses whatever dialog it holds.
	 */
	private AlertDialog mProgress;
	private TextView mTet_default;
	private RelativeLayout mRl;

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	/**
	 * Routes each pair of reply codes to one listener, which then branches on poMsg.what.
	 */
	@Override
	protected void registerMsgListeners() {
		registerMsgListener(590, onGetGoodInfoMsg);
		registerMsgListener(591, onGetGoodInfoMsg);

		registerMsgListener(570, onDeleteOrderMsg);
		registerMsgListener(571, onDeleteOrderMsg);

		registerMsgListener(560, onModifyCartMsg);
		registerMsgListener(561, onModifyCartMsg);
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_my_cart;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}

	@Override
	protected void initTitle() {
	}

	@Override
	protected boolean onPageNext() {
		return false;
	}

	@Override
	protected boolean onPageBack() {
		return false;
	}

	@Override
	protected void initView(View v) {

		// Any broadcast with this action reloads the cart, with no progress dialog; onDestroy
		// unregisters the receiver.
		this.innerReceiver = new InnerReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rl.fragment.good.CartFragment");
		getActivity().registerReceiver(this.innerReceiver, intentFilter);

		this.mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);

		mRl = (RelativeLayout) v.findViewById(R.id.mRl);
		mTet_default = (TextView) v.findViewById(R.id.mTet_default);

		title_text = (TextView) v.findViewById(R.id.title_cart_text);
		title_text.setText("我的购物车");
		title_btn = (TextView) v.findViewById(R.id.title_cart_btn);
		title_btn.setText("统一编辑");
		title_btn.setVisibility(View.VISIBLE);
		// Toggles edit mode for every group and item at once, using the button label as the
		// current state.
		title_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				boolean isFlag = true;
				if (title_btn.getText().toString().equals("统一编辑")) {
					isFlag = true;
					title_btn.setText("完成");
				} else {
					isFlag = false;
					title_btn.setText("统一编辑");
				}

				// Each changed map is also stored in stateMap so the chosen mode survives the next
				// reload.
				for (Map<String, Object> mGroupMap : groupList) {
					mGroupMap.put("isEdit", isFlag);
					stateMap.put(stateKey(mGroupMap), mGroupMap);
				}

				for (ArrayList<Map<String, Object>> list : childLikst) {
					for (Map<String, Object> mChildMap : list) {
						mChildMap.put("isEdit", isFlag);
						stateMap.put(mChildMap.get("id").toString(), mChildMap);
					}
				}

				adapter.setData(groupList, childLikst);
			}
		});

		mImageView_all_select = (ImageView) v
				.findViewById(R.id.mImageView_all_select);
		mTextView_sum_price = (TextView) v.findViewById(R.id.mTextView_sum_price);
		mTextView_sum = (TextView) v.findViewById(R.id.mTextView_sum);
		mTextView_jiesuan = (TextView) v.findViewById(R.id.mTextView_jiesuan);

		// Toggles the view's selected state and applies it to all groups and items, then
		// recomputes the totals.
		mImageView_all_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				boolean isFlag = true;

				if (v.isSelected()) {
					v.setSelected(false);
					isFlag = false;
				} else {
					v.setSelected(true);
					isFlag = true;
				}

				for (Map<String, Object> mGroupMap : groupList) {
					mGroupMap.put("isSelect", isFlag);
					stateMap.put(stateKey(mGroupMap), mGroupMap);
				}

				for (ArrayList<Map<String, Object>> list : childLikst) {
					for (Map<String, Object> mChildMap : list) {
						mChildMap.put("isSelect", isFlag);
						stateMap.put(mChildMap.get("id").toString(), mChildMap);
					}
				}

				adapter.setData(groupList, childLikst);
				changePriceAndNum();
			}
		});

		// Opens order confirmation with the comma-separated ids of the selected items, or shows a
		// toast when none are selected.
		mTextView_jiesuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String orderItems = getSelectOrderItem();

				if (orderItems.length() > 0) {

					Model.startNextAct(getActivity(),
							CommitOrderFragment.class.getName(), "orderId",
							orderItems);

				} else {
					ToastManager.getInstance(getActivity())
							.showText("请选择商品");
				}

			}
		});

		mExpandableListView_cart_list = (XExpandableListView) v.findViewById(R.id.mExpandableListView_cart_list);
		mExpandableListView_cart_list.setGroupIndicator(null);
		// Pull-to-refresh reloads the cart, and onLoad stops the refresh indicator once the reply
		// arrives.
		mExpandableListView_cart_list.setXListViewListener(new XExpandableListView.IXListViewListener(){

			@Override
			public void onRefresh() {

				Business.getCartGoodInfo(getActivity(), null, AccountShare.getUserId(getActivity()), null);
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Returning true consumes the click, so groups are not collapsed by tapping their headers.
		mExpandableListView_cart_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// Child clicks are consumed here too; opening an item goes through goToInfo, called by the
		// adapter.
		mExpandableListView_cart_list
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						return true;
					}
				});

		adapter = new CartAdapter(getActivity(), groupList, childLikst,
				mImageLoaderHm);
		mExpandableListView_cart_list.setAdapter(adapter);
		adapter.setOrderItemListener(this);

		// parseMsg expands the groups again after each load, because setData can change the group
		// count.
		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView_cart_list.expandGroup(i);
		}
		
		// mTet_default is the view shown when loading fails, and tapping it retries with a
		// progress dialog.
		mTet_default.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mProgress = SystemUtils.showProgress(getActivity());
				Business.getCartGoodInfo(getActivity(), null, AccountShare.getUserId(getActivity()), null);
			}
		});
	}

	/**
	 * Unregisters the receiver added in initView and stops the image loader.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.innerReceiver != null) {
			getActivity().unregisterReceiver(this.innerReceiver);
		}
		if (this.mImageLoaderHm != null) {
			this.mImageLoaderHm.stop();
		}
	}

	/**
	 * Only the action registered in initView triggers a reload; the action is checked again before
	 * the request is sent.
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rl.fragment.good.CartFragment")) {

				Business.getCartGoodInfo(getActivity(), null,
						AccountShare.getUserId(getActivity()), null);
			}
		}
	}

	/**
	 * Handles replies to Business.modifyCart. For 560 a success of "1" shows a new progress dialog
	 * and reloads, so the new quantity and totals come from the server. For 591 the "msg" of the
	 * map is shown.
	 */
	App.OnReceiveMsgListener onModifyCartMsg = new App.OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {

			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			int mSwitch = poMsg.what;
			Map<String, Object> lmResult = null;
			switch (mSwitch) {

			case 560: {

				String data = String.valueOf(poMsg.obj);
				try {
					JSONObject lmObject = new JSONObject(data);
					JSONObject object = lmObject.getJSONObject("object");
					String success = object.getString("success");
					// A missing key throws a JSONException that is only printed, leaving the list
					// as it was.
					if (!TextUtils.isEmpty(success)) {
						if (success.equals("1")) {

							mProgress = SystemUtils.showProgress(getActivity());
							Business.getCartGoodInfo(getActivity(), null, AccountShare.getUserId(getActivity()), null);

						} else {
							ToastManager.getInstance(getActivity()).showText(object.getString("info"));
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
						}
					} else {
						ToastManager.getInstance(getActivity()).showText(object.getString("info"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

				break;

			case 561: {

				lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));
			}

				break;

			}
		}
	};

	/**
	 * Handles replies to Business.deleteCart: 570 is parsed by parseDeletMsg, and 591's pattern is
	 * repeated for 571 by showing "msg".
	 */
	App.OnReceiveMsgListener onDeleteOrderMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {

			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			int mSwitch = poMsg.what;
			Map<String, Object> lmResult = null;
			switch (mSwitch) {

			case 570: {

				try {
					parseDeletMsg(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

				break;

			case 571: {

				lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
			}

				break;

			}
		}
	};

	/**
	 * Handles cart load replies. If parsing 590 throws, both lists are cleared, the list is hidden
	 * and mTet_default is shown so the user can retry; totals drop to zero.
	 */
	App.OnReceiveMsgListener onGetGoodInfoMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {

			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}

			int mSwitch = poMsg.what;
			Map<String, Object> lmResult = null;
			switch (mSwitch) {

			case 590: {

				try {
					parseMsg(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
					groupList.clear();
					childLikst.clear();
					adapter.setData(groupList, childLikst);
					mExpandableListView_cart_list.setVisibility(View.GONE);
					mTet_default.setVisibility(View.VISIBLE);
					changePriceAndNum();
				}

			}

				break;

			case 591: {

				lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
			}

				break;

			}

			// Runs for every code, so the pull-to-refresh indicator stops whether the load
			// succeeded or not.
			onLoad();
		}
	};

	private void onLoad() {
		mExpandableListView_cart_list.stopRefresh();
	}

	/**
	 * Joins the ids of selected items in list order, for example selected ids 11 and 12 give
	 * "11,12" after the trailing comma is cut. It relies on every item map having isSelect, which
	 * parseMsg always sets.
	 */
	protected String getSelectOrderItem() {

		StringBuilder builder = new StringBuilder();
		for (ArrayList<Map<String, Object>> list : childLikst) {
			for (Map<String, Object> mChildMap : list) {

				if (Boolean.parseBoolean(mChildMap.get("isSelect").toString())) {
					builder.append(mChildMap.get("id").toString()).append(",");
				}
			}
		}

		return builder.length() > 0 ? builder.substring(0,
				builder.length() - 1) : "";

	}

	/**
	 * Starts the first cart load with a progress dialog, which onGetGoodInfoMsg dismisses.
	 */
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		mProgress = SystemUtils.showProgress(getActivity());
		Business.getCartGoodInfo(getActivity(), null, AccountShare.getUserId(getActivity()), null);
	}

	/**
	 * A success of "1" reloads the cart so the deleted item disappears; otherwise the server's
	 * "info" text is shown. JSON errors are caught and printed here.
	 */
	protected void parseDeletMsg(Message poMsg) throws JSONException {

		try {
			String data = String.valueOf(poMsg.obj);
			JSONObject lmObject = new JSONObject(data);
			JSONObject object = lmObject.getJSONObject("object");

			String success = object.getString("success");

			if (!TextUtils.isEmpty(success) && success.equals("1")) {
				mProgress = SystemUtils.showProgress(getActivity());
				Business.getCartGoodInfo(getActivity(), null, AccountShare.getUserId(getActivity()), null);

			} else {
				ToastManager.getInstance(getActivity()).showText(object.getString("info"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds both lists from the reply's order.items, grouping items by supplier id. For example
	 * items A and C from supplier 7 and B from supplier 9 give two groups, [A, C] and [B], in
	 * first-seen order. Group fields such as contractedTotal come from the first item of each
	 * supplier. Any missing key throws, and the caller then shows the empty view.
	 */
	protected void parseMsg(Message poMsg) throws JSONException {

		groupList.clear();
		childLikst.clear();

		String data = String.valueOf(poMsg.obj);
		JSONObject mMap = new JSONObject(data);
		JSONObject ob = new JSONObject(mMap.get("order").toString());
		JSONArray array = ob.getJSONArray("items");

		mTextView_sum_price.setText("￥0.00");

		int length = array.length();
		for (int i = 0; i < length; i++) {

			// items are grouped by supplier; each group map keeps its child list under the supplier id
			Map<String, Object> mGroupMap = null;
			JSONObject object = array.getJSONObject(i);
			String shpId = object.getJSONObject("supplier").getString("id").toString();
			// Finds the group whose map holds this supplier id as a key, the key under which its
			// item list is stored below; if none matches, a new group is started.
			for (Map<String, Object> map : groupList) {
				if (map.containsKey(shpId)) {
					mGroupMap = map;
				}
			}

			if (mGroupMap == null) {
				mGroupMap = new HashMap<String, Object>();

				mGroupMap.put("contractedTotal", object.getJSONObject(
						"amount").getJSONObject("contractedTotal").getString(
						"RMB"));
				mGroupMap.put("shpName", object.getJSONObject("supplier")
						.getString("name"));
				mGroupMap.put("id", object.getJSONObject("supplier").getString("id"));
				mGroupMap.put("sendType", "请选择配送方式");
				// stateMap carries isEdit/isSelect across refreshes, keyed by id string. Group
				// entries (prefixed supplier id) and item entries (cart item id) share this one map.
				if (stateMap.containsKey(stateKey(mGroupMap))) {
					Map<String, Object> map = (Map<String, Object>) stateMap.get(stateKey(mGroupMap));
					mGroupMap.put("isEdit", map.get("isEdit"));
					mGroupMap.put("isSelect", map.get("isSelect"));
				} else {
					mGroupMap.put("isEdit", false);
					mGroupMap.put("isSelect", false);
				}

				Map<String, Object> mChildMap = new HashMap<String, Object>();
				ArrayList<Map<String, Object>> mChildList = new ArrayList<Map<String, Object>>();

				mChildMap.put("id", object.getString("id"));

				mChildMap.put("quantity", object.getString("quantity"));
				mChildMap.put("entityName", object.getJSONObject("sku")
						.getJSONObject("attributes").getString("entityName"));
				mChildMap.put("skuNumber", object.getJSONObject("sku")
						.getJSONObject("attributes").getString("skuNumber"));
				mChildMap.put("picUrl", object.getJSONObject("sku").getString(
						"picUrl"));
				mChildMap.put("title",
						object.getJSONObject("sku").getString("title"));
				mChildMap.put("spec", object.getJSONObject("sku")
						.getJSONObject("attributes").getString("spec"));
				mChildMap.put("offerPrice", object.getJSONObject("sku").getString("offerPrice"));

				// Every value of promotionDesc is kept as a string, in the order the JSON keys
				// iterate; the keys themselves are dropped.
				ArrayList<String> youhui = new ArrayList<String>();

				JSONObject promotionDesc = object.getJSONObject("promotionDesc");

				Iterator<String> keys = promotionDesc.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					String value = promotionDesc.get(key).toString();
					youhui.add(value);
				}

				mChildMap.put("promotionDesc", youhui);
				// Item entries in stateMap use the bare item id, so an item restores only its own
				// earlier flags.
				if (stateMap.containsKey(mChildMap.get("id").toString())) {
					Map<String, Object> map = (Map<String, Object>) stateMap
							.get(mChildMap.get("id").toString());
					mChildMap.put("isEdit", map.get("isEdit"));
					mChildMap.put("isSelect", map.get("isSelect"));
				} else {
					mChildMap.put("isSelect", false);
					mChildMap.put("isEdit", false);
				}

				mChildList.add(mChildMap);

				// The same list object goes into the group map and childLikst, so items added
				// later through the group map also appear in childLikst.
				mGroupMap.put(shpId, mChildList);

				groupList.add(mGroupMap);
				childLikst.add(mChildList);
			} else {

				Map<String, Object> mChildMap = new HashMap<String, Object>();
				// Reuses the list stored in the matching group, so the item lands in the same
				// place childLikst.get(i) points to.
				ArrayList<Map<String, Object>> mChildList = (ArrayList<Map<String, Object>>) mGroupMap
						.get(shpId);

				mChildMap.put("id", object.getString("id"));

				mChildMap.put("quantity", object.getString("quantity"));
				mChildMap.put("entityName", object.getJSONObject("sku")
						.getJSONObject("attributes").getString("entityName"));
				mChildMap.put("skuNumber", object.getJSONObject("sku")
						.getJSONObject("attributes").getString("skuNumber"));
				mChildMap.put("quantity", object.getString("quantity"));
				mChildMap.put("picUrl", object.getJSONObject("sku").getString(
						"picUrl"));
				mChildMap.put("title",
						object.getJSONObject("sku").getString("title"));
				mChildMap.put("spec", object.getJSONObject("sku")
						.getJSONObject("attributes").getString("spec"));
				mChildMap.put("offerPrice", object.getJSONObject("sku").getString("offerPrice"));

				ArrayList<String> youhui = new ArrayList<String>();

				JSONObject promotionDesc = object.getJSONObject("promotionDesc");

				Iterator<String> keys = promotionDesc.keys();

				while (keys.hasNext()) {
					String key = keys.next();
					String value = promotionDesc.get(key).toString();
					youhui.add(value);
				}

				mChildMap.put("promotionDesc", youhui);
				if (stateMap.containsKey(mChildMap.get("id").toString())) {
					Map<String, Object> map = (Map<String, Object>) stateMap
							.get(mChildMap.get("id").toString());
					mChildMap.put("isEdit", map.get("isEdit"));
					mChildMap.put("isSelect", map.get("isSelect"));
				} else {
					mChildMap.put("isEdit", false);
					mChildMap.put("isSelect", false);
				}

				mChildList.add(mChildMap);

			}
		}

		// The view state below is set only after parsing succeeds, and the totals are recomputed
		// from the restored selections.
		adapter.setData(groupList, childLikst);

		int count = adapter.getGroupCount();
		for (int i = 0; i < count; i++) {
			mExpandableListView_cart_list.expandGroup(i);
		}
		
		if(groupList.size() > 0){
			mRl.setVisibility(View.VISIBLE);
			mExpandableListView_cart_list.setVisibility(View.VISIBLE);
			mTet_default.setVisibility(View.GONE);
		}else{
			mRl.setVisibility(View.VISIBLE);
			mExpandableListView_cart_list.setVisibility(View.VISIBLE);
			mTet_default.setVisibility(View.GONE);
		}

		changePriceAndNum();
	}

	/**
	 * The dialog is created once and reused; each call only swaps in the item map, and
	 * confirmDelete runs if the user confirms.
	 */
	@Override
	public void deleteOrderItem(Map<String, Object> map) {
		if (deleteGoodDialog == null) {
			deleteGoodDialog = new DeleteGoodDialog(getActivity(), R.style.dialog);
			deleteGoodDialog.setDeleteListener(this);
		}

		deleteGoodDialog.setData(map);
		deleteGoodDialog.show();
	}

	/**
	 * Reads the current quantity from the tapped view's tag and sends the new value. "add"
	 * increments and any other type decrements, never below zero: "3" with "sub" sends 2, "0" with
	 * "sub" sends 0. The list only changes after the reply reloads the cart.
	 */
	@Override
	public void addOrSubOrderItemNum(View view, String type) {

		mapOrderItem = (Map<String, Object>) view.getTag();
		int quantity = Integer.parseInt(mapOrderItem.get("quantity").toString());
		if (type.equals("add")) {
			modifyType = "add";
			quantity ++;
		} else {
			modifyType = "sub";
			if (quantity > 0) {
				quantity--;
			}
		}

		mProgress = SystemUtils.showProgress(getActivity());
		Business.modifyCart(getActivity(), mapOrderItem.get("id").toString(), String.valueOf(quantity), AccountShare.getUserId(getActivity()));
	}

	@Override
	public void changeNumAndPrice() {
		changePriceAndNum();
	}

	/**
	 * Sums quantity and offerPrice times quantity over selected items only. For example quantity
	 * "2" at "9.99" plus quantity "1" at "5.5" gives 3 items and 25.48. An empty or "null"
	 * quantity counts as 0, so that item adds nothing to either total.
	 */
	private void changePriceAndNum() {

		float price = 0.0f;
		int sum = 0;

		Map<String, Object> mChildMap;

		ArrayList<Map<String, Object>> list;
		int size1 = groupList.size();
		for (int i = 0; i < size1; i++) {

			list = childLikst.get(i);
			int size = list.size();
			for (int j = 0; j < size; j++) {
				mChildMap = list.get(j);
				if (Boolean.parseBoolean(mChildMap.get("isSelect").toString())) {

					String quantity = mChildMap.get("quantity").toString();
					int q = 0;
					if (!TextUtils.isEmpty(quantity) && !quantity.equals("null")) {
						q = Integer.parseInt(quantity);
						sum += q;
					}

					String p = mChildMap.get("offerPrice").toString();
					if (!TextUtils.isEmpty(p) && !p.equals("null")) {
						price += Float.parseFloat(p) * q;
					}
				}
			}
		}

		String pr = String.valueOf(price);
		if (!TextUtils.isEmpty(pr) && !pr.equals("null")) {
			float fl = Float.parseFloat(pr);
			// Rounds to two decimals via round(x*100)/100, for example 25.4800 becomes 25.48. A
			// float is printed without padding, so 25.5 shows as "￥25.5".
			float f2 = (float) (Math.round(fl * 100)) / 100;
			mTextView_sum_price.setText("￥" + f2);
		} else {
			mTextView_sum_price.setText("￥0.00");
		}

		mTextView_sum.setText("共" + sum + "件");
	}

	/**
	 * Each group adds 1 when selected and subtracts 1 when not, so flag equals size only when
	 * every group is selected; with no groups the button is also marked selected.
	 */
	@Override
	public void isAllSelect() {

		int flag = 0;
		int size = groupList.size();
		boolean isAllSelect = true;
		for (int i = 0; i < size; i++) {

			isAllSelect = Boolean.parseBoolean(groupList.get(i).get("isSelect")
					.toString());
			if (isAllSelect) {
				flag += 1;
			} else {
				flag -= 1;
			}
		}

		if (flag == size) {
			mImageView_all_select.setSelected(true);
		} else {
			mImageView_all_select.setSelected(false);
		}

	}

	/**
	 * Called by the adapter when a map's flag changes. It stores the map so the flag survives the
	 * next reload.
	 */
	@Override
	public void isSelect(Map<String, Object> map) {
		stateMap.put(stateKey(map), map);
	}

	/**
	 * Group maps are the only ones with shpName, so they get a "group:" prefix: supplier "5" gives
	 * "group:5", while item "5" stays "5", and the two do not overwrite each other in stateMap.
	 */
	private String stateKey(Map<String, Object> map) {
		String id = map.get("id").toString();
		return map.containsKey("shpName") ? "group:" + id : id;
	}

	/**
	 * Uses the same counting as isAllSelect, and the button switches to 完成 only when every group
	 * is in edit mode.
	 */
	@Override
	public void isAllEdit() {
		int flag = 0;
		int size = groupList.size();
		boolean isAllEdit = true;
		for (int i = 0; i < size; i++) {

			isAllEdit = Boolean
					.parseBoolean(groupList.get(i).get("isEdit").toString());
			if (isAllEdit) {
				flag += 1;
			} else {
				flag -= 1;
			}
		}

		if (flag == size) {
			isAllEdit = Boolean.parseBoolean(groupList.get(0).get("isEdit")
					.toString());
			if (isAllEdit) {
				title_btn.setText("完成");
			} else {
				title_btn.setText("统一编辑");
			}
		} else {
			title_btn.setText("统一编辑");
		}

	}

	/**
	 * Opens item details only when the item's group is not in edit mode, passing entityName and
	 * skuNumber under the key "sku".
	 */
	@Override
	public void goToInfo(int groupIndex, Map<String, Object> map) {

		String isEdit = groupList.get(groupIndex).get("isEdit").toString();

		if (!Boolean.parseBoolean(isEdit)) {

			HashMap<String, Object> selectMap = new HashMap<String, Object>();
			selectMap.put("entityName", map.get("entityName").toString());
			selectMap.put("sku", map.get("skuNumber").toString());
			Model.startNextAct(getActivity(),
					GoodInfoFragment.class.getName(), "goodInfo",
					selectMap);

		}

	}

	/**
	 * Called by DeleteGoodDialog after the user confirms; the reply arrives as 570 or 571.
	 */
	@Override
	public void confirmDelete(Map<String, Object> map) {
		mProgress = SystemUtils.showProgress(getActivity());
		Business.deleteCart(getActivity(), map.get("id").toString(), AccountShare.getUserId(getActivity()));
	}
}
