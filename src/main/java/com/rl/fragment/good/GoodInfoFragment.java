/*
 * Shows one product's detail screen: a three-page pager of summary, HTML description and paged
 * comments, plus a spec picker popup that turns the shopper's choices into an SKU for add-to-cart,
 * checkout or reservation. init asks Business for the detail JSON; the reply comes back through
 * the listeners set up in registerMsgListeners, and parseGoodInfo fills the summary, description,
 * shop scores and action buttons before parseGoodProperties builds skuAllMap, paramsKeys and the
 * picker. Picker state lives in the selected flags of the value TextViews in mAllSelectParams:
 * getSelectCode joins them, isContainsSku maps them to an SKU, and initAllParamsViews enables or
 * disables each value. Each action button sets optionsType first, because the cart reply handler
 * branches on it. Comments, collection and arrival notices follow the same request-then-listener
 * path.
 */
package com.rl.fragment.good;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.base.utils.LogUtils;
import com.base.utils.SVProgressHUD;
import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivityNoSoft;
import com.rl.adpter.GoodCommentsAdapter;
import com.rl.adpter.RuleAdapter;
import com.rl.adpter.ViewPagerAdpter;
import com.rl.business.Business;
import com.rl.fragment.home.SearchFragment;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.model.SelectGoodParams;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.tools.Util;
import com.rl.view.CustomScrollViewPager;
import com.rl.view.ScrollViewContainer;
import com.rl.view.refreshlistview.XListView;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 *
 */
public class GoodInfoFragment extends AbsTitleNetFragment {

	// 购物车
	private ImageView mImageView_cart;
	// 商品
	private LinearLayout mLL_good;
	// 商品详情
	private LinearLayout mLL_good_info;
	// 商品评论
	private LinearLayout mLL_good_comments;

	// 加入购物车
	private TextView mTextView_add_cart;
	// 结算
	private TextView mTextView_settlement;
	// 预约制作
	private TextView mTextView_make;
	// 到货通知
	private TextView mTextView_notice;

	// 客服
	private LinearLayout mLL_kefu;
	// 店铺
	private LinearLayout mLL_shop;
	// 收藏
	private LinearLayout mLL_collection;

	// 重写ScrollView
	private ScrollViewContainer mScrollViewContainer;

	// 商品分享
	private LinearLayout mLL_share;
	// 销量
	private TextView mTextView_sale_num;
	// 售价
	private TextView mTextView_sale_price;
	// 原价
	private TextView mTextView_yuan_price;
	// 库存
	private TextView mTextView_kucun;
	// 地址
	private TextView mTextView_sale_add;
	// 商品承诺
	private LinearLayout mLL_rule;
	// 商品副标题
	private TextView mTextView_good_sub_title_value;
	// 商品货号
	private TextView mTextView_good_number_value;
	// 上架时间
	private TextView mTextView_good_time_value;
	// 商品参数容器
	private LinearLayout mLL_goods_container;
	// 店铺logo
	private ImageView mImageView_good_shop_pic;
	// 进入店铺
	private TextView mTextView_enter_shop;
	// 店铺名称
	private TextView mTextView_good_shop_name;
	// 店铺描述
	private TextView mTextView_good_shop_des;
	// 店铺服务
	private TextView mTextView_good_shop_service;
	// 店铺物流
	private TextView mTextView_good_shop_logistics;
	// 全部宝贝
	private TextView mTextView_shop_goods;

	/**
	 * Both WebViews get the same settings and the same description HTML: the first sits on the
	 * summary page, the second fills the whole second pager page.
	 */
	private WebView mWebView_one_details;
	private WebView mWebView_two_details;

	/**
	 * Adapter for the three main pages; the picture adapter below is rebuilt on every detail
	 * reply.
	 */
	private ViewPagerAdpter mViewPagerAdpter;
	private ViewPagerAdpter mViewPagerpicAdpter;

	private LayoutInflater layoutInflater;

	/**
	 * Pages in fixed order: 0 summary, 1 description, 2 comments. The tab click handlers and
	 * onPageSelected rely on these indexes.
	 */
	private ArrayList<View> viewList = null;

	/**
	 * Its scrolling is switched off while the summary is pulled up to its lower section, see onUp
	 * and onDown in setListener.
	 */
	private CustomScrollViewPager mViewPager_goods;

	// 商品详情轮播图
	private ViewPager mViewPager_goods_pic;

	// 页面一
	private LinearLayout mLL_page_one;

	// 选择商品弹出窗口
	private PopupWindow selectorWindow;
	/**
	 * Built on first use by initShareWindow; the share button itself goes through showsShare.
	 */
	private PopupWindow shareWindow;

	/**
	 * Views of the spec picker popup, found once in initPopWindow and refreshed by resetPop for
	 * the matched SKU.
	 */
	private ImageView mImageView_select_pic;
	// 选择商品价格
	private TextView mTextView_select_price;
	// 原价、
	private TextView mTextView_select_yuan_price;
	// 库存
	private TextView mTextView_select_kuncun;
	private ImageView mImageView_select_cancel;
	// 商品参数
	private LinearLayout mLL_params_container;
	private ImageView mImageView_select_sub;
	private ImageView mImageView_select_add;
	/**
	 * Holds the quantity as text; the minus and plus handlers parse it, and addCart receives it as
	 * that text.
	 */
	private TextView mTextView_select_num;
	private TextView mTextView_confirm;

	/**
	 * Promise list popup, replaced on every showPop call and dismissed by onPageBack.
	 */
	private PopupWindow window;

	/**
	 * Which action opened the picker. The value is sent with addCart and read again by parseMsg
	 * when the reply arrives, so it must be set before the request.
	 */
	private static final int OPTINO_TYPE_ADD = 9000;
	private static final int OPTINO_TYPE_JIESUAN = 9001;
	private static final int OPTINO_TYPE_YUYUE = 9002;

	/**
	 * Stays -1 until an action button is pressed; parseMsg takes no branch for that value.
	 */
	private int optionsType = -1;

	private TextView mTextView_good_name;

	/**
	 * Id of the first entry of ocpInfo.skus. Notices, collection and the price-cut page all use
	 * it, so it is null until the detail reply is parsed.
	 */
	private String sku_id;
	/**
	 * First picture of that same SKU, used as collection and share image.
	 */
	private String picUrl;

	private String goodName;

	/**
	 * The price shown as sale price: spePrice when it is above 1e-7, else offerPrice.
	 */
	private String alsePrice;

	/**
	 * paramsKeys[i] lists the value codes of spec group i in specVale order; it is passed to
	 * SelectGoodParams.getSelectMap.
	 */
	private String[][] paramsKeys;

	private TextView mTet_default;
	private XListView mXListView_comment;
	private GoodCommentsAdapter commentsAdapter;
	/**
	 * Slots of the promise row built in parseGoodInfo; the three rule layouts show the first three
	 * promiseList entries.
	 */
	private LinearLayout mLL_one_rule;
	private LinearLayout mLL_two_rule;
	private LinearLayout mLL_three_rule;
	private ImageView imageViewPic1;
	private TextView textView1;
	private ImageView imageViewPic2;
	private TextView textView2;

	private LinearLayout mLL_xinlang;
	private LinearLayout mLL_qq;
	private LinearLayout mLL_weixin;
	private LinearLayout mLL_pengyou;
	private LinearLayout mLL_kaixin;
	private TextView mTextView_cancel;

	private ImageView title_back;

	/**
	 * Key is an SKU's propertys string as sent by the server, value holds that SKU's prices,
	 * stock, picture and flags. A later SKU with the same propertys replaces an earlier one.
	 */
	private Map<String, Map<String, Object>> skuAllMap = new HashMap<String, Map<String, Object>>();

	/**
	 * Every value TextView of every spec group, in group then value order; getSelectCode walks
	 * this list, so its order fixes the order of the joined code string.
	 */
	private ArrayList<TextView> mAllSelectParams = new ArrayList<TextView>();

	/**
	 * Set by isCommitAddCart: isSku tells whether the current selection maps to an SKU, and
	 * skuName is the sku sent to addCart.
	 */
	private String skuName = null;

	private boolean isSku = false;

	/**
	 * Intent extra; entityName and sku must be present, since init, the comment requests and
	 * getGoodLink call toString on them.
	 */
	private HashMap<String, Object> goodInfo;

	/**
	 * Comment paging: page starts at 1, and pageSize 20 is also the full-page threshold in
	 * psrseComments. request_type 0 replaces the list, 1 appends to it.
	 */
	private int page = 1;
	private int pageSize = 20;

	private int request_type = 0;

	/**
	 * Shared by the detail, comment, collection and cart requests; each of their replies dismisses
	 * whichever dialog this field holds at that moment.
	 */
	private AlertDialog mProgress;

	private TextView mTextView_two_detalis;

	/**
	 * Stopped in onDestroy.
	 */
	private ImageLoaderHm<View> mImageLoaderHm;

	/**
	 * Registered in initView and unregistered in onDestroy; the two calls must stay paired.
	 */
	private InnerReceiver innerReceiver;

