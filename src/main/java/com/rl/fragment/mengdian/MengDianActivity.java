/*
 * Shows one shop's storefront: a header with the shop logo, business scope, hours, address and
 * five advertisement images, above a grid of the shop's goods. init reads the "shop_info" map from
 * the host activity's intent and sends a shop request and an ad request keyed by its "id". The
 * replies arrive as App messages routed in registerMsgListeners: parseMsg fills the header text
 * and the grid, and parseAdMsg loads the ad images and tags each image view with its JSON entry.
 * Tapping a tagged image goes through gotoFragment, which routes by adType. shpName, adds, xAxis
 * and yAxis are written by parseMsg and read by the map and search handlers, so until the shop
 * reply arrives those handlers use their defaults.
 */
package com.rl.fragment.mengdian;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.LogUtils;
import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.act.map.MapAct;
import com.rl.activity.StubActivityNoSoft;
import com.rl.adpter.MengDianHomeAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.home.SearchFragment;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.mall.MallHomeFragment;
import com.rl.fragment.my.MineMsgFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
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

/**
 * Although built on a fragment base, it reads its shop from getActivity().getIntent() and closes
 * with getActivity().finish(), so the host activity must have been launched with a "shop_info"
 * extra.
 */
public class MengDianActivity extends AbsTitleNetFragment {
	private TextView mTextView_region,mTextView_time;

	private TextView mTextView_shop_collection;
	private String shpName ,adds;
	/**
	 * Kept as strings because they are passed straight into the map intent; parseMsg replaces them
	 * only when the reply carries both coordinates, otherwise they stay "0".
	 */
	private String xAxis = "0",yAxis= "0";

