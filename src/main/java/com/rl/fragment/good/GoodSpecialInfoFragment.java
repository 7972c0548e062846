/*
 * Shows a flash-sale product detail screen as a three-page pager: a product intro page, an HTML
 * detail page and a paged comment list. init asks Business for the product details using the
 * entityName, sku and applyId from the intent's goodInfo map. The reply comes back as a message,
 * and parseGoodInfo turns it into pictures, prices, stock, shop scores, a countdown and the SKU
 * selector popup. mHandler ticks the countdown once a second and moves isSell from not started to
 * on sale to ended; the cart, settle and reserve buttons open the selector only while isSell is 2.
 * Picking spec values builds a ";"-joined code string that is matched against skuAllMap keys
 * before Business.addCart is called, and every request's reply returns through one of the
 * registered message listeners.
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
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.base.utils.LogUtils;
import com.base.utils.SVProgressHUD;
import com.base.utils.SystemUtils;
import com.base.utils.TimeUtils;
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
import com.rl.view.refreshlistview.XListView.IXListViewListener;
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
 * Network replies arrive on the listener fields near the end of the class, and they read and write
 * the view, SKU and paging fields declared here. sku_id, picUrl, alsePrice and goodName stay null
 * until parseGoodInfo has run, so actions that send them before the details arrive send nulls.
 */
public class GoodSpecialInfoFragment extends AbsTitleNetFragment {

    private ImageView title_back;
    private LinearLayout mLL_good;
    private LinearLayout mLL_good_info;
    private LinearLayout mLL_good_comments;
    private CustomScrollViewPager mViewPager_goods;

    private LayoutInflater layoutInflater;

    private ViewPagerAdpter mViewPagerAdpter;

    /**
     * optionsType records which of the three buttons opened the selector. It is passed to
     * Business.addCart and read again by parseMsg, which either shows a cart toast or jumps to
     * order confirmation. While it is still -1, parseMsg does nothing with a reply.
     */
    private static final int OPTINO_TYPE_ADD = 9000;
    private static final int OPTINO_TYPE_JIESUAN = 9001;
    private static final int OPTINO_TYPE_YUYUE = 9002;
    private int optionsType = -1;

    /**
     * Holds the three pager pages in a fixed order: intro at 0, details at 1, comments at 2. The
     * tab clicks and onPageSelected rely on these indices.
     */
    private ArrayList<View> viewList = null;

    private ImageView mImageView_cart;

    /**
     * Map taken from the activity intent's "goodInfo" extra. entityName, sku and applyId are read
     * from it with toString() in many places, so each key must be present or those calls throw a
     * NullPointerException.
     */
    private HashMap<String, Object> goodInfo;

    private LinearLayout mLL_page_one;
    private ViewPager mViewPager_goods_pic;
    private ScrollViewContainer mScrollViewContainer;
    private ImageLoaderHm<View> mImageLoaderHm;

    private TextView mTextView_good_name;
    private LinearLayout mLL_share;
    private TextView mTextView_sale_price;
    private TextView mTextView_yuan_price;
    private TextView mTextView_sale_num;
    private TextView mTextView_kucun;
    private TextView mTextView_sale_add;

    /**
     * First picture path of the first sku in ocpInfo.skus. It may be relative; sharing adds the
     * site base address when it does not start with "http". It is also sent with a collection
     * request.
     */
    private String picUrl;


    private LinearLayout mLL_rule;

    private TextView mTextView_good_sub_title_value;
    private LinearLayout mLL_goods_container;
    private TextView mTextView_good_time_value;

    private ImageView mImageView_good_shop_pic;

    private TextView mTextView_good_shop_name;

    private TextView mTextView_good_shop_service;

    private TextView mTextView_good_shop_des;

    private TextView mTextView_good_shop_logistics;

    private TextView mTextView_shop_goods;

    private TextView mTextView_enter_shop;

    private WebView mWebView_one_details;

    private WebView mWebView_two_details;


    private TextView mTextView_good_number_value;

    private TextView mTextView_two_detalis;

    private TextView mTextView_add_cart;

    private TextView mTextView_settlement;

    /**
     * Price shown as the sale price: the flash-sale price when it parses above 1e-7, otherwise the
     * offer price. It is sent with the price-cut notice and collection requests.
     */
    private String alsePrice;

    private TextView mTet_default;
    private XListView mXListView_comment;
    private GoodCommentsAdapter commentsAdapter;

    private ImageView mImageView_select_pic;
    private TextView mTextView_select_price;
    private TextView mTextView_select_yuan_price;
    private TextView mTextView_select_kuncun;
    private ImageView mImageView_select_cancel;
    private LinearLayout mLL_params_container;
    private ImageView mImageView_select_sub;
    private ImageView mImageView_select_add;
    private TextView mTextView_select_num;
    private TextView mTextView_confirm;

    private ImageView imageViewPic1;
    private ImageView imageViewPic2;
    private TextView textView1;
    private TextView textView2;

    private LinearLayout mLL_shop;
    private LinearLayout  mLL_qq;
    private LinearLayout  mLL_weixin;
    private LinearLayout  mLL_pengyou;
    private LinearLayout  mLL_xinlang;
    private LinearLayout  mLL_kaixin;
    private TextView mTextView_cancel;

    private ViewPagerAdpter mViewPagerpicAdpter;

    private PopupWindow window;
    private PopupWindow selectorWindow;
    /**
     * Keyed by each sku's "propertys" string, which is its spec codes joined by ";". Two skus with
     * the same propertys string leave only the later one. Because this is a HashMap, its iteration
     * order decides firstKey in initPopWindow and the pick in getDefalutSku.
     */
    private Map<String, Map<String, Object>> skuAllMap = new HashMap<>();

    private LinearLayout mLL_collection;

    /**
     * Id of the first entry in ocpInfo.skus. The price-cut notice, collection and stock-notice
     * requests all use it, whichever spec the user picks.
     */
    private String sku_id;

    /**
     * skuName and isSku are written by isCommitAddCart right before the confirm button reads them.
     * resetPop also clears isSku when a selection matches no sku.
     */
    private String skuName = null;

    private boolean isSku = false;

    //延期购买
    private TextView mTextView_make;

    /**
     * Row i holds the value codes of spec name i, in specVale order. It is passed to
     * SelectGoodParams to work out which values can still be combined.
     */
    private String[][] paramsKeys;


    /**
     * Every spec value TextView across all groups, in group order and then value order. Each
     * view's tag is a map with "code" and its group container under "layout". The selected state
     * of these views is the only record of the current choice.
     */
    private ArrayList<TextView> mAllSelectParams = new ArrayList<>();
    private PopupWindow shareWindow;
    private LinearLayout mLL_kefu;
    /**
     * Holds the most recent progress dialog. Each reply listener dismisses it if it is still
     * showing. A new showProgress call replaces the reference without closing the earlier dialog.
     */
    private AlertDialog mProgress;

    private TextView mTextView_notice;


    private String goodName;

    /**
     * page and pageSize are sent with each comment request. request_type tells psrseComments
     * whether to replace the list (0) or append to it (1).
     */
    private int page = 1;
    private int pageSize = 20;
    private int request_type = 0;// 0 刷新         1加载
    private InnerReceiver innerReceiver;
    private TextView mTextView_time_title;
    private TextView mTextView_day;
    private TextView mTextView_hour;
    private TextView mTextView_min;
    private TextView mTextView_sec;
    private String startTime;
    private String endTime;
    /**
     * time is the remaining seconds for the current countdown phase. The handler decrements it and
     * setTime renders it.
     */
    private int isSell = 0;//0 没有数据  1还没开始 2  开始  3 结束
    long time = 0;

    /**
     * Each tick lowers time by one and re-posts itself after 1000 ms, but only while time is at
     * least 1, so a tick that finds time at 0, or isSell at 0 or 3, ends the loop. For example,
     * with isSell 1 and time 2, ticks take time to 1 and then 0; at 0 the phase switches to 2 and
     * time is recomputed from endTime. Counting then continues until the sale ends.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_AD_COUNTDOWN) {
                if (isSell == 1) {
                    if (time >= 1) {
                        mTextView_time_title.setText("距活动开始");
                        --time;// 倒计时
                        setTime();
                        if (time == 0) {//开始
                            isSell = 2;
                            // The current time is formatted to a string and parsed back with the
                            // same pattern, giving milliseconds without the sub-second part. The
                            // difference to endTime is then divided by 1000 into seconds.
                            long nowTime = TimeUtils.parseTimeByFormat(TimeUtils.getDateByFormat("yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss");
                            long endT = TimeUtils.parseTimeByFormat(endTime, "yyyy/MM/dd HH:mm:ss");
                            time = endT - nowTime;
                            time = time / 1000;
                        }
                        mHandler.sendEmptyMessageDelayed(WHAT_AD_COUNTDOWN,
                                1000);// 发延时消息
                    }
                } else if (isSell == 2) {
                    if (time >= 1) {
                        mTextView_time_title.setText("距活动结束");
                        --time;// 倒计时
                        setTime();
                        if (time == 0) {//结束
                            isSell = 3;
                        }
                        mHandler.sendEmptyMessageDelayed(WHAT_AD_COUNTDOWN,
                                1000);// 发延时消息
                    }
                }
            }
        }
    };
    /**
     * The only message code this handler acts on. onDestroy removes pending messages with this
     * code so the countdown stops.
     */
    private static final int WHAT_AD_COUNTDOWN = 1000002;