	@Override
	protected void registerMsgListeners() {
		// Each pair of codes shares one listener that tells the cases apart by msg.what. For 430,
		// 510, 670 and 680 the first code carries a JSON body and its partner a map whose msg is
		// toasted; 3141 and 4141 only close the notice flow.
		registerMsgListener(430, onGoodInfoMsg);
		registerMsgListener(431, onGoodInfoMsg);
		registerMsgListener(510, onAddCartMsg);
		registerMsgListener(511, onAddCartMsg);
		registerMsgListener(670, onCollectionMsg);
		registerMsgListener(671, onCollectionMsg);
		registerMsgListener(680, onCommentsMsg);
		registerMsgListener(681, onCommentsMsg);
		registerMsgListener(3140, onPhoneMsg);
		registerMsgListener(3141, onPhoneMsg);
		registerMsgListener(4140, onSendMsg);
		registerMsgListener(4141, onSendMsg);
	}

	/**
	 * Second step of the arrival notice: mobile and email are read from list[0][0] of the phone
	 * reply and sent with sku_id to sendNotice. The HUD stays up until onSendMsg dismisses it,
	 * except when parsing fails here.
	 */
	App.OnReceiveMsgListener onPhoneMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
			case 3140:
				try {
					String cosmosPassportId = AccountShare.getUserId(getActivity());
					JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
					JSONObject ob = jsonObject.getJSONArray("list").getJSONArray(0).getJSONObject(0);
					String pho = "" + ob.get("mobile");
					String email = "" + ob.get("email");
					Business.sendNotice(getActivity(), "2", sku_id, pho, email, "", cosmosPassportId);
				} catch (JSONException e) {
					e.printStackTrace();
					SVProgressHUD.dismiss(getActivity());
				}
				break;
			case 3141:
				SVProgressHUD.dismiss(getActivity());
				break;
			}
		}
	};

	/**
	 * Final step of the notice flow. The HUD is dismissed first, so it closes on success, failure
	 * and parse errors alike; only success "1" counts as a sent notice.
	 */
	App.OnReceiveMsgListener onSendMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 4140:
				try {
					JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
					JSONObject ob = jsonObject.getJSONObject("object");
					String success = "" + ob.get("success");
					if ("1".equals(success)) {
						ToastManager.getInstance(getActivity()).showText("通知成功");
					} else {
						ToastManager.getInstance(getActivity()).showText("通知失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4141:
				ToastManager.getInstance(getActivity()).showText("通知失败");
				break;
			}
		}
	};

	/**
	 * The progress dialog and, through onLoad, both list spinners are closed whatever the outcome,
	 * so a failed page does not leave the list stuck in a loading state.
	 */
	App.OnReceiveMsgListener onCommentsMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {

			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 680:
				try {
					psrseComments(poMsg.obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 681:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
			onLoad();
		}
	};

	/**
	 * success "1" marks the item as collected and "3" unmarks it; any other code keeps the current
	 * mark but still shows the server's info text.
	 */
	App.OnReceiveMsgListener onCollectionMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 670:
				try {
					JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
					String success = jsonObject.getString("success");
					if (!TextUtils.isEmpty(success) && success.equals("1")) {
						mLL_collection.setSelected(true);
					} else if (!TextUtils.isEmpty(success) && success.equals("3")) {
						mLL_collection.setSelected(false);
					}
					ToastManager.getInstance(getActivity()).showText(jsonObject.getString("info"));
					Intent intent = new Intent("com.rl.fragment.main_Tab5Fragment");
					getActivity().sendBroadcast(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sent after the try block, so this broadcast goes out even when the reply fails
				// to parse, unlike the one inside it.
				Intent intent = new Intent("com.rl.fragment.good.CartFragment");
				getActivity().sendBroadcast(intent);
				break;
			case 671:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
		}
	};

	/**
	 * What a success reply means depends on optionsType; parseMsg handles it.
	 */
	App.OnReceiveMsgListener onAddCartMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 510:
				try {
					parseMsg(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 511:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
		}

	};

	App.OnReceiveMsgListener onGoodInfoMsg = new App.OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
			case 430:
				try {
					// The summary page is made visible before parsing, so fields filled before a
					// JSONException still show.
					mLL_page_one.setVisibility(View.VISIBLE);
					parseGoodInfo(poMsg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 431:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
			// Dismissed only after parsing, so the dialog covers the whole page build.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
		}

	};

	@Override
	protected int getTitleView() {
		return 0;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_good_info;
	}

	@Override
	protected int getTitleBarType() {
		return 0;
	}

	/**
	 * Closes an open promise popup; the method still returns false.
	 */
	@Override
	protected boolean onPageBack() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		return false;
	}

	@Override
	protected boolean onPageNext() {

		return false;
	}

	@Override
	protected void initTitle() {

	}

	@SuppressLint("InflateParams")
	@Override
	protected void initView(View v) {
		// The receiver lives on the host activity, not on this fragment's views.
		innerReceiver = new InnerReceiver();
		IntentFilter intentFilter = new IntentFilter("com.rl.fragment.good.PayResultFragment");
		getActivity().registerReceiver(innerReceiver, intentFilter);

		layoutInflater = LayoutInflater.from(getActivity().getApplication());

		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);

		// Read before any request is made; a missing extra fails at the first toString call on
		// entityName or sku.
		goodInfo = (HashMap<String, Object>) getActivity().getIntent().getSerializableExtra("goodInfo");

		title_back = (ImageView) v.findViewById(R.id.title_back);

		mImageView_cart = (ImageView) v.findViewById(R.id.mImageView_cart);
		mLL_good = (LinearLayout) v.findViewById(R.id.mLL_good);
		mLL_good_info = (LinearLayout) v.findViewById(R.id.mLL_good_info);
		mLL_good_comments = (LinearLayout) v.findViewById(R.id.mLL_good_comments);

		mTextView_two_detalis = (TextView) v.findViewById(R.id.mTextView_two_detalis);

		mTextView_add_cart = (TextView) v.findViewById(R.id.mTextView_add_cart);
		mTextView_settlement = (TextView) v.findViewById(R.id.mTextView_settlement);
		mTextView_make = (TextView) v.findViewById(R.id.mTextView_make);
		mTextView_notice = (TextView) v.findViewById(R.id.mTextView_notice);

		mLL_kefu = (LinearLayout) v.findViewById(R.id.mLL_kefu);
		mLL_shop = (LinearLayout) v.findViewById(R.id.mLL_shop);
		mLL_collection = (LinearLayout) v.findViewById(R.id.mLL_collection);

		mViewPager_goods = (CustomScrollViewPager) v.findViewById(R.id.mViewPager_goods);
		mViewPager_goods.setCanScroll(true);
		viewList = new ArrayList<View>();
		View item_one = layoutInflater.inflate(R.layout.viewpager_good_intro, null);
		// Price-cut notice button: asks for login first, otherwise passes sku_id and alsePrice,
		// both still null until the detail reply has been parsed.
		item_one.findViewById(R.id.jiangjiatongzhi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AccountShare.getIsLogin(getActivity())) {
					Model.startNextAct(getActivity(), LoginFragment.class.getName());
				} else {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("sku_id", sku_id);
					params.put("alsePrice", alsePrice);
					Model.startNextAct(getActivity(), CutPriceNoticeFragment.class.getName(), "from", params);
				}
			}
		});
		viewList.add(item_one);

		viewList.add(layoutInflater.inflate(R.layout.viewpager_good_details, null));
		viewList.add(layoutInflater.inflate(R.layout.viewpager_good_comments, null));

		mViewPagerAdpter = new ViewPagerAdpter(viewList, getActivity().getApplication());
		mViewPager_goods.setAdapter(mViewPagerAdpter);

		
		// The first tab starts marked, matching page 0.
		mLL_good.setSelected(true);

		View view = viewList.get(0);
		mLL_page_one = (LinearLayout) view.findViewById(R.id.mLL_page_one);
		mViewPager_goods_pic = (ViewPager) view.findViewById(R.id.mViewPager_goods_pic);
		// Carousel height is set from the first value returned by SystemUtils.getScreenWH.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				SystemUtils.getScreenWH(getActivity())[0]);
		mViewPager_goods_pic.setLayoutParams(mParams);
		mScrollViewContainer = (ScrollViewContainer) view.findViewById(R.id.mScrollViewContainer);
		mTextView_good_name = (TextView) view.findViewById(R.id.mTextView_good_name);

		mLL_share = (LinearLayout) view.findViewById(R.id.mLL_share);

		mTextView_sale_price = (TextView) view.findViewById(R.id.mTextView_sale_price);
		mTextView_yuan_price = (TextView) view.findViewById(R.id.mTextView_yuan_price);

		mTextView_sale_num = (TextView) view.findViewById(R.id.mTextView_sale_num);
		mTextView_kucun = (TextView) view.findViewById(R.id.mTextView_kucun);
		mTextView_sale_add = (TextView) view.findViewById(R.id.mTextView_sale_add);

		mLL_rule = (LinearLayout) view.findViewById(R.id.mLL_rule);

		mTextView_good_sub_title_value = (TextView) view.findViewById(R.id.mTextView_good_sub_title_value);

		mLL_goods_container = (LinearLayout) view.findViewById(R.id.mLL_goods_container);
		mTextView_good_time_value = (TextView) view.findViewById(R.id.mTextView_good_time_value);

		mImageView_good_shop_pic = (ImageView) view.findViewById(R.id.mImageView_good_shop_pic);
		mTextView_good_shop_name = (TextView) view.findViewById(R.id.mTextView_good_shop_name);
		mTextView_good_shop_des = (TextView) view.findViewById(R.id.mTextView_good_shop_des);
		mTextView_good_shop_service = (TextView) view.findViewById(R.id.mTextView_good_shop_service);
		mTextView_good_shop_logistics = (TextView) view.findViewById(R.id.mTextView_good_shop_logistics);
		mTextView_shop_goods = (TextView) view.findViewById(R.id.mTextView_shop_goods);
		mTextView_enter_shop = (TextView) view.findViewById(R.id.mTextView_enter_shop);

		mWebView_one_details = (WebView) view.findViewById(R.id.mWebView_one_details);

		mWebView_one_details.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView_one_details.getSettings().setJavaScriptEnabled(true);
		mWebView_one_details.getSettings().setSupportZoom(true);
		mWebView_one_details.getSettings().setBuiltInZoomControls(true);
		// Swaps the WebView's zoom button controller for one whose controls are hidden; the zoom
		// support enabled above stays on.
		setZoomControlGone(mWebView_one_details);

		// Wide viewport together with overview mode opens the page zoomed out to its content
		// width.
		mWebView_one_details.getSettings().setUseWideViewPort(true);
		mWebView_one_details.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		mWebView_one_details.getSettings().setLoadWithOverviewMode(true);

		mTextView_good_number_value = (TextView) view.findViewById(R.id.mTextView_good_number_value);

		// Looked up on page 1 of viewList, not in the summary view.
		mWebView_two_details = (WebView) viewList.get(1).findViewById(R.id.mWebView_two_details);

		mWebView_two_details.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView_two_details.getSettings().setJavaScriptEnabled(true);
		mWebView_two_details.getSettings().setSupportZoom(true);
		mWebView_two_details.getSettings().setBuiltInZoomControls(true);
		setZoomControlGone(mWebView_two_details);
		mWebView_two_details.getSettings().setUseWideViewPort(true);
		mWebView_two_details.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView_two_details.getSettings().setLoadWithOverviewMode(true);

		View view2 = viewList.get(2);
		mTet_default = (TextView) view2.findViewById(R.id.mTet_default);
		mXListView_comment = (XListView) view2.findViewById(R.id.mXListView_comment);

		// Ends with load-more disabled; psrseComments turns it on once a full page of comments
		// arrives.
		mXListView_comment.setPullLoadEnable(true);
		mXListView_comment.setPullLoadEnable(false);

		commentsAdapter = new GoodCommentsAdapter(getActivity(), mImageLoaderHm);
		mXListView_comment.setAdapter(commentsAdapter);

		// Refresh resets to page 1 in replace mode, load-more advances page in append mode; both
		// replies arrive through onCommentsMsg.
		mXListView_comment.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				request_type = 0;
				page = 1;
				Business.goodComment(getActivity(), goodInfo.get("entityName").toString(), page, pageSize);
			}

			@Override
			public void onLoadMore() {
				request_type = 1;
				// page is advanced before the reply and is not rolled back when that page fails or
				// comes back empty.
				page++;
				Business.goodComment(getActivity(), goodInfo.get("entityName").toString(), page, pageSize);
			}
		});
		setListener();
	}

	/**
	 * Uses reflection on WebView's private mZoomButtonsController field. If the field does not
	 * exist or access is refused, the exception is printed and the WebView keeps its own
	 * controller.
	 */
	public void setZoomControlGone(View view) {
		Class<?> classType;
		Field field;
		try {
			classType = WebView.class;
			field = classType.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			// A controller built on the same view, with its zoom controls hidden, is written into
			// that field.
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must run after initView has found every view. The tags read by the shop handlers are set
	 * later, by parseGoodInfo.
	 */
	private void setListener() {

		mTextView_shop_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag is the shop name from parseGoodInfo; before that it is null,
				// TextUtils.isEmpty is true and the click does nothing.
				String shpName = (String) v.getTag();
				if (!TextUtils.isEmpty(shpName)) {
					HashMap<String, Object> mMap = new HashMap<String, Object>();
					mMap.put("shpName", shpName);
					// Opens SearchFragment with the shop name and an empty query under the
					// mengdian key.
					mMap.put("q", "");
					Model.startNextAct(getActivity(), SearchFragment.class.getName(), "mengdian", mMap);
				}
			}
		});

		mTextView_enter_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shpId = (String) v.getTag();
				if (!TextUtils.isEmpty(shpId)) {
					HashMap<String, Object> selectMap = new HashMap<String, Object>();
					selectMap.put("id", shpId);
					Model.startNextAct(getActivity(), MengDianActivity.class.getName(), "shop_info", selectMap);
				}
			}
		});

		// Pulling up into the lower section hides the tab strip, shows the second-details label
		// and calls setCanScroll(false) on the pager; pulling back down reverses all three.
		mScrollViewContainer.setPullOrDownListener(new ScrollViewContainer.onPullOrDownListener() {

			@Override
			public void onUp() {
				mTextView_two_detalis.setVisibility(View.VISIBLE);
				mLL_good.setVisibility(View.GONE);
				mLL_good_info.setVisibility(View.GONE);
				mLL_good_comments.setVisibility(View.GONE);
				mViewPager_goods.setCanScroll(false);
			}

			@Override
			public void onDown() {
				mTextView_two_detalis.setVisibility(View.GONE);
				mLL_good.setVisibility(View.VISIBLE);
				mLL_good_info.setVisibility(View.VISIBLE);
				mLL_good_comments.setVisibility(View.VISIBLE);
				mViewPager_goods.setCanScroll(true);
			}
		});

		title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mImageView_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Not logged in opens the login fragment hosted in StubActivityNoSoft; otherwise
				// the cart.
				if (!AccountShare.getIsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), StubActivityNoSoft.class);
					intent.putExtra("fragment", LoginFragment.class.getName());
					startActivity(intent);
				} else {
					Model.startNextAct(getActivity(), CartFragment.class.getName());
				}
			}
		});

		mLL_shop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String shpId = (String) v.getTag();
				if (!TextUtils.isEmpty(shpId)) {
					HashMap<String, Object> selectMap = new HashMap<String, Object>();
					selectMap.put("id", shpId);
					Model.startNextAct(getActivity(), MengDianActivity.class.getName(), "shop_info", selectMap);
				}
			}
		});

		mLL_collection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AccountShare.getIsLogin(getActivity())) {
					Intent intent = new Intent(getActivity(), StubActivityNoSoft.class);
					intent.putExtra("fragment", LoginFragment.class.getName());
					startActivity(intent);
				} else {
					// Sends sku_id, picUrl, alsePrice and goodName from the parsed detail;
					// onCollectionMsg updates the mark from the reply.
					mProgress = SystemUtils.showProgress(getActivity());
					Business.goodCollection(getActivity(), goodInfo.get("entityName").toString(),
							AccountShare.getUserId(getActivity()), sku_id, picUrl, alsePrice, goodName);
				}
			}
		});

		// Tab clicks mark one tab and move the pager; onPageSelected repeats the same marking, so
		// swipes and clicks end in the same state.
		mLL_good.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLL_good.setSelected(true);
				mLL_good_info.setSelected(false);
				mLL_good_comments.setSelected(false);
				mViewPager_goods.setCurrentItem(0);
			}
		});

		mLL_good_info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLL_good.setSelected(false);
				mLL_good_info.setSelected(true);
				mLL_good_comments.setSelected(false);
				mViewPager_goods.setCurrentItem(1);
			}
		});

		mLL_good_comments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLL_good.setSelected(false);
				mLL_good_info.setSelected(false);
				mLL_good_comments.setSelected(true);
				mViewPager_goods.setCurrentItem(2);
			}
		});

		mViewPager_goods.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					mLL_good.setSelected(true);
					mLL_good_info.setSelected(false);
					mLL_good_comments.setSelected(false);
					break;
				case 1:
					mLL_good.setSelected(false);
					mLL_good_info.setSelected(true);
					mLL_good_comments.setSelected(false);
					break;
				case 2:
					mLL_good.setSelected(false);
					mLL_good_info.setSelected(false);
					mLL_good_comments.setSelected(true);
					// Comments load lazily: the first visit to page 2 with an empty adapter
					// fetches page 1, later visits keep what is already loaded.
					if (commentsAdapter.getCount() <= 0) {
						mProgress = SystemUtils.showProgress(getActivity());
						request_type = 0;
						page = 1;
						Business.goodComment(getActivity(), goodInfo.get("entityName").toString(), page, pageSize);
					}
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// optionsType is set before the picker opens because the confirm button sends it to
		// addCart and parseMsg branches on it.
		mTextView_add_cart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsType = OPTINO_TYPE_ADD;
				showSelectPop();
			}
		});

		mTextView_settlement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsType = OPTINO_TYPE_JIESUAN;
				showSelectPop();
			}
		});

		mTextView_make.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				optionsType = OPTINO_TYPE_YUYUE;
				showSelectPop();
			}
		});
		mTextView_notice.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The arrival notice takes two requests: getPhone here, then onPhoneMsg calls
				// sendNotice with the returned contact.
				SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
				String cosmosPassportId = AccountShare.getUserId(getActivity());
				Business.getPhone(getActivity(), cosmosPassportId, sku_id);
			}
		});

		mLL_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showsShare();
			}
		});
	}

	/**
	 * Builds a one-key share from the parsed detail: name as title and text, the product page link
	 * from getGoodLink, and picUrl given the site prefix unless it already starts with http.
	 */
	private void showsShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(goodName);
		oks.setTitleUrl(getGoodLink());
		oks.setText(goodName);
		oks.setImageUrl(picUrl != null && picUrl.startsWith("http") ? picUrl : "http://www.shop.example/" + picUrl);
		oks.setUrl(getGoodLink());
		oks.setComment(getString(R.string.app_name));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(getGoodLink());
		oks.show(getActivity());
	}

	protected void showSelectPop() {
		// Does nothing until parseGoodProperties has built the picker, so action buttons pressed
		// before the detail reply have no effect; an already open picker is not shown again.
		if (selectorWindow != null && !selectorWindow.isShowing()) {
			selectorWindow.showAtLocation((View) getActivity().findViewById(R.id.mLL), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// Starts the detail request; its reply reaches onGoodInfoMsg, which drives all further
		// page setup.
		mProgress = SystemUtils.showProgress(getActivity());
		Business.getGoodDetails(getActivity(), goodInfo.get("entityName").toString(), goodInfo.get("sku").toString(),
				null, AccountShare.getUserId(getActivity()));
	}

	private String getGoodLink() {
		StringBuilder stringBuilder = new StringBuilder();
		// Example: entityName E1 and sku S2 give the site prefix followed by
		// commodity~E1.html?sku=S2.
		stringBuilder.append("http://www.shop.example/");
		stringBuilder.append("commodity~");
		stringBuilder.append(goodInfo.get("entityName").toString()).append(".html?");
		stringBuilder.append("sku=").append(goodInfo.get("sku").toString());

		return stringBuilder.toString();
	}

	private void showPop(JSONArray object) throws JSONException {
		// Creates a new popup on each call, stores it in window for onPageBack, and lists each
		// promise entry's name and remark. The popup is shown before the list is filled; a missing
		// key throws to the click handler, which prints it.
		View view = layoutInflater.inflate(R.layout.pop_shop_chennuo, null);
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.showAtLocation((View) getActivity().findViewById(R.id.mLL), Gravity.BOTTOM, 0, 0);

		ListView mListView_rule = (ListView) view.findViewById(R.id.mListView_rule);
		RuleAdapter adapter = new RuleAdapter(getActivity());
		mListView_rule.setAdapter(adapter);

		ArrayList<Map<String, Object>> mResult = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < object.length(); i++) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			JSONObject mJsonObject = object.getJSONObject(i);
			mMap.put("name", mJsonObject.getString("name"));
			mMap.put("remark", mJsonObject.getString("remark"));
			mResult.add(mMap);
		}
		adapter.setData(mResult);

		TextView mTextView_close = (TextView) view.findViewById(R.id.mTextView_close);
		mTextView_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});

	}

	private void parseMsg(Message poMsg) throws JSONException {
		// Reads object.success from the cart reply. Adding with success "1" toasts and broadcasts
		// the cart action; settlement or reservation with success "1" opens CommitOrderFragment in
		// buy-now mode. Other outcomes show the server's info text.
		JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
		JSONObject object = jsonObject.getJSONObject("object");
		String success = object.getString("success");

		if (optionsType == OPTINO_TYPE_ADD) {
			if (!TextUtils.isEmpty(success) && success.equals("1")) {
				ToastManager.getInstance(getActivity()).showText("添加购物车成功！");
				Intent intent = new Intent("com.rl.fragment.good.CartFragment");
				getActivity().sendBroadcast(intent);
			} else {
				ToastManager.getInstance(getActivity()).showText(object.getString("info"));
			}
		} else if (optionsType == OPTINO_TYPE_JIESUAN || optionsType == OPTINO_TYPE_YUYUE) {
			if (!TextUtils.isEmpty(success) && success.equals("1")) {
				String orderId = null;
				JSONArray list = jsonObject.getJSONArray("list");
				// Walks every inner array and keeps the last ordItemId found; a reply without one
				// leaves orderId null and shows the retry toast.
				for (int i = 0; i < list.length(); i++) {
					JSONArray jsonArray = list.getJSONArray(i);
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject obj = jsonArray.getJSONObject(j);
						if (obj.has("ordItemId")) {
							orderId = obj.getString("ordItemId");
						}
					}
				}
				if (!TextUtils.isEmpty(orderId)) {
					Model.startNextAct(getActivity(), CommitOrderFragment.class.getName(), "orderId", orderId, "buyNow",
							"1");
				} else {
					ToastManager.getInstance(getActivity()).showText("生成订单失败，请重试");
				}
			} else {
				ToastManager.getInstance(getActivity()).showText(object.getString("info"));
			}
		}
	}

	protected void psrseComments(Object obj) throws JSONException {
		// Only the first inner array of commentList is read. With pageSize 20, a refresh returning
		// 20 comments replaces the list and enables load-more, one returning 7 disables it, and
		// one returning none shows the empty text instead of the list.
		JSONObject jsonObject = new JSONObject(String.valueOf(obj));
		ArrayList<Map<String, Object>> mCommentList = new ArrayList<Map<String, Object>>();
		JSONArray commentList = jsonObject.getJSONArray("commentList").getJSONArray(0);
		for (int i = 0; i < commentList.length(); i++) {
			Map<String, Object> mMap = new HashMap<String, Object>();
			JSONObject ob = commentList.getJSONObject(i);
			mMap.put("displayName", ob.getString("displayName"));
			mMap.put("updateTime", ob.getString("updateTime"));
			mMap.put("settings", ob.getString("settings"));
			mMap.put("pics", ob.getString("pics"));
			mCommentList.add(mMap);
		}
		switch (request_type) {
		case 0:
			if (mCommentList.size() > 0) {
				if (mCommentList.size() >= pageSize) {
					mXListView_comment.setPullLoadEnable(true);
				} else {
					mXListView_comment.setPullLoadEnable(false);
				}
				commentsAdapter.setData(mCommentList);
				mTet_default.setVisibility(View.GONE);
				mXListView_comment.setVisibility(View.VISIBLE);
			} else {
				mTet_default.setVisibility(View.VISIBLE);
				mXListView_comment.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (mCommentList != null && mCommentList.size() > 0) {
				if (mCommentList.size() >= pageSize) {
					mXListView_comment.setPullLoadEnable(true);
				} else {
					mXListView_comment.setPullLoadEnable(false);
				}

				// Appends after the rows already shown.
				commentsAdapter.insertData(commentsAdapter.getCount(), mCommentList);
			} else {
				// An empty load-more page only shows a toast; page stays advanced.
				ToastManager.getInstance(getActivity()).showText("没有更多内容了！");
			}
			break;
		default:
			break;
		}
	}

	protected void parseGoodInfo(Message poMsg) throws JSONException {
		// Fills the summary in a fixed order, and any missing key throws JSONException, leaving
		// everything after it unset, including the picker built at the end. ob is reused: after
		// the price step it holds skuAll[0][0], and the listing time, presell, oversold and
		// inventory used later all come from that entry.
		JSONObject ojsonObject = new JSONObject(String.valueOf(poMsg.obj));
		JSONArray piArray = ojsonObject.getJSONObject("ocpInfo").getJSONArray("skus");
		JSONObject ob = ojsonObject.getJSONObject("ocpInfo").getJSONArray("skus").getJSONObject(0);
		// sku_id and picUrl come from the first entry of ocpInfo.skus whatever sku was requested.
		sku_id = ob.getString("id");
		picUrl = ob.getJSONArray("pics").getString(0);
		ArrayList<View> imageViewList = new ArrayList<View>();
		if (piArray != null) {
			int length1 = piArray.length();
			// Looks for the entry whose skuNum equals the requested sku; with no match the loop
			// ends with ob on the last entry, and that entry's pictures are shown.
			for (int i = 0; i < length1; i++) {
				ob = piArray.getJSONObject(i);
				if (ob.getString("skuNum").equals(goodInfo.get("sku").toString())) {
					break;
				}
			}
			JSONArray piArray2 = ob.getJSONArray("pics");
			for (int j = 0; j < piArray2.length(); j++) {
				String mPic = piArray2.getString(j);

				// Stops the whole parse if the fragment was detached while the reply was in
				// flight, since every view built below needs the activity.
				if (getActivity() == null) {
					return;
				}
				ImageView mImageView;
				mImageView = new ImageView(getActivity().getApplication());
				ViewPager.LayoutParams params = new ViewPager.LayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				params.height = LayoutParams.MATCH_PARENT;
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

				// Relative picture paths get the site prefix.
				if (!mPic.startsWith("http")) {
					mPic = "http://www.shop.example/" + mPic;
				}

				// When DisplayImage returns false the placeholder drawable is set.
				if (mPic != null && !mImageLoaderHm.DisplayImage(mPic, mImageView, false)) {
					mImageView.setImageResource(R.drawable.pic_bg);
				}
				imageViewList.add(mImageView);
			}
			mViewPagerpicAdpter = new ViewPagerAdpter(imageViewList, getActivity().getApplication());
			mViewPager_goods_pic.setAdapter(mViewPagerpicAdpter);
		}

		goodName = ojsonObject.getJSONObject("ocpInfo").getString("name");
		mTextView_good_name.setText(goodName);
		// 整个商品的信息
		JSONArray skuAll = ojsonObject.getJSONArray("skuAll");
		ob = skuAll.getJSONArray(0).getJSONObject(0);

		String price = ob.getString("spePrice");
		// Example: spePrice "12.50" is above 1e-7 and is shown; "0", empty or "null" fall back to
		// offerPrice. alsePrice records the same choice for the price-cut and collection requests.
		if (!TextUtils.isEmpty(price) && !price.equals("null")) {
			if ((Float.parseFloat(price) - 0) > (Math.pow(10, -7))) {
				alsePrice = ob.getString("spePrice");
				mTextView_sale_price.setText(Util.getMoney(Double.parseDouble(ob.getString("spePrice"))));
			} else {
				alsePrice = ob.getString("offerPrice");
				mTextView_sale_price.setText(Util.getMoney(Double.parseDouble(ob.getString("offerPrice"))));
			}
		} else {
			alsePrice = ob.getString("offerPrice");
			mTextView_sale_price.setText(Util.getMoney(Double.parseDouble(ob.getString("offerPrice"))));
		}

		mTextView_yuan_price.setText(Util.getMoney(Double.parseDouble(ob.getString("listPrice"))));

		mTextView_sale_num.setText("销量:" + ojsonObject.getString("salesVolume"));

		// oversold "true" shows in-stock text instead of a count; any other value shows the raw
		// inventory string.
		String oversold = ob.getString("oversold");
		if (!TextUtils.isEmpty(oversold)) {
			if (oversold.equals("true")) {
				mTextView_kucun.setText("库存:有货");
			} else {
				mTextView_kucun.setText("库存:" + ob.getString("inventory"));
			}
		} else {
			mTextView_kucun.setText("库存:" + ob.getString("inventory"));
		}

		JSONArray shpInfo = ojsonObject.getJSONArray("shpInfo");
		JSONObject jsonObject = shpInfo.getJSONObject(0);
		String address = jsonObject.getString("districtLabel").trim();
		// Keeps at most the first three characters of the trimmed district label; a five-character
		// label shows only its first three.
		if (!TextUtils.isEmpty(address) && address.length() > 3) {
			mTextView_sale_add.setText(address.substring(0, 3));
		} else {
			mTextView_sale_add.setText(jsonObject.getString("districtLabel").trim());
		}

		String shopLogo = jsonObject.getString("shpLogo");
		if (!shopLogo.startsWith("http")) {
			shopLogo = "http://www.shop.example/" + shopLogo;
		}

		if (shopLogo != null
				&& !mImageLoaderHm.DisplayImage(shopLogo.replaceAll("\"", "").trim(), mImageView_good_shop_pic, false)) {
			mImageView_good_shop_pic.setImageResource(R.drawable.pic_bg);
		}

		mTextView_good_shop_name.setText(jsonObject.getString("shpName"));
		// These tags are what the shop buttons in setListener read.
		mTextView_shop_goods.setTag(jsonObject.getString("shpName")); // 全部宝贝
		mTextView_enter_shop.setTag(jsonObject.getString("shpId")); // 进入店铺
		mLL_shop.setTag(jsonObject.getString("shpId")); // 进入店铺

		JSONArray chennuoArray = null;
		ImageView mImageView_icon = null;
		TextView mTextView_list_title = null;
		ImageView mImageView_list_more = null;

		// When promiseList has entries, one promise row is inflated and appended to mLL_rule on
		// each detail reply.
		if (ojsonObject.has("promiseList")) {
			chennuoArray = ojsonObject.getJSONArray("promiseList");
			if (chennuoArray != null && chennuoArray.length() > 0) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.title_height));
				View view = layoutInflater.inflate(R.layout.item_chengnuo, null);
				mImageView_icon = (ImageView) view.findViewById(R.id.mImageView_icon);
				mTextView_list_title = (TextView) view.findViewById(R.id.mTextView_list_title);

				mLL_one_rule = (LinearLayout) view.findViewById(R.id.mLL_one_rule);

				imageViewPic1 = (ImageView) view.findViewById(R.id.mImageView_icon1);
				textView1 = (TextView) view.findViewById(R.id.mTextView_list_title1);

				mLL_two_rule = (LinearLayout) view.findViewById(R.id.mLL_two_rule);

				imageViewPic2 = (ImageView) view.findViewById(R.id.mImageView_icon2);
				textView2 = (TextView) view.findViewById(R.id.mTextView_list_title2);

				mImageView_list_more = (ImageView) view.findViewById(R.id.mImageView_list_more);

				mLL_three_rule = (LinearLayout) view.findViewById(R.id.mLL_three_rule);

				view.setLayoutParams(params);
				mLL_rule.addView(view);
			}
		}
		if (chennuoArray != null) {
			// Entries 0, 1 and 2 fill the three slots and make their layouts visible; any later
			// entries are reachable only through the more icon, whose tag is the whole array.
			for (int j = 0; j < chennuoArray.length(); j++) {
				if (j == 0) {
					String mPicUrl = chennuoArray.getJSONObject(j).getString("picUrl");
					if (!mPicUrl.startsWith("http")) {
						mPicUrl = "http://www.shop.example/" + mPicUrl;
					}

					if (!mImageLoaderHm.DisplayImage(mPicUrl.replaceAll("\"", "").trim(), mImageView_icon, false)) {
						mImageView_icon.setImageResource(R.drawable.pic_bg);
					}
					mTextView_list_title.setText(chennuoArray.getJSONObject(j).getString("name"));
					mLL_one_rule.setVisibility(View.VISIBLE);
				} else if (j == 1) {
					String mPicUrl1 = chennuoArray.getJSONObject(j).getString("picUrl");
					if (!mPicUrl1.startsWith("http")) {
						mPicUrl1 = "http://www.shop.example/" + mPicUrl1;
					}

					if (!mImageLoaderHm.DisplayImage(mPicUrl1.replaceAll("\"", "").trim(), imageViewPic1, false)) {
						imageViewPic1.setImageResource(R.drawable.pic_bg);
					}
					textView1.setText(chennuoArray.getJSONObject(j).getString("name"));
					mLL_two_rule.setVisibility(View.VISIBLE);

				} else if (j == 2) {
					String mPicUrl2 = chennuoArray.getJSONObject(j).getString("picUrl");
					if (!mPicUrl2.startsWith("http")) {
						mPicUrl2 = "http://www.shop.example/" + mPicUrl2;
					}

					if (!mImageLoaderHm.DisplayImage(mPicUrl2.replaceAll("\"", "").trim(), imageViewPic2, false)) {
						imageViewPic2.setImageResource(R.drawable.pic_bg);
					}
					textView2.setText(chennuoArray.getJSONObject(j).getString("name"));
					mLL_three_rule.setVisibility(View.VISIBLE);
				}
				// Set again on every pass with the same array and an equivalent listener.
				mImageView_list_more.setTag(chennuoArray);
				mImageView_list_more.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						JSONArray object = (JSONArray) v.getTag();
						try {
							showPop(object);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

		mTextView_good_sub_title_value.setText(ojsonObject.getJSONObject("ocpInfo").getString("subName"));

		mTextView_good_number_value.setText(ojsonObject.getString("partNumber"));

		// Listing time comes from skuAll[0][0], the entry ob holds at this point.
		mTextView_good_time_value.setText(ob.getString("onlineTime"));

		JSONObject ocpInfo = ojsonObject.getJSONObject("ocpInfo");
		if (ocpInfo.has("descAttrs")) {
			// Adds a name and value row for each attribute with a non-empty value; the name comes
			// from definition.translations.displayName_zh followed by a colon. Rows are appended,
			// never cleared.
			JSONArray descAttrs = ocpInfo.getJSONArray("descAttrs");

			for (int i = 0; i < descAttrs.length(); i++) {
				String value = descAttrs.getJSONObject(i).getString("value");
				if (!TextUtils.isEmpty(value)) {
					View viewGood = layoutInflater.inflate(R.layout.item_good_params, null);
					TextView mTextView_params_name = (TextView) viewGood.findViewById(R.id.mTextView_params_name);
					TextView mTextView_params_value = (TextView) viewGood.findViewById(R.id.mTextView_params_value);
					mTextView_params_name.setText(descAttrs.getJSONObject(i).getJSONObject("definition")
							.getJSONObject("translations").getString("displayName_zh") + ":   ");
					mTextView_params_value.setText(value);

					mLL_goods_container.addView(viewGood);
				}
			}
		}

		// 获取最上层的店铺分数
		JSONArray shpCore = ojsonObject.getJSONArray("shpCore");
		// Each score keeps its first three characters before parsing: "4.87" becomes 4.8, "5"
		// stays 5.0, and empty or "null" counts as 5.
		JSONObject scoreJsonObject = shpCore.getJSONObject(0);
		float service, delivery, describes;
		String ser = scoreJsonObject.getString("service");

		if (!TextUtils.isEmpty(ser) && !ser.equals("null")) {
			if (ser.length() >= 3) {
				service = Float.parseFloat(ser.substring(0, 3));
			} else {
				service = Float.parseFloat(ser);
			}
		} else {
			service = 5F;
		}

		String del = scoreJsonObject.getString("delivery");

		if (!TextUtils.isEmpty(del) && !del.equals("null")) {
			if (del.length() >= 3) {
				delivery = Float.parseFloat(del.substring(0, 3));
			} else {
				delivery = Float.parseFloat(del);
			}
		} else {
			delivery = 5F;
		}

		String des = scoreJsonObject.getString("describes");

		if (!TextUtils.isEmpty(des) && !des.equals("null")) {
			if (des.length() >= 3) {
				describes = Float.parseFloat(des.substring(0, 3));
			} else {
				describes = Float.parseFloat(des);
			}
		} else {
			describes = 5F;
		}

		// A score of 5 or more gets an up arrow in red, anything lower a down arrow in green.
		// setColorText colors from index 2, the number and arrow after the two-character label;
		// 4.8 gives 服务4.8↓ with 4.8↓ in green.
		if (service >= 5) {
			String serviceText = "服务" + service + "↑";
			mTextView_good_shop_service.setText(
					setColorText(serviceText, Color.parseColor("#FD0145"), 2, serviceText.length()));
		} else {
			String serviceText = "服务" + service + "↓";
			mTextView_good_shop_service.setText(
					setColorText(serviceText, Color.parseColor("#17C07A"), 2, serviceText.length()));
		}
		if (describes >= 5) {
			String desText = "描述" + describes + "↑";
			mTextView_good_shop_des.setText(setColorText(desText, Color.parseColor("#FD0145"), 2, desText.length()));
		} else {
			String desText = "描述" + describes + "↓";
			mTextView_good_shop_des.setText(setColorText(desText, Color.parseColor("#17C07A"), 2, desText.length()));
		}
		if (delivery >= 5) {
			String logisticsText = "物流" + delivery + "↑";
			mTextView_good_shop_logistics
					.setText(setColorText(logisticsText, Color.parseColor("#FD0145"), 2, logisticsText.length()));
		} else {
			String logisticsText = "物流" + delivery + "↓";
			mTextView_good_shop_logistics
					.setText(setColorText(logisticsText, Color.parseColor("#17C07A"), 2, logisticsText.length()));
		}

		JSONObject favInfo = ojsonObject.getJSONObject("favInfo");
		String success = favInfo.getString("success");
		// favInfo success "0" clears and "1" sets the collected mark; other values leave it as is.
		if (!TextUtils.isEmpty(success)) {
			if (success.equals("0")) {
				mLL_collection.setSelected(false);
			} else if (success.equals("1")) {
				mLL_collection.setSelected(true);
			}
		}

		JSONObject htmlObject = ojsonObject.getJSONObject("ocpInfo");
		if (htmlObject.has("pcontent")) {
			// Every src=" in the description gets the site prefix so image paths resolve; the same
			// HTML goes to both WebViews with no base URL.
			String htmltext = htmlObject.getString("pcontent").replace("src=\"", "src=\"http://www.shop.example/");
			mWebView_one_details.loadDataWithBaseURL(null, htmltext, "text/html", "utf-8", null);
			mWebView_two_details.loadDataWithBaseURL(null, htmltext, "text/html", "utf-8", null);

			// The button set is decided only when pcontent exists; otherwise the buttons keep
			// their layout state. Presell shows only reservation; oversold "true" or inventory
			// above zero shows add-cart and settlement; anything else shows only the arrival
			// notice.
			if (Boolean.parseBoolean(ob.getString("presell"))) {
				mTextView_add_cart.setVisibility(View.GONE);
				mTextView_settlement.setVisibility(View.GONE);
				mTextView_make.setVisibility(View.VISIBLE);
				mTextView_notice.setVisibility(View.GONE);
			} else {
				String mOversold = ob.getString("oversold");
				if (!TextUtils.isEmpty(mOversold)) {
					if (mOversold.equals("true")) {
						mTextView_add_cart.setVisibility(View.VISIBLE);
						mTextView_settlement.setVisibility(View.VISIBLE);
						mTextView_make.setVisibility(View.GONE);
						mTextView_notice.setVisibility(View.GONE);
					} else {
						if (hasInventory(ob.getString("inventory"))) {
							mTextView_add_cart.setVisibility(View.VISIBLE);
							mTextView_settlement.setVisibility(View.VISIBLE);
							mTextView_make.setVisibility(View.GONE);
							mTextView_notice.setVisibility(View.GONE);
						} else {
							mTextView_add_cart.setVisibility(View.GONE);
							mTextView_settlement.setVisibility(View.GONE);
							mTextView_make.setVisibility(View.GONE);
							mTextView_notice.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (hasInventory(ob.getString("inventory"))) {
						mTextView_add_cart.setVisibility(View.VISIBLE);
						mTextView_settlement.setVisibility(View.VISIBLE);
						mTextView_make.setVisibility(View.GONE);
						mTextView_notice.setVisibility(View.GONE);
					} else {
						mTextView_add_cart.setVisibility(View.GONE);
						mTextView_settlement.setVisibility(View.GONE);
						mTextView_make.setVisibility(View.GONE);
						mTextView_notice.setVisibility(View.VISIBLE);
					}
				}
			}

		}
		// Runs last, so the picker is built only if every step above succeeded.
		parseGoodProperties(ojsonObject);
	}

	@SuppressWarnings("unused")
	private String getHtmlData(String bodyHTML) {
		// Wraps a body in a page with a device-width viewport and a style that keeps images within
		// the screen width.
		String head = "<head>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> "
				+ "<style>img{max-width: 100%; width:auto; height:auto;}</style>" + "</head>";
		return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
	}

	private boolean hasInventory(String inventory) {
		// Whole-number check: "3" is true; "0", "-1", "2.5", "null" and empty are false, since a
		// parse failure counts as no stock.
		try {
			return Integer.parseInt(inventory) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void parseGoodProperties(JSONObject jsonObject) throws JSONException {
		// Builds skuAllMap from skuAll[0], then collects for each specName group the specVale
		// entries whose fieldId equals the group's fId. Example: group fId f1 with values coded a1
		// and a2 gives paramsKeys[0] = {a1, a2} and a values list of two label and code maps; a
		// group with no match gets an empty array.
		JSONArray skuAllInfo = jsonObject.getJSONArray("skuAll").getJSONArray(0);
		for (int j = 0; j < skuAllInfo.length(); j++) {
			JSONObject jsonObject2 = skuAllInfo.getJSONObject(j);
			Map<String, Object> mapItem = new HashMap<String, Object>();
			mapItem.put("picUrl", jsonObject2.getString("picUrl"));
			mapItem.put("sku", jsonObject2.getString("sku"));
			mapItem.put("inventory", jsonObject2.getString("inventory"));
			mapItem.put("oversold", jsonObject2.getString("oversold"));
			mapItem.put("listPrice", jsonObject2.getString("listPrice"));
			mapItem.put("offerPrice", jsonObject2.getString("offerPrice"));
			mapItem.put("spePrice", jsonObject2.getString("spePrice"));
			mapItem.put("presell", jsonObject2.getString("presell"));
			mapItem.put("propertys", jsonObject2.getString("propertys"));
			// Keyed by propertys so isContainsSku can match a joined selection string against it.
			skuAllMap.put(jsonObject2.getString("propertys"), mapItem);
		}

		List<Map<String, Object>> mNameList = new ArrayList<Map<String, Object>>();
		JSONArray specName = jsonObject.getJSONArray("specName");
		JSONArray specVale = jsonObject.getJSONArray("specVale");

		paramsKeys = new String[specName.length()][];

		for (int i = 0; i < specName.length(); i++) {
			Map<String, Object> mNameMap = new HashMap<String, Object>();
			JSONObject jsonObject2 = specName.getJSONObject(i);
			mNameMap.put("label", jsonObject2.getString("label"));
			String fId = jsonObject2.getString("fId");
			mNameMap.put("fId", fId);

			List<Map<String, Object>> mValuesList = new ArrayList<Map<String, Object>>();
			for (int j = 0; j < specVale.length(); j++) {
				jsonObject2 = specVale.getJSONObject(j);
				if (fId.equals(jsonObject2.getString("fieldId"))) {
					Map<String, Object> mValueMap = new HashMap<String, Object>();
					mValueMap.put("label", jsonObject2.getString("label"));
					mValueMap.put("code", jsonObject2.getString("code"));
					mValuesList.add(mValueMap);
				}
			}
			int valueSize = mValuesList.size();
			paramsKeys[i] = new String[valueSize];

			for (int j = 0; j < valueSize; j++) {
				paramsKeys[i][j] = mValuesList.get(j).get("code").toString();
			}

			mNameMap.put("values", mValuesList);
			mNameList.add(mNameMap);
		}
		initPopWindow(mNameList);
	}

	private void initPopWindow(List<Map<String, Object>> mNameList) {
		// Builds the picker once; later calls do nothing because selectorWindow is already set, so
		// a second detail reply does not rebuild it.
		if (selectorWindow == null) {
			View view = layoutInflater.inflate(R.layout.pop_select_good, null);
			selectorWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			selectorWindow.setFocusable(true);
			selectorWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			selectorWindow.setBackgroundDrawable(new BitmapDrawable());

			mImageView_select_pic = (ImageView) view.findViewById(R.id.mImageView_select_pic);
			mTextView_select_price = (TextView) view.findViewById(R.id.mTextView_select_price);
			mTextView_select_yuan_price = (TextView) view.findViewById(R.id.mTextView_select_yuan_price);
			mTextView_select_kuncun = (TextView) view.findViewById(R.id.mTextView_select_kuncun);
			mImageView_select_cancel = (ImageView) view.findViewById(R.id.mImageView_select_cancel);
			mLL_params_container = (LinearLayout) view.findViewById(R.id.mLL_params_container);
			mImageView_select_sub = (ImageView) view.findViewById(R.id.mImageView_select_sub);
			mImageView_select_add = (ImageView) view.findViewById(R.id.mImageView_select_add);
			mTextView_select_num = (TextView) view.findViewById(R.id.mTextView_select_num);
			mTextView_confirm = (TextView) view.findViewById(R.id.mTextView_confirm);

			// First key in HashMap iteration order, not necessarily the first SKU in the reply; on
			// an empty map next() throws NoSuchElementException. resetPop overwrites these fields
			// once the default selection matches an SKU.
			String firstKey = skuAllMap.keySet().iterator().next();

			String picUrl = skuAllMap.get(firstKey).get("picUrl").toString();

			if (!picUrl.startsWith("http")) {
				picUrl = "http://www.shop.example/" + picUrl;
			}
			if (picUrl != null && !mImageLoaderHm.DisplayImage(picUrl.replaceAll("\"", "").trim(), mImageView_select_pic,
					false)) {
				mImageView_select_pic.setImageResource(R.drawable.pic_bg);
			}

			String price = skuAllMap.get(firstKey).get("spePrice").toString();
			if (!TextUtils.isEmpty(price) && !price.equals("null")) {
				// Same spePrice or offerPrice rule as the summary page.
				if ((Float.parseFloat(price) - 0) > (Math.pow(10, -7))) {
					mTextView_select_price
							.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("spePrice").toString())));
				} else {
					mTextView_select_price
							.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("offerPrice").toString())));
				}
			} else {
				mTextView_select_price
						.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("offerPrice").toString())));
			}

			mTextView_select_yuan_price.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("listPrice").toString())));
			String oversold = skuAllMap.get(firstKey).get("oversold").toString();
			if (!TextUtils.isEmpty(oversold)) {
				if (oversold.equals("true")) {
					mTextView_select_kuncun.setText("库存:有货");
				} else {
					// The picker shows stock as 库存N件, while the summary page uses 库存:N.
					mTextView_select_kuncun.setText("库存" + skuAllMap.get(firstKey).get("inventory").toString() + "件");
				}
			} else {
				mTextView_select_kuncun.setText("库存" + skuAllMap.get(firstKey).get("inventory").toString() + "件");
			}

			mImageView_select_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectorWindow.dismiss();
				}
			});

			mImageView_select_sub.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = Integer.parseInt(mTextView_select_num.getText().toString());
					// Quantity never drops below 1; the plus button has no upper bound.
					if (count > 1) {
						count--;
						mTextView_select_num.setText(String.valueOf(count));
					}
				}
			});

			mImageView_select_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = Integer.parseInt(mTextView_select_num.getText().toString());
					count++;
					mTextView_select_num.setText(String.valueOf(count));
				}
			});

			mTextView_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is required first. isCommitAddCart then resolves the selection, and
					// only a matched SKU closes the picker and sends addCart with the quantity and
					// optionsType.
					if (!AccountShare.getIsLogin(getActivity())) {
						Intent intent = new Intent(getActivity(), StubActivityNoSoft.class);
						intent.putExtra("fragment", LoginFragment.class.getName());
						startActivity(intent);
					} else {
						isCommitAddCart();
						if (isSku) {
							if (selectorWindow != null && selectorWindow.isShowing()) {
								selectorWindow.dismiss();
							}
							mProgress = SystemUtils.showProgress(getActivity());
							Business.addCart(getActivity(), skuName, mTextView_select_num.getText().toString(),
									AccountShare.getUserId(getActivity()), optionsType, null);
						} else {
							ToastManager.getInstance(getActivity()).showText("请选择商品信息！");
						}
					}
				}
			});

			View smallView = null;
			int size = mNameList.size();
			// Values of each group are laid out four per row, with a new row inflated whenever j/4
			// changes. Six values fill slots one to four of row 0 and slots one and two of row 1;
			// unused slots keep their layout visibility.
			for (int i = 0; i < size; i++) {
				View mView_big_item = layoutInflater.inflate(R.layout.item_good_params_select, null);
				TextView mTextView_cata = (TextView) mView_big_item.findViewById(R.id.mTextView_cata);
				LinearLayout mLl_group = (LinearLayout) mView_big_item.findViewById(R.id.mLL_item_container);
				mTextView_cata.setText(mNameList.get(i).get("label").toString());
				// 小类
				ArrayList<Map<String, Object>> valueList = (ArrayList<Map<String, Object>>) mNameList.get(i).get("values");
				ArrayList<TextView> mItemTextViewList = new ArrayList<TextView>();
				int count = -1;
				int size1 = valueList.size();
				for (int j = 0; j < size1; j++) {
					// Each value's tag holds its code and its group layout; isRemove uses the
					// layout to reach the sibling list stored as that layout's tag.
					Map<String, Object> mTagMap = new HashMap<String, Object>();
					mTagMap.put("code", valueList.get(j).get("code").toString());

					if ((j / 4) != count) {
						count = j / 4;
						smallView = layoutInflater.inflate(R.layout.item_good_params_select_item, null);
						mLl_group.addView(smallView);
					}

					mTagMap.put("layout", mLl_group);

					if ((j % 4) == 0) {
						TextView mTextView_params_one = (TextView) smallView.findViewById(R.id.mTextView_params_one);
						mTextView_params_one.setText(valueList.get(j).get("label").toString());
						mTextView_params_one.setTag(mTagMap);
						mItemTextViewList.add(mTextView_params_one);
						mTextView_params_one.setVisibility(View.VISIBLE);
					} else if ((j % 4) == 1) {
						TextView mTextView_params_two = (TextView) smallView.findViewById(R.id.mTextView_params_two);
						mTextView_params_two.setText(valueList.get(j).get("label").toString());
						mTextView_params_two.setTag(mTagMap);
						mItemTextViewList.add(mTextView_params_two);
						mTextView_params_two.setVisibility(View.VISIBLE);
					} else if ((j % 4) == 2) {
						TextView mTextView_params_three = (TextView) smallView.findViewById(R.id.mTextView_params_three);
						mTextView_params_three.setText(valueList.get(j).get("label").toString());
						mTextView_params_three.setTag(mTagMap);
						mItemTextViewList.add(mTextView_params_three);
						mTextView_params_three.setVisibility(View.VISIBLE);
					} else if ((j % 4) == 3) {
						TextView mTextView_params_four = (TextView) smallView.findViewById(R.id.mTextView_params_four);
						mTextView_params_four.setText(valueList.get(j).get("label").toString());
						mTextView_params_four.setTag(mTagMap);
						mItemTextViewList.add(mTextView_params_four);
						mTextView_params_four.setVisibility(View.VISIBLE);
					}
				}
				mLl_group.setTag(mItemTextViewList);

				mAllSelectParams.addAll(mItemTextViewList);

				// Tapping a selected value clears it; tapping another selects it in place of its
				// group's current one. Either way every value's enabled state is recomputed.
				for (TextView textView : mItemTextViewList) {
					textView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.isSelected()) {
								v.setSelected(false);
							} else {
								isRemove(v);
							}
							initAllParamsViews(getSelectCode());
						}
					});
				}
				mLL_params_container.addView(mView_big_item);
			}
			// Order matters: default selection first, then enabled states for it, then the header
			// fields for the SKU it matches.
			setDefaultView();
			// 初始化所有属性页面
			initAllParamsViews(getSelectCode());
			resetPop();
		}
	}

	private void initShareWindow() {
		// Builds the share sheet once; the cancel entry dismisses it and the weixin entry shows a
		// toast.
		if (shareWindow == null) {
			View mView_share = layoutInflater.inflate(R.layout.pop_share, null);

			shareWindow = new PopupWindow(mView_share, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			shareWindow.setFocusable(true);
			shareWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
			shareWindow.setBackgroundDrawable(new BitmapDrawable());

			mLL_xinlang = (LinearLayout) mView_share.findViewById(R.id.mLL_xinlang);
			mLL_qq = (LinearLayout) mView_share.findViewById(R.id.mLL_qq);
			mLL_weixin = (LinearLayout) mView_share.findViewById(R.id.mLL_weixin);
			mLL_pengyou = (LinearLayout) mView_share.findViewById(R.id.mLL_pengyou);
			mLL_kaixin = (LinearLayout) mView_share.findViewById(R.id.mLL_kaixin);

			mTextView_cancel = (TextView) mView_share.findViewById(R.id.mTextView_cancel);

			mLL_xinlang.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			mLL_qq.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			mLL_weixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ToastManager.getInstance(getActivity()).showText("微信分享");
				}
			});

			mLL_pengyou.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			mLL_kaixin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			mTextView_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					disShare();
				}
			});

		}
	}

	private void disShare() {
		if (shareWindow != null && shareWindow.isShowing()) {
			shareWindow.dismiss();
		}
	}

	@SuppressWarnings("unused")
	private void showShare() {
		// Creates the sheet on first use, then toggles it: a shown sheet is hidden, a hidden one
		// is shown at the bottom of mLL.
		if (shareWindow == null) {
			initShareWindow();
		}
		if (shareWindow.isShowing()) {
			disShare();
		} else {
			shareWindow.showAtLocation((View) getActivity().findViewById(R.id.mLL), Gravity.BOTTOM, 0, 0);
		}
	}

	protected void resetPop() {
		// Refreshes picture, price, list price and stock in the picker for the SKU matched by the
		// current selection. With no match it sets isSku false and leaves the old values; it never
		// sets isSku true, which isCommitAddCart does.
		String selectParmas = getSelectCode();
		Map<String, Object> map = isContainsSku(selectParmas);
		if (map != null) {
			// map.get("sku") is the matching skuAllMap key, so this fetches that SKU's fields.
			Map<String, Object> mMap = skuAllMap.get(map.get("sku"));
			String picUrl = mMap.get("picUrl").toString();
			if (!picUrl.startsWith("http")) {
				picUrl = "http://www.shop.example/" + picUrl;
			}
			if (picUrl != null && !mImageLoaderHm.DisplayImage(picUrl.replaceAll("\"", "").trim(), mImageView_select_pic,
					false)) {
				mImageView_select_pic.setImageResource(R.drawable.pic_bg);
			}

			String price = mMap.get("spePrice").toString();
			if (!TextUtils.isEmpty(price) && !price.equals("null")) {
				if ((Float.parseFloat(price) - 0) > (Math.pow(10, -7))) {
					mTextView_select_price.setText(Util.getMoney(Double.parseDouble(mMap.get("spePrice").toString())));
				} else {
					mTextView_select_price.setText(Util.getMoney(Double.parseDouble(mMap.get("offerPrice").toString())));
				}
			} else {
				mTextView_select_price.setText(Util.getMoney(Double.parseDouble(mMap.get("offerPrice").toString())));
			}
			mTextView_select_yuan_price.setText(Util.getMoney(Double.parseDouble(mMap.get("listPrice").toString())));
			String oversold = mMap.get("oversold").toString();
			if (!TextUtils.isEmpty(oversold)) {
				if (oversold.equals("true")) {
					mTextView_select_kuncun.setText("库存:有货");
				} else {
					mTextView_select_kuncun.setText("库存" + mMap.get("inventory").toString() + "件");
				}
			} else {
				mTextView_select_kuncun.setText("库存" + mMap.get("inventory").toString() + "件");
			}

		} else {
			isSku = false;
		}
	}

	private void isCommitAddCart() {
		// 获取所有选择管理标签中选中标签中tag中code的值
		String selectParmas = getSelectCode();
		// 所有选择属性不为0时
		if (mAllSelectParams.size() > 0) {
			// 是否包含对应sku
			Map<String, Object> map = isContainsSku(selectParmas);
			// 包含对应sku时
			if (map != null && Boolean.parseBoolean(map.get("flag").toString())) {
				// Only a selection that matches an SKU with flag true sets isSku; skuName becomes
				// that SKU's sku field.
				isSku = true;
				skuName = skuAllMap.get(map.get("sku")).get("sku").toString();
			} else {
				isSku = false;
			}
		} else {
			// With no value views at all, the entry under the literal key "null" is used; isSku is
			// set true before that lookup, so skuName keeps its earlier value if the key is
			// absent.
			isSku = true;
			Map<String, Object> mapFetail = skuAllMap.get("null");
			if (mapFetail != null && mapFetail.containsKey("sku")) {
				skuName = mapFetail.get("sku").toString();
			}
		}
	}

	// 是否包含对应sku
	private Map<String, Object> isContainsSku(String selectParmas) {
		Map<String, Object> map = null;
		boolean flag = false;
		// An empty selection splits into one empty element, so it can match only a key that is
		// itself empty; with no match the method returns null.
		String[] array = selectParmas.split(";");
		int length = array.length;

		String sku;
		// A key matches when it splits into as many codes as the selection and each of its codes
		// equals one of the selected codes. Order does not count, so "a1;b2" matches the
		// key "b2;a1". Only the first match in HashMap order is kept.
		for (Iterator<String> iterator = skuAllMap.keySet().iterator(); iterator.hasNext();) {
			sku = iterator.next();
			String[] arr = sku.split(";");
			int len = arr.length;
			// 判断长度
			if (len == length) {
				for (int i = 0; i < len; i++) {
					// 包含
					if (!Arrays.asList(array).contains(arr[i])) {
						break;
					}
					// Reaching the last index means every code of this key was found in the
					// selection.
					if (i == (len - 1)) {
						map = new HashMap<String, Object>();
						flag = true;
						map.put("flag", flag);
						map.put("sku", sku);
					}
				}
			}
			if (flag) {
				break;
			}
		}
		return map;
	}

	protected void isRemove(View v) {
		// Keeps at most one selected value per group: clears whichever sibling is selected,
		// selects v, then refreshes the header through resetPop.
		Map<String, Object> mTagMap = (Map<String, Object>) v.getTag();
		LinearLayout mLL_params = (LinearLayout) mTagMap.get("layout");
		ArrayList<TextView> list = (ArrayList<TextView>) mLL_params.getTag();
		boolean isSelected = false;
		TextView mTextView = null;
		for (TextView textView : list) {
			if (textView.isSelected()) {
				isSelected = true;
				mTextView = textView;
			}
		}
		if (isSelected) {
			mTextView.setSelected(false);
		}
		v.setSelected(true);
		resetPop();
	}

	/**
	 * 获取默认选中的sku属性
	 *
	 */
	private String getDefalutSku() {
		// Returns the propertys of the first SKU, in HashMap order, whose inventory is not empty,
		// "null" or "0", or whose oversold is true. If none qualifies the last SKU visited is
		// returned; null comes back only for an empty map.
		Map<String, Object> map = null;
		for (Iterator<Map<String, Object>> it = skuAllMap.values().iterator(); it.hasNext();) {
			map = it.next();
			String inventory = map.get("inventory").toString();
			if (!TextUtils.isEmpty(inventory) && !inventory.equals("null") && !inventory.equals("0")) {
				break;
			} else {
				if (Boolean.parseBoolean(map.get("oversold").toString())) {
					break;
				}
			}
		}
		if (map != null) {
			return map.get("propertys").toString();
		}
		return null;
	}

	private void setDefaultView() {
		// Selects every value whose code occurs within the default propertys string and clears the
		// rest; with a null or empty default nothing changes.
		String skuarray = getDefalutSku();
		if (!TextUtils.isEmpty(skuarray)) {
			for (TextView textView : mAllSelectParams) {
				String code = ((Map<String, Object>) textView.getTag()).get("code").toString();
				if (skuarray.contains(code)) {
					textView.setSelected(true);
				} else {
					textView.setSelected(false);
				}
			}
		}
	}

	private String getSelectCode() {
		// Example: a1 selected in the first group and b2 in the second give "a1;b2", with the
		// trailing separator cut; nothing selected gives an empty string.
		StringBuilder builder = new StringBuilder();
		for (TextView textView : mAllSelectParams) {
			if (textView.isSelected()) {
				String code = ((Map<String, Object>) textView.getTag()).get("code").toString();
				builder.append(code).append(";");
			}
		}

		return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
	}

	// 初始化商品参数
	@SuppressLint("NewApi")
	private void initAllParamsViews(String selectString) {

		// A value stays enabled when its code is in the list getSelectMap returns for this
		// selection or occurs within the selection string itself; otherwise it is disabled and
		// given the bg_good background.
		ArrayList<String> mSelectMap = SelectGoodParams.getSelectMap(skuAllMap, selectString, paramsKeys);
		LogUtils.i("goodinfo", mSelectMap.toString());
		for (TextView textView : mAllSelectParams) {
			String code = ((Map<String, Object>) textView.getTag()).get("code").toString();
			boolean isCanSelect = false;
			for (String mCode : mSelectMap) {
				if (mCode.equals(code)) {
					isCanSelect = true;
					break;
				}
			}

			if (selectString.contains(code)) {
				isCanSelect = true;
			}

			if (isCanSelect) {
				textView.setEnabled(true);
				textView.setBackgroundResource(R.drawable.selector_select_good);
			} else {
				textView.setEnabled(false);
				textView.setBackgroundResource(R.drawable.bg_good);
			}
		}
	}

	private SpannableString setColorText(String content, int color, int start, int end) {
		// Colors content from start to end and sets its size to 12dp; EXCLUSIVE_INCLUSIVE lets
		// text inserted at the end take the spans too.
		SpannableString sp = new SpannableString(content);
		sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(SystemUtils.dp2px(getActivity(), 12F)), start, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return sp;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void onLoad() {
		// Stops both XListView spinners; called after every comment reply.
		mXListView_comment.stopLoadMore();
		mXListView_comment.stopRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skipped when the fragment is no longer attached, as getActivity would then be null.
		if (innerReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(innerReceiver);
		}
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
	}

	/**
	 * Finishes the host activity when the pay result action is received.
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.rl.fragment.good.PayResultFragment")) {
				getActivity().finish();
			}
		}
	}
}
