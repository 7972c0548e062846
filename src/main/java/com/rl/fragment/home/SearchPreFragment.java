/*
 * Search entry page that loads hot keywords (replies 1200/1201) and, when a user id is stored, the
 * user's search history (replies 1300/1301). Both requests are sent from initView and again from
 * onResume. Tapping a hot word or a history entry only fills the input box. A search starts from
 * the keyboard action or the 搜索 label through startSearch, which routes by SEARCH_TYPE. initPopu
 * lets the user switch SEARCH_TYPE between goods, shop and mall. The clear-history row sends a
 * request and empties the local list without waiting for a reply.
 */
package com.rl.fragment.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.HistorySearchAdapter;
import com.rl.adpter.HotKeyWordAdapter;
import com.rl.business.Business;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.storage.AccountShare;
import com.rl.view.HorizontalListView;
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

public class SearchPreFragment extends AbsTitleNetFragment {

	private EditText searchInput;
	private TextView shaixuan;
	private HorizontalListView mHotSearch;
	private ListView mHistorySearch;
	private RelativeLayout mClearHistory;
	/**
	 * Rebuilt on each hot-keyword reply; each map holds id, rownum, type and word as strings.
	 */
	private List<Map<String, Object>> mHotData;
	/**
	 * Rebuilt on each history reply; each map holds only a trimmed, non-blank "searchDesc". The
	 * same list object backs historySearchAdapter.
	 */
	private List<Map<String, Object>> mHistorySearchData;
	private ImageView back;
	private HotKeyWordAdapter wordAdapter;
	private HistorySearchAdapter historySearchAdapter;
	private String historySearch;
	private TextView btn;
	private TextView mShop;
	private TextView mShopping;
	private TextView mMall;
	/**
	 * Set on a keyboard search and cleared in onResume or when the box was empty, so repeated IME
	 * search actions on this page do nothing until it is shown again. The 搜索 button is not affected.
	 */
	private boolean isFirst = false;
	private LinearLayout mLL;
	/**
	 * 1 searches goods in SearchFragment and 2 opens a shop in MengDianActivity. 3, set by the
	 * mall option, starts nothing in startSearch. The value is also sent as the first argument of
	 * the history request.
	 */
	private int SEARCH_TYPE = 1;
	@Override
	protected void registerMsgListeners() {
		registerMsgListener(1200,
				hotKeyword);
		registerMsgListener(1201,
				hotKeyword);
		registerMsgListener(1300,
				history);
		registerMsgListener(1301,
				history);
	}
	
	 /**
	  * Parse exceptions are swallowed, leaving the old hot-word adapter in place. The failure
	  * toast is shown only while the fragment is attached.
	  */
	 App.OnReceiveMsgListener hotKeyword = new App.OnReceiveMsgListener() {

			@Override
			public void onReceiveMsg(Message poMsg) {
				switch(poMsg.what)
				{
				case 1200:
					try {
						operatorHotResult(poMsg);
					} catch (Exception e) {
					}
					break;
				case 1201:
					// 失败
					Map<String,Object> lmResult = (Map<String,Object>) poMsg.obj;
					if(getActivity()!=null)
						ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
					break;
				}
			}
		};
		
