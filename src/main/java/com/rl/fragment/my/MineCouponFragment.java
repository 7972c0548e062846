/*
 * Shows the user's coupons in one list with two tabs, each filled by its own Business.myCoupon
 * request. initView sends both requests at once, tagged 0 and 1. Replies arrive through
 * onMyCouponMsg, which routes 280 to setYesDataView and 290 to setNoDataView; each handler
 * rebuilds that tab's row list and pushes it to the shared adapter only when its tab is the one
 * shown. Pull-to-refresh and load-more go through getCoupon for the shown tab, and the tab click
 * listeners swap the adapter's data and the page counter. When the activity was started with a
 * "select" extra, tapping a row on tab 0 returns that coupon to the caller.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.adpter.MineCouponAdapter;
import com.rl.business.Business;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.view.refreshlistview.XListView;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineCouponFragment extends AbsTitleNetFragment {

	private TextView moTvTitleLeft;
	private TextView moTvTitleRight;
	private XListView moLv;
	private MineCouponAdapter moAdapter;
	/**
	 * Page counter of the tab shown. Load-more increments it and refresh resets it.
	 */
	private int miPageNum = 1;
	/**
	 * Page counter of each tab, kept while the other tab is shown.
	 */
	private int[] miTabPageNum = { 1, 1 };
	/**
	 * Kind of request in flight: 0 for the first load or a refresh, 1 for load-more. The reply
	 * handlers read it to choose between replacing and appending rows, so it must be set before
	 * getCoupon is called.
	 */
	private int miTypeRequest = 0;
	/**
	 * Tab shown: 0 for the left tab, 1 for the right. It indexes miTabPageNum and picks the state
	 * pair in getCoupon. It is also passed to the reply handlers, so they only touch the adapter
	 * for the visible tab.
	 */
	private int miPageTag = 0;
	/**
	 * All rows loaded so far for tab 0; the left tab click hands this list to the adapter.
	 */
	private List<Map<String, Object>> mlDataYes;
	/**
	 * All rows loaded so far for tab 1; the right tab click hands this list to the adapter.
	 */
	private List<Map<String, Object>> mlDataNo;
	/**
	 * Shared progress dialog from initView; the first reply of any registered id dismisses it.
	 */
	private AlertDialog moProgress;
	private String msUid = null;

	private ImageLoaderHm<View> mImageLoaderHm;

	/**
	 * State pairs sent with each request: the _yes pair for tab 0, the _no pair for tab 1.
	 */
	private int c1State_yes = 1;
	private int c1State_no = 3;
	private int c2State_yes = 1;
	private int c2State_no = 3;
	private String orderItems;
	private String flag;

	public static final int RESULT_CODE_MY_COUPON = 2015;

	@Override
	protected void registerMsgListeners() {
		// All four ids go to one listener, which switches on Message.what.
		registerMsgListener(280, onMyCouponMsg);
		registerMsgListener(281, onMyCouponMsg);
		registerMsgListener(290, onMyCouponMsg);
		registerMsgListener(291, onMyCouponMsg);
	}

	App.OnReceiveMsgListener onMyCouponMsg = new App.OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			if (moProgress != null && moProgress.isShowing()) {
				moProgress.dismiss();
			}

			switch (poMsg.what) {
			case 280:

				try {
					// Passes the tab shown now, which decides whether setYesDataView touches the
					// adapter.
					setYesDataView(poMsg, miPageTag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 281:
			case 291:

				// 281 and 291 carry a map rather than JSON text; its "msg" entry is shown as a
				// toast.
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));

				break;

			case 290:

				try {
					setNoDataView(poMsg, miPageTag);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}

		}
	};

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.mine_coupon_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 3;
	}

	@Override
	protected boolean onPageBack() {
		return false;
	}

	@Override
	protected boolean onPageNext() {
		return false;
	}

	@Override
	protected void initTitle() {
		setTitleText("我的优惠劵");
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initView(View v) {
		// A non-null "select" extra enables returning a tapped coupon in onItemClick; "orderId" is
		// kept in orderItems.
		flag = getActivity().getIntent().getStringExtra("select");
		orderItems = getActivity().getIntent().getStringExtra("orderId");
		moTvTitleLeft = (TextView) v
				.findViewById(R.id.mine_coupon_tv_title_left);
		moTvTitleRight = (TextView) v
				.findViewById(R.id.mine_coupon_tv_title_right);
		moLv = (XListView) v.findViewById(R.id.mine_coupon_lv);

		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);
		moAdapter = new MineCouponAdapter(getActivity().getApplication(),
				mImageLoaderHm);
		moLv.setAdapter(moAdapter);

		moTvTitleLeft.setOnClickListener(new onTitleLeftClick());
		moTvTitleRight.setOnClickListener(new onTitleRightClick());

		// Load-more stays off until a reply brings a full page of 10 rows.
		moLv.setPullLoadEnable(false);
		moLv.setXListViewListener(new onRefreshAndLoadmore());
		// Lets parent views intercept the list's touches again, and returns false so the list
		// still scrolls and handles clicks.
		moLv.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				arg0.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		moLv.setOnItemClickListener(new onItemClick());

		msUid = AccountShare.getUserId(getActivity());

		// Both tabs are requested up front with page 1 and size 10, so a later tab switch only
		// swaps data already held. miTypeRequest is still 0, so both replies are handled as a
		// refresh.
		moProgress = SystemUtils.showProgress(getActivity());
		Business.myCoupon(getActivity(), msUid, miPageNum, 10, miPageNum, 10,
				c1State_yes, c2State_yes, 0);
		Business.myCoupon(getActivity(), msUid, miPageNum, 10, miPageNum, 10,
				c1State_no, c2State_no, 1);

	}

	/**
	 * 刷新列表
	 */
	private class onRefreshAndLoadmore implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Restarts the shown tab at page 1; its reply replaces that tab's rows.
			miTypeRequest = 0;
			miPageNum = 1;
			getCoupon(miPageNum);
		}

		@Override
		public void onLoadMore() {
			// Moves the shown tab to the next page, e.g. from 1 to 2; the reply's rows are
			// appended.
			miTypeRequest = 1;
			miPageNum++;
			getCoupon(miPageNum);
		}

	}

	/**
	 * 结束刷新
	 */
	private void onLoad() {
		// Ends both the refresh and the load-more indicators, whichever kind of request was made.
		moLv.stopRefresh();
		moLv.stopLoadMore();
	}

	/**
	 * Requests one 10-row page for the shown tab, tagged with miPageTag so that the reply reaches
	 * that tab's handler. Both callers pass miPageNum, so the two branches send the same page.
	 */
	private void getCoupon(int poPageNum) {

		if (miPageTag == 0) {
			Business.myCoupon(getActivity(), msUid, miPageNum, 10, miPageNum,
					10, c1State_yes, c2State_yes, miPageTag);
		} else {
			Business.myCoupon(getActivity(), msUid, poPageNum, 10, miPageNum,
					10, c1State_no, c2State_no, miPageTag);
		}

	}

	/**
	 * 点击事件
	 */
	private class onItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Only on tab 0 and only when the activity was opened with a "select" extra; otherwise
			// taps do nothing.
			if (miPageTag == 0 && flag != null) {
				// The adapter index is the list position minus one, so tapping position 1 returns
				// item 0. That row's map goes back to the caller under "msg" with RESULT_OK, and
				// then the activity closes.
				@SuppressWarnings("unchecked")
				HashMap<String, String> ImCouponInfo = (HashMap<String, String>) moAdapter
						.getItem(position-1);
				Intent loIntent = new Intent();
				loIntent.putExtra("msg", ImCouponInfo);
				getActivity().setResult(Activity.RESULT_OK, loIntent);
				getActivity().finish();
			}
		}

	}

	/**
	 * 使用切换
	 * 
	 */
	private class onTitleLeftClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Saves the shown tab's page counter and restores tab 0's. Example: after two
			// load-mores on tab 1, miPageNum is 3, so miTabPageNum[1] becomes 3 and miPageNum
			// returns to tab 0's saved value.
			miTabPageNum[miPageTag] = miPageNum;
			miPageTag = 0;
			miPageNum = miTabPageNum[0];
			moTvTitleLeft
					.setBackgroundResource(R.drawable.mine_coupon_btn_left);
			moTvTitleRight
					.setBackgroundResource(R.drawable.mine_coupon_btn_right);
			moTvTitleLeft.setTextColor(getActivity().getResources().getColor(
					R.color.white));
			moTvTitleRight.setTextColor(getActivity().getResources().getColor(
					R.color.mine_coupon_title_gray));

			// No request is sent here; mlDataYes is still null if tab 0's first reply has not
			// arrived.
			moAdapter.setData(mlDataYes);
			moAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * 失效切换
	 * 
	 */
	private class onTitleRightClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Same swap as the left tab; if tab 1 is already shown, its own counter is saved and
			// then restored unchanged.
			miTabPageNum[miPageTag] = miPageNum;
			miPageTag = 1;
			miPageNum = miTabPageNum[1];
			moTvTitleLeft
					.setBackgroundResource(R.drawable.mine_coupon_btn_right);
			moTvTitleRight
					.setBackgroundResource(R.drawable.mine_coupon_btn_left);
			moTvTitleLeft.setTextColor(getActivity().getResources().getColor(
					R.color.mine_coupon_title_gray));
			moTvTitleRight.setTextColor(getActivity().getResources().getColor(
					R.color.white));

			moAdapter.setData(mlDataNo);
			moAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the image loader that the adapter was built with.
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
	}

	/**
	 * Parses a reply for tab 0: "object" holds totalC1Records for the left tab's label, and the
	 * first element of "list" is the array of coupon rows. A missing key throws JSONException,
	 * which onMyCouponMsg catches and prints, ending this method early.
	 */
	private void setYesDataView(Message poMsg, int poTag) throws JSONException {

		String lsRet = String.valueOf(poMsg.obj);
		JSONObject loJj = new JSONObject(lsRet);
		JSONObject loTotalItem = loJj.getJSONObject("object");
		JSONArray loList = loJj.getJSONArray("list");
		JSONArray loItem = loList.getJSONArray(0);
		String lsTotalC1Records = loTotalItem.getString("totalC1Records");
		// An empty count is shown as 0 in the label.
		if (!TextUtils.isEmpty(lsTotalC1Records)) {
			moTvTitleLeft.setText("可用优惠劵(" + lsTotalC1Records + ")");
		} else {
			moTvTitleLeft.setText("可用优惠劵(0)");
		}

		// A new list is built for each reply's rows. On load-more the earlier rows are added back
		// below.
		List<Map<String, Object>> loPrev = mlDataYes == null ? null
				: new ArrayList<Map<String, Object>>(mlDataYes);
		mlDataYes = new ArrayList<Map<String, Object>>();

		if (loItem.length() > 0) {

			// Each row is copied as 15 string fields into a map keyed by the JSON names.
			for (int j = 0; j < loItem.length(); j++) {
				Map<String, Object> lmData = new HashMap<String, Object>();
				JSONObject loJo = loItem.getJSONObject(j);
				lmData.put("id", loJo.getString("id"));
				lmData.put("status", loJo.getString("status"));
				lmData.put("couponType", loJo.getString("couponType"));
				lmData.put("dest", loJo.getString("dest"));
				lmData.put("label", loJo.getString("label"));
				lmData.put("orderNumber", loJo.getString("orderNumber"));
				lmData.put("parValue", loJo.getString("parValue"));
				lmData.put("code", loJo.getString("code"));
				lmData.put("symbol", loJo.getString("symbol"));
				lmData.put("totalLimit", loJo.getString("totalLimit"));
				lmData.put("remark", loJo.getString("remark"));
				lmData.put("startdate", loJo.getString("startdate"));
				lmData.put("enddate", loJo.getString("enddate"));
				lmData.put("shpName", loJo.getString("shpName"));
				lmData.put("shpLogo", loJo.getString("shpLogo"));

				mlDataYes.add(lmData);
			}
		}
		// Refresh: fewer than 10 rows turns load-more off, and 10 or more turns it on; an empty
		// reply leaves it as it was. The adapter gets the new list only while tab 0 is shown, so
		// an empty refresh clears it.
		if (miTypeRequest == 0) {
			if (mlDataYes.size() > 0 && mlDataYes != null) {
				if (mlDataYes.size() >= 10)
					moLv.setPullLoadEnable(true);
				else
					moLv.setPullLoadEnable(false);
			}
			if (poTag == 0) {
				moAdapter.setData(mlDataYes);
			}

		} else if (miTypeRequest == 1) {
			if (mlDataYes != null && mlDataYes.size() > 0) {
				// On load-more a full page of 10 keeps load-more on.
				if (mlDataYes.size() >= 10)
					moLv.setPullLoadEnable(true);
				else
					moLv.setPullLoadEnable(false);
				if (poTag == 0) {

					// Appends only this page's rows, because the adapter already holds the earlier
					// ones.
					moAdapter.insertData(moAdapter.getCount(), mlDataYes);
				}
			}
			// Puts the earlier rows back in front. After two pages of 10, mlDataYes holds 20 rows
			// in page order, which a later tab switch hands to the adapter.
			if (loPrev != null) {
				mlDataYes.addAll(0, loPrev);
			}
		}
		onLoad();

	}

	/**
	 * Same parsing as setYesDataView, for tab 1; it labels the right tab and also reads
	 * totalC1Records from "object".
	 */
	private void setNoDataView(Message poMsg, int poTag) throws JSONException {

		String lsRet = String.valueOf(poMsg.obj);
		JSONObject loJj = new JSONObject(lsRet);
		JSONObject loTotalItem = loJj.getJSONObject("object");
		JSONArray loList = loJj.getJSONArray("list");
		JSONArray loItem = loList.getJSONArray(0);
		String lsTotalC1Records = loTotalItem.getString("totalC1Records");
		if (!TextUtils.isEmpty(lsTotalC1Records)) {
			moTvTitleRight.setText("已失效优惠卷(" + lsTotalC1Records + ")");
		} else {
			moTvTitleRight.setText("已失效优惠卷(0)");
		}

		List<Map<String, Object>> loPrev = mlDataNo == null ? null
				: new ArrayList<Map<String, Object>>(mlDataNo);
		mlDataNo = new ArrayList<Map<String, Object>>();

		if (loItem.length() > 0) {

			for (int j = 0; j < loItem.length(); j++) {
				Map<String, Object> lmData = new HashMap<String, Object>();
				JSONObject loJo = loItem.getJSONObject(j);
				lmData.put("id", loJo.getString("id"));
				lmData.put("status", loJo.getString("status"));
				lmData.put("couponType", loJo.getString("couponType"));
				lmData.put("dest", loJo.getString("dest"));
				lmData.put("label", loJo.getString("label"));
				lmData.put("orderNumber", loJo.getString("orderNumber"));
				lmData.put("parValue", loJo.getString("parValue"));
				lmData.put("code", loJo.getString("code"));
				lmData.put("symbol", loJo.getString("symbol"));
				lmData.put("totalLimit", loJo.getString("totalLimit"));
				lmData.put("remark", loJo.getString("remark"));
				lmData.put("startdate", loJo.getString("startdate"));
				lmData.put("enddate", loJo.getString("enddate"));
				lmData.put("shpName", loJo.getString("shpName"));
				lmData.put("shpLogo", loJo.getString("shpLogo"));

				mlDataNo.add(lmData);
			}
		}
		// An empty refresh reply leaves the adapter and the load-more state untouched here,
		// because setData sits inside the size check.
		if (miTypeRequest == 0) {
			if (mlDataNo.size() > 0 && mlDataNo != null) {
				if (mlDataNo.size() >= 10) {
					moLv.setPullLoadEnable(true);
				} else {
					moLv.setPullLoadEnable(false);
				}
				// poTag != 0 means tab 1 is shown.
				if (poTag != 0) {
					moAdapter.setData(mlDataNo);
				}

			}
		} else if (miTypeRequest == 1) {
			if (mlDataNo != null && mlDataNo.size() > 0) {
				if (mlDataNo.size() >= 10) {
					moLv.setPullLoadEnable(true);
				} else {
					moLv.setPullLoadEnable(false);
				}
				if (poTag != 0) {
					moAdapter.insertData(moAdapter.getCount(), mlDataNo);
				}
			}
			if (loPrev != null) {
				// Earlier rows go back in front, as in setYesDataView.
				mlDataNo.addAll(0, loPrev);
			}
		}
		onLoad();

	}

}