	/**
	 * Created in initView and shared with the grid adapter, so header and item images go through
	 * the same loader; it is stopped in onDestroy.
	 */
	private ImageLoaderHm<View> mImageLoaderHm;
	private LinearLayout mLL_msg;
	private TextView mendian_tv_address;
	private ImageView mengdian_top_logo, mengdian_top_pic, mengdian_pic1,
			mengdian_pic2, mengdian_pic3, mengdian_pic4;
	private HeaderGridView mengdian_gridview;
	private MengDianHomeAdapter adapter;
	private LayoutInflater inflater;
	private View head_view;
	/**
	 * Shown by init and by the favorite click; only the shop-detail and favorite reply handlers
	 * dismiss it, the ad handler leaves it alone.
	 */
	private AlertDialog mProgress;
	/**
	 * Only its "id" entry is read, as a string, for the shop, ad and favorite requests.
	 */
	private Map<String, Object> shopInfo;
	@Override
	protected int getTitleBarType() {
		// Title bar type and title view are left at 0; the search box, back button and message
		// entry are instead looked up in the body layout in initView.
		return 0;
	}

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_mengdian_grid_view;
	}

	@Override
	protected void initTitle() {

	}

	private EditText searchInput;
	private ImageView back;
	// Set once a search is launched and cleared in onResume, so each return to this screen allows
	// one new search.
	private boolean isFirst = false;
	@Override
	protected void initView(View v) {
		searchInput = (EditText) v.findViewById(R.id.searchInput);
		searchInput.setHint("店内搜索");

		inflater = LayoutInflater.from(getActivity());
		// Inflated without a parent because it is attached later as the grid's header view.
		head_view = inflater.inflate(R.layout.activity_mengdian_top, null);
		mTextView_region = (TextView) head_view.findViewById(R.id.mTextView_region);
		mTextView_time = (TextView) head_view.findViewById(R.id.mTextView_time);
		// Sends whatever the shop fields hold at tap time; before parseMsg has run, name and
		// address are null and both coordinates are "0".
		head_view.findViewById(R.id.goto_map).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), MapAct.class);
				i.putExtra("name", shpName);
				i.putExtra("address",adds);
				i.putExtra("lat", yAxis);
				i.putExtra("lng", xAxis);
				getActivity().startActivity(i);
			}
		});
		mTextView_shop_collection = (TextView) head_view.findViewById(R.id.mTextView_shop_collection);
		mengdian_top_logo = (ImageView) head_view
				.findViewById(R.id.mengdian_top_logo);
		mengdian_top_pic = (ImageView) head_view
				.findViewById(R.id.mengdian_top_pic);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Height is scaled from the first value of getScreenWH with multiplication before division
		// to keep integer precision, e.g. 1080 * 323 / 960 = 363 pixels.
		layoutParams.height = SystemUtils.getScreenWH(getActivity())[0] * 323
				/ 960;
		mengdian_top_pic.setScaleType(ImageView.ScaleType.FIT_XY);
		mengdian_top_pic.setLayoutParams(layoutParams);

		mengdian_pic1 = (ImageView) head_view.findViewById(R.id.mengdian_pic1);
		LinearLayout.LayoutParams laParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Same scaling with a different ratio: 1080 * 414 / 960 gives 465 pixels.
		laParams.height = SystemUtils.getScreenWH(getActivity())[0] * 414 / 960;
		mengdian_pic1.setScaleType(ImageView.ScaleType.FIT_XY);
		mengdian_pic1.setLayoutParams(laParams);
		mengdian_pic2 = (ImageView) head_view.findViewById(R.id.mengdian_pic2);
		mengdian_pic3 = (ImageView) head_view.findViewById(R.id.mengdian_pic3);
		LinearLayout.LayoutParams laParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The two images share one row with a single margin between them, so each is (screen value
		// minus margin) / 2 high, e.g. (1080 - 20) / 2 = 530; weight 1 on both splits the width
		// evenly.
		laParams2.height = (SystemUtils.getScreenWH(getActivity())[0] - (int) getResources()
				.getDimension(R.dimen.gridview_margin)) / 2;
		laParams2.weight = 1;
		// Only the left image of the pair gets a right margin, which gives exactly one gap between
		// the two.
		laParams2.setMargins(0, 0, (int) getResources().getDimension(R.dimen.gridview_margin), 0);
		mengdian_pic2.setScaleType(ImageView.ScaleType.FIT_XY);
		mengdian_pic2.setLayoutParams(laParams2);
		LinearLayout.LayoutParams laParams3 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		laParams3.height = (SystemUtils.getScreenWH(getActivity())[0] - (int) getResources()
				.getDimension(R.dimen.gridview_margin)) / 2;
		laParams3.weight = 1;
		mengdian_pic3.setScaleType(ImageView.ScaleType.FIT_XY);
		mengdian_pic3.setLayoutParams(laParams3);

		mengdian_pic4 = (ImageView) head_view.findViewById(R.id.mengdian_pic4);
		LinearLayout.LayoutParams laParams4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A wide strip at 1080 * 175 / 960 = 196 pixels, with the grid margin above and below it.
		laParams4.height = SystemUtils.getScreenWH(getActivity())[0] * 175 / 960;
		laParams4.setMargins(0, (int) getResources().getDimension(R.dimen.gridview_margin), 0, (int) getResources()
				.getDimension(R.dimen.gridview_margin));
		mengdian_pic4.setScaleType(ImageView.ScaleType.FIT_XY);
		mengdian_pic4.setLayoutParams(laParams4);

		mendian_tv_address = (TextView) head_view
				.findViewById(R.id.mendian_tv_address);

		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 700);
		mengdian_gridview = (HeaderGridView) v
				.findViewById(R.id.mengdian_gridview);
		mengdian_gridview.addHeaderView(head_view);
		adapter = new MengDianHomeAdapter(getActivity(), mImageLoaderHm);
		mengdian_gridview.setAdapter(adapter);
		mengdian_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// the header row occupies the first two grid positions
				if (position >= 2) {
					// Subtracting 2 turns a grid position into an adapter index, e.g. position 2
					// is item 0; parseMsg always fills "name" and "sku", so both are present here.
					Map<String, Object> map = (Map<String, Object>) adapter.getItem(position-2);
					HashMap<String, Object> selectMap = new HashMap<String, Object>();
					selectMap.put("entityName", map.get("name").toString());
					selectMap.put("sku", map.get("sku").toString());
					Model.startNextAct(getActivity(),
							GoodInfoFragment.class.getName(),
							"goodInfo", selectMap);
				}
			}
		});
		mLL_msg = (LinearLayout)v.findViewById(R.id.mLL_msg);
		mLL_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a login the user is sent to the login fragment hosted in
				// StubActivityNoSoft; only a logged-in user reaches the message screen.
				if(!AccountShare.getIsLogin(getActivity())){
					Intent i = new Intent(getActivity(),StubActivityNoSoft.class);
					i.putExtra("fragment", LoginFragment.class.getName());
					startActivity(i);
				}else{
					Model.startNextAct(getActivity(), MineMsgFragment.class.getName());
				}
			}
		});
		back =  (ImageView)v.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// Only the first submit after each resume launches a search. Repeated submits before
			// leaving the screen are still consumed (handled = true) but open nothing.
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					// If the input method manager reports no active view, the submit is still
					// consumed but no search starts; the search carries the shop name, which may
					// still be null, and the typed text as "q".
					if (imm.isActive()&&!isFirst) {
						isFirst = true;
						LogUtils.i("hlk", "发送请求");
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("shpName",shpName);
						map.put("q",searchInput.getText().toString());
						Model.startNextAct(getActivity(),SearchFragment.class.getName(),"mengdian",map);
					}
					handled = true;
				}
				return handled;
			}
		});

		mTextView_shop_collection.setOnClickListener(new OnShoucangClick());


		mengdian_top_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tags are set in parseAdMsg; until the ad reply arrives, or when it has fewer
				// than five entries, the tag is null and gotoFragment does nothing.
				JSONObject loItem = (JSONObject)v.getTag();
				try {
					gotoFragment(loItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mengdian_pic1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject loItem = (JSONObject)v.getTag();
				try {
					gotoFragment(loItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mengdian_pic2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject loItem = (JSONObject)v.getTag();
				try {
					gotoFragment(loItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mengdian_pic3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject loItem = (JSONObject)v.getTag();
				try {
					gotoFragment(loItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mengdian_pic4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject loItem = (JSONObject)v.getTag();
				try {
					gotoFragment(loItem);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Routes an ad entry by its integer "adType", and each case navigates only when its required
	 * keys exist. A non-numeric adType makes getInt throw, and the click handlers just print the
	 * exception.
	 */
	private void gotoFragment(JSONObject piItem) throws JSONException {
		if(piItem!=null&&piItem.has("adType")){
			int piAdType = piItem.getInt("adType"); //0:无效点击 1:标签 2:店面3:商品 4:商圈
			HashMap<String,Object> lmMap = new HashMap<String,Object>();
			switch (piAdType) {
				case 1:
					// 标签
					if(piItem.has("fq")){
						lmMap.put("label", piItem.get("fq"));
						Model.startNextAct(getActivity(), SearchFragment.class.getName(), "from", lmMap);
					}
					break;
				case 2:
					if(piItem.has("shpId")){
						lmMap.put("id", piItem.get("shpId"));
						// Reopens this same screen with a "shop_info" map whose "id" is the ad's
						// shop id, which is exactly what init reads, so the new screen loads that
						// shop.
						Model.startNextAct(getActivity(), MengDianActivity.class.getName(), "shop_info", lmMap);
					}
					break;

				case 3:
					if(piItem.has("commodity")&&piItem.has("sku")){
						lmMap.put("entityName", piItem.get("commodity"));
						lmMap.put("sku", piItem.get("sku"));
						Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", lmMap);
					}
					break;
				case 4:
					if(piItem.has("mallId")){
						lmMap.put("id", piItem.get("mallId"));
						Model.startNextAct(getContext(), MallHomeFragment.class.getName(), "mall", lmMap);
					}
					break;
				case 0:
				default:
					break;
			}
		}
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
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		// Precondition: the launching intent carries a serializable "shop_info" map containing
		// "id"; both requests below use its string form.
		shopInfo = (Map<String, Object>) getActivity().getIntent().getSerializableExtra("shop_info");
		// The dialog is shown before both requests and is closed by whichever reply handler
		// dismisses it first; the ad reply never closes it.
		mProgress = SystemUtils.showProgress(getActivity());
		Business.mjshop(getActivity(), shopInfo.get("id").toString());
		Business.shopAdvertisement(getActivity(), shopInfo.get("id").toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		isFirst = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mImageLoaderHm!=null){
			// Null-checked because initView, which creates the loader, may not have run before
			// destruction.
			mImageLoaderHm.stop();
		}
	}

	@Override
	protected void registerMsgListeners() {

		// Each request registers its two reply codes with one listener that switches on what:
		// codes 490 and 491 go to the favorite handler, 640 and 641 to shop details, 780 and 781
		// to ads.
		registerMsgListener(490, onShouCangMsg);
		registerMsgListener(491, onShouCangMsg);
		registerMsgListener(640, onGetGoodsMsg);
		registerMsgListener(641, onGetGoodsMsg);
		registerMsgListener(780, onShopAdMsg);
		registerMsgListener(781, onShopAdMsg);
	}
	/**
	 * Does not touch the progress dialog; on 781 the message object must be a map whose "msg"
	 * value is a string.
	 */
	App.OnReceiveMsgListener onShopAdMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
				case 780://成功
					try {
						// A malformed reply only prints the exception, leaving the ad slots at
						// whatever they showed before.
						parseAdMsg(poMsg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 781://失败
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
					break;

				default:
					break;
			}
		}

	};

	App.OnReceiveMsgListener onGetGoodsMsg = new App.OnReceiveMsgListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {
			// Dismissed on either outcome, so the dialog from init closes once the shop reply
			// arrives, whatever order the ad reply comes in.
			if(mProgress!=null&&mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {
				case 640:// 成功
					try {
						parseMsg(poMsg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 641:// 失败
					ToastManager.getInstance(getActivity()).showText("收藏失败");
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
					break;

				default:
					break;
			}
		}

	};

	App.OnReceiveMsgListener onShouCangMsg = new App.OnReceiveMsgListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {
			if(mProgress!=null&&mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {
				case 490:
					JSONObject jsonObject = null;
					try {
						// The reply object is turned into a string and parsed; a missing "result"
						// makes getString throw, which is caught below and only printed.
						jsonObject = new JSONObject(String.valueOf(poMsg.obj));
						String result = jsonObject.getString("result");
						if(!TextUtils.isEmpty(result)){
							// "1" and "2" set the label to favorited or not favorited, "0" shows a
							// not-logged-in toast, and any other non-empty value changes nothing.
							if (result.equals("1")) {//收藏
								mTextView_shop_collection.setText("已收藏");
								ToastManager.getInstance(getActivity()).showText("收藏成功");

								// The same action is broadcast after both favoriting and
								// unfavoriting, so any receiver registered for it is notified of
								// either change.
								Intent intent=new Intent("com.rl.fragment.main_Tab5Fragment");
								getActivity().sendBroadcast(intent);
							} else if (result.equals("2")) {//取消收藏
								mTextView_shop_collection.setText("收藏");
								ToastManager.getInstance(getActivity()).showText("取消收藏");

								Intent intent=new Intent("com.rl.fragment.main_Tab5Fragment");
								getActivity().sendBroadcast(intent);
							} else if (result.equals("0")) {//未登录
								ToastManager.getInstance(getActivity()).showText(
										"未登录");

							}
						}else{
							ToastManager.getInstance(getActivity()).showText("出现未知错误");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 491:// 失败
					ToastManager.getInstance(getActivity()).showText("收藏失败");
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
					break;

				default:
					break;
			}
		}

	};

	/**
	 * Expects a "shopInfo" array whose first element holds the shop and a "skuList" array. The
	 * header text is set before the list is built, so if any sku lacks one of its seven fields,
	 * getString throws, the grid keeps its old data and the header is already updated.
	 */
	protected void parseMsg(Object obj) throws JSONException{
		JSONObject jsonObject = new JSONObject(String.valueOf(obj));
		JSONObject shpObj = jsonObject.getJSONArray("shopInfo").getJSONObject(0);
		// Concatenating with "" turns numeric values into text, e.g. 116.4 becomes "116.4"; a JSON
		// null on either side leaves both coordinates unchanged.
		if(shpObj.get("xAxis")!=JSONObject.NULL&&shpObj.get("yAxis")!=JSONObject.NULL){
			xAxis = shpObj.get("xAxis")+"";//经度
			yAxis = shpObj.get("yAxis")+"";//纬度
		}
		String logoUrl = shpObj.getString("shpLogo");
		// get() plus "" renders a JSON null as the text "null", which then appears after the
		// label.
		String scope = shpObj.get("scope")+"";//经营范围
		String shpHours = shpObj.get("shpHours")+"";//营业时间
		mTextView_region.setText("经营范围："+scope);
		mTextView_time.setText("营业时间："+shpHours);
		shpName = shpObj.getString("shpName");
		// Relative paths are prefixed with a fixed host, so "img/a.jpg" becomes that host followed
		// by "img/a.jpg"; absolute http or https values pass unchanged.
		if(!logoUrl.startsWith("http")){
			logoUrl = "http://www.storefront.example/" + logoUrl;
		}
		// Quotes and surrounding spaces are stripped before loading; when DisplayImage returns
		// false the placeholder pic_bg is shown instead.
		if (logoUrl != null
				&& !mImageLoaderHm.DisplayImage(
				logoUrl.replaceAll("\"", "").trim(), mengdian_top_logo,
				false))
			mengdian_top_logo.setImageResource(R.drawable.pic_bg);
		String add = shpObj.getString("shpAddress");
		// Kept for the map button's "address" extra.
		adds = add;
		mendian_tv_address.setText("地址:" + add);
		JSONArray skuArray = jsonObject.getJSONArray("skuList");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < skuArray.length(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			JSONObject object = skuArray.getJSONObject(i);
			map.put("name", object.getString("name"));
			map.put("sku", object.getString("sku"));
			map.put("picUrl", object.getString("picUrl"));
			map.put("mothSalesVolume", object.getString("mothSalesVolume"));
			map.put("fullTitle", object.getString("fullTitle"));
			map.put("offerPrice", object.getString("offerPrice"));
			map.put("spePrice", object.getString("spePrice"));
			list.add(map);
		}
		// Replaces the grid's data in one call after the whole list has parsed.
		adapter.setData(list);
	}

	/**
	 * Maps the first five "list" entries to image slots by index: 0 is the top banner, 1 to 4 are
	 * pic1 to pic4. Later entries are ignored, and slots without an entry keep their image and a
	 * null tag. Each slot uses the same prefix and placeholder rule as the logo in parseMsg.
	 */
	protected void parseAdMsg(Object obj) throws JSONException{
		JSONObject mainJsonObject = new JSONObject(String.valueOf(obj));
		JSONArray array = mainJsonObject.getJSONArray("list");
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			String url = object.getString("picUrl");
			if (i == 0) {
				if(!url.startsWith("http")){
					url = "http://www.storefront.example/" + url;
				}
				if (url != null
						&& !mImageLoaderHm.DisplayImage(
						url.replaceAll("\"", "").trim(), mengdian_top_pic,
						false))
					mengdian_top_pic.setImageResource(R.drawable.pic_bg);
				// The whole JSON entry is stored as the tag even when the image fails to load, so
				// a tap on the placeholder still routes through gotoFragment.
				mengdian_top_pic.setTag(object);
			} else if (i == 1) {
				if(!url.startsWith("http")){
					url = "http://www.storefront.example/" + url;
				}
				if (url != null
						&& !mImageLoaderHm.DisplayImage(
						url.replaceAll("\"", "").trim(), mengdian_pic1,
						false))
					mengdian_pic1.setImageResource(R.drawable.pic_bg);
				mengdian_pic1.setTag(object);
			} else if (i == 2) {
				if(!url.startsWith("http")){
					url = "http://www.storefront.example/" + url;
				}
				if (url != null
						&& !mImageLoaderHm.DisplayImage(
						url.replaceAll("\"", "").trim(), mengdian_pic2,
						false))
					mengdian_pic2.setImageResource(R.drawable.pic_bg);
				mengdian_pic2.setTag(object);
			} else if (i == 3) {
				if(!url.startsWith("http")){
					url = "http://www.storefront.example/" + url;
				}
				if (url != null
						&& !mImageLoaderHm.DisplayImage(
						url.replaceAll("\"", "").trim(), mengdian_pic3,
						false))
					mengdian_pic3.setImageResource(R.drawable.pic_bg);
				mengdian_pic3.setTag(object);
			} else if (i == 4) {
				if(!url.startsWith("http")){
					url = "http://www.storefront.example/" + url;
				}
				if (url != null
						&& !mImageLoaderHm.DisplayImage(
						url.replaceAll("\"", "").trim(), mengdian_pic4,
						false))
					mengdian_pic4.setImageResource(R.drawable.pic_bg);
				mengdian_pic4.setTag(object);
			}
		}
	}
	/**
	 * 收藏
	 */
	private class OnShoucangClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// One request toggles the favorite state; the reply's "result" in onShouCangMsg
			// decides whether the label becomes favorited or not.
			if(!AccountShare.getIsLogin(getActivity())){
				Intent i = new Intent(getActivity(),StubActivityNoSoft.class);
				i.putExtra("fragment", LoginFragment.class.getName());
				startActivity(i);
			}else{
				// Shown here and dismissed by onShouCangMsg on reply 490 or 491; the request
				// passes the shop id from the intent and the stored user id.
				mProgress = SystemUtils.showProgress(getActivity());
				Business.ShopFavorite(getActivity(),shopInfo.get("id").toString(),AccountShare.getUserId(getActivity()));
			}

		}

	}

}
