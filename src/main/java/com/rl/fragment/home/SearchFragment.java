/*
 * Shows a product search screen: it reads the query and filter strings from the launching intent,
 * asks for pages of goods through Business.getGoodsList, and shows the reply either in a grid
 * through GoodsBigAdapter or in a list through GoodsSmallAdapter. Every request carries the same
 * shared state: the query text, sort, page and fqs. request_type says whether a reply replaces or
 * appends rows, and show_type says which view gets them. Replies come back as messages 250 and 251
 * to onGetGoodsMsg, which parses the goods, builds the filter popup once from the facet fields,
 * and rolls page back after a failed append. The sort tabs, the view-mode popup and the filter
 * popup each reset paging and request again.
 */
package com.rl.fragment.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.base.utils.LogUtils;
import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.GoodsBigAdapter;
import com.rl.adpter.GoodsSmallAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.view.PullToRefreshView;
import com.rl.view.PullToRefreshView.OnFooterRefreshListener;
import com.rl.view.refreshlistview.XListView;
import com.rl.view.refreshlistview.XListView.IXListViewListener;
import com.bradetra.mjie.R;
import com.ui.App.OnReceiveMsgListener;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends AbsTitleNetFragment{
	private EditText searchInput;
	private ImageView back;
	private PullToRefreshView mPullToRefreshView;
	private XListView mXlistView_goods;
	private GridView mGridView;
	private GoodsSmallAdapter goodSmallAdapter;
	private GoodsBigAdapter goodBigAdapter;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Set when a search is sent from the editor and cleared when any goods reply arrives, so
	 * repeated search or enter keys before the reply send only one request.
	 */
	private boolean isFirst = false;
	private AlertDialog mProgress;
	private PopupWindow mPop;
	private PopupWindow mPopSelect;
	private LinearLayout mLl_new;
	private ImageView mImageView_new;
	private LinearLayout mLl_price;
	private ImageView mImageView_price;
	private LinearLayout mLl_sale;
	private ImageView mImageView_sale;
	private LinearLayout mLl_other;
	private ImageView mImageView_other;
	private LayoutInflater inflater;
	private View layout;
	private LinearLayout mLl_big;
	private LinearLayout mLl_small;
	private TextView mTet_default;
	private TextView shaixuan;
	private View shaixuanView;
	/**
	 * Sort clause sent with each request; initView sets it to newest first, and the three sort
	 * tabs replace it.
	 */
	private String sort = "";
	/**
	 * True until the first reply that parses; that reply alone builds the filter popup from its
	 * facet fields.
	 */
	private boolean isInit = true;
	/**
	 * Every option layout that settingSelectView creates, across all groups; reset and confirm
	 * walk this list to read or clear selections.
	 */
	private ArrayList<LinearLayout> allLLList = new ArrayList<LinearLayout>();
	/**
	 * Maps each option layout to the filter query string that is added to fqs when that option is
	 * selected on confirm.
	 */
	private Map<LinearLayout, String> mSelectMap = new HashMap<LinearLayout, String>();
	private TextView mTextView_sum;
	private TextView mTextView_reset;
	private TextView mTextView_ok;
	private LinearLayout mLL_shaixuan;
	private TextView hide;
	/**
	 * Filter queries sent with every request; initView seeds them from intent extras and
	 * getAllSelect replaces the whole list.
	 */
	private ArrayList<String> fqs = new ArrayList<String>();
	/**
	 * Non-null only when the intent carries a from extra; it then adds a brand filter, and each
	 * reply fills the banner from brandBackLogo.
	 */
	private Map<String, Object> from;
	private ImageView mImageView_logo;
	private TextView mTextView_content;
	private RelativeLayout mRl_ad;

	@Override
	protected int getBodyView() {
		return R.layout.search_fragment;
	}

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}
	
	/**
	 * One-based page number; a load more adds one, a fresh request resets it to 1, and a failed
	 * append takes one back off.
	 */
	private int page = 1;
	/**
	 * 0 means the reply replaces the adapter data; 1 means it is appended after the existing rows.
	 */
	private int request_type = 0;
	/**
	 * 0 shows results in the grid through goodBigAdapter; 1 shows them in the XListView through
	 * goodSmallAdapter.
	 */
	private int show_type = 0;
	@Override
	protected void initView(View v) {
		// One image loader serves both adapters and the banner logo; onDestroy stops it.
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);
		inflater = LayoutInflater.from(getActivity().getApplication());
		// The query text is set in this order: q first, then key if present, then a mengdian map
		// if present, which overrides both and also adds an shpName filter.
		String q =getActivity().getIntent().getStringExtra("q");
		String fqIntent =getActivity().getIntent().getStringExtra("fq");
		back = (ImageView) v.findViewById(R.id.back);
		searchInput = (EditText) v.findViewById(R.id.searchInput);
		searchInput.setText(q);
		String paKey =getActivity().getIntent().getStringExtra("key");
		if(paKey != null){
			searchInput.setText(paKey);
		}
		Map<String, Object> map = (Map<String, Object>) getActivity().getIntent().getSerializableExtra("mengdian");
		if(map != null){//从萌点跳过来的
			searchInput.setText(map.get("q").toString());
			fqs.add("shpName:"+map.get("shpName").toString());
		}
		if(!TextUtils.isEmpty(fqIntent)){
			fqs.add(fqIntent);
		}
		shaixuan = (TextView) v.findViewById(R.id.shaixuan);
		mRl_ad = (RelativeLayout) v.findViewById(R.id.mRl_ad);
		from = (Map<String, Object>) getActivity().getIntent().getSerializableExtra("from");
		if(from != null){
			mRl_ad.setVisibility(View.VISIBLE);
			fqs.add("brand:"+from.get("label").toString());
		}else{
			mRl_ad.setVisibility(View.GONE);
		}
		//广告带过来的筛选条件
		Map<String, Object> ad = (Map<String, Object>) getActivity().getIntent().getSerializableExtra("ad");
		if(ad != null){
			Map<String, Object> mItem = (Map<String, Object>) ad.get("label");
			if(mItem.containsKey("fq")){
				fqs.add(mItem.get("fq").toString());
			}
		}
		mImageView_logo = (ImageView) v.findViewById(R.id.mImageView_logo);
		mTextView_content = (TextView) v.findViewById(R.id.mTextView_content);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The banner is 195/960 of the screen height, e.g. a 1920 px tall screen gives
		// 1920*195/960 = 390 px.
		params.height = SystemUtils.getScreenWH(getActivity())[1] * 195 / 960;
		mRl_ad.setLayoutParams(params);
		
		mLl_new = (LinearLayout) v.findViewById(R.id.mLl_new);
		mImageView_new = (ImageView) v.findViewById(R.id.mImageView_new);
		mLl_price = (LinearLayout) v.findViewById(R.id.mLl_price);
		mImageView_price = (ImageView) v.findViewById(R.id.mImageView_price);
		mLl_sale = (LinearLayout) v.findViewById(R.id.mLl_sale);
		mImageView_sale = (ImageView) v.findViewById(R.id.mImageView_sale);
		mLl_other = (LinearLayout) v.findViewById(R.id.mLl_other);
		mImageView_other = (ImageView) v.findViewById(R.id.mImageView_other);
		// The view-mode popup layout is inflated here so its big and small buttons can get
		// listeners before initPopWindow first creates the popup.
		layout = inflater.inflate(R.layout.pop_search, null);
		mLl_big = (LinearLayout) layout.findViewById(R.id.mLl_big);
		mLl_small = (LinearLayout) layout.findViewById(R.id.mLl_small);
		mTet_default = (TextView) v.findViewById(R.id.mTet_default);
		
		// The starting state matches the newest tab: descending publish date, with that tab
		// selected.
		sort = "publishDate desc";
		mLl_new.setSelected(true);
		
		shaixuan = (TextView) v.findViewById(R.id.shaixuan);
		shaixuan.setText("筛选");
		mXlistView_goods = (XListView) v.findViewById(R.id.mXlistView_goods);
		// The list starts with load more on and pull refresh off; later replies switch load more
		// on or off by page size.
		mXlistView_goods.setPullLoadEnable(true);
		mXlistView_goods.setPullRefreshEnable(false);
		goodSmallAdapter = new GoodsSmallAdapter(getActivity().getApplication(), mImageLoaderHm, mXlistView_goods);
		mXlistView_goods.setAdapter(goodSmallAdapter);
		mXlistView_goods.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// The list position is reduced by one before it indexes the adapter data, so
					// position 1 opens the first item; the grid handler below uses the position as
					// it is.
					HashMap<String, Object> map = (HashMap<String, Object>) goodSmallAdapter.getData().get(position - 1);
					HashMap<String, Object> selectMap = new HashMap<String, Object>();
					selectMap.put("entityName", map.get("entityName").toString());
					// skuIds holds the sku JSON array from the reply. Only its first entry is
					// passed on as sku, together with entityName, when the detail screen opens
					// under goodInfo.
					JSONArray jsonArray = new JSONArray(map.get("skuIds").toString());
					selectMap.put("sku", jsonArray.getString(0));
					Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", selectMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// The list handlers force show_type to 1; onRefresh starts again at page 1, and onLoadMore
		// appends the next page.
		mXlistView_goods.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				request_type = 0;
				show_type = 1;
				page = 1;
				Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
			}
			@Override
			public void onLoadMore() {
				request_type = 1;
				show_type = 1;
				page ++;
				Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
			}
		});
		mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.main_pull_refresh_view);
		// The grid wrapper only loads more from its footer; pull refresh is off.
		mPullToRefreshView.setEnablePullTorefresh(false);
		mGridView = (GridView) v.findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					HashMap<String, Object> map = (HashMap<String, Object>) goodBigAdapter.getData().get(position);
					HashMap<String, Object> selectMap = new HashMap<String, Object>();
					selectMap.put("entityName", map.get("entityName").toString());
					JSONArray jsonArray = new JSONArray(map.get("skuIds").toString());
					selectMap.put("sku", jsonArray.getString(0));
					Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", selectMap);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// A footer load on the grid appends the next page in grid mode.
		mPullToRefreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				request_type = 1;
				show_type = 0;
				page ++;
				Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
			}
		});
		goodBigAdapter = new GoodsBigAdapter(getActivity().getApplication(), mImageLoaderHm, mGridView);
		mGridView.setAdapter(goodBigAdapter);
		shaixuan.setOnClickListener(new OnClickListener() {
			@SuppressLint("RtlHardcoded")
			@Override
			public void onClick(View arg0) {
				long start = System.currentTimeMillis();
				// The view-mode popup is closed first so that only one popup shows at a time.
				dissPop();
				if(mPopSelect == null){
					initSelectPop();
				}
				mPopSelect.showAtLocation(arg0,Gravity.RIGHT,0,0);
				LogUtils.i("hlk", System.currentTimeMillis() - start+ "");
			}
		});
		// This must run before the reset, confirm and hide listeners below are set, because it
		// assigns those views; its null check stops later calls from building the popup again.
		initSelectPop();
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissPop();
				getActivity().finish();
			}
		});
		// The sort tabs share one pattern. Clicking an unselected tab selects it alone and sorts
		// descending. Clicking the selected tab flips its arrow, giving desc, then asc, then desc
		// again: desc is chosen while the arrow is not yet selected, and the arrow flips
		// afterwards. Each click then starts again at page 1 with a progress dialog.
		mLl_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissPop();
				if(!mLl_new.isSelected()){//没有被点击过
					mLl_new.setSelected(true);
					mImageView_new.setVisibility(View.VISIBLE);
					mLl_price.setSelected(false);
					mImageView_price.setVisibility(View.INVISIBLE);
					mLl_sale.setSelected(false);
					mImageView_sale.setVisibility(View.INVISIBLE);
					sort = "publishDate desc";
				}else{//被点击过  那么就切换排序方式
					if(!mImageView_new.isSelected()){
						sort = "publishDate desc";
					}else{
						sort = "publishDate asc";
					}
					mImageView_new.setSelected(!mImageView_new.isSelected());
				}
				request_type = 0;
				page = 1;
				mProgress = SystemUtils.showProgress(getActivity());
				Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
			}
		});
		// Same rules as the newest tab, with minOfferPrice as the sort field.
		mLl_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissPop();
				if(!mLl_price.isSelected()){//没有被点击过
					mLl_price.setSelected(true);
					mImageView_price.setVisibility(View.VISIBLE);
					mLl_new.setSelected(false);
					mImageView_new.setVisibility(View.INVISIBLE);
					mLl_sale.setSelected(false);
					mImageView_sale.setVisibility(View.INVISIBLE);
					sort = "minOfferPrice desc";
				}else{//被点击过  那么就切换排序方式
					if(!mImageView_price.isSelected()){
						sort = "minOfferPrice desc";
					}else{
						sort = "minOfferPrice asc";
					}
					mImageView_price.setSelected(!mImageView_price.isSelected());
				}
				request_type = 0;
				page = 1;
				mProgress = SystemUtils.showProgress(getActivity());
				Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
			}
		});
		// Same rules as the newest tab, with salesVolume as the sort field.
		mLl_sale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dissPop();
				if(!mLl_sale.isSelected()){//没有被点击过
					mLl_sale.setSelected(true);
					mImageView_sale.setVisibility(View.VISIBLE);
					mLl_new.setSelected(false);
					mImageView_new.setVisibility(View.INVISIBLE);
					mLl_price.setSelected(false);
					mImageView_price.setVisibility(View.INVISIBLE);
					sort = "salesVolume desc";
				}else{//被点击过  那么就切换排序方式
					if(!mImageView_sale.isSelected()){
						sort = "salesVolume desc";
					}else{
						sort = "salesVolume asc";
					}
					mImageView_sale.setSelected(!mImageView_sale.isSelected());
				}
				request_type = 0;
				page = 1;
				mProgress = SystemUtils.showProgress(getActivity());
				Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
			}
		});
		// Opens or closes the view-mode popup under this tab; the tab's selected state tracks
		// whether the popup is open, and dissPop clears that state.
		mLl_other.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!mLl_other.isSelected()){
					//显示弹出框
					initPopWindow();
					mPop.showAsDropDown(v);
				}else{
					mPop.dismiss();
				}
				mLl_other.setSelected(!mLl_other.isSelected());
			}
		});
		// Switching to the grid only acts while the list is showing; setAdapterShow copies the
		// current rows and sends no new request.
		mLl_big.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(show_type == 1){
					show_type = 0;
					mImageView_other.setImageResource(R.drawable.selector_goods_big_pic);
					setAdapterShow();
				}
				dissPop();
			}
		});
		mLl_small.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(show_type == 0){
					show_type = 1;
					mImageView_other.setImageResource(R.drawable.selector_goods_small_pic);
					setAdapterShow();
				}
				dissPop();
			}
		});
		// Reset clears every option's selection but leaves fqs as it is until confirm.
		mTextView_reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				for (LinearLayout layout : allLLList) {
					layout.setSelected(false);
				}
			}
		});
		// Confirm rebuilds fqs from the selected options, closes the popup and requests page 1
		// with the current sort.
		mTextView_ok.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				//获取点击了哪些属性
				getAllSelect();
				if(mPopSelect != null){
					mPopSelect.dismiss();
				}
				mProgress = SystemUtils.showProgress(getActivity());
				request_type = 0;
				page = 1;
				Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
			}
		});
		hide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mPopSelect != null && mPopSelect.isShowing() ){
					mPopSelect.dismiss();
				}
			}
		});
		searchInput.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts either the search IME action or an enter key event. It returns true for
				// both, which consumes the action, even when isFirst stops a second request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						if (!isFirst) {
							isFirst = true;
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
							//开始搜索
							mProgress = SystemUtils.showProgress(getActivity());
							request_type = 0;
							page = 1;
							Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
						}
					}
					return true;
				}
				return false;
			}
		});
	}
	/**
	 * Replaces all of fqs, including the filters taken from intent extras, with the query strings
	 * of the selected options, then clears those selections. For example, two options selected in
	 * different groups leave exactly two entries in fqs.
	 */
	protected void getAllSelect() {
		fqs.clear();
		for (LinearLayout layout : allLLList) {
			if(layout.isSelected()){
				fqs.add(mSelectMap.get(layout).toString());
			}
		}
		for (LinearLayout layout : allLLList) {
			layout.setSelected(false);
		}
	}
	/**
	 * Moves rows between the adapters after a view-mode change, reading from the adapter that was
	 * showing. With no data it shows the default text and hides both views. In list mode, load
	 * more is on only when the copied list holds at least 30 rows: 30 rows turn it on and 29 turn
	 * it off.
	 */
	private void setAdapterShow(){
		List<Map<String, Object>> list;
		switch (show_type) {
		case 0:
			list = goodSmallAdapter.getData();
			if(list != null && list.size() > 0){
				goodBigAdapter.setData(list);
				mTet_default.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				mXlistView_goods.setVisibility(View.GONE);
			}else{
				mTet_default.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				mXlistView_goods.setVisibility(View.GONE);
			}
			break;
		case 1:
			list = goodBigAdapter.getData();
			if(list != null && list.size() > 0){
				if(list.size() >= 30){
					mXlistView_goods.setPullLoadEnable(true);
				}else{
					mXlistView_goods.setPullLoadEnable(false);
				}
				goodSmallAdapter.setData(list);
				mTet_default.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				mXlistView_goods.setVisibility(View.VISIBLE);
			}else{
				mTet_default.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
				mXlistView_goods.setVisibility(View.GONE);
			}
			break;
		}
	}
	/**
	 * Creates the view-mode popup once, a quarter of the screen width wide, e.g. 270 px on a
	 * screen 1080 px wide.
	 */
	private void initPopWindow() {
		if(mPop == null){
			mPop = new PopupWindow(layout, SystemUtils.getScreenWH(getActivity())[0] / 4, LayoutParams.WRAP_CONTENT);
		}
	}
	/**
	 * Builds the full-screen filter popup once and binds its count, reset, confirm, hide and group
	 * container views; settingSelectView fills mLL_shaixuan later.
	 */
	private void initSelectPop() {
		if(mPopSelect == null){
			shaixuanView = inflater.inflate(R.layout.search_shaixuan, null);
			mTextView_sum = (TextView) shaixuanView.findViewById(R.id.mTextView_sum);
			mTextView_reset = (TextView) shaixuanView.findViewById(R.id.mTextView_reset);
			mTextView_ok = (TextView) shaixuanView.findViewById(R.id.mTextView_ok);
			mLL_shaixuan = (LinearLayout) shaixuanView.findViewById(R.id.mLL_shaixuan);
			hide = (TextView) shaixuanView.findViewById(R.id.hide);
			mPopSelect = new PopupWindow(shaixuanView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mPopSelect.setAnimationStyle(R.style.AnimationFade);
		}
	}

	/**
	 * Clears the view-mode tab's selected state even when the popup is already closed, so the next
	 * click on that tab opens it.
	 */
	public void dissPop() {
		mLl_other.setSelected(false);
		if(mPop != null && mPop.isShowing()){
			mPop.dismiss();
		}
	}
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		mProgress = SystemUtils.showProgress(getActivity());
		request_type = 0;
		page = 1;
		Business.getGoodsList(getActivity(), searchInput.getText().toString(), sort, page, fqs);
	}
	
	@Override
	protected void initTitle() {
	}

	@Override
	public void onPause() {
		super.onPause();
		if(mPop != null && mPop.isShowing() ){
			mPop.dismiss();
		}
	}
	
	@Override
	protected boolean onPageNext() {
		return false;
	}
	
	@Override
	protected boolean onPageBack() {
		boolean isFinish = false;
		if(mPopSelect != null && mPopSelect.isShowing() ){
			mPopSelect.dismiss();
			isFinish =true;
		}
		return isFinish;
	}

	@Override
	protected void registerMsgListeners() {
		// Both message codes go to the same listener, which switches on what.
		registerMsgListener(250, onGetGoodsMsg);
		registerMsgListener(251, onGetGoodsMsg);
	}
	
	/**
	 * Stops the loading indicators on both the grid wrapper and the list, whichever is visible, so
	 * every reply ends any pull still pending.
	 */
	private void onLoad() {
		mPullToRefreshView.onFooterRefreshComplete();
		mXlistView_goods.stopRefresh();
		mXlistView_goods.stopLoadMore();
	}
	
	/**
	 * Runs for every goods reply. It closes the progress dialog. For 250 it parses the goods and
	 * submits search history. For 251 it shows the msg entry of the result map and undoes the page
	 * increment of an append. In both cases it then clears isFirst and stops the loading
	 * indicators.
	 */
	OnReceiveMsgListener onGetGoodsMsg = new OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {
				case 250:
					try{
						// A JSON error while parsing skips the history submission, but the cleanup
						// below still runs.
						parseGoodToList(poMsg);
						//提交搜索历史
						Business.getHistorySearch(getActivity(),"1",searchInput.getText().toString(), AccountShare.getUserId(getActivity()),"2");
					}catch(JSONException e){
						e.printStackTrace();
					}
					break;
				case 251:
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
					if(request_type == 1){
						// Undoes the increment made before the append, so the next load more asks
						// for the same page, e.g. a failed page 3 sets page back to 2.
						page --;
					}
					break;
			default:
				break;
			}
			isFirst = false;
			onLoad();
		}
	}; 

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mImageLoaderHm != null){
			mImageLoaderHm.stop();
		}
	}

	/**
	 * Parses the reply text in poMsg.obj as a JSON object. When from is set it fills the banner;
	 * it copies each item of results.list into a map, storing sku as skuIds, and sets the count
	 * text from numFound. The rows then replace or append to the adapter chosen by show_type and
	 * request_type, and a full page of 30 or more keeps load more on.
	 */
	protected void parseGoodToList(Message poMsg) throws JSONException {
		JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
		//设置广告
		if(from != null){
			mRl_ad.setVisibility(View.VISIBLE);
			// Only the first brandBackLogo entry is used. Its logoUrl is appended to a fixed host
			// and quotes are stripped before loading, and a placeholder image is set when
			// DisplayImage returns false.
			JSONObject shpAd = data.getJSONArray("brandBackLogo").getJSONObject(0);
			String logourl = "http://www.shop.example/"+shpAd.getString("logoUrl");
			if(!mImageLoaderHm.DisplayImage(logourl.replaceAll("\"", "").trim(), mImageView_logo, false)){
				mImageView_logo.setImageResource(R.drawable.pic_bg);
			}
			String content = shpAd.getString("brandDetail");
			// The detail text is skipped when it is empty or the literal string null, so the
			// earlier text stays.
			if(!TextUtils.isEmpty(content) && !content.equals("null")){
				mTextView_content.setText(shpAd.getString("brandDetail"));
			}
		}else{
			mRl_ad.setVisibility(View.GONE);
		}
		JSONObject result = data.getJSONObject("results");
		JSONArray goodsList = result.getJSONArray("list");
		mTextView_sum.setText("商品"+result.getString("numFound")+"件数");
		List<Map<String, Object>> mDlist = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < goodsList.length(); i++) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			JSONObject object = goodsList.getJSONObject(i);
			mMap.put("id", object.getString("id"));
			mMap.put("title", object.get("title"));
			mMap.put("symbol", object.get("symbol"));
			mMap.put("category", object.getString("category"));
			mMap.put("brand", object.get("brand"));
			mMap.put("skuPics", object.get("skuPics"));
			mMap.put("skuListPrices", object.get("skuListPrices"));
			// Stored under skuIds because both item click handlers read that key.
			mMap.put("skuIds", object.get("sku"));
			mMap.put("skuOfferPrices", object.get("skuOfferPrices"));
			mMap.put("skuSpePrices", object.get("skuSpePrices"));
			mMap.put("shpId", object.get("shpId"));
			mMap.put("entityName", object.get("entityName"));
			mMap.put("shpName", object.get("shpName"));
			mMap.put("salesVolume", object.get("salesVolume"));
			mMap.put("favoriteNum", object.get("favoriteNum"));
			mMap.put("commentsNum", object.get("commentsNum"));
			mMap.put("mothSalesVolume", object.get("mothSalesVolume"));
			mDlist.add(mMap);
		}
		switch (show_type) {
		case 0:
			// A fresh grid reply replaces the data and sets the grid wrapper, the list and the
			// default text visible or hidden; an empty reply shows only the default text.
			if(request_type == 0){
				if(mDlist != null && mDlist.size() > 0){
					if(mDlist.size() >= 30){
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
					}else{
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
					}
					goodBigAdapter.setData(mDlist);
					mTet_default.setVisibility(View.GONE);
					mPullToRefreshView.setVisibility(View.VISIBLE);
					mXlistView_goods.setVisibility(View.GONE);
				}else{
					mTet_default.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
					mXlistView_goods.setVisibility(View.GONE);
				}
			}else if(request_type == 1){
				if(mDlist != null && mDlist.size() > 0){
					if(mDlist.size() >= 30){
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
					}else{
						mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
					}
					// New rows go after the current count, so the existing rows keep their
					// positions.
					goodBigAdapter.insertData(goodBigAdapter.getCount(), mDlist);
				}else{
					ToastManager.getInstance(getActivity()).showText("没有更多内容了！");
				}
			}
			break;
		case 1:
			if(request_type == 0){
				if(mDlist != null && mDlist.size() > 0){
					if(mDlist.size() >= 30){
						mXlistView_goods.setPullLoadEnable(true);
					}else{
						mXlistView_goods.setPullLoadEnable(false);
					}
					goodSmallAdapter.setData(mDlist);
					mTet_default.setVisibility(View.GONE);
					mGridView.setVisibility(View.GONE);
					mXlistView_goods.setVisibility(View.VISIBLE);
				}else{
					mTet_default.setVisibility(View.VISIBLE);
					mGridView.setVisibility(View.GONE);
					mXlistView_goods.setVisibility(View.GONE);
				}
			}else if(request_type == 1){
				if(mDlist != null && mDlist.size() > 0){
					if(mDlist.size() >= 30){
						mXlistView_goods.setPullLoadEnable(true);
					}else{
						mXlistView_goods.setPullLoadEnable(false);
					}
					goodSmallAdapter.insertData(goodSmallAdapter.getCount(), mDlist);
				}else{
					ToastManager.getInstance(getActivity()).showText("没有更多内容了！");
				}
			}
			break;
		default:
			break;
		}
		
		// Filter groups are built only once, so facetFields is read only from the first reply that
		// parses.
		if(isInit){
			isInit = false;
			JSONArray facets = data.getJSONArray("facetFields");
			settingSelectView(facets);
		}
	}
	
	/**
	 * Turns the facet fields into filter groups in mLL_shaixuan that can be expanded and
	 * collapsed. Facets with an empty values array are dropped. Each group gets a title header and
	 * a container of rows, with up to three options in each row. Each option shows its name and
	 * registers its asFilterQuery in mSelectMap and allLLList.
	 */
	private void settingSelectView(JSONArray jsonArray) throws JSONException {
		List<Map<String, Object>> mDlist = new ArrayList<Map<String,Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			JSONArray array = jsonObject.getJSONArray("values");
			if(array != null && array.length() > 0){
				Map<String, Object> mMap = new HashMap<String, Object>();
				List<Map<String, Object>> mValuesList = new ArrayList<Map<String,Object>>();
				mMap.put("name", jsonObject.getString("name"));
				mMap.put("valueCount", jsonObject.getString("valueCount"));
				for (int j = 0; j < array.length(); j++) {
					Map<String, Object> mValueMap = new HashMap<String, Object>();
					mValueMap.put("name", array.getJSONObject(j).getString("name"));
					mValueMap.put("asFilterQuery", array.getJSONObject(j).getString("asFilterQuery"));
					mValuesList.add(mValueMap);
				}
				mMap.put("values", mValuesList);
				mDlist.add(mMap);
			}
		}
		//settingView
		View view = null;
		// Clears any views already in the container before the groups are added.
		mLL_shaixuan.removeAllViews();// 清空布局
		//做出大循环
		for (int j = 0; j < mDlist.size(); j++){
			Map<String, Object> map = mDlist.get(j);
			View bigView= inflater.inflate(R.layout.item_shaixuan, null);
			RelativeLayout mRL_top = (RelativeLayout) bigView.findViewById(R.id.mRL_top);
			TextView mTextView_title = (TextView) bigView.findViewById(R.id.mTextView_title);
			mTextView_title.setText(map.get("name").toString());
			LinearLayout mLl_group = (LinearLayout) bigView.findViewById(R.id.mLl_group);
			mRL_top.setTag(mLl_group);
			// Only the first group starts expanded, with its header selected.
			if(j == 0){
				mRL_top.setSelected(true);
				mLl_group.setVisibility(View.VISIBLE);
			}else{
				mRL_top.setSelected(false);
				mLl_group.setVisibility(View.GONE);
			}
			List<Map<String, Object>> mlist = (List<Map<String, Object>>) map.get("values");
			ArrayList<LinearLayout> mLLList = new ArrayList<LinearLayout>();
			//做出小的循环
			int count = -1;
			LinearLayout layout_one;
			LinearLayout layout_two;
			LinearLayout layout_three;
			TextView textView_one;
			TextView textView_two;
			TextView textView_three;
			for (int i = 0; i < mlist.size(); i++) {
				// A new row is inflated each time i/3 changes, so 7 options make rows at i = 0, 3
				// and 6, and only the first slot of the last row is filled.
				if(i/3 != count){
					count = i / 3;
					view= inflater.inflate(R.layout.shaixuan_item_item, null);
					mLl_group.addView(view);
				}
				
				if(i % 3 == 0){
					layout_one = (LinearLayout) view.findViewById(R.id.mLl_one);
					// Ids are the option's index within its group, so the same ids appear in other
					// groups; the click handler compares ids only within one group's list.
					layout_one.setId(i);
					LogUtils.i("shit", layout_one.getId());
					textView_one = (TextView) view.findViewById(R.id.textView_one);
					textView_one.setText(mlist.get(i).get("name").toString());
					layout_one.setVisibility(View.VISIBLE);
					layout_one.setTag(mLl_group);
					mLLList.add(layout_one);
					mSelectMap.put(layout_one, mlist.get(i).get("asFilterQuery").toString());
				}else if(i % 3 == 1){
					layout_two = (LinearLayout) view.findViewById(R.id.mLl_two);
					layout_two.setId(i);
					textView_two = (TextView) view.findViewById(R.id.textView_two);
					textView_two.setText(mlist.get(i).get("name").toString());
					layout_two.setVisibility(View.VISIBLE);
					mLLList.add(layout_two);
					layout_two.setTag(mLl_group);
					mSelectMap.put(layout_two, mlist.get(i).get("asFilterQuery").toString());
				}else if(i % 3 == 2){
					layout_three = (LinearLayout) view.findViewById(R.id.mLl_three);
					layout_three.setId(i);
					textView_three = (TextView) view.findViewById(R.id.textView_three);
					textView_three.setText(mlist.get(i).get("name").toString());
					layout_three.setVisibility(View.VISIBLE);
					mLLList.add(layout_three);
					layout_three.setTag(mLl_group);
					mSelectMap.put(layout_three, mlist.get(i).get("asFilterQuery").toString());
				}
			}
			// The click handlers follow this chain of tags: an option's tag is its group
			// container, the container's tag is its option list, and the header's tag is the
			// container.
			mLl_group.setTag(mLLList);
			allLLList.addAll(mLLList);
			for (LinearLayout layout : mLLList) {
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						View view = (View) v.getTag();
						ArrayList<LinearLayout> mlist = (ArrayList<LinearLayout>) view.getTag();
						// Selects only the clicked option in its group, so each group allows one
						// choice.
						for (LinearLayout mll : mlist) {
							if(mll.getId() == v.getId()){
								mll.setSelected(true);
							}else{
								mll.setSelected(false);
							}
						}
					}
				});
			}
			mRL_top.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The header flips its own selected state and shows or hides its group
					// container.
					v.setSelected(!v.isSelected());
					View view = (View) v.getTag();
					if(view.getVisibility() == View.VISIBLE){
						view.setVisibility(View.GONE);
					}else if(view.getVisibility() == View.GONE){
						view.setVisibility(View.VISIBLE);
					}
				}
			});
			mLL_shaixuan.addView(bigView);
		}
	}

}
