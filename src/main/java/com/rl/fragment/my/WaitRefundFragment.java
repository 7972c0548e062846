/*
 * Lists a user's refund requests and return requests in two tabs that share one paged XListView
 * and one WaitRefundAdapter. Requests go out through Business.myRefundShopList or
 * myReturnShopList, and replies come back as app messages (800/801 for refunds, 790/791 for
 * returns) handled by returnShopList, which either parses the JSON into maps for the adapter or
 * shows the error text. The fields page and MiTypeRequestRefush must be set before each request,
 * because the reply handler reads them to decide whether to replace or append rows and whether to
 * roll back the page. When the intent's "deliveryNumber" is not "all", the tabs and paging are
 * hidden and a single list for that number is loaded, with "params" choosing returns or refunds.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.adpter.WaitRefundAdapter;
import com.rl.business.Business;
import com.rl.fragment.main.TabContentFragment;
import com.rl.storage.AccountShare;
import com.rl.view.refreshlistview.XListView;
import com.bradetra.mjie.R;
import com.ui.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitRefundFragment extends TabContentFragment {

	private TextView[] tab;
	private TextView titleName;
	private RelativeLayout allTabLayout;
	private LinearLayout[] tabLayout;
	private View[] tabLine;
	private XListView listview;
	private WaitRefundAdapter adapter;
	private TextView dataNone;
	private String userId;

	private int pageLimit = 10;// 每页显示的个数
	private int page = 1;
	/**
	 * 0 means refresh (replace rows), 1 means load more (append rows and undo the page increment
	 * on failure).
	 */
	private int MiTypeRequestRefush = 0;// 请求类型 默认是刷新
	/**
	 * 0 is the refund tab, 1 is the return tab; requestData and the refresh listener use it to
	 * pick the endpoint.
	 */
	private int whichTab = 0;

	private String params = "";
	/**
	 * Filter sent with every tab-driven request; the single-list mode sends deliveryNumber
	 * instead.
	 */
	private String orderNum = "all";
	private String deliveryNumber = "";

	@Override
	protected void registerMsgListeners() {
		// Success and error codes share one listener, which switches on msg.what.
		registerMsgListener(790, returnShopList);
		registerMsgListener(791, returnShopList);
		registerMsgListener(800, returnShopList);
		registerMsgListener(801, returnShopList);
	}

	@SuppressWarnings("unchecked")
	App.OnReceiveMsgListener returnShopList = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message msg) {
			// The progress overlay is dismissed for every reply, success or error.
			SVProgressHUD.dismiss(getActivity());
			switch (msg.what) {
			case 800:// 等待退款
				try {
					// A parse failure is logged, ends the indicators and undoes a load-more's page.
					paraseData(msg, 0);
				} catch (Exception e) {
					Log.e(getTag(), "结果解析错误!");
					if (MiTypeRequestRefush == 1) page--;
					onLoad();
				}

				break;
			case 801:// 等待退款报错
				// The error payload is a map whose "msg" entry is shown as a toast.
				Map<String, Object> moneyResult = (Map<String, Object>) msg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) moneyResult.get("msg"));
				// Undoes the load-more increment so the next pull asks for the same page again,
				// e.g. a failed page 3 resets page to 2 and the next onLoadMore requests 3.
				if (MiTypeRequestRefush == 1) page--;
				onLoad();
				break;

			case 790:// 等待退货
				try {
					// Return replies are parsed with the return-tab field names.
					paraseData(msg, 1);
				} catch (Exception e) {
					Log.e(getTag(), "结果解析错误!");
					if (MiTypeRequestRefush == 1) page--;
					onLoad();
				}

				break;
			case 791:// 等待退货报错
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) result.get("msg"));
				if (MiTypeRequestRefush == 1) page--;
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_wait_refund;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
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
	}

	@Override
	protected void initView(View v) {
		params = getActivity().getIntent().getStringExtra("params");
		deliveryNumber = getActivity().getIntent().getStringExtra(
				"deliveryNumber");
		userId = AccountShare.getUserId(getActivity());
		titleName = (TextView) v.findViewById(R.id.title_text);
		v.findViewById(R.id.title_back).setOnClickListener(
				new CancelPageListener());
		tab = new TextView[] { (TextView) v.findViewById(R.id.return_money),
				(TextView) v.findViewById(R.id.return_shop) };
		allTabLayout = (RelativeLayout) v.findViewById(R.id.tab_relaLayout);
		tabLine = new View[] { v.findViewById(R.id.return_money_line),
				v.findViewById(R.id.return_shop_line) };
		tabLayout = new LinearLayout[] {
				(LinearLayout) v.findViewById(R.id.return_money_layout),
				(LinearLayout) v.findViewById(R.id.return_shop_layout) };
		listview = (XListView) v.findViewById(R.id.data_list);
		listview.setPullLoadEnable(true);
		adapter = new WaitRefundAdapter(getActivity());
		listview.setAdapter(adapter);
		dataNone = (TextView) v.findViewById(R.id.data_none);
		for (LinearLayout layout : tabLayout) {
			layout.setOnClickListener(new TabChoicedListener());
		}
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(new onRefreshAndLoadmore());
		listview.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lets the parent intercept touches again on every event so an enclosing scrolling
				// container can still take gestures; returning false leaves normal list handling
				// intact.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		// "all" opens the tabbed, pageable view starting on the refund tab, since whichTab starts
		// at 0.
		if (deliveryNumber.equals("all")) {
			Business.myRefundShopList(getActivity(), page + "", pageLimit + "",
					userId, orderNum);
		} else {
			// "shop" loads returns for the given delivery number, anything else loads refunds;
			// paging and pull-refresh are disabled and the tab bar hidden because only this one
			// list is shown.
			if (params.trim().equals("shop")) {
				listview.setPullLoadEnable(false);
				listview.setPullRefreshEnable(false);
				allTabLayout.setVisibility(View.GONE);
				titleName.setText("我的退货");
				changeTabColor(tab, tabLine, 1, 0);
				Business.myReturnShopList(getActivity(), page + "", pageLimit
						+ "", userId, deliveryNumber);
			} else {
				listview.setPullLoadEnable(false);
				listview.setPullRefreshEnable(false);
				allTabLayout.setVisibility(View.GONE);
				titleName.setText("我的退款");
				changeTabColor(tab, tabLine, 0, 1);
				Business.myRefundShopList(getActivity(), page + "", pageLimit
						+ "", userId, deliveryNumber);
			}
		}

	}

	/**
	 * Highlights the tab at index point in red with its underline visible and greys out nochoiced,
	 * whose underline turns INVISIBLE so the layout keeps its space; index 0 is refunds, 1 is
	 * returns.
	 */
	private void changeTabColor(TextView[] view, View[] tabLine, int point,
			int nochoiced) {
		view[point].setTextColor(getResources().getColor(R.color.red));
		tabLine[point].setVisibility(View.VISIBLE);

		view[nochoiced].setTextColor(getResources().getColor(R.color.gray_text));
		tabLine[nochoiced].setVisibility(View.INVISIBLE);
	}

	/**
	 * whichTab 1 asks for returns, any other value for refunds; page and pageLimit travel as
	 * strings.
	 */
	private void requestData(int page, int whichTab) {
		if (whichTab == 1) {
			Business.myReturnShopList(getActivity(), page + "", pageLimit + "",
					userId, orderNum);
		} else {
			Business.myRefundShopList(getActivity(), page + "", pageLimit + "",
					userId, orderNum);
		}
	}

	/**
	 * Expects a body shaped like {"list":[[item, ...]]} and reads only the first inner array; a
	 * missing key throws JSONException, which the message handler catches. Both tabs are
	 * normalised to the same map keys for the adapter: returns take createTime from placedTime and
	 * billNumber from deliveryNumber, while refunds take createTime from billTime, returnAmount
	 * from amount and reason from remark.
	 */
	private void paraseData(Message msg, int whichTab) throws JSONException {

		JSONObject object = new JSONObject(msg.obj.toString());
		JSONArray array = object.getJSONArray("list");
		JSONArray arrayZero = array.getJSONArray(0);
		List<Map<String, Object>> allData = new ArrayList<Map<String, Object>>();
		if (whichTab == 1) {
			for (int i = 0; i < arrayZero.length(); i++) {
				JSONObject itemObject = arrayZero.getJSONObject(i);
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("createTime", itemObject.getString("placedTime"));
				itemMap.put("id", itemObject.getString("id"));
				itemMap.put("returnAmount",
						itemObject.getString("returnAmount"));
				itemMap.put("orderId", itemObject.getString("orderId"));
				itemMap.put("status", itemObject.getString("status"));
				itemMap.put("orderNumber", itemObject.getString("orderNumber"));
				itemMap.put("billNumber", itemObject.getString("deliveryNumber"));
				itemMap.put("reason", itemObject.getString("reason"));
				allData.add(itemMap);
			}
		} else {
			for (int i = 0; i < arrayZero.length(); i++) {
				JSONObject itemObject = arrayZero.getJSONObject(i);
				Map<String, Object> itemMap = new HashMap<String, Object>();
				itemMap.put("createTime", itemObject.getString("billTime"));
				itemMap.put("id", itemObject.getString("id"));
				itemMap.put("returnAmount", itemObject.getString("amount"));
				itemMap.put("orderId", itemObject.getString("orderId"));
				itemMap.put("status", itemObject.getString("status"));
				itemMap.put("reason", itemObject.getString("remark"));
				itemMap.put("billNumber", itemObject.getString("billNumber"));
				itemMap.put("orderNumber", itemObject.getString("orderNumber"));
				allData.add(itemMap);
			}

		}
		// 正在退货
		if (whichTab == 1) {
			adapter.setWhichtab(1);
			if (MiTypeRequestRefush == 0) {// 刷新
				// A full page (at least pageLimit, 10 items) keeps load-more on; a short one, e.g.
				// 7 items, means there is nothing further and disables it.
				if (allData.size() >= pageLimit) {
					listview.setPullLoadEnable(true);
				} else {
					listview.setPullLoadEnable(false);
				}
				adapter.setData(allData);
			} else if (MiTypeRequestRefush == 1) {// 加载更多
				if (allData.size() >= pageLimit) {
					listview.setPullLoadEnable(true);
				} else {
					listview.setPullLoadEnable(false);
				}
				// New rows go after the rows already shown.
				adapter.insertData(adapter.getCount(), allData);
			}
		}
		// 正在退款
		if (whichTab == 0) {
			adapter.setWhichtab(0);
			if (MiTypeRequestRefush == 0) {// 刷新
				// On a refund refresh an empty result leaves the adapter's previous rows in place;
				// the empty-state block below still hides the list.
				if (allData != null && allData.size() > 0) {
					if (allData.size() >= pageLimit) {
						listview.setPullLoadEnable(true);
					} else {
						listview.setPullLoadEnable(false);
					}
					adapter.setData(allData);
				}
			} else if (MiTypeRequestRefush == 1) {// 加载更多
				if (allData.size() >= pageLimit) {
					listview.setPullLoadEnable(true);
				} else {
					listview.setPullLoadEnable(false);
				}
				adapter.insertData(adapter.getCount(), allData);
			}
		}
		// Only a refresh toggles the empty placeholder, so an empty load-more page leaves the
		// existing list visible.
		if (MiTypeRequestRefush == 0) {
			if (allData.size() == 0) {
				dataNone.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				dataNone.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
		}
		// Ends both indicators whichever gesture started the request.
		onLoad();
	}

	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}

	/**
	 * 返回按钮监听
	 */
	class CancelPageListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back:
				getActivity().finish();
				break;

			default:
				break;
			}
		}
	}

	/****************************************************************
	 * 分类监听器
	 **************************************************************/
	class TabChoicedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SVProgressHUD.showWithMaskType(getActivity(),
					SVProgressHUD.SVProgressHUDMaskType.Black);
			// Switching tabs always restarts at page 1 in replace mode so the other tab's rows are
			// overwritten.
			MiTypeRequestRefush = 0;
			page = 1;
			switch (v.getId()) {
			case R.id.return_money_layout:// 正在退款
				whichTab = 0;
				titleName.setText("我的退款");
				Business.myRefundShopList(getActivity(), page + "", pageLimit
						+ "", userId, orderNum);
				changeTabColor(tab, tabLine, 0, 1);
				break;
			case R.id.return_shop_layout:// 正在退货
				whichTab = 1;
				titleName.setText("我的退货");
				changeTabColor(tab, tabLine, 1, 0);
				Business.myReturnShopList(getActivity(), page + "", pageLimit
						+ "", userId, orderNum);
				break;
			default:
				break;
			}
		}
	}

	/*****************************************************************
	 * 下拉刷新和上拉加载
	 *****************************************************************/
	class onRefreshAndLoadmore implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// Refresh returns to page 1 in replace mode for the current tab.
			MiTypeRequestRefush = 0;
			page = 1;
			if (whichTab == 0) {
				requestData(page, 0);
			} else {
				requestData(page, 1);
			}
		}

		@Override
		public void onLoadMore() {
			MiTypeRequestRefush = 1;
			// The page is advanced before the request; the reply handler decrements it again if
			// the request fails or parsing throws.
			page++;
			if (whichTab == 0) {
				requestData(page, 0);
			} else {
				requestData(page, 1);
			}
		}
	}
}