    /**
     * Requests use pairs of message codes. The lower code of each pair carries a JSON reply. The
     * higher code carries a failure, shown as the map's "msg" for the details, cart, collection
     * and comment requests; the phone lookup failure only closes the HUD, and the notice failure
     * shows a fixed toast.
     */
    @Override
    protected void registerMsgListeners() {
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
     * Only the promise popup in window is dismissed here. The selector and share popups are left
     * as they are.
     */
    @Override
    protected boolean onPageBack() {
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            }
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

    /**
     * Registers a receiver for the pay-result action so this screen finishes once that broadcast
     * arrives. onDestroy unregisters it, so the two must stay paired.
     */
    @Override
    @SuppressLint("InflateParams")
    protected void initView(View v) {
        innerReceiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter("com.rl.fragment.good.PayResultFragment");
        getActivity().registerReceiver(innerReceiver, filter);
        // Inflating with the application context means these pages use the application's theme
        // rather than the activity's.
        layoutInflater = LayoutInflater.from(getActivity().getApplication());
        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
        // The intent extra is cast unchecked. If it is missing, goodInfo is null and the first
        // goodInfo.get in init throws.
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
        // The pager can be swiped until the intro page is pulled up to its detail section. The
        // pull listener in setListener then locks it.
        mViewPager_goods.setCanScroll(true);
        viewList = new ArrayList<View>();
        View v1 = layoutInflater.inflate(R.layout.viewpager_sp_good_intro, null);
        // Opens the price-cut notice screen with the current sku_id and alsePrice, or the login
        // screen when nobody is logged in. Both values are null until parseGoodInfo has run.
        v1.findViewById(R.id.jiangjiatongzhi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountShare.getIsLogin(getActivity())) {
                    //去登录
                    Model.startNextAct(getActivity(), LoginFragment.class.getName());
                } else {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("sku_id", sku_id);
                    map.put("alsePrice", alsePrice);
                    Model.startNextAct(getActivity(), CutPriceNoticeFragment.class.getName(), "from", map);
                }
            }
        });
        // Pages are added in the order intro, details, comments. That order must match the indices
        // used by setCurrentItem and onPageSelected.
        viewList.add(v1);
        viewList.add(layoutInflater.inflate(R.layout.viewpager_good_details, null));
        viewList.add(layoutInflater.inflate(R.layout.viewpager_good_comments, null));

        mViewPagerAdpter = new ViewPagerAdpter(viewList, getActivity().getApplication());
        mViewPager_goods.setAdapter(mViewPagerAdpter);

        // Marks the first tab selected to match page 0, because onPageSelected does not fire for
        // the initial page.
        mLL_good.setSelected(true);

        //第一层
        View view = viewList.get(0);
        mLL_page_one = (LinearLayout) view.findViewById(R.id.mLL_page_one);

        mViewPager_goods_pic = (ViewPager) view.findViewById(R.id.mViewPager_goods_pic);
        // The picture pager gets full width and a height equal to the first value returned by
        // SystemUtils.getScreenWH.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SystemUtils.getScreenWH(getActivity())[0]);
        mViewPager_goods_pic.setLayoutParams(layoutParams);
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

        mTextView_time_title = (TextView) view.findViewById(R.id.mTextView_time_title);
        mTextView_day = (TextView) view.findViewById(R.id.mTextView_day);
        mTextView_hour = (TextView) view.findViewById(R.id.mTextView_hour);
        mTextView_min = (TextView) view.findViewById(R.id.mTextView_min);
        mTextView_sec = (TextView) view.findViewById(R.id.mTextView_sec);
        mWebView_one_details.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView_one_details.getSettings().setJavaScriptEnabled(true);//支持js
        // 支持缩放，隐藏缩放按钮
        mWebView_one_details.getSettings().setSupportZoom(true);
        mWebView_one_details.getSettings().setBuiltInZoomControls(true);
        setZoomControlGone(mWebView_one_details);
        // 设置页面自适应分辨率
        mWebView_one_details.getSettings().setUseWideViewPort(true);
        mWebView_one_details.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        mWebView_one_details.getSettings().setLoadWithOverviewMode(true);

        mTextView_good_number_value = (TextView) view.findViewById(R.id.mTextView_good_number_value);

        //第二层
        mWebView_two_details = (WebView) viewList.get(1).findViewById(R.id.mWebView_two_details);
        mWebView_two_details.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView_two_details.getSettings().setJavaScriptEnabled(true);//支持js
        // 支持缩放，隐藏缩放按钮
        mWebView_two_details.getSettings().setSupportZoom(true);
        mWebView_two_details.getSettings().setBuiltInZoomControls(true);
        setZoomControlGone(mWebView_two_details);
        // 设置页面自适应分辨率
        mWebView_two_details.getSettings().setUseWideViewPort(true);
        mWebView_two_details.getSettings().setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
        mWebView_two_details.getSettings().setLoadWithOverviewMode(true);


        //第三页
        View view1 = viewList.get(2);
        mTet_default = (TextView) view1.findViewById(R.id.mTet_default);
        mXListView_comment = (XListView) view1.findViewById(R.id.mXListView_comment);
        mXListView_comment.setPullLoadEnable(true);
        mXListView_comment.setPullLoadEnable(false);
        // The comments adapter shares this fragment's image loader, so onDestroy's stop call
        // covers its images too.
        commentsAdapter = new GoodCommentsAdapter(getActivity(), mImageLoaderHm);
        mXListView_comment.setAdapter(commentsAdapter);
        // A refresh resets to page 1 with request_type 0. Load-more increments page before the
        // request and sets request_type 1. psrseComments reads request_type when the reply arrives
        // to decide whether to replace or append.
        mXListView_comment.setXListViewListener(new IXListViewListener() {

            @Override
            public void onRefresh() {
                request_type = 0;
                page = 1;
                Business.goodComment(getActivity(), goodInfo.get("entityName").toString(), page, pageSize);
            }

            @Override
            public void onLoadMore() {
                request_type = 1;
                ++page;
                Business.goodComment(getActivity(), goodInfo.get("entityName").toString(), page, pageSize);
            }
        });

        setListener();
    }

    /**
     * Replaces the private mZoomButtonsController field of the WebView class with a controller
     * whose controls are GONE. When the field does not exist or cannot be set, the exception is
     * printed and the default zoom controls stay.
     */
    public void setZoomControlGone(View view) {
        Field field;
        try {
            field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
                    view);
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
     * Wires all click, pull and page listeners. It must run after initView has looked up every
     * view, and several handlers depend on tags and fields that parseGoodInfo fills in later.
     */
    private void setListener() {

        // The tag is the shop name, set in parseGoodInfo. Until then the tag is null and
        // TextUtils.isEmpty(null) is true, so the tap does nothing.
        mTextView_shop_goods.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String shpName = (String) v.getTag();
                if (!TextUtils.isEmpty(shpName)) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("shpName", shpName);
                    map.put("q", "");
                    Model.startNextAct(getActivity(), SearchFragment.class.getName(), "mengdian", map);
                }
            }
        });

        // The tag is the shop id, set in parseGoodInfo. A tap before then is ignored.
        mTextView_enter_shop.setOnClickListener(new OnClickListener() {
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


        // Pulling the intro page up shows the detail title, hides the three tabs and locks
        // horizontal swiping so a vertical drag cannot turn the page. Pulling back down restores
        // the tabs and swiping.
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

        title_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Logged-out users are sent to the login fragment hosted in StubActivityNoSoft; everyone
        // else goes to the cart.
        mImageView_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountShare.getIsLogin(getActivity())) {
                    //去登录
                    Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
                    i.putExtra("fragment", LoginFragment.class.getName());
                    startActivity(i);
                } else {
                    Model.startNextAct(getActivity(), CartFragment.class.getName());
                }
            }
        });

        mLL_shop.setOnClickListener(new OnClickListener() {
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

        // Sends the collection request with values filled in by parseGoodInfo. onCollectionMsg
        // handles the reply, dismisses mProgress and toggles this view's selected state.
        mLL_collection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountShare.getIsLogin(getActivity())) {
                    //去登录
                    Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
                    i.putExtra("fragment", LoginFragment.class.getName());
                    startActivity(i);
                } else {
                    mProgress = SystemUtils.showProgress(getActivity());
                    Business.goodCollection(getActivity(), goodInfo.get("entityName").toString(), AccountShare.getUserId(getActivity()), sku_id, picUrl, alsePrice, goodName);
                }
            }
        });

        // Each tab click selects only its own tab and moves the pager. onPageSelected then applies
        // the same selection again.
        mLL_good.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLL_good.setSelected(true);
                mLL_good_info.setSelected(false);
                mLL_good_comments.setSelected(false);
                mViewPager_goods.setCurrentItem(0);
            }
        });

        mLL_good_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLL_good.setSelected(false);
                mLL_good_info.setSelected(true);
                mLL_good_comments.setSelected(false);
                mViewPager_goods.setCurrentItem(1);
            }
        });

        mLL_good_comments.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mLL_good.setSelected(false);
                mLL_good_info.setSelected(false);
                mLL_good_comments.setSelected(true);
                mViewPager_goods.setCurrentItem(2);
            }
        });

        // Keeps the tabs in sync with swipes. The comments page loads page 1 with a spinner
        // whenever it is shown while the adapter is empty, so an empty first result triggers
        // another request on each later visit.
        mViewPager_goods.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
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

        // Add to cart, settle and reserve all open the same selector, and they work only while
        // isSell is 2, the on-sale phase. The chosen optionsType is what later decides how
        // parseMsg handles the reply.
        mTextView_add_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSell != 2) {
                    ToastManager.getInstance(getActivity()).showText("当前商品不可购买");
                    return;
                }
                optionsType = OPTINO_TYPE_ADD;
                showSelectPop();
            }
        });

        mTextView_settlement.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSell != 2) {
                    ToastManager.getInstance(getActivity()).showText("当前商品不可购买");
                    return;
                }
                optionsType = OPTINO_TYPE_JIESUAN;
                showSelectPop();
            }
        });

        mTextView_make.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSell != 2) {
                    ToastManager.getInstance(getActivity()).showText("抢购还没开始，请到时再来抢购");
                    return;
                }
                optionsType = OPTINO_TYPE_YUYUE;
                showSelectPop();
            }
        });

        // A stock notice takes two steps. getPhone first fetches the user's contact details, then
        // onPhoneMsg sends the notice with them. The HUD shown here stays up until onSendMsg or a
        // failure path dismisses it.
        mTextView_notice.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
                String cosmosPassportId = AccountShare.getUserId(getActivity());
                Business.getPhone(getActivity(), cosmosPassportId, sku_id);
            }
        });

        mLL_share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showsShare();
            }
        });
    }

    /**
     * Builds the one-key share dialog. Title and text are the product name, and the title, page
     * and site links all come from getGoodLink. The image is picUrl as is when it starts with
     * "http", otherwise picUrl after the site base address.
     */
    private void showsShare() {
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(goodName);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(getGoodLink());
        // text是分享文本
        oks.setText(goodName);
        // 分享网络图片
        oks.setImageUrl(picUrl != null && picUrl.startsWith("http") ? picUrl : "http://www.shop.example/" + picUrl);
        oks.setUrl(getGoodLink());
        oks.setComment(getString(R.string.app_name));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(getGoodLink());
        // 启动分享GUI
        oks.show(getActivity());
    }

    /**
     * Does nothing until parseGoodProperties has built selectorWindow, so taps made before the
     * details arrive are ignored. It is shown at the bottom of the R.id.mLL view.
     */
    protected void showSelectPop() {
        if (selectorWindow != null && !selectorWindow.isShowing()) {
            selectorWindow.showAtLocation((View) getActivity().findViewById(R.id.mLL), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Shows a progress dialog and requests the product details. The reply comes back as code 430
     * or 431 to onGoodInfoMsg.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        mProgress = SystemUtils.showProgress(getActivity());
        Business.getGoodDetails(getActivity(), goodInfo.get("entityName").toString(), goodInfo.get("sku").toString(), goodInfo.get("applyId").toString(), AccountShare.getUserId(getActivity()));
    }

    /**
     * Values are appended without URL encoding. For example, entityName E1, sku S1 and applyId A1
     * give the site base address followed by commodity~E1.html?sku=S1&applyId=A1.
     */
    private String getGoodLink() {
        StringBuilder stringBuilder = new StringBuilder("http://www.shop.example/");
        stringBuilder.append("commodity~")
                .append(goodInfo.get("entityName").toString())
                .append(".html?")
                .append("sku=")
                .append(goodInfo.get("sku").toString())
                .append("&")
                .append("applyId=")
                .append(goodInfo.get("applyId").toString());
        return stringBuilder.toString();
    }

    /**
     * Creates a new promise popup on each call and keeps it in window so onPageBack can close it.
     * The popup is shown before the array is parsed, and every entry must have name and remark or
     * a JSONException leaves the method.
     */
    private void showPop(JSONArray object) throws JSONException {
        View view = layoutInflater.inflate(R.layout.pop_shop_chennuo, null);
        window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setAnimationStyle(R.style.mypopwindow_anim_style);
        // A non-null background lets a focusable PopupWindow close on outside taps and the Back
        // key on older Android versions.
        window.setBackgroundDrawable(new BitmapDrawable());

        window.showAtLocation((View) getActivity().findViewById(R.id.mLL), Gravity.BOTTOM, 0, 0);
        ListView mListView_rule = (ListView) view.findViewById(R.id.mListView_rule);

        RuleAdapter adapter = new RuleAdapter(getActivity().getApplication());
        mListView_rule.setAdapter(adapter);

        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < object.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject jsonObject = object.getJSONObject(i);
            map.put("name", jsonObject.getString("name"));
            map.put("remark", jsonObject.getString("remark"));
            list.add(map);
        }

        adapter.setData(list);

        TextView mTextView_close = (TextView) view.findViewById(R.id.mTextView_close);
        mTextView_close.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }


    /**
     * The reply's object.success must be "1" for success; otherwise object.info is shown as a
     * toast. Which success path runs depends on optionsType as set by the button that opened the
     * selector.
     */
    private void parseMsg(android.os.Message poMsg) throws JSONException {
        JSONObject result = new JSONObject(String.valueOf(poMsg.obj));
        JSONObject object = result.getJSONObject("object");
        String op = object.getString("success");
        if (optionsType == OPTINO_TYPE_ADD) {
            if (!TextUtils.isEmpty(op) && op.equals("1")) {
                ToastManager.getInstance(getActivity()).showText("添加购物车成功！");
                // The broadcast action is CartFragment's class name, for receivers registered
                // under that action.
                Intent intent = new Intent(CartFragment.class.getName());
                getActivity().sendBroadcast(intent);
            } else {
                ToastManager.getInstance(getActivity()).showText(object.getString("info"));
            }
        } else if (optionsType == OPTINO_TYPE_JIESUAN || optionsType == OPTINO_TYPE_YUYUE) {
            if (!TextUtils.isEmpty(op) && op.equals("1")) {
                String orderItemId = null;
                // Every object in every inner array of "list" is checked, and a later ordItemId
                // overwrites an earlier one. The last one found is the one used.
                JSONArray array = result.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONArray arr = array.getJSONArray(i);
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject jsonObject = arr.getJSONObject(j);
                        if (jsonObject.has("ordItemId")) {
                            orderItemId = jsonObject.getString("ordItemId");
                        }
                    }
                }
                if (!TextUtils.isEmpty(orderItemId)) {
                    //去商品结算页面
                    Model.startNextAct(getActivity(), CommitOrderFragment.class.getName(), "orderId", orderItemId, "buyNow", "1");
                } else {
                    ToastManager.getInstance(getActivity()).showText("生成订单失败，请重试");
                }
            } else {
                ToastManager.getInstance(getActivity()).showText(object.getString("info"));
            }
        }
    }


    /**
     * Only the first inner array of commentList is read, and each comment must have displayName,
     * updateTime, settings and pics. Load-more stays enabled only when a full page came back: 20
     * comments with pageSize 20 keeps it on, while 7 turns it off.
     */
    protected void psrseComments(Object obj) throws JSONException {
        JSONObject object = new JSONObject(String.valueOf(obj));
        ArrayList<Map<String, Object>> commentsList = new ArrayList<Map<String, Object>>();
        JSONArray commentArray = object.getJSONArray("commentList").getJSONArray(0);
        for (int i = 0; i < commentArray.length(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            JSONObject ob = commentArray.getJSONObject(i);
            map.put("displayName", ob.getString("displayName"));
            map.put("updateTime", ob.getString("updateTime"));
            map.put("settings", ob.getString("settings"));
            map.put("pics", ob.getString("pics"));
            commentsList.add(map);
        }

        switch (request_type) {
            case 0:
                if (commentsList.size() > 0) {
                    //刷新
                    if (commentsList.size() >= pageSize) {
                        mXListView_comment.setPullLoadEnable(true);
                    } else {
                        mXListView_comment.setPullLoadEnable(false);
                    }
                    commentsAdapter.setData(commentsList);
                    mTet_default.setVisibility(View.GONE);
                    mXListView_comment.setVisibility(View.VISIBLE);
                } else {
                    mTet_default.setVisibility(View.VISIBLE);
                    mXListView_comment.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (commentsList != null && commentsList.size() > 0) {
                    //加载
                    if (commentsList.size() >= pageSize) {
                        mXListView_comment.setPullLoadEnable(true);
                    } else {
                        mXListView_comment.setPullLoadEnable(false);
                    }
                    // Appends at the current end of the adapter, so pages arrive in request order.
                    commentsAdapter.insertData(commentsAdapter.getCount(), commentsList);
                } else {
                    ToastManager.getInstance(getActivity()).showText("没有更多内容了！");
                }
                break;
        }
    }

    /**
     * Fills the intro page from the details reply in a fixed order: pictures, name and price,
     * stock, shop, countdown, promises, parameters, scores, collection state, HTML and buttons,
     * and finally the SKU selector. A JSONException at any step stops the rest, including the
     * selector.
     */
    protected void parseGoodInfo(android.os.Message poMsg) throws JSONException {

        JSONObject result = new JSONObject(String.valueOf(poMsg.obj));

        // The first sku supplies sku_id and picUrl, whichever sku was opened.
        JSONArray piArray = result.getJSONObject("ocpInfo").getJSONArray("skus");
        JSONObject skus = result.getJSONObject("ocpInfo").getJSONArray("skus").getJSONObject(0);
        sku_id = skus.getString("id");//用于通知第一个sku

        picUrl = skus.getJSONArray("pics").getString(0);

        //商品图片

        ArrayList<View> imageViewList = new ArrayList<View>();
        if (piArray != null) {
            JSONObject ob = null;
            // Finds the sku whose skuNum equals the intent's sku. If none matches, the loop ends
            // with ob on the last element, so the last sku's pictures are shown.
            for (int i = 0, length = piArray.length(); i < length; i++) {
                ob = piArray.getJSONObject(i);
                if (ob.getString("skuNum").equals(goodInfo.get("sku").toString())) {
                    break;
                }
            }
            JSONArray picArray = ob.getJSONArray("pics");

            for (int j = 0; j < picArray.length(); j++) {
                String url = picArray.getString(j);
                // Returns if the fragment has been detached while the pictures are being built,
                // leaving the rest of the reply unparsed.
                if (getActivity() == null) {
                    return;
                }
                ImageView imageView = new ImageView(getActivity().getApplication());
                ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
                imageView.setScaleType(ScaleType.FIT_XY);
                // Relative picture paths are prefixed with the site base address. When
                // DisplayImage returns false, the placeholder drawable is set instead.
                if (!url.startsWith("http")) {
                    url = "http://www.shop.example/" + url;
                }
                if (url != null) {
                    if (!mImageLoaderHm.DisplayImage(url, imageView, false)) {
                        imageView.setImageResource(R.drawable.pic_bg);
                    }
                }
                imageViewList.add(imageView);
            }
            mViewPagerpicAdpter = new ViewPagerAdpter(imageViewList, getActivity().getApplication());
            mViewPager_goods_pic.setAdapter(mViewPagerpicAdpter);
        }

        goodName = result.getJSONObject("ocpInfo").getString("name");
        mTextView_good_name.setText(goodName);

        // The first entry of the first skuAll array supplies the price, stock, online time,
        // presell flag and oversold flag used for this page.
        JSONObject ob = result.getJSONArray("skuAll").getJSONArray(0).getJSONObject(0);
        String price = ob.getString("flashSalePrice");

        // An empty or "null" flash price, or one not above 1e-7, falls back to offerPrice. For
        // example, "0" shows offerPrice, while "12.5" shows 12.5 and also becomes alsePrice.
        if (TextUtils.isEmpty(price) || price.equals("null")) {
            alsePrice = ob.getString("offerPrice");
            mTextView_sale_price.setText(Util.getMoney(Double.parseDouble(ob.getString("offerPrice"))));
        } else {
            if ((Float.parseFloat(price) - 0) > Math.pow(10, -7)) {
                alsePrice = ob.getString("flashSalePrice");
                mTextView_sale_price.setText(Util.getMoney(Double.parseDouble(ob.getString("flashSalePrice"))));
            } else {
                alsePrice = ob.getString("offerPrice");
                mTextView_sale_price.setText(Util.getMoney(Double.parseDouble(ob.getString("offerPrice"))));
            }
        }
        mTextView_yuan_price.setText(Util.getMoney(Double.parseDouble(ob.getString("listPrice"))));//原价

        mTextView_sale_num.setText("销量:" + result.getString("salesVolume"));

        // When oversold is "true", stock shows as available with no count. Any other value,
        // including empty, shows the inventory string.
        String oversold = ob.getString("oversold");//有货无货
        if (!TextUtils.isEmpty(oversold)) {
            if (oversold.equals("true")) {
                mTextView_kucun.setText("库存:" + "有货");
            } else {
                mTextView_kucun.setText("库存:" + ob.getString("inventory"));
            }
        } else {
            mTextView_kucun.setText("库存:" + ob.getString("inventory"));
        }

        JSONObject jsonObject = result.getJSONArray("shpInfo").getJSONObject(0);
        // A district label longer than three characters is cut to its first three. For example,
        // "ABCDE" shows "ABC", while "AB" is shown whole.
        String address = jsonObject.getString("districtLabel").trim();
        if(!TextUtils.isEmpty(address) && address.length() > 3) {
            mTextView_sale_add.setText(address.substring(0, 3));
        }else {
            mTextView_sale_add.setText(jsonObject.getString("districtLabel").trim());
        }
        String url = jsonObject.getString("shpLogo");
        if (!url.startsWith("http")) {
            url = "http://www.shop.example/" + url;
        }
        if (url != null) {
            // Double quotes are removed from the logo URL before loading. The placeholder is used
            // when DisplayImage returns false.
            if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImageView_good_shop_pic, false)) {
                mImageView_good_shop_pic.setImageResource(R.drawable.pic_bg);
            }
        }

        //设置店铺名称，在店铺中找商品
        mTextView_good_shop_name.setText(jsonObject.getString("shpName"));
        // The tags set here are what the shop-goods, enter-shop and shop-tab click handlers read.
        // Those handlers do nothing until these tags exist.
        mTextView_shop_goods.setTag(jsonObject.getString("shpName"));
        mTextView_enter_shop.setTag(jsonObject.getString("shpId"));
        mLL_shop.setTag(jsonObject.getString("shpId"));

        //抢购时间
        if (result.has("limitTime")) {
            // Uses the first window in limitTime. For example, a start 30 s after now gives isSell
            // 1 and time 30. A now past the end gives isSell 3 and time 0. Anything in between
            // gives isSell 2 with time set to the seconds left until the end.
            JSONObject obj = result.getJSONArray("limitTime").getJSONArray(0).getJSONObject(0);
            startTime = obj.getString("startTime");
            endTime = obj.getString("endTime");
            // 获取当前系统时间
            long nowTime = TimeUtils.parseTimeByFormat(
                    TimeUtils.getDateByFormat("yyyy/MM/dd HH:mm:ss"),
                    "yyyy/MM/dd HH:mm:ss");

            // 计算开始时间与当前系统时间差
            long startT = TimeUtils.parseTimeByFormat(startTime, "yyyy/MM/dd HH:mm:ss");
            long endT = TimeUtils.parseTimeByFormat(endTime, "yyyy/MM/dd HH:mm:ss");
            long multy = startT - nowTime;
            long multy1 = endT - nowTime;
            if (multy > 0) {
                //活动未开始
                isSell = 1;
                mTextView_time_title.setText("距活动开始");
                if (TextUtils.isEmpty(startTime) || startTime.equals("null")) {
                    time = 0;
                } else {
                    time = (startT - nowTime) / 1000;
                }
            } else if (multy1 < 0) {
                //活动结束
                isSell = 3;
                mTextView_time_title.setText("距活动结束");
                time = 0;
            } else {
                //活动进行中
                isSell = 2;
                mTextView_time_title.setText("距活动结束");
                if (TextUtils.isEmpty(endTime) || endTime.equals("null")) {
                    time = 0;
                } else {
                    time = (endT - nowTime) / 1000;
                }
            }
        } else {
            // Without limitTime, isSell keeps its earlier value, which starts at 0, so the buy
            // buttons stay blocked.
            time = 0;
        }
        // Renders the starting value once, then sends the first tick at once. The handler only
        // re-posts when time is at least 1, so a zero time produces a single tick.
        setTime();
        mHandler.sendEmptyMessage(WHAT_AD_COUNTDOWN);

        if (result.has("promiseList")) {
            //承诺
            JSONArray chengnuoArray = result.getJSONArray("promiseList");
            if (chengnuoArray != null && chengnuoArray.length() > 0) {
                // One promise row is added, with its height taken from the title_height dimension.
                // It has three slots, and only as many are made visible as there are entries, up
                // to three.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.title_height));
                View view = layoutInflater.inflate(R.layout.item_chengnuo, null);
                ImageView mImageView_icon = (ImageView) view.findViewById(R.id.mImageView_icon);
                TextView mTextView_list_title = (TextView) view.findViewById(R.id.mTextView_list_title);
                LinearLayout mLL_one_rule = (LinearLayout) view.findViewById(R.id.mLL_one_rule);

                imageViewPic1 = (ImageView) view.findViewById(R.id.mImageView_icon1);
                textView1 = (TextView) view.findViewById(R.id.mTextView_list_title1);
                LinearLayout mLL_two_rule = (LinearLayout) view.findViewById(R.id.mLL_two_rule);

                imageViewPic2 = (ImageView) view.findViewById(R.id.mImageView_icon2);
                textView2 = (TextView) view.findViewById(R.id.mTextView_list_title2);
                LinearLayout mLL_three_rule = (LinearLayout) view.findViewById(R.id.mLL_three_rule);

                ImageView mImageView_list_more = (ImageView) view.findViewById(R.id.mImageView_list_more);
                view.setLayoutParams(params);
                mLL_rule.addView(view);

                // Entries past index 2 fill no slot, but the whole array is tagged on the more
                // button so showPop lists every entry. The listener is re-set on each pass with
                // the same array, which leaves one listener in effect.
                for (int i = 0; i < chengnuoArray.length(); i++) {
                    if (i == 0) {
                        url = chengnuoArray.getJSONObject(i).getString("picUrl");
                        if (!url.startsWith("http")) {
                            url = "http://www.shop.example/" + url;
                        }
                        if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImageView_icon, false)) {
                            mImageView_icon.setImageResource(R.drawable.pic_bg);
                        }
                        mTextView_list_title.setText(chengnuoArray.getJSONObject(i).getString("name"));
                        mLL_one_rule.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        url = chengnuoArray.getJSONObject(i).getString("picUrl");
                        if (!url.startsWith("http")) {
                            url = "http://www.shop.example/" + url;
                        }
                        if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), imageViewPic1, false)) {
                            imageViewPic1.setImageResource(R.drawable.pic_bg);
                        }
                        textView1.setText(chengnuoArray.getJSONObject(i).getString("name"));
                        mLL_two_rule.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        url = chengnuoArray.getJSONObject(i).getString("picUrl");
                        if (!url.startsWith("http")) {
                            url = "http://www.shop.example/" + url;
                        }
                        if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), imageViewPic2, false)) {
                            imageViewPic2.setImageResource(R.drawable.pic_bg);
                        }
                        textView2.setText(chengnuoArray.getJSONObject(i).getString("name"));
                        mLL_three_rule.setVisibility(View.VISIBLE);
                    }
                    mImageView_list_more.setTag(chengnuoArray);
                    mImageView_list_more.setOnClickListener(new OnClickListener() {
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
        }

        // Subtitle, part number and online time are taken as strings with no formatting. The
        // online time comes from the first skuAll entry.
        mTextView_good_sub_title_value.setText(result.getJSONObject("ocpInfo").getString("subName"));
        mTextView_good_number_value.setText(result.getString("partNumber"));
        mTextView_good_time_value.setText(ob.getString("onlineTime"));//上架时间

        //商品参数
        JSONObject jsonObject2 = result.getJSONObject("ocpInfo");
        // Only attributes with a non-empty value get a row. Each row is labelled with
        // definition.translations.displayName_zh followed by a colon and spaces.
        if (jsonObject2.has("descAttrs")) {
            JSONArray goodParams = jsonObject2.getJSONArray("descAttrs");
            for (int i = 0; i < goodParams.length(); i++) {
                if (!TextUtils.isEmpty(goodParams.getJSONObject(i).getString("value"))) {
                    View view = layoutInflater.inflate(R.layout.item_good_params, null);
                    TextView mTextView_params_name = (TextView) view.findViewById(R.id.mTextView_params_name);
                    TextView mTextView_params_value = (TextView) view.findViewById(R.id.mTextView_params_value);
                    mTextView_params_name.setText(goodParams.getJSONObject(i).getJSONObject("definition").getJSONObject("translations")
                            .getString("displayName_zh") + ":   ");
                    mTextView_params_value.setText(goodParams.getJSONObject(i).getString("value"));
                    mLL_goods_container.addView(view);
                }
            }
        }

        // Each score defaults to 5.0 when empty or "null". Otherwise only its first three
        // characters are parsed. For example, "4.876" becomes "4.8" and 4.8f, while "5" is parsed
        // whole as 5.0f.
        JSONObject score = result.getJSONArray("shpCore").getJSONObject(0);
        float service;
        String ser = score.getString("service");
        if (TextUtils.isEmpty(ser) || ser.equals("null")) {
            service = 5.0f;
        } else {
            if (ser.length() >= 3) {
                service = Float.parseFloat(ser.substring(0, 3));
            } else {
                service = Float.parseFloat(ser);
            }
        }
        float delivery;
        String del = score.getString("delivery");
        if (TextUtils.isEmpty(del) || del.equals("null")) {
            delivery = 5.0f;
        } else {
            if (del.length() >= 3) {
                delivery = Float.parseFloat(del.substring(0, 3));
            } else {
                delivery = Float.parseFloat(del);
            }
        }

        float describes;
        String des = score.getString("describes");
        if (TextUtils.isEmpty(des) || des.equals("null")) {
            describes = 5.0f;
        } else {
            if (des.length() >= 3) {
                describes = Float.parseFloat(des.substring(0, 3));
            } else {
                describes = Float.parseFloat(des);
            }
        }

        // A score of 5.0 or more gets an up arrow in one color; anything lower gets a down arrow
        // in the other. The span starts at index 2, after the two-character label, and covers the
        // number and the arrow.
        if (service >= 5.0) {
            String text = "服务" + service + "↑";
            mTextView_good_shop_service.setText(setColorText(text, Color.parseColor("#FD0145"), 2, text.length()));
        } else {
            String text = "服务" + service + "↓";
            mTextView_good_shop_service.setText(setColorText(text, Color.parseColor("#17C07A"), 2, text.length()));
        }

        if (describes >= 5.0) {
            String text = "描述" + describes + "↑";
            mTextView_good_shop_des.setText(setColorText(text, Color.parseColor("#FD0145"), 2, text.length()));
        } else {
            String text = "描述" + describes + "↓";
            mTextView_good_shop_des.setText(setColorText(text, Color.parseColor("#17C07A"), 2, text.length()));
        }

        if (delivery >= 5.0) {
            String text = "物流" + delivery + "↑";
            mTextView_good_shop_logistics.setText(setColorText(text, Color.parseColor("#FD0145"), 2, text.length()));
        } else {
            String text = "物流" + delivery + "↓";
            mTextView_good_shop_logistics.setText(setColorText(text, Color.parseColor("#17C07A"), 2, text.length()));
        }

        // favInfo.success "1" marks the product as collected and "0" as not collected. Any other
        // value leaves the view's state as it is.
        JSONObject favInfo = result.getJSONObject("favInfo");
        String success = favInfo.getString("success");
        if (!TextUtils.isEmpty(success)) {
            if (success.equals("0")) {
                mLL_collection.setSelected(false);
            } else if (success.equals("1")) {
                mLL_collection.setSelected(true);
            }
        }

        JSONObject htmlObject = result.getJSONObject("ocpInfo");
        if (htmlObject.has("pcontent")) {
            String htmltext = htmlObject.getString("pcontent");
            // Turns every "<src=\"" into src=" followed by the site base address. The same HTML is
            // then loaded into both WebViews with that base address, so relative paths resolve
            // against it.
            htmltext = htmltext.replace("<src=\"", "src=\"" + "http://www.shop.example/");
            mWebView_one_details.loadDataWithBaseURL("http://www.shop.example/", htmltext, "text/html", "utf-8", null);
            mWebView_two_details.loadDataWithBaseURL("http://www.shop.example/", htmltext, "text/html", "utf-8", null);

            // A presell sku shows only the reserve button.
            if (Boolean.parseBoolean(ob.getString("presell"))) {
                //是否可以预售
                mTextView_add_cart.setVisibility(View.GONE);
                mTextView_settlement.setVisibility(View.GONE);
                mTextView_make.setVisibility(View.VISIBLE);
                mTextView_notice.setVisibility(View.GONE);
            } else {
                //是否有货
                String mOversold = ob.getString("oversold");
                // Outside presell, the goods count as in stock when oversold is "true" or
                // inventory is above 0. Otherwise only the stock-notice button is shown. An
                // inventory that is not an int counts as none.
                if (!TextUtils.isEmpty(mOversold)) {
                    if (mOversold.equals("true")) {
                        //有货
                        mTextView_add_cart.setVisibility(View.VISIBLE);
                        mTextView_settlement.setVisibility(View.VISIBLE);
                        mTextView_make.setVisibility(View.GONE);
                        mTextView_notice.setVisibility(View.GONE);
                    } else {
                        //按库存判断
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
                    //按库存判断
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

        // Runs last, so the selector is built only when every earlier step of the parse succeeded.
        parseGoodProperties(result);

    }

    /**
     * Splits time in seconds into days, hours, minutes and seconds. For example, 90061 gives 1
     * day, 1 hour, 1 minute and 1 second. Nonzero values are not zero-padded, while a zero time
     * shows 00 in every field.
     */
    private void setTime() {
        if (time != 0) {
            long day = time / (24 * 60 * 60);  //天
            long hourNum = (time % (24 * 60 * 60)) / (60 * 60);//小时
            long minuteNum = ((time % (24 * 60 * 60)) % (60 * 60)) / 60;//分
            long secNum = ((time % (24 * 60 * 60)) % (60 * 60)) % 60; //秒

            mTextView_day.setText(day + "天");
            mTextView_hour.setText(hourNum + "时");
            mTextView_min.setText(minuteNum + "分");
            mTextView_sec.setText(secNum + "秒");
        } else {
            mTextView_day.setText("00天");
            mTextView_hour.setText("00时");
            mTextView_min.setText("00分");
            mTextView_sec.setText("00秒");
        }
    }

    /**
     * "5" gives true, while "0" and "-1" give false. Text that is not an integer, such as "" or
     * "null", also gives false through the caught NumberFormatException.
     */
    private boolean hasInventory(String inventory) {
        try {
            return Integer.parseInt(inventory) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    //解析商品属性
    private void parseGoodProperties(JSONObject result) throws JSONException {
        // Stores every entry of the first skuAll array in skuAllMap, keyed by its propertys
        // string. Each entry must have all nine keys read here or the parse throws.
        JSONArray array = result.getJSONArray("skuAll").getJSONArray(0);
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);
            Map<String, Object> mapItem = new HashMap<String, Object>();
            mapItem.put("picUrl", jsonObject.getString("picUrl"));
            mapItem.put("sku", jsonObject.getString("sku"));
            mapItem.put("inventory", jsonObject.getString("inventory"));
            mapItem.put("oversold", jsonObject.getString("oversold"));
            mapItem.put("listPrice", jsonObject.getString("listPrice"));
            mapItem.put("offerPrice", jsonObject.getString("offerPrice"));
            mapItem.put("flashSalePrice", jsonObject.getString("flashSalePrice"));
            mapItem.put("presell", jsonObject.getString("presell"));
            mapItem.put("propertys", jsonObject.getString("propertys"));
            skuAllMap.put(jsonObject.getString("propertys"), mapItem);
        }

        List<Map<String, Object>> mNameList = new ArrayList<Map<String, Object>>();//条款名字（如：颜色等）


        // Groups specVale entries under the specName entry with the same fId. For example, names
        // f1 and f2 with values c1 and c2 under f1 and s1 under f2 give paramsKeys {{c1,c2},{s1}}.
        // A value whose fieldId matches no name is dropped.
        JSONArray nameArray = result.getJSONArray("specName");
        JSONArray valueArray = result.getJSONArray("specVale");

        paramsKeys = new String[nameArray.length()][];
        for (int i = 0; i < nameArray.length(); i++) {
            Map<String, Object> mNameMap = new HashMap<String, Object>();
            JSONObject jsonObject = nameArray.getJSONObject(i);
            mNameMap.put("label", jsonObject.getString("label"));
            String fId = jsonObject.getString("fId");
            mNameMap.put("fId", fId);
            List<Map<String, Object>> mValuesList = new ArrayList<Map<String, Object>>();//按照名字分组，存项

            for (int j = 0; j < valueArray.length(); j++) {
                jsonObject = valueArray.getJSONObject(j);
                if (fId.equals(jsonObject.getString("fieldId"))) {
                    Map<String, Object> mValueMap = new HashMap<String, Object>();
                    mValueMap.put("label", jsonObject.getString("label"));
                    mValueMap.put("code", jsonObject.getString("code"));
                    mValuesList.add(mValueMap);
                }
            }
            paramsKeys[i] = new String[mValuesList.size()];
            for (int ii = 0; ii < mValuesList.size(); ii++) {
                paramsKeys[i][ii] = mValuesList.get(ii).get("code").toString();
            }
            mNameMap.put("values", mValuesList);
            mNameList.add(mNameMap);
        }

        // Building the selector here means it reflects only the first details reply. Later calls
        // to initPopWindow return without changes once the window exists.
        initPopWindow(mNameList);
    }

    private void initPopWindow(List<Map<String, Object>> mNameList) {

        // The whole selector is built once. Its header starts from the first key in skuAllMap's
        // HashMap order, and an empty skuAll list makes iterator().next() throw
        // NoSuchElementException.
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


            //显示商品信息
            String firstKey = skuAllMap.keySet().iterator().next();
            //图片
            String url = skuAllMap.get(firstKey).get("picUrl").toString();
            // Same URL handling as the page images: relative paths get the site base address,
            // quotes are stripped, and a false DisplayImage shows the placeholder.
            if (!url.startsWith("http")) {
                url = "http://www.shop.example/" + url;
            }
            if (url != null) {
                if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImageView_select_pic, false)) {
                    mImageView_select_pic.setImageResource(R.drawable.pic_bg);
                }
            }

            // Same price rule as the intro page: the flash price is used only when it parses above
            // 1e-7, otherwise the offer price.
            String price = skuAllMap.get(firstKey).get("flashSalePrice").toString();//现价
            if (TextUtils.isEmpty(price) || price.equals("null")) {
                //现价没数据，取原价
                mTextView_select_price.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("offerPrice").toString())));
            } else {
                if ((Float.parseFloat(price) - 0) > Math.pow(10, -7)) {
                    mTextView_select_price.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("flashSalePrice").toString())));
                } else {
                    mTextView_select_price.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("offerPrice").toString())));
                }
            }

            mTextView_select_yuan_price.setText(Util.getMoney(Double.parseDouble(skuAllMap.get(firstKey).get("listPrice").toString())));//原价

            String oversold = skuAllMap.get(firstKey).get("oversold").toString();
            if (!TextUtils.isEmpty(oversold)) {
                if (oversold.equals("true")) {
                    mTextView_select_kuncun.setText("库存:有货");
                } else {
                    mTextView_select_kuncun.setText("库存" + skuAllMap.get(firstKey).get("inventory").toString() + "件");
                }
            } else {
                mTextView_select_kuncun.setText("库存" + skuAllMap.get(firstKey).get("inventory").toString() + "件");
            }


            mImageView_select_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectorWindow.dismiss();
                }
            });


            mImageView_select_sub.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity is parsed from the label's text and never goes below 1.
                    int count = Integer.parseInt(mTextView_select_num.getText().toString());
                    if (count > 1) {
                        count--;
                        mTextView_select_num.setText(String.valueOf(count));
                    }


                }
            });

            mImageView_select_add.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adding has no upper limit in this method, whatever the inventory of the
                    // chosen sku.
                    int count = Integer.parseInt(mTextView_select_num.getText().toString());
                    count++;
                    mTextView_select_num.setText(String.valueOf(count));
                }
            });


            // Asks logged-out users to log in. Otherwise isCommitAddCart resolves the selection
            // into isSku and skuName, and only a resolved sku closes the popup and sends addCart
            // with the quantity text, optionsType and applyId. onAddCartMsg handles the reply.
            mTextView_confirm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountShare.getIsLogin(getActivity())) {
                        //去登录
                        Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
                        i.putExtra("fragment", LoginFragment.class.getName());
                        startActivity(i);
                    } else {
                        isCommitAddCart();
                        if (isSku) {
                            if (selectorWindow != null && selectorWindow.isShowing()) {
                                selectorWindow.dismiss();
                            }
                            mProgress = SystemUtils.showProgress(getActivity());
                            Business.addCart(getActivity(), skuName, mTextView_select_num.getText().toString(),
                                    AccountShare.getUserId(getActivity()), optionsType, goodInfo.get("applyId").toString());
                        } else {
                            ToastManager.getInstance(getActivity()).showText("请选择商品信息！");
                        }
                    }

                }
            });

            // Values are laid out four per row: j / 4 is the row index and j % 4 the slot. For
            // example, six values fill slots one to four of row 0 and slots one and two of row 1.
            View smallView = null;
            for (int i = 0; i < mNameList.size(); i++) {
                View bigView = layoutInflater.inflate(R.layout.item_good_params_select, null);
                TextView mTextView_cata = (TextView) bigView.findViewById(R.id.mTextView_cata);
                LinearLayout mLl_group = (LinearLayout) bigView.findViewById(R.id.mLL_item_container);
                mTextView_cata.setText(mNameList.get(i).get("label").toString());

                ArrayList<Map<String, Object>> valueList = (ArrayList<Map<String, Object>>) mNameList.get(i).get("values");
                ArrayList<TextView> mItemTextViewList = new ArrayList<TextView>();
                int count = -1;
                for (int j = 0; j < valueList.size(); j++) {
                    Map<String, Object> mTagMap = new HashMap<String, Object>();
                    mTagMap.put("code", valueList.get(j).get("code").toString());
                    // count starts at -1, so j = 0 always inflates a new row. That makes
                    // smallView, which is shared across groups, belong to the current group before
                    // its first use.
                    if (j / 4 != count) {
                        count = j / 4;
                        smallView = layoutInflater.inflate(R.layout.item_good_params_select_item, null);
                        mLl_group.addView(smallView);
                    }
                    // The "layout" entry points to the group's container. isRemove follows it to
                    // find the sibling views of the same group.
                    mTagMap.put("layout", mLl_group);
                    if (j % 4 == 0) {
                        TextView mTextView_params_one = (TextView) smallView.findViewById(R.id.mTextView_params_one);
                        mTextView_params_one.setText(valueList.get(j).get("label").toString());
                        mTextView_params_one.setTag(mTagMap);

                        mItemTextViewList.add(mTextView_params_one);
                        mTextView_params_one.setVisibility(View.VISIBLE);
                    } else if (j % 4 == 1) {
                        TextView mTextView_params_two = (TextView) smallView.findViewById(R.id.mTextView_params_two);
                        mTextView_params_two.setText(valueList.get(j).get("label").toString());
                        mTextView_params_two.setTag(mTagMap);
                        mItemTextViewList.add(mTextView_params_two);
                        mTextView_params_two.setVisibility(View.VISIBLE);
                    } else if (j % 4 == 2) {
                        TextView mTextView_params_three = (TextView) smallView.findViewById(R.id.mTextView_params_three);
                        mTextView_params_three.setText(valueList.get(j).get("label").toString());
                        mTextView_params_three.setTag(mTagMap);
                        mItemTextViewList.add(mTextView_params_three);
                        mTextView_params_three.setVisibility(View.VISIBLE);
                    } else if (j % 4 == 3) {
                        TextView mTextView_params_four = (TextView) smallView.findViewById(R.id.mTextView_params_four);
                        mTextView_params_four.setText(valueList.get(j).get("label").toString());
                        mTextView_params_four.setTag(mTagMap);
                        mItemTextViewList.add(mTextView_params_four);
                        mTextView_params_four.setVisibility(View.VISIBLE);
                    }
                }
                // The group container's tag is the list of its value views; isRemove reads it back
                // to clear the other selection.
                mLl_group.setTag(mItemTextViewList);
                mAllSelectParams.addAll(mItemTextViewList);

                for (final TextView textView : mItemTextViewList) {
                    // Tapping a selected value clears it. Tapping an unselected one goes through
                    // isRemove, which keeps a single selection per group and refreshes the header.
                    // Either way the enabled states are recomputed from the new selection.
                    textView.setOnClickListener(new OnClickListener() {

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
                mLL_params_container.addView(bigView);
            }

            // Selects the default sku's values first, so the first enabled-state pass already
            // reflects a full selection.
            setDefaultView();//设置默认选中商品
            initAllParamsViews(getSelectCode());
        }
    }

    private void initShareWindow() {
        if (shareWindow == null) {
            View view = layoutInflater.inflate(R.layout.pop_share, null);
            shareWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            shareWindow.setFocusable(true);
            shareWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
            shareWindow.setBackgroundDrawable(new BitmapDrawable());
            mLL_xinlang = (LinearLayout) view.findViewById(R.id.mLL_xinlang);
            mLL_qq = (LinearLayout) view.findViewById(R.id.mLL_qq);
            mLL_weixin = (LinearLayout) view.findViewById(R.id.mLL_weixin);
            mLL_pengyou = (LinearLayout) view.findViewById(R.id.mLL_pengyou);
            mLL_kaixin = (LinearLayout) view.findViewById(R.id.mLL_kaixin);
            mTextView_cancel = (TextView) view.findViewById(R.id.mTextView_cancel);

            mLL_xinlang.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            mLL_qq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            mLL_weixin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            mLL_pengyou.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            mLL_kaixin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            mTextView_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    disShare();
                }
            });
        }
    }

    /**
     * Closes the share popup only when it exists and is showing.
     */
    private void disShare() {
        if (shareWindow != null) {
            if (shareWindow.isShowing()) {
                shareWindow.dismiss();
            }
        }
    }

    /**
     * Builds the share popup on first use, then toggles it: a showing popup is closed, and
     * otherwise it is shown at the bottom of R.id.mLL.
     */
    private void showShare() {
        if (shareWindow == null) {
            initShareWindow();
        }
        if (shareWindow.isShowing()) {
            disShare();
        } else {
            shareWindow.showAtLocation((View) getActivity().findViewById(R.id.mLL), Gravity.BOTTOM, 0, 0);
        }
    }

    //当选择商品参数变化--重新选择条码
    protected void resetPop() {
        // Updates the header from the sku that matches the current selection. isContainsSku
        // returns the propertys key, which is used to look the sku up in skuAllMap. When nothing
        // matches, isSku is cleared and the header keeps its previous values.
        String selectParmas = getSelectCode();
        //判断是否有该组合
        Map<String, Object> map = isContainsSku(selectParmas);
        if (map != null) {
            Map<String, Object> mMap = skuAllMap.get(map.get("sku"));
            String url = mMap.get("picUrl").toString();
            if (!url.startsWith("http")) {
                url = "http://www.shop.example/" + url;
            }
            if (url != null) {
                if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImageView_select_pic, false)) {
                    mImageView_select_pic.setImageResource(R.drawable.pic_bg);
                }
            }
            if (mMap.containsKey("flashSalePrice")) {
                String price = mMap.get("flashSalePrice").toString();//现价
                if (TextUtils.isEmpty(price) || price.equals("null")) {
                    //现价没数据，取原价
                    mTextView_select_price.setText(Util.getMoney(Double.parseDouble(mMap.get("offerPrice").toString())));
                } else {
                    if ((Float.parseFloat(price) - 0) > Math.pow(10, -7)) {
                        mTextView_select_price.setText(Util.getMoney(Double.parseDouble(mMap.get("flashSalePrice").toString())));
                    } else {
                        mTextView_select_price.setText(Util.getMoney(Double.parseDouble(mMap.get("offerPrice").toString())));
                    }
                }
            } else {
                mTextView_select_price.setText(Util.getMoney(Double.parseDouble(mMap.get("offerPrice").toString())));
            }


            mTextView_select_yuan_price.setText(Util.getMoney(Double.parseDouble(mMap.get("listPrice").toString())));//原价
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
		/* 查询选择的商品信息
         */
        String selectParmas = getSelectCode();
        // With spec views present, only a selection that matches a whole sku key sets isSku and
        // copies that sku's "sku" value into skuName.
        if (mAllSelectParams.size() > 0) {
            //判断是否有该组合
            Map<String, Object> map = isContainsSku(selectParmas);
            if (map != null && Boolean.parseBoolean(map.get("flag").toString())) {
                isSku = true;
                skuName = skuAllMap.get(map.get("sku")).get("sku").toString();


            } else {
                isSku = false;
            }
        } else {
            //无参数
            isSku = true;
            // With no spec views, the sku under the key "null" is used, which is what getString
            // gives for a JSON null propertys. isSku is set true even when that key is absent, and
            // skuName then keeps its earlier value.
            Map<String, Object> mMap = skuAllMap.get("null");
            if (mMap != null) {
                if (mMap.containsKey("sku")) {
                    skuName = mMap.get("sku").toString();
                }
            }

        }
    }

    /**
     * Finds the SKU whose propertys key has as many ";"-separated parts as the selection and whose
     * every part is one of the selected codes. The order does not matter, so "a;b" matches key
     * "b;a". Returns a map with flag and the matching key, or null if none matches.
     */
    private Map<String, Object> isContainsSku(String selectParmas) {
        Map<String, Object> map = null;
        boolean flag = false;
        // "".split(";") yields one empty part, so an empty selection can only match a key that is
        // itself empty. For example, selection "c2;s1" matches key "s1;c2" on its last part, while
        // key "c1;s1" stops at c1.
        String[] array = selectParmas.split(";");
        Iterator<String> it = skuAllMap.keySet().iterator();
        while (it.hasNext()) {
            String sku = it.next();
            String[] arr = sku.split(";");
            if (arr.length == array.length) {
                for (int i = 0; i < arr.length; i++) {
                    if (Arrays.asList(array).contains(arr[i])) {
                        if (i == arr.length - 1) {
                            map = new HashMap<String, Object>();
                            flag = true;
                            map.put("flag", flag);
                            map.put("sku", sku);
                        }
                    } else {
                        break;
                    }
                }
            }
            // Stops at the first match, so if several keys match, HashMap order decides which one
            // is returned.
            if (flag) {
                break;
            }
        }
        return map;
    }

    protected void isRemove(View v) {
        // Follows the tag chain from the tapped view's map to its group container, then to that
        // container's list of value views.
        ArrayList<TextView> list = (ArrayList<TextView>) ((LinearLayout) ((Map<String, Object>) v.getTag()).get("layout")).getTag();
        boolean isSelected = false;
        TextView mTextView = null;
        for (TextView textView : list) {
            if (textView.isSelected()) {
                isSelected = true;
                mTextView = textView;
            }
        }
        // Clears the one selected sibling in the same group only, so other groups keep their
        // choices. Then v is selected and resetPop refreshes the header.
        if (isSelected) {
            mTextView.setSelected(false);
        }
        v.setSelected(true);
        resetPop();
    }

    /**
     * Returns the propertys of the first sku in HashMap order whose inventory is not empty, "null"
     * or "0", or whose oversold flag parses true. If none qualifies, the last sku visited is
     * returned, and an empty map gives null.
     */
    private String getDefalutSku() {
        Iterator<Map<String, Object>> it = skuAllMap.values().iterator();
        Map<String, Object> map = null;
        while (it.hasNext()) {
            map = it.next();
            String inventory = map.get("inventory").toString();
            if (TextUtils.isEmpty(inventory) || inventory.equals("null") || inventory.equals("0")) {
                if (Boolean.parseBoolean(map.get("oversold").toString())) {
                    break;
                }
            } else {
                break;
            }
        }
        return map != null ? map.get("propertys").toString() : null;
    }

    /**
     * Selects every value view whose code occurs in the default sku's propertys string and clears
     * the rest. resetPop is not called, so the header keeps the values set from firstKey.
     */
    private void setDefaultView() {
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

    /**
     * Joins the selected codes in mAllSelectParams order, so group order comes first. For example,
     * c2 in the first group and s1 in the second give "c2;s1", and no selection gives "".
     */
    private String getSelectCode() {
        StringBuilder builder = new StringBuilder();
        for (TextView textView : mAllSelectParams) {
            if (textView.isSelected()) {
                String code = ((Map<String, Object>) textView.getTag()).get("code").toString();
                builder.append(code).append(";");
            }
        }
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    /**
     * Enables the views whose codes SelectGoodParams reports as still combinable with the
     * selection, plus any code found in the selection string itself. Every other view is disabled
     * and given the plain background.
     */
    @SuppressLint("NewApi")
    private void initAllParamsViews(String selectString) {
        //根据选择的条目得到能够选择的条目
        ArrayList<String> canSelect = SelectGoodParams.getSelectMap(skuAllMap, selectString, paramsKeys);
        LogUtils.i("hlk", canSelect.toString());
        for (TextView textView : mAllSelectParams) {
            String code = ((Map<String, Object>) textView.getTag()).get("code").toString();
            boolean isCanSelect = false;
            for (String str : canSelect) {
                if (str.equals(code)) {
                    isCanSelect = true;
                    break;
                }
            }
            //选中的条目肯定是可选择的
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

    //给指定区间的文字设置颜色和字号
    private SpannableString setColorText(String str, int color, int start, int end) {
        // Both spans run from start to end with SPAN_EXCLUSIVE_INCLUSIVE, so they are applied only
        // within that range and set a 12 dp text size along with the color.
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(color),
                start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //字体大小
        sp.setSpan(new AbsoluteSizeSpan(SystemUtils.dp2px(getActivity(), 12)), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called after every comment reply, success or failure, so both the refresh and the load-more
     * indicators stop spinning.
     */
    private void onLoad() {
        mXListView_comment.stopLoadMore();
        mXListView_comment.stopRefresh();
    }

    /**
     * Takes mobile and email from list[0][0] and passes them on to sendNotice with sku_id and the
     * user id. A JSON null in either field becomes the text "null" through the string
     * concatenation. A parse error closes the HUD and shows a failure toast.
     */
    App.OnReceiveMsgListener onPhoneMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(android.os.Message poMsg) {
            switch (poMsg.what) {
                case 3140:
                    try {
                        JSONObject object = new JSONObject(String.valueOf(poMsg.obj));
                        JSONArray array = object.getJSONArray("list");
                        JSONObject info = array.getJSONArray(0).getJSONObject(0);
                        String pho = info.get("mobile") + "";
                        String email = info.get("email") + "";
                        String cosmosPassportId = AccountShare.getUserId(getActivity());
                        Business.sendNotice(getActivity(), "2", sku_id, pho, email, "", cosmosPassportId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SVProgressHUD.dismiss(getActivity());
                        ToastManager.getInstance(getActivity()).showText("通知失败");
                    }
                    break;
                case 3141:
                    SVProgressHUD.dismiss(getActivity());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the HUD first for either code. A success toast is shown only when object.success is
     * "1"; any other value, or code 4141, shows the failure toast.
     */
    App.OnReceiveMsgListener onSendMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(android.os.Message poMsg) {
            SVProgressHUD.dismiss(getActivity());
            switch (poMsg.what) {
                case 4140:
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
                        JSONObject object = jsonObject.getJSONObject("object");
                        String success = object.get("success") + "";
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
     * Both codes close mProgress and end with onLoad. A JSON error on 680 is only printed, so the
     * list keeps what it had.
     */
    App.OnReceiveMsgListener onCommentsMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(android.os.Message poMsg) {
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
     * success "1" marks the product as collected and "3" clears the mark, and info is shown either
     * way. The tab broadcast is sent only when parsing succeeds, while the cart broadcast follows
     * on every 670 reply.
     */
    App.OnReceiveMsgListener onCollectionMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(android.os.Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 670:
                    try {
                        JSONObject object = new JSONObject(String.valueOf(poMsg.obj));
                        String result = object.getString("success");
                        if (!TextUtils.isEmpty(result) && result.equals("1")) {
                            mLL_collection.setSelected(true);
                        } else if (!TextUtils.isEmpty(result) && result.equals("3")) {
                            mLL_collection.setSelected(false);
                        }
                        ToastManager.getInstance(getActivity()).showText(object.getString("info"));
                        Intent intent = new Intent("com.rl.fragment.main_Tab5Fragment");
                        getActivity().sendBroadcast(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent(CartFragment.class.getName());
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
     * Code 510 goes to parseMsg, which reads optionsType to decide between the cart toast and the
     * order screen.
     */
    App.OnReceiveMsgListener onAddCartMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(android.os.Message poMsg) {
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

    /**
     * The intro page is made visible before parsing, so a JSONException partway through leaves the
     * page partly filled and without the selector.
     */
    App.OnReceiveMsgListener onGoodInfoMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(android.os.Message poMsg) {

            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            switch (poMsg.what) {
                case 430:
                    try {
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

        }
    };

    /**
     * The receiver is unregistered only while the fragment still has an activity. Pending
     * countdown ticks are removed so the handler stops updating views after destroy, and the image
     * loader is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (innerReceiver != null) {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(innerReceiver);
            }
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_AD_COUNTDOWN);
        }
        if (mImageLoaderHm != null) {
            mImageLoaderHm.stop();
        }
    }

    /**
     * Finishes the host activity when the pay-result action arrives. This is the action initView
     * registered it for.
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