		/**
		 * Same pattern as hotKeyword, for the search-history reply.
		 */
		App.OnReceiveMsgListener history = new App.OnReceiveMsgListener() {

			@Override
			public void onReceiveMsg(Message poMsg) {
				switch(poMsg.what)
				{
				case 1300:
					try {
						operatorHistoryResult(poMsg);
					} catch (Exception e) {
					}
					break;
				case 1301:
					Map<String,Object> lmResult = (Map<String,Object>) poMsg.obj;
					if(getActivity()!=null)
						ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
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
		return R.layout.search_pre_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}

	@Override
	protected void initTitle() {
		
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
	protected void initView(View v) {
		mLL = (LinearLayout) v.findViewById(R.id.mLl_searchKey);
		searchInput = (EditText) v.findViewById(R.id.searchInput);
		shaixuan = (TextView) v.findViewById(R.id.shaixuan);
		back = (ImageView) v.findViewById(R.id.back);
		btn = (TextView) v.findViewById(R.id.btn);
		
		String userId = AccountShare.getUserId(getActivity());
		Business.getHotKeyword(getActivity(), "1", "20");
		// With no stored user id, only hot keywords are requested and a toast is shown instead of
		// loading history.
		if(userId==null){
			ToastManager.getInstance(getActivity()).showText("您还没有登录奥..");
		}else{
			Business.getHistorySearch(getActivity(), String.valueOf(SEARCH_TYPE), null, AccountShare.getUserId(getActivity()), "1");
		}
		searchInput.setHint("请输入搜索内容");
		shaixuan.setText("搜索");
		
		mHotSearch = (HorizontalListView) v.findViewById(R.id.hot_search);
		mHistorySearch = (ListView) v.findViewById(R.id.history_search);
		mClearHistory = (RelativeLayout) v.findViewById(R.id.clear_history);
		
		mHistorySearch.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Lets the parent intercept touches on the history list again, and returns false
				// so the list still handles the touch itself.
				arg0.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		
		setListener();
	}
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// IME actions may deliver a null event, hence the null check. A hardware Enter can
				// fire for both key down and key up, and isFirst keeps that to one search.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER )) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);

					if (imm.isActive()) {
					if(!isFirst){
						isFirst = true;
						// 隐藏输入法
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
						// 开始搜索
						startSearch();
					}
					}
					// The event is consumed even when isFirst blocks the search, so the editor
					// does not run its default Enter handling.
					handled = true;
				}
				return handled;
			}

		});
		shaixuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始搜索
				startSearch();
			}
		});
		// This replaces the back listener set above; both finish the activity.
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		mClearHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The server request and the local clear run together. The list is emptied in
				// place, so the adapter, which shares it, shows nothing after
				// notifyDataSetChanged. historySearchAdapter is non-null whenever the list is,
				// since both are set in operatorHistoryResult.
				Business.getHistorySearch(getActivity(), "1", null, AccountShare.getUserId(getActivity()), "3");
				//判断历史搜索是否为空
					if(mHistorySearchData!=null){
					mHistorySearchData.removeAll(mHistorySearchData);
					mClearHistory.setVisibility(View.GONE);
					historySearchAdapter.notifyDataSetChanged();
					}
			}
		});
		
		mHistorySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes the same list the adapter shows; this only puts the text in the
				// box and does not search.
				String str = (String) mHistorySearchData.get(position).get("searchDesc");
				searchInput.setText(str);
			}
		});
		
		mHotSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String str = (String) mHotData.get(position).get("word");
				searchInput.setText(str);
			}
		});
		
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected void initPopu() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popu, null);
		mShop = (TextView) view.findViewById(R.id.shop);
		mShopping = (TextView) view.findViewById(R.id.shopping);
		mMall = (TextView) view.findViewById(R.id.mall);
		final PopupWindow window = new PopupWindow(view, 230, 230);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.showAsDropDown(mLL);
		mShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn.setText("店铺");
				SEARCH_TYPE = 2;
				window.dismiss();
			}
		});
		
		mShopping.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn.setText("商品");
				SEARCH_TYPE = 1;
				window.dismiss();
			}
		});
		
		mMall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn.setText("商场");
				SEARCH_TYPE = 3;
				window.dismiss();
			}
		});
		
	}
	
	
	 protected void operatorHistoryResult(Message poMsg) throws JSONException{
		String result = String.valueOf(poMsg.obj);
		JSONObject object = new JSONObject(result);
		JSONArray jsonArray = object.getJSONArray("list");
		JSONArray array_zero = jsonArray.getJSONArray(0);
		//清空原始数据
		mHistorySearchData = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < array_zero.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject twince = (JSONObject) array_zero.get(i);
			String searchDesc = twince.getString("searchDesc");
			//去除搜索记录的空搜索
			searchDesc = searchDesc.trim();
			if(!TextUtils.isEmpty(searchDesc)){
				map.put("searchDesc", searchDesc);
				mHistorySearchData.add(map);
			}
		}
		if(mHistorySearchData!=null){
			// The clear row is shown only when at least one non-blank entry remains.
			if(mHistorySearchData.size() < 1){
				mClearHistory.setVisibility(View.GONE);
			}else {
				mClearHistory.setVisibility(View.VISIBLE);
			}
			historySearchAdapter = new HistorySearchAdapter(mHistorySearchData, getActivity());
			mHistorySearch.setAdapter(historySearchAdapter);
		 }else{
			 mClearHistory.setVisibility(View.GONE);
		 }
	}

	protected void operatorHotResult(Message poMsg) throws JSONException{
		 String result = String.valueOf(poMsg.obj);
		 JSONObject object = new JSONObject(result);
		 JSONArray array = object.getJSONArray("list");
		 JSONArray array_zero = array.getJSONArray(0);
		 // Every item must have id, rownum, type and word; one missing key throws, and hotKeyword
		 // swallows it, leaving the previous adapter.
		 mHotData = new ArrayList<Map<String,Object>>();
		 for (int i = 0; i < array_zero.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject twince = (JSONObject) array_zero.get(i);
			String id = twince.getString("id");
			String rownum = twince.getString("rownum");
			String type = twince.getString("type");
			String word = twince.getString("word");
			map.put("id", id);
			map.put("rownum", rownum);
			map.put("type", type);
			map.put("word", word);
			mHotData.add(map);
		}
		 if(mHotData!=null){
			 wordAdapter = new HotKeyWordAdapter(getActivity(), mHotData);
			 mHotSearch.setAdapter(wordAdapter);
		 }
	}

	/**
	 * 搜索提交
	 */
	private void startSearch() {
		String key = searchInput.getText().toString().trim();
		// An empty or whitespace-only key resets isFirst so the keyboard action can try again.
		if (TextUtils.isEmpty(key)) {
			ToastManager.getInstance(getActivity()).showText("请输入商品名称");
			isFirst = false;
		} else {
			switch (SEARCH_TYPE) {
			case 1:
				Model.startNextAct(getActivity(),SearchFragment.class.getName(), "key", key);
				break;
			case 2:
				HashMap<String, Object> selectMap = new HashMap<String, Object>();
				selectMap.put("id", key);
				Model.startNextAct(getActivity(),MengDianActivity.class.getName(), "shop_info", selectMap);
				break;
			default:
				break;
			}
		}

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-enables the keyboard search and reloads both lists each time the page is shown again.
		isFirst = false;
		String userId = AccountShare.getUserId(getActivity());
		Business.getHotKeyword(getActivity(), "1", "20");
		if(userId==null){
			ToastManager.getInstance(getActivity()).showText("您还没有登录奥..");
		}else{
			Business.getHistorySearch(getActivity(), String.valueOf(SEARCH_TYPE), null, AccountShare.getUserId(getActivity()), "1");
		}
	}

}
