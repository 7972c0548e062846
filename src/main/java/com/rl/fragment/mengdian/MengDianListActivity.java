/*
 * Shows a paged list of shops that can be searched, filtered by category and sorted by sales
 * volume or favourites. Every UI action first sets the shared request state (q for the term, sort
 * for the order, miPageNum for the page and miTypeRequest for replace or append) and then calls
 * Business.getShopList. The reply comes back as message 440 or 441 to onGetShopListMsg, which
 * closes the progress dialog and then either parses the JSON into the adapter or toasts the
 * failure and rolls back the page. A category is picked by opening MengDianClassifyActivity for a
 * result, and tapping a shop opens MengDianActivity with its id.
 */
package com.rl.fragment.mengdian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.LogUtils;
import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivity;
import com.rl.adpter.MengDianAdapter;
import com.rl.business.Business;
import com.rl.pic.ImageLoaderHm;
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

public class MengDianListActivity extends AbsTitleNetFragment {
	/**
	 * One-based page number, sent as a string. Load-more raises it by one, a failed load-more
	 * lowers it again, and every other request resets it to 1.
	 */
	private int miPageNum = 1;
	/**
	 * 0 means the reply replaces the adapter's rows (first load, refresh, search, sort or category
	 * change); 1 means the reply is appended (load-more).
	 */
	private int miTypeRequest = 0;

	private MengDianAdapter moMengDianAdapter;

	private XListView moXlvShop;
	private ImageView back;

	private TextView shaixuan;
	private TextView mTet_default;
	private EditText searchInput;

	private TextView moTvDescription;
	private TextView moTvAttitude;

	// 描述、服务态度按钮事件
	private LinearLayout moLlDescription;
	private LinearLayout moLlAttitude;
	// 描述、服务态度按钮点中后的显示箭头图片控件
	private ImageView moIvDescription;
	private ImageView moIvAttitude;

	// 无数据显示
	private LinearLayout moLlNoContent;

	private ImageView moIvLogo;

	/**
	 * Request code for the category picker, matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_CLASSIFY_LIST = 40001;

	private Map<String, Object> mmData;

	/**
	 * Each new request stores a fresh dialog here; the reply listener dismisses whichever one is
	 * current.
	 */
	private android.app.AlertDialog mProgress;

	/**
	 * Search term or category label sent with every request; it starts empty, so the first load
	 * sends an empty term.
	 */
	private String q = "";

	// 图片缓存类对象
	private ImageLoaderHm<View> mImageLoaderHm;

	/**
	 * Order string in the form "field direction"; it starts as "salesVolume desc" to match the
	 * description tab, which is selected at start.
	 */
	private String sort = "";

