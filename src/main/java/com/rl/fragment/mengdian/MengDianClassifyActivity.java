/*
 * Shows the shop category labels and lets the user pick one. Each resume shows a masked progress
 * HUD and asks Business.getClassify for the list. The reply arrives as message 450 or 451 at
 * onClassifyListMsg, which closes the HUD and then either fills the adapter from the JSON or
 * toasts the error text, and in both cases stops the pull-down header. Tapping a row hands that
 * row's map back as the "classify_info" extra with RESULT_OK and finishes the host activity, while
 * pulling down repeats the request.
 */
package com.rl.fragment.mengdian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.adpter.MengDianClassifyAdapter;
import com.rl.business.Business;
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

public class MengDianClassifyActivity extends AbsTitleNetFragment {

	private ImageView moIvBack;
	
	private XListView moLvClassify;

	private LinearLayout moLlNoContent;
	
	private MengDianClassifyAdapter moClassifyAdapter;
	
	private String mCurrentTabFragmentTag;
	
	@Override
	public void onResume() {
		super.onResume();
		// The request goes out again on every resume, not only on first display; the HUD is closed
		// in onClassifyListMsg whichever reply comes back.
		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		getClassify();
	}
	
	@Override
	protected void registerMsgListeners() {
		// Success (450) and failure (451) share one listener, which branches on Message.what.
		registerMsgListener(450, onClassifyListMsg);
		registerMsgListener(451, onClassifyListMsg);
		
	}	
	
	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base_has_next;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_mengdian_classify;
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
		setTitleText("店铺分类");
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initView(View v) {
		moIvBack = (ImageView) v.findViewById(R.id.title_back);
		moLvClassify = (XListView) v.findViewById(R.id.mengdian_classify_lv);
		moLlNoContent = (LinearLayout) v.findViewById(R.id.mengdian_no_content);
		
		// Pull-up loading stays off and onLoadMore has no body, so the list holds only what a
		// single reply returns.
		moLvClassify.setPullLoadEnable(false);
		
		moClassifyAdapter = new MengDianClassifyAdapter(getActivity());
		moLvClassify.setAdapter(moClassifyAdapter);
		

		// 返回按钮点击事件
		moIvBack.setOnClickListener(new OnBackClick());
		// ListView点击事件
		moLvClassify.setOnItemClickListener(new onItemClick());
		// 下拉刷新、上拉加载监听器
		moLvClassify.setXListViewListener(new onRefreshAndLoadmore());
		
		moLvClassify.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lets the parent view intercept touches again; returning false leaves the list's
				// own touch handling in place.
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
	}

	App.OnReceiveMsgListener onClassifyListMsg = new App.OnReceiveMsgListener() 
	{

		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			// 接收分类数据

			case 450:
				try {
					setDataView(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply still stops the pull-down header, so it does not keep
					// spinning.
					onLoad();
				}
				break;

			case 451:
				// The failure payload is a map whose "msg" entry holds the text to show.
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));
				onLoad();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Expects the reply's "list" to be an array whose first element is itself an array of objects
	 * with a "label". For example {"list":[[{"label":"A"},{"label":"B"}]]} yields two maps,
	 * {label=A} and {label=B}. A missing key or wrong shape throws JSONException, which the
	 * listener catches.
	 */
	private void setDataView(Message poMsg) throws JSONException {
		
		// 将返回的json（list）转化为list，并设置到适配器中
		JSONArray object = new JSONObject(String.valueOf(poMsg.obj))
				.getJSONArray("list").getJSONArray(0);

		List<Map<String, Object>> llData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < object.length(); i++) {
			Map<String, Object> lmData = new HashMap<String, Object>();

			lmData.put("label", object.getJSONObject(i).getString("label"));
			
			llData.add(lmData);
		}
		// An empty reply leaves the rows already in the adapter untouched.
		if (llData.size() > 0 && llData != null) {
			moClassifyAdapter.setData(llData);
		}
		onLoad();
	}
	
	/**
	 * 调用获取数据的接口
	 */
	private void getClassify() {

		Business.getClassify(getActivity());
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Only the refresh header needs stopping, because load-more is never enabled on this list.
		moLvClassify.stopRefresh();
	}
	
	/**
	 * 返回按钮的点击事件
	 *
	 */
	private class OnBackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	}
	
	private class onItemClick implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View poView,
				int position, long id) {

			// 列表头部占一个位置，所以减一
			HashMap<String, String> ImClassifyInfo  = (HashMap<String, String>) moClassifyAdapter
					.getItem(position - 1);

			// The row map travels as a Serializable extra; MengDianListActivity.onActivityResult
			// reads its "label" entry as the new search term.
			Intent intent = new Intent();
			intent.putExtra("classify_info",ImClassifyInfo);
			// The result is set on the host activity before finish, so whoever started it for a
			// result receives the chosen row.
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
	
	/**
	 * 列表的下拉刷新、上拉加载监听器
	 *
	 */
	private class onRefreshAndLoadmore implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			getClassify();
		}

		@Override
		public void onLoadMore() {
		}
	}
}
