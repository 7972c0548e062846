/*
 * Lists the user's own comments, ten per page, in a pull-to-refresh list. initWidgets requests
 * page 1; onRefresh resets to page 1 and onLoadMore moves to the next page, and both record in
 * miTypeRequest whether the reply should replace or append list data. Messages 480 and 481 go to
 * onMineCommentMsg. On 480, setDataView joins goods, order info and comments from the JSON reply
 * into one map per goods row. On 481, the "msg" value is shown as a toast. Both the success branch
 * and the failure branch end by calling onLoad, which stops the list's refresh and load-more
 * indicators.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.base.utils.LogUtils;
import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.adpter.MineCommentAdapter;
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

// 我的评论
public class MineCommentFragment extends AbsTitleNetFragment {

	private XListView moLv;
	private MineCommentAdapter moAdapter;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Page index sent with each request; starts at 1, is reset to 1 by refresh and is increased
	 * before each load-more request.
	 */
	private int miPageNum = 1;
	private String msUid;
	/**
	 * Read by setDataView when a reply arrives, so the most recently started request decides
	 * whether that reply replaces or appends.
	 */
	private int miTypeRequest = 0;// 标志 是下拉还是上拉 0:下拉, 1:上拉
	/**
	 * Passed unchanged to every Business.myComment call, together with commType.
	 */
	private static String msStatic = "signIn";
	private int commType = 1;// 1:查的是我的评论

	@Override
	protected void registerMsgListeners() {
		registerMsgListener(480, onMineCommentMsg);
		registerMsgListener(481, onMineCommentMsg);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.mine_comment_fragment;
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
		setTitleText("我的评论");
	}

	@Override
	protected void initView(View v) {
		initMembers(v);
		initWidgets();
		setEventListeners();
	}

	private void initMembers(View v) {
		moLv = (XListView) v.findViewById(R.id.mine_comment_lv);
	}

	private void initWidgets() {
		msUid = AccountShare.getUserId(getActivity());
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
		moAdapter = new MineCommentAdapter(getActivity(), mImageLoaderHm, moLv);
		moLv.setAdapter(moAdapter);
		// Load-more stays off until a reply produces at least 10 rows.
		moLv.setPullLoadEnable(false);
		// This HUD is dismissed at the top of onMineCommentMsg, whichever reply code arrives.
		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		Business.myComment(getActivity(), msStatic, miPageNum, 10, msUid,
				commType);
	}

	private void setEventListeners() {
		moLv.setXListViewListener(new onRefreshAndLoadmore());
		moLv.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Lets the parent intercept touches again; returning false leaves the list's own
				// scrolling and clicks untouched.
				arg0.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
	}

	private void getMineCommentList(int piPage) {
		Business.myComment(getActivity(), msStatic, piPage, 10, msUid,
				commType);
	}

	/**
	 * Stops both indicators whichever one was running, so one method serves both refresh and
	 * load-more.
	 */
	private void onLoad() {
		moLv.stopRefresh();
		moLv.stopLoadMore();
	}

	App.OnReceiveMsgListener onMineCommentMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 480:
				try {
					setDataView(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
					onLoad();
				}

				break;
			case 481:
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));
				onLoad();
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null check covers a fragment destroyed before initView created the loader.
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
	}

	private class onRefreshAndLoadmore implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			miTypeRequest = 0;
			miPageNum = 1;
			getMineCommentList(miPageNum);
		}

		@Override
		public void onLoadMore() {
			miTypeRequest = 1;
			// The page number goes up before the request is sent.
			miPageNum++;
			getMineCommentList(miPageNum);
		}
	}

	private void setDataView(Message poMsg) throws JSONException {
		// getJSONArray throws JSONException if any of the three keys is missing; the listener
		// catches it and stops the indicators.
		JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
		JSONArray orderInfoList = jsonObject.getJSONArray("orderInfoList");
		JSONArray orderGoodsList = jsonObject.getJSONArray("orderGoodsList");
		JSONArray commentList = jsonObject.getJSONArray("commentList");
		// One map per goods entry; order info and comments are merged into these maps by matching
		// keys.
		List<Map<String, Object>> llOrderInfoData = new ArrayList<Map<String, Object>>();
		if (orderGoodsList != null) {
			for (int i = 0; i < orderGoodsList.length(); i++) {
				JSONObject job = orderGoodsList.getJSONObject(i);
				Map<String, Object> lmGoods = new HashMap<String, Object>();
				lmGoods.put("itemId", job.get("itemId"));
				lmGoods.put("skuId", job.get("skuId"));
				lmGoods.put("picUrl", job.get("picUrl"));
				lmGoods.put("subOrdId", job.get("subOrdId"));
				lmGoods.put("title", job.get("title"));
				lmGoods.put("price", job.get("price"));
				lmGoods.put("nums", job.get("nums"));
				lmGoods.put("isComment", job.get("isComment"));
				llOrderInfoData.add(lmGoods);
			}
		}
		if (orderInfoList != null) {
			for (int i = 0; i < orderInfoList.length(); i++) {
				JSONObject job = orderInfoList.getJSONObject(i);
				// Join on equality: an order info whose "id" equals a row's "subOrdId" copies its
				// fields into that row. For example, a goods row with subOrdId 7 receives
				// deliveryNumber, placedTime and the other order fields from order info id 7.
				// Object.equals is used, so both values must have the same Java type to match.
				for (int j = 0; j < llOrderInfoData.size(); j++) {
					if (llOrderInfoData.get(j).get("subOrdId")
							.equals(job.get("id"))) {
						Map<String, Object> lmOrderInfo = new HashMap<String, Object>();
						lmOrderInfo.put("id", job.get("id"));
						lmOrderInfo.put("deliveryNumber",
								job.get("deliveryNumber"));
						lmOrderInfo.put("placedTime", job.get("placedTime"));
						lmOrderInfo.put("userId", job.get("userId"));
						lmOrderInfo.put("contractedAmount",
								job.get("contractedAmount"));
						lmOrderInfo.put("orderId", job.get("orderId"));
						// putAll overwrites, so if several order infos match one row, the last
						// one's fields win.
						llOrderInfoData.get(j).putAll(lmOrderInfo);
					}
				}
			}
		}
		if (commentList != null) {
			for (int i = 0; i < commentList.length(); i++) {
				JSONObject job = commentList.getJSONObject(i);
				LogUtils.i("shit", job.getString("cmtType"));
				for (int j = 0; j < llOrderInfoData.size(); j++) {
					// A comment attaches to every row whose itemId equals its entityId; rows with
					// an empty itemId get no comments.
					String lsItemId = (String) llOrderInfoData.get(j).get(
							"itemId");
					if (!TextUtils.isEmpty(lsItemId)
							&& lsItemId.equals(job.get("entityId"))) {
						Map<String, Object> lmComments = new HashMap<String, Object>();
						// cmtType picks the key prefix: a buyer review uses "maijia_", a shop
						// reply "dianjia_" and a platform reply "pingtai_". One comment of each
						// kind can sit on the same row without clashing. A second comment of the
						// same kind overwrites the first, and any other cmtType adds nothing.
						if (job.get("cmtType").toString().equals("买家评价")) {
							lmComments.put("maijia_pics", job.get("pics"));
							lmComments.put("maijia_nodeId", job.get("nodeId"));
							lmComments.put("maijia_settings",
									job.get("settings"));
							lmComments.put("maijia_userId", job.get("userId"));
							lmComments.put("maijia_entityId",
									job.get("entityId"));
							lmComments.put("maijia_serviceAttitude",
									job.get("serviceAttitude"));
							lmComments.put("maijia_deliverySpeed",
									job.get("deliverySpeed"));
							lmComments.put("maijia_describeDegree",
									job.get("describeDegree"));
						}
						if (job.get("cmtType").toString().equals("店铺回评")) {
							lmComments.put("dianjia_pics", job.get("pics"));
							lmComments
									.put("dianjia_nodeId", job.get("nodeId"));
							lmComments.put("dianjia_settings",
									job.get("settings"));
							lmComments.put("dianjia_userId", job.get("userId"));
							lmComments.put("dianjia_entityId",
									job.get("entityId"));
							lmComments.put("dianjia_serviceAttitude",
									job.get("serviceAttitude"));
							lmComments.put("dianjia_deliverySpeed",
									job.get("deliverySpeed"));
							lmComments.put("dianjia_describeDegree",
									job.get("describeDegree"));
						}
						if (job.get("cmtType").toString().equals("平台回评")) {
							lmComments.put("pingtai_pics", job.get("pics"));
							lmComments
									.put("pingtai_nodeId", job.get("nodeId"));
							lmComments.put("pingtai_settings",
									job.get("settings"));
							lmComments.put("pingtai_userId", job.get("userId"));
							lmComments.put("pingtai_entityId",
									job.get("entityId"));
							lmComments.put("pingtai_serviceAttitude",
									job.get("serviceAttitude"));
							lmComments.put("pingtai_deliverySpeed",
									job.get("deliverySpeed"));
							lmComments.put("pingtai_describeDegree",
									job.get("describeDegree"));
						}
						llOrderInfoData.get(j).putAll(lmComments);
					}
				}
			}
		}
		// A reply with 10 or more rows enables load-more and fewer disables it; for example, 10
		// rows keeps it on and 7 turns it off. An empty reply changes neither the adapter nor the
		// flag.
		if (miTypeRequest == 0) {
			if (llOrderInfoData.size() > 0 && llOrderInfoData != null) {
				if (llOrderInfoData.size() >= 10) {
					moLv.setPullLoadEnable(true);
				} else {
					moLv.setPullLoadEnable(false);
				}
				// Refresh replaces the whole adapter list with this page.
				moAdapter.setData(llOrderInfoData);
			}
		} else if (miTypeRequest == 1) {
			if (llOrderInfoData != null && llOrderInfoData.size() > 0) {
				if (llOrderInfoData.size() >= 10) {
					moLv.setPullLoadEnable(true);
				} else {
					moLv.setPullLoadEnable(false);
				}
				// Load-more appends the new rows after the current last item.
				moAdapter.insertData(moAdapter.getCount(), llOrderInfoData);
			}
		}
		// Refresh and load-more indicators are stopped here after a parse, or in the listener if it fails.
		onLoad();
	}

}