	private int request_type = 0;
	
	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// The sort is set before the first request so that the first page already comes back in
		// the default order.
		sort = "salesVolume desc";
		mProgress = SystemUtils.showProgress(getActivity());
		getShopList(miPageNum);
	}

	@Override
	protected void registerMsgListeners() {
		registerMsgListener(440,
				onGetShopListMsg);
		registerMsgListener(441,
				onGetShopListMsg);
	}

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_mengdian_list;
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

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void initView(View v) {
		moXlvShop = (XListView) v.findViewById(R.id.mengdian_listView);
		mTet_default = (TextView) v.findViewById(R.id.mTet_default);
		searchInput = (EditText) v.findViewById(R.id.searchInput);
		moXlvShop.setPullRefreshEnable(true);
		// Load-more starts off and is switched on by setDataView only once a page of 10 or more
		// shops arrives.
		moXlvShop.setPullLoadEnable(false);
		back = (ImageView) v.findViewById(R.id.back);
		shaixuan = (TextView) v.findViewById(R.id.shaixuan);
		shaixuan.setText("分类");
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);

		moMengDianAdapter = new MengDianAdapter(getActivity(), mImageLoaderHm);
		moXlvShop.setAdapter(moMengDianAdapter);
		// 初始化描述、服务态度按钮
		moIvLogo = (ImageView) v.findViewById(R.id.mengdian_item_logo);
		moTvDescription = (TextView) v.findViewById(R.id.mengdian_tv_description);
		moIvDescription = (ImageView) v.findViewById(R.id.mengdian_iv_description);
		moLlDescription = (LinearLayout) v
				.findViewById(R.id.mengdian_ll_description);

		moTvAttitude = (TextView) v.findViewById(R.id.mengdian_tv_service_attitude);
		moIvAttitude = (ImageView) v.findViewById(R.id.mengdian_iv_service_attitude);
		moLlAttitude = (LinearLayout) v
				.findViewById(R.id.mengdian_ll_service_attitude);
		// 初始时，描述被选中
		moLlDescription.setSelected(true);
		// 初始化无数据控件
		moLlNoContent = (LinearLayout) v.findViewById(R.id.mengdian_no_content);

		View layout = getActivity().getLayoutInflater().inflate(
				R.layout.list_item_mengdian, null);
		moIvLogo = (ImageView) layout.findViewById(R.id.mengdian_item_logo);

		// 描述点击事件
		moLlDescription.setOnClickListener(new onDescriptionClick());
		// 服务态度点击事件
		moLlAttitude.setOnClickListener(new onAttitudeClick());
		// listview的item点击事件
		moXlvShop.setOnItemClickListener(new onItemClick());
		// 下拉刷新、上拉加载监听器
		moXlvShop.setXListViewListener(new onRefreshAndLoadmore());

		moXlvShop.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});
		shaixuan.setOnClickListener(new ClassifyClick());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		// 搜索框回车事件
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Reacts to the keyboard's search action or to a hardware Enter key.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// isFirst blocks repeat submissions until a reply arrives. For example,
					// pressing Enter twice before the reply sends only one request. If the input
					// method is not active, the key is still consumed but nothing is sent.
					if (imm.isActive() && !isFirst) {
						isFirst = true;
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0); // 强制隐藏键盘
						mProgress = SystemUtils.showProgress(getActivity());
						request_type = 0;
						miTypeRequest = 0;
						miPageNum = 1;
						// getShopList sends q, so the typed term is recorded in q
						// here.
						q = searchInput.getText().toString();
						getShopList(miPageNum);
					}
					return true;
				}
				return false;
			}
		});

	}
	 /**
	  * Set when a search is sent from the keyboard and cleared after any reply message, so only
	  * one keyboard search is in flight at a time.
	  */
	 private boolean isFirst = false;
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CLASSIFY_LIST) {
			if (resultCode == Activity.RESULT_OK) {
				// The picked row's "label" becomes q. A missing, empty or null map clears q
				// instead, so the next request is unfiltered.
				mmData = (Map<String, Object>) data
						.getSerializableExtra("classify_info");
				if (null != mmData && mmData.size() > 0
						&& mmData.containsKey("label")) {
					String lsLabel = mmData.get("label").toString();
					if (!lsLabel.isEmpty()) {
						q = lsLabel;
					} else {
						q = "";
					}
					LogUtils.i("yxy",q);
				} else {
					q = "";
				}
				// An empty q or the literal recommendation label is not copied into the search
				// box, which keeps its previous text.
				if (!TextUtils.isEmpty(q)&&!q.equals("为您推荐")) {
					searchInput.setText(q);
				}
				// A category change always reloads page 1 in replace mode with the current sort
				// order.
				mProgress = SystemUtils.showProgress(getActivity());
				miTypeRequest = 0;
				miPageNum = 1;
				Business.getShopList(getActivity(), q, sort,
						String.valueOf(miPageNum));
			}
		}

	}

	private class ClassifyClick implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The category list runs as a fragment inside StubActivity, named by its class; its
			// choice returns through REQUEST_CODE_CLASSIFY_LIST.
			Intent i = new Intent(getActivity(), StubActivity.class);
			i.putExtra("fragment", MengDianClassifyActivity.class.getName());
			startActivityForResult(i, REQUEST_CODE_CLASSIFY_LIST);
		}
	}

	App.OnReceiveMsgListener onGetShopListMsg = new App.OnReceiveMsgListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {
			// The dialog is closed before branching, so it disappears on success, on failure and
			// on an unknown message.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			// 接收搜索结果数据

			case 440:
				try {
					setDataView(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 441:
				ToastManager.getInstance(getActivity()).showText("失败");
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));
				// A failed load-more rolls the page back so the next pull asks for the same page
				// again. For example, if page 3 fails, miPageNum returns to 2 and the next pull
				// requests 3 again.
				if (miTypeRequest == 1 && miPageNum > 1) {
					miPageNum = miPageNum - 1;
				}
				onLoad();
				break;

			default:
				break;
			}
			// Clearing the flag after every reply allows the next keyboard search.
			isFirst = false;
		}

	};

	private class OnBackClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	}

	@SuppressLint("ResourceAsColor")
	private class onDescriptionClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tap on the unselected tab selects it, shows its arrow, hides the other tab's arrow
			// and sorts descending. Later taps on the selected tab flip the arrow's selected state
			// and alternate the order. Starting from the initial state, three taps give desc, asc,
			// desc, because the arrow starts unselected.
			if (!moLlDescription.isSelected()) {
				moLlDescription.setSelected(true);
				moIvDescription.setVisibility(View.VISIBLE);
				moLlAttitude.setSelected(false);
				moIvAttitude.setVisibility(View.INVISIBLE);
				sort = "salesVolume desc";
			} else {
				if (!moIvDescription.isSelected()) {
					sort = "salesVolume desc";
				} else {
					sort = "salesVolume asc";
				}
				moIvDescription
						.setSelected(!moIvDescription.isSelected());
			}
			// Any sort change restarts at page 1 in replace mode and searches q.
			request_type = 0;
			miTypeRequest = 0;
			miPageNum = 1;
			mProgress = SystemUtils.showProgress(getActivity());
			Business.getShopList(getActivity(), 
					q, sort,
					String.valueOf(miPageNum));
		}
	}

	/**
	 * 服务态度按钮点击事件
	 * 
	 */
	@SuppressLint("ResourceAsColor")
	private class onAttitudeClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Works the same way as the description tab, but sorts on "favNum" and mirrors the
			// selection state onto the description views.
			if (!moLlAttitude.isSelected()) {
				moLlAttitude.setSelected(true);
				moIvAttitude.setVisibility(View.VISIBLE);
				moLlDescription.setSelected(false);
				moIvDescription.setVisibility(View.INVISIBLE);
				sort = "favNum desc";
			} else {
				if (!moIvAttitude.isSelected()) {
					sort = "favNum desc";
				} else {
					sort = "favNum asc";
				}
				moIvAttitude
						.setSelected(!moIvAttitude.isSelected());
			}
			// A sort change restarts at page 1 in replace mode and searches the current q.
			request_type = 0;
			miTypeRequest = 0;
			miPageNum = 1;
			mProgress = SystemUtils.showProgress(getActivity());
			Business.getShopList(getActivity(),
					q, sort,
					String.valueOf(miPageNum));
		}
	}

	/**
	 * ListView的Item点击事件
	 */
	private class onItemClick implements AdapterView.OnItemClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View poView,
				int position, long id) {

			// The list header takes position 0, so the adapter index is position minus one.
			Map<String, List<Object>> ImShopInfo = (Map<String, List<Object>>) moMengDianAdapter
					.getItem(position - 1);
			// 接收字典信息，启动详情页

			if(!ImShopInfo.isEmpty() && ImShopInfo.size() > 0) {
				HashMap<String, Object> selectMap = new HashMap<String, Object>();
				// Only the shop id is passed on, under the extra key "shop_info"; the detail page
				// loads everything else itself.
				selectMap.put("id", ImShopInfo.get("id"));
				Model.startNextAct(getActivity(), MengDianActivity.class.getName(),
						"shop_info", selectMap);
			}

		}

	}

	/**
	 * Expects {"response":{"response":[...]}} where element 1 of the inner array holds a "value"
	 * array of shops. Each shop must have "shpName" or getString throws and the whole page is
	 * dropped; every other field is optional and copied only when present.
	 */
	private void setDataView(Message poMsg) throws JSONException {
		JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
		jsonObject = jsonObject.getJSONObject("response");

		JSONArray array = jsonObject.getJSONArray("response");

		JSONArray result = array.getJSONObject(1).getJSONArray("value");

		List<Map<String, Object>> llData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < result.length(); i++) {
			Map<String, Object> lmData = new HashMap<String, Object>();

			JSONObject item = result.getJSONObject(i);
			lmData.put("shpName", item.getString("shpName"));
			if (item.has("describes")) {
				lmData.put("describes", item.getString("describes"));
			}
			if (item.has("service")) {
				lmData.put("service", item.getString("service"));
			}
			if (item.has("delivery")) {
				lmData.put("delivery", item.getString("delivery"));
			}
			if (item.has("shpLogo")) {
				lmData.put("shpLogo", item.getString("shpLogo"));
			}

			// Up to the first three pictures become skuPics1, skuPics2 and skuPics3, and empty
			// strings are skipped. For example ["a","","c"] stores only skuPics1=a and skuPics3=c.
			if (item.has("skuPics")) {
				JSONArray SkuPicitem = result.getJSONObject(i).getJSONArray(
						"skuPics");
				if (SkuPicitem.length() > 0) {
					if(!SkuPicitem.getString(0).isEmpty()){
					lmData.put("skuPics1", SkuPicitem.getString(0));}
					
					if (SkuPicitem.length() > 1) {
						if(!SkuPicitem.getString(1).isEmpty()){
						lmData.put("skuPics2", SkuPicitem.getString(1));}
					}
					if (SkuPicitem.length() > 2) {
						if(!SkuPicitem.getString(2).isEmpty()){
						lmData.put("skuPics3", SkuPicitem.getString(2));}
					}
				}
			}
			if (item.has("districtLabel")) {
				lmData.put("districtLabel", item.getString("districtLabel"));
			}
			if (item.has("street")) {
				lmData.put("street", item.getString("street"));
			}
			if (item.has("id")) {
				lmData.put("id", item.getString("id"));
			}
			if (item.has("skuListPrices")) {
				JSONArray skuListPrices = result.getJSONObject(i)
						.getJSONArray("skuListPrices");
				// Prices are read with getInt, so a non-numeric entry throws and aborts the page;
				// the array keeps the server's order.
				int tmpArr[] = new int[skuListPrices.length()];
				for (int j = 0; j < skuListPrices.length(); j++) {
					tmpArr[j] = skuListPrices.getInt(j);
				}
				lmData.put("skuListPrices", tmpArr);
			}
			if (item.has("skuTitles")) {
				JSONArray skuTitles = result.getJSONObject(i).getJSONArray(
						"skuTitles");
				String TitleArr[] = new String[skuTitles.length()];
				for (int n = 0; n < skuTitles.length(); n++) {
					TitleArr[n] = skuTitles.getString(n);
				}
				lmData.put("skuTitles", TitleArr);
			}
			llData.add(lmData);
		}
		// 刷新或首次加载
		if (miTypeRequest == 0) {
			if (null != llData && llData.size() > 0) {
				//设多少个item才显示加载更多
				if (llData.size() >= 10) {
					 // With 10 or more results load-more is turned on; 7 results, for example,
					 // turn it off.
					 moXlvShop.setPullLoadEnable(true);
				} else {
					 moXlvShop.setPullLoadEnable(false);
				}
				 moXlvShop.setVisibility(View.VISIBLE);
				 mTet_default.setVisibility(View.GONE);
				moMengDianAdapter.setData(llData);
			} else {//无数据时隐藏列表，显示默认提示
				 moXlvShop.setVisibility(View.GONE);
				 mTet_default.setVisibility(View.VISIBLE);
			}
		} else if (miTypeRequest == 1) {
			if (null != llData && llData.size() > 0) {
				if (llData.size() >= 10) {
					 moXlvShop.setPullLoadEnable(true);
				} else {
					 moXlvShop.setPullLoadEnable(false);
				}
				 moXlvShop.setVisibility(View.VISIBLE);
				 mTet_default.setVisibility(View.GONE);
				moMengDianAdapter
						.insertData(moMengDianAdapter.getCount(), llData);
			} else {
				// An empty appended page keeps the existing rows and leaves the load-more setting
				// as it was.
				ToastManager.getInstance(getActivity()).showText("没有更多数据了");
			}
		
		}
		// Both the refresh header and the load-more footer are stopped, whichever of them started
		// the request.
		onLoad();
	}

	/**
	 * 调用获取数据的接口
	 */
	private void getShopList(int piPageNum) {

		// Sends the field miPageNum rather than the parameter, so callers set the field before
		// calling.
		Business.getShopList(getActivity(), q,
				sort, String.valueOf(miPageNum));

	}

	/**
	 * 列表的下拉刷新、上拉加载监听器
	 * 
	 */
	private class onRefreshAndLoadmore implements XListView.IXListViewListener {
		@Override
		public void onRefresh() {
			// A pull-down refresh reloads page 1 in replace mode with the current q and sort.
			miTypeRequest = 0;
			miPageNum = 1;
			getShopList(miPageNum);
		}

		@Override
		public void onLoadMore() {
			// Load-more requests the next page in append mode; onGetShopListMsg undoes the
			// increment if the request fails.
			miTypeRequest = 1;
			miPageNum = miPageNum + 1;
			getShopList(miPageNum);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the image loader's work once the view is destroyed.
		if (null != mImageLoaderHm) {
			mImageLoaderHm.stop();
		}
	}

	/**
	 * 停止刷新和加载更多
	 */
	private void onLoad() {
		moXlvShop.stopRefresh();
		moXlvShop.stopLoadMore();
	}
}
