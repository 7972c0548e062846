/*
 * Builds a scrolling home page from ten header blocks stacked on a RefreshList that has no rows of
 * its own, then fills each block when that block's response message arrives. requestAd starts one
 * request per block. The listeners registered in registerMsgListeners send each success code to
 * setDataToView with a block index, and each failure code to a toast showing the response's "msg".
 * One Handler drives two timers: message 0 moves the image carousel on every two seconds, and
 * WHAT_AD_COUNTDOWN ticks the limited-sale countdowns once a second. Ad clicks pass the item's
 * JSON to gotoFragment, which opens a search, shop, goods or mall screen according to the item's
 * adType. initView has to run before any response arrives, because setDataToView writes into the
 * views it creates.
 */
package com.rl.fragment.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.base.utils.LogUtils;
import com.base.utils.SystemUtils;
import com.base.utils.TimeUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivity;
import com.rl.activity.StubActivityNoSoft;
import com.rl.adpter.AdFourAdapter;
import com.rl.adpter.AdThreeAdapter;
import com.rl.adpter.ViewPagerAdpter;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.home.ClassfyFragment;
import com.rl.fragment.home.SearchFragment;
import com.rl.fragment.home.SearchPreFragment;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.mall.MallHomeFragment;
import com.rl.fragment.mall.MallListNewFragment;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.fragment.mengdian.MengDianListActivity;
import com.rl.fragment.my.MengTopDetailFragment;
import com.rl.fragment.my.MineMsgFragment;
import com.rl.fragment.timesell.TimeSellInfoFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.tools.Util;
import com.rl.view.HorizontalListView;
import com.rl.view.RefreshList;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.views.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab1Fragment extends TabContentFragment implements RefreshList.IRefreshListViewListener {
    /**
     * Handler "what" value for the once-a-second countdown tick. It is kept well apart from 0,
     * which the same Handler uses for the carousel step, so removeMessages on one never cancels
     * the other.
     */
    private final static int WHAT_AD_COUNTDOWN = 1000001;
    /**
     * Hosts all the header blocks. Its refresh listener is this fragment, so pull-to-refresh calls
     * back into startToRefresh and endToRefresh.
     */
    RefreshList listView;
    /**
     * Set in initListView and then used by initView and setDataToView. initListView must therefore
     * run before anything is inflated.
     */
    private LayoutInflater inflater;
    private ViewPager mViewPager;
    private PageIndicatorView mPageIndicatorView;
    private ViewPagerAdpter mViewPagerAdpter;
    /**
     * A single image loader shared by every block and by both horizontal adapters. onDestroy stops
     * it.
     */
    private ImageLoaderHm<View> mImageLoaderHm;
    /**
     * "Back to top" bar. It is shown once the first visible list position reaches 5 and hidden
     * again below that.
     */
    LinearLayout toTopLin;
    private HorizontalListView mListView_three;
    private HorizontalListView mListView_four;
    private LinearLayout laSeven, laEight;
    /**
     * Holds the limited-sale maps. The countdown tick edits their "time" and "text" entries in
     * place, and onGotoFragment1 reads them back on click.
     */
    private AdThreeAdapter adThreeAdapter;
    private AdFourAdapter adFourAdapter;
    /**
     * Image slots in blocks five and six. initView sizes them, and setDataToView cases 5 to 8 fill
     * them and attach their click listeners.
     */
    private ImageView five_pic1, five_pic2, five_pic3, five_pic4, six_pic1, six_pic2, six_pic3, six_pic4, six_pic5, six_pic6;
    private TextView service03, service02, service04, service05;
    private TextView ten_tv_mengdian;
    /**
     * Text strip in the second block. onGetMTMsg rebuilds and restarts it, and onDestroy stops it.
     */
    private ViewFlipper flipper;
    /**
     * Kept as fields because setDataToView cases 2 and 4 look up images inside layoutFour long
     * after initView has finished.
     */
    private View layoutFour, layoutThree;
    /**
     * Top bar whose background alpha follows how far the first header block has been scrolled up.
     */
    LinearLayout topBg;
    private LinearLayout search;
    View titlebar_home;

    /**
     * Makes sure only the first limited-sale response posts WHAT_AD_COUNTDOWN. The tick then
     * reposts itself, so later refreshes only replace the adapter data and the tick already
     * running keeps counting.
     */
    private boolean isFirst = true;

    @Override
    protected int getTitleView() {
        // Returns 0 instead of a title layout id. The title bar this page shows (titlebar_home) is
        // found inside the body layout.
        return 0;
    }

    private LinearLayout mLL_Msg;

    @Override
    protected int getBodyView() {
        // Body layout holding the list, the top bar, the search box, the message button and the
        // back-to-top bar.
        return R.layout.tab1_fragment;
    }

    @SuppressWarnings("deprecation")
    public void initListView(View v) {
        inflater = getActivity().getLayoutInflater();
        listView = (RefreshList) v.findViewById(R.id.listView);
        listView.setRefreshListListener(this);
        search = (LinearLayout) v.findViewById(R.id.search);
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Header blocks count as list positions here, so the button can appear while the
                // user is still inside the header area.
                if (firstVisibleItem >= 5) {
                    toTopLin.setVisibility(View.VISIBLE);
                } else {
                    toTopLin.setVisibility(View.INVISIBLE);
                }
                // layoutHead.getTop() turns negative as the first header scrolls up, so its
                // negation is the scrolled distance, clamped to 20..255 and used as alpha.
                // Example: a top of -100 gives alpha 100 on the solid colour. A top of -10 is
                // raised to 20 and switches to the image background with a half-transparent search
                // box. A top of -400 is capped at 255.
                int distance = -layoutHead.getTop();
                if (distance > 255) {
                    distance = 255;
                }
                if (distance < 20) {
                    distance = 20;
                    topBg.setBackgroundResource(R.drawable.hometop);
                    search.setBackgroundColor(Color.parseColor("#80eeeeee"));
                } else {
                    topBg.setBackgroundColor(Color.parseColor("#fd0145"));
                    search.setBackgroundColor(Color.parseColor("#eeeeee"));
                }

                // The alpha goes on whichever background was set just above. The drawable image is
                // used near the top and the solid colour once scrolled.
                topBg.getBackground().setAlpha(distance);

            }

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
                switch (arg1) {

                case OnScrollListener.SCROLL_STATE_IDLE:

                    break;

                case OnScrollListener.SCROLL_STATE_FLING:

                    break;
                default:
                    break;
                }
            }
        });
        toTopLin = (LinearLayout) v.findViewById(R.id.toTopLin);
        topBg = (LinearLayout) v.findViewById(R.id.topBg);
        // Starts at alpha 20, the same minimum the scroll listener clamps to, so the bar looks the
        // same before and after the first scroll callback.
        topBg.getBackground().setAlpha(20);
        v.findViewById(R.id.to_top).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Jumps straight to position 0 and hides the button at once instead of waiting for
                // the next scroll callback to do it.
                listView.setSelection(0);
                toTopLin.setVisibility(View.INVISIBLE);
            }
        });
        v.findViewById(R.id.toClassfy).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Model.startNextAct(getActivity(), ClassfyFragment.class.getName());
            }
        });
        v.findViewById(R.id.search).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Model.startNextAct(getActivity(), SearchPreFragment.class.getName());
            }
        });
        titlebar_home = v.findViewById(R.id.titlebar_home);
        mLL_Msg = (LinearLayout) v.findViewById(R.id.mLL_Msg);
        mLL_Msg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a logged-in user reaches the message screen. Anyone else gets the login
                // fragment, hosted in StubActivityNoSoft and named through the "fragment" extra.
                if (AccountShare.getIsLogin(getActivity())) {
                    Model.startNextAct(getActivity(), MineMsgFragment.class.getName());
                } else {
                    Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
                    i.putExtra("fragment", LoginFragment.class.getName());
                    startActivity(i);
                }
            }
        });

    }

    @Override
    protected void registerMsgListeners() {
        // Codes come in pairs: the even one for success, carrying JSON text, and the odd one for
        // failure, carrying a map with "msg". requestAd passes the same pairs to Business.getAd.
        registerMsgListener(850, onADMsg);
        registerMsgListener(851, onADMsg);
        registerMsgListener(860, onADMsg);
        registerMsgListener(861, onADMsg);
        registerMsgListener(870, onADMsg);
        registerMsgListener(871, onADMsg);
        registerMsgListener(880, onADMsg);
        registerMsgListener(881, onADMsg);
        registerMsgListener(890, onADMsg);
        registerMsgListener(891, onADMsg);
        registerMsgListener(900, onADMsg);
        registerMsgListener(901, onADMsg);
        registerMsgListener(910, onADMsg);
        registerMsgListener(911, onADMsg);
        registerMsgListener(920, onADMsg);
        registerMsgListener(921, onADMsg);
        registerMsgListener(930, onADMsg);
        registerMsgListener(931, onADMsg);
        registerMsgListener(940, onADMsg);
        registerMsgListener(941, onADMsg);
        registerMsgListener(950, onADMsg);
        registerMsgListener(951, onADMsg);
        // The limited-sale block, index 1 in setDataToView, has its own request and its own pair
        // of codes.
        registerMsgListener(220, onADLimitSaleMsg);
        registerMsgListener(221, onADLimitSaleMsg);
        // These two codes feed the scrolling text strip in the second block.
        registerMsgListener(1010, onGetMTMsg);
        registerMsgListener(1011, onGetMTMsg);
    }

    @SuppressWarnings({ "unused", "deprecation" })
    @Override
    protected void initView(View v) {

        // Has to come first: it sets inflater and listView, which every block below uses.
        initListView(v);
        /*
         * 头布局
         */
        layoutHead = inflater.inflate(R.layout.activity_home_one, null);
        mViewPager = (ViewPager) layoutHead.findViewById(R.id.viewPager);
        android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Carousel height is 580/960 of the screen value. With 1080 that is 1080*580/960 = 652
        // after integer division.
        params.height = (SystemUtils.getScreenWH(getActivity())[0] * 580 / 960);
        mViewPager.setLayoutParams(params);
        mPageIndicatorView = (PageIndicatorView) layoutHead.findViewById(R.id.pageIndicatorView);
        listView.addHeaderView(layoutHead);
        mViewPager.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing or dragging the pager cancels the pending auto-advance, and any other
                // action (lift, cancel) schedules the next one. Returning false still lets the
                // pager handle the touch itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopScroll();
                } else {
                    nextScroll();
                }
                return false;
            }
        });

        // Created before the two adapters below, which receive it.
        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 900);
        /*
         * 第二个布局
         */
        View layoutTwo = inflater.inflate(R.layout.activity_home_two, null);
        service03 = (TextView) layoutTwo.findViewById(R.id.service03);
        service02 = (TextView) layoutTwo.findViewById(R.id.service02);
        service04 = (TextView) layoutTwo.findViewById(R.id.service04);
        service05 = (TextView) layoutTwo.findViewById(R.id.service05);
        flipper = (ViewFlipper) layoutTwo.findViewById(R.id.flipper);
        service03.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the host, when one is set, to switch to page 2.
                if (mOnFragmentListener != null) {
                    mOnFragmentListener.onChangeFragment(2);
                }
            }
        });
        service02.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), BrandStreetFragment.class.getName());
            }
        });
        service04.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), MallListNewFragment.class.getName());
            }
        });
        service05.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), MengDianListActivity.class.getName());
            }
        });
        listView.addHeaderView(layoutTwo);
        /*
         * 第三个布局
         */
        layoutThree = inflater.inflate(R.layout.activity_home_three, null);
        mListView_three = (HorizontalListView) layoutThree.findViewById(R.id.mListView_three);
        layoutThree.findViewById(R.id.timmer_shop).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the host listener to switch to page 2, the same target as service03.
                mOnFragmentListener.onChangeFragment(2);
            }
        });
        // The adapter starts empty. setDataToView case 1 supplies its maps.
        adThreeAdapter = new AdThreeAdapter(getActivity().getApplication(), mImageLoaderHm);
        mListView_three.setAdapter(adThreeAdapter);
        // An item click opens the time-sale detail, built from the adapter's map at that position.
        mListView_three.setOnItemClickListener(new onGotoFragment1());
        listView.addHeaderView(layoutThree);
        /*
         * 第四个布局
         */
        layoutFour = inflater.inflate(R.layout.activity_home_four, null);
        mListView_four = (HorizontalListView) layoutFour.findViewById(R.id.mListView_four);
        // Filled by setDataToView case 3. Its item clicks go through onGotoFragment2_2 to
        // gotoFragment.
        adFourAdapter = new AdFourAdapter(getActivity().getApplication(), mImageLoaderHm);
        mListView_four.setAdapter(adFourAdapter);
        listView.addHeaderView(layoutFour);
        mListView_four.setOnItemClickListener(new onGotoFragment2_2());
        /*
         * 第五个布局
         */
        View layoutFive = inflater.inflate(R.layout.activity_home_five, null);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        five_pic1 = (ImageView) layoutFive.findViewById(R.id.five_pic1);
        // five_pic1 is 445/960 of the screen value wide, with height at a 446:535 ratio. Example:
        // 1080 gives 500 wide and 500*535/446 = 599 high.
        lp1.width = SystemUtils.getScreenWH(getActivity())[0] * 445 / 960;
        lp1.height = lp1.width * 535 / 446;
        five_pic1.setScaleType(ScaleType.FIT_XY);
        five_pic1.setLayoutParams(lp1);

        five_pic2 = (ImageView) layoutFive.findViewById(R.id.five_pic2);
        LayoutParams lp11 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Each of the two smaller tiles gets half of 515/960 of the screen value, with height at
        // 257:535. Example: 1080 gives 579, then 289 wide, and 601 high. five_pic2 and five_pic3
        // share this one params object.
        lp11.width = SystemUtils.getScreenWH(getActivity())[0] * 515 / 960 / 2;
        lp11.height = lp11.width * 535 / 257;
        five_pic2.setScaleType(ScaleType.FIT_XY);
        five_pic2.setLayoutParams(lp11);
        five_pic3 = (ImageView) layoutFive.findViewById(R.id.five_pic3);
        five_pic3.setScaleType(ScaleType.FIT_XY);
        five_pic3.setLayoutParams(lp11);

        five_pic4 = (ImageView) layoutFive.findViewById(R.id.five_pic4);
        LayoutParams lp12 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full-width banner, 326/960 of the screen value high. Example: 1080 gives 366.
        lp12.height = SystemUtils.getScreenWH(getActivity())[0] * 326 / 960;
        five_pic4.setScaleType(ScaleType.FIT_XY);
        five_pic4.setLayoutParams(lp12);
        layoutFive.findViewById(R.id.brand_more).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the host to switch to page 1.
                mOnFragmentListener.onChangeFragment(1);
            }
        });
        listView.addHeaderView(layoutFive);
        /*
         * 第六个布局
         */
        View layoutSix = inflater.inflate(R.layout.activity_home_six, null);
        LinearLayout mLL_hot = (LinearLayout) layoutSix.findViewById(R.id.mLL_hot);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Divides by 3 before scaling by 340/240, so the division truncates first. Example: 1080
        // gives 360, then 510.
        layoutParams.height = (SystemUtils.getScreenWH(getActivity())[0] / 3) * 340 / 240;
        mLL_hot.setLayoutParams(layoutParams);
        six_pic1 = (ImageView) layoutSix.findViewById(R.id.six_pic1);

        six_pic2 = (ImageView) layoutSix.findViewById(R.id.six_pic2);
        six_pic3 = (ImageView) layoutSix.findViewById(R.id.six_pic3);
        six_pic4 = (ImageView) layoutSix.findViewById(R.id.six_pic4);
        six_pic5 = (ImageView) layoutSix.findViewById(R.id.six_pic5);
        six_pic6 = (ImageView) layoutSix.findViewById(R.id.six_pic6);

        layoutSix.findViewById(R.id.to_class).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), ClassfyFragment.class.getName());
            }
        });
        listView.addHeaderView(layoutSix);
        /*
         * 第七个布局
         */
        View layoutSeven = inflater.inflate(R.layout.activity_home_seven, null);
        // Container that setDataToView case 9 empties and refills on every response.
        laSeven = (LinearLayout) layoutSeven.findViewById(R.id.laSeven);
        listView.addHeaderView(layoutSeven);
        /*
         * 第八个布局
         */
        View layoutEight = inflater.inflate(R.layout.activity_home_eight, null);
        // Container that setDataToView case 10 empties and refills, two entries per row.
        laEight = (LinearLayout) layoutEight.findViewById(R.id.laEight);
        listView.addHeaderView(layoutEight);
        /*
         * 第九个布局
         */
        View layoutNine = inflater.inflate(R.layout.activity_home_nine, null);
        // The whole block is clickable and opens the same search entry screen as the top search
        // box.
        layoutNine.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), SearchPreFragment.class.getName());
            }
        });
        listView.addHeaderView(layoutNine);
        /*
         * 第十个布局
         */
        View layoutTen = inflater.inflate(R.layout.activity_home_ten, null);
        ten_tv_mengdian = (TextView) layoutTen.findViewById(R.id.ten_tv_mengdian);
        // Entries in this block open the same screens as the second block's buttons: enter_shop
        // and bottom03 go to the mall list, bottom02 to brand street, bottom01 to host page 2, and
        // ten_tv_mengdian to the shop list.
        layoutTen.findViewById(R.id.enter_shop).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), MallListNewFragment.class.getName());
            }
        });
        layoutTen.findViewById(R.id.bottom03).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), MallListNewFragment.class.getName());
            }
        });
        layoutTen.findViewById(R.id.bottom02).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), BrandStreetFragment.class.getName());
            }
        });
        layoutTen.findViewById(R.id.bottom01).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mOnFragmentListener.onChangeFragment(2);
            }
        });
        ten_tv_mengdian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Model.startNextAct(getActivity(), MengDianListActivity.class.getName());
            }
        });
        listView.addHeaderView(layoutTen);
        // the list itself has no rows, only the header blocks above
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int arg0, View arg1, ViewGroup arg2) {
                return null;
            }

            @Override
            public long getItemId(int arg0) {
                return 0;
            }

            @Override
            public Object getItem(int arg0) {
                return null;
            }

            @Override
            public int getCount() {
                return 0;
            }

        });
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Requests every block once at start. Later reloads repeat the same requests through
        // startToRefresh.
        requestAd();
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Fills the home page block selected by ad_type with the response carried by poMsg.
     */
    @SuppressLint("NewApi")
    protected void setDataToView(int ad_type, Message poMsg) throws JSONException {
        // poMsg.obj is turned into text and parsed as JSON. Every case except 1 reads the "list"
        // array. A missing key throws JSONException part-way, leaving the block partly filled, and
        // the callers catch it. Throughout, a relative image path gets the mall site prefix, has
        // quote characters removed and is trimmed before loading. When DisplayImage returns false,
        // the placeholder pic_bg is shown instead.
        JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
        switch (ad_type) {
        case 0:
            // Case 0 builds one carousel page per entry. Each page is tagged with its JSON, and
            // its image opens that entry through gotoFragment.
            JSONArray array = jsonObject.getJSONArray("list");
            ArrayList<View> imageList = new ArrayList<View>();
            for (int i = 0; i < array.length(); i++) {
                View layout = inflater.inflate(R.layout.list_item_home_one, null);
                ImageView mImg = (ImageView) layout.findViewById(R.id.page);

                JSONObject item = array.getJSONObject(i);
                String url = item.get("picUrl").toString();
                // A value already starting with "http" is kept as is. Anything else, such as
                // "img/a.jpg", gets the site prefix put in front.
                if (!url.startsWith("http"))
                    url = (new StringBuilder("http://www.mall.example/")).append(url).toString();
                if (url != null) {
                    if (!mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImg, false)) {
                        mImg.setImageResource(R.drawable.pic_bg);
                    }

                }
                layout.setTag(item);
                mImg.setOnClickListener(new onGotoFragment0(item));
                imageList.add(layout);
            }
            // A new indicator count and a new adapter replace the previous pages on every refresh.
            // nextScroll then restarts the two-second auto-advance.
            mPageIndicatorView.setCount(imageList.size());
            mViewPagerAdpter = new ViewPagerAdpter(imageList, getActivity().getApplication());
            mViewPager.setAdapter(mViewPagerAdpter);
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListenerOne());
            nextScroll();
            break;
        case 1:
            // Case 1 reads "todayLimited" instead of "list". Each entry's picUrl is itself a JSON
            // string. Its "picA" value becomes the image shown, and the raw string is kept under
            // "picUrl1" for the detail screen.
            JSONArray arr = jsonObject.getJSONArray("todayLimited");
            List<Map<String, Object>> mDlist = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < arr.length(); i++) {
                Map<String, Object> mMap = new HashMap<String, Object>();
                JSONObject item = arr.getJSONObject(i);
                String url10 = item.getString("picUrl");
                JSONObject ob = new JSONObject(url10);
                String url = ob.getString("picA");
                if (!url.startsWith("http"))
                    url = "http://www.mall.example/" + url;
                String endTime = item.getString("endTime");
                String startTime = item.getString("startTime");
                mMap.put("picUrl", url);
                mMap.put("picUrl1", url10);
                mMap.put("limitedName", item.getString("limitedName"));
                mMap.put("discount", item.getString("discount"));
                mMap.put("endTime", endTime);
                mMap.put("startTime", startTime);
                mMap.put("prmApplyId", item.getString("prmApplyId"));
                // Chooses the countdown. If compareDate reports the start time as later than now,
                // the entry counts down to the start ("距开始"). Otherwise, if the end time is not
                // yet past, it counts down to the end ("距结束"). Otherwise it is marked ended
                // ("已结束"). The tick treats "time" as milliseconds. Example: start 10:00:30 and now
                // 10:00:00 give 30000 with "距开始".
                long time = 0;
                // 判断是否超过开始时间
                if (TimeUtils.compareDate(startTime, TimeUtils.getDateByFormat("yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss") > 0) {
                    time = TimeUtils.parseTimeByFormat(startTime, "yyyy/MM/dd HH:mm:ss")
                            - TimeUtils.parseTimeByFormat(TimeUtils.getDateByFormat("yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss");
                    mMap.put("text", "距开始");
                } else {
                    // 判断是否超过结束时间
                    if (TimeUtils.compareDate(endTime, TimeUtils.getDateByFormat("yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss") >= 0) {
                        time = TimeUtils.parseTimeByFormat(endTime, "yyyy/MM/dd HH:mm:ss")
                                - TimeUtils.parseTimeByFormat(TimeUtils.getDateByFormat("yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss");
                        mMap.put("text", "距结束");
                    } else {
                        mMap.put("time", 0);
                        mMap.put("text", "已结束");
                    }
                }
                // For an ended sale, time is still 0 at this point, so 0 is what gets stored.
                mMap.put("time", time);
                mDlist.add(mMap);
            }
            adThreeAdapter.setData(mDlist);
            // The first response starts the tick. Later responses only swap the adapter data,
            // which the running tick then counts down.
            if (isFirst) {
                isFirst = false;
                mHandler.sendEmptyMessage(WHAT_AD_COUNTDOWN);
            }
            break;
        case 2:
            // Case 2 sizes the banner at the top of block four to 242/960 of the screen value
            // (1080 gives 272). Only the first entry is used. With an empty list the banner keeps
            // its image and its click as before.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.height = (SystemUtils.getScreenWH(getActivity())[0] * 242 / 960);
            JSONArray array3 = jsonObject.getJSONArray("list");
            ImageView four_pic1 = (ImageView) layoutFour.findViewById(R.id.four_pic1);
            four_pic1.setScaleType(ScaleType.FIT_XY);
            four_pic1.setLayoutParams(params);
            if (array3 != null && array3.length() > 0) {
                JSONObject fourObject = array3.getJSONObject(0);
                if (fourObject != null) {
                    String fourUrl = fourObject.getString("picUrl");
                    if (!fourUrl.startsWith("http"))
                        fourUrl = "http://www.mall.example/" + fourUrl;
                    if (fourUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(fourUrl.replaceAll("\"", "").trim(), four_pic1, false)) {
                            four_pic1.setImageResource(R.drawable.pic_bg);
                        }
                    }
                } else {
                    four_pic1.setImageResource(R.drawable.pic_bg);
                }
                // The entry goes to the listener as is. gotoFragment does nothing with null.
                four_pic1.setOnClickListener(new onGotoFragment2_1(fourObject));
            }
            break;
        case 3:
            // Case 3 feeds the horizontal list. An empty picUrl gets no prefix. "ad" keeps the
            // whole entry so onGotoFragment2_2 can hand it to gotoFragment.
            List<Map<String, Object>> mDlist3 = new ArrayList<Map<String, Object>>();
            JSONArray array4 = jsonObject.getJSONArray("list");
            for (int i = 0; i < array4.length(); i++) {
                Map<String, Object> mMap3 = new HashMap<String, Object>();
                JSONObject item3 = array4.getJSONObject(i);

                String url1 = item3.getString("picUrl");
                if (!TextUtils.isEmpty(url1)) {
                    if (!url1.startsWith("http")) {
                        url1 = (new StringBuilder("http://www.mall.example/")).append(url1).toString();
                    }
                }
                mMap3.put("picUrl", url1.replaceAll("\"", "").trim());
                mMap3.put("ad", item3);
                mDlist3.add(mMap3);
            }
            adFourAdapter.setData(mDlist3);
            break;
        case 4:

            LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Case 4 lays out two side-by-side tiles. Each width is the screen value minus the
            // my_collect_goods_margin dimension, halved, and the height is width*213/475. Example:
            // 1080 with a 40-pixel margin gives 520 wide and 233 high. Both tiles share this one
            // params object.
            params1.width = (int) (SystemUtils.getScreenWH(getActivity())[0] - (getActivity()).getResources().getDimension(R.dimen.my_collect_goods_margin)) / 2;
            params1.height = params1.width * 213 / 475;
            JSONArray array5 = jsonObject.getJSONArray("list");
            ImageView four_pic7 = (ImageView) layoutFour.findViewById(R.id.four_pic7);
            four_pic7.setScaleType(ScaleType.FIT_XY);
            four_pic7.setLayoutParams(params1);

            ImageView four_pic8 = (ImageView) layoutFour.findViewById(R.id.four_pic8);
            four_pic8.setScaleType(ScaleType.FIT_XY);
            four_pic8.setLayoutParams(params1);

            // Only indexes 0 and 1 are used, and later entries are skipped. A missing entry leaves
            // that tile's image and click as they were.
            for (int i = 0; i < array5.length(); i++) {
                JSONObject loItem = null;
                if (i == 0) {
                    String fourUrl7 = array5.getJSONObject(0).getString("picUrl");
                    if (!fourUrl7.startsWith("http"))
                        fourUrl7 = "http://www.mall.example/" + fourUrl7;
                    if (fourUrl7 != null) {
                        if (!mImageLoaderHm.DisplayImage(fourUrl7.replaceAll("\"", "").trim(), four_pic7, false)) {
                            four_pic7.setImageResource(R.drawable.pic_bg);
                        }
                    }
                    loItem = array5.getJSONObject(0);
                    four_pic7.setOnClickListener(new onGotoFragment2_3(loItem));
                } else if (i == 1) {
                    String fourUrl8 = array5.getJSONObject(1).getString("picUrl");
                    if (!fourUrl8.startsWith("http"))
                        fourUrl8 = "http://www.mall.example/" + fourUrl8;
                    if (fourUrl8 != null) {
                        if (!mImageLoaderHm.DisplayImage(fourUrl8.replaceAll("\"", "").trim(), four_pic8, false)) {
                            four_pic8.setImageResource(R.drawable.pic_bg);
                        }
                    }
                    loItem = array5.getJSONObject(1);
                    four_pic8.setOnClickListener(new onGotoFragment2_4(loItem));
                }
            }
            break;
        case 5:
            // Case 5 puts the first entry into five_pic1. An empty list shows the placeholder and
            // attaches no listener.
            JSONArray array6 = jsonObject.getJSONArray("list");
            if (array6 != null && array6.length() > 0) {
                JSONObject senvenOb = array6.getJSONObject(0);
                if (senvenOb != null) {
                    String sevenUrl = senvenOb.getString("picUrl");
                    if (!sevenUrl.startsWith("http"))
                        sevenUrl = "http://www.mall.example/" + sevenUrl;
                    if (sevenUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(sevenUrl.replaceAll("\"", "").trim(), five_pic1, false)) {
                            five_pic1.setImageResource(R.drawable.pic_bg);
                        }
                    }
                } else {
                    five_pic1.setImageResource(R.drawable.pic_bg);
                }

                five_pic1.setOnClickListener(new onGotoFragment5(array6.getJSONObject(0)));
            } else {
                five_pic1.setImageResource(R.drawable.pic_bg);
            }
            break;
        case 6:
            JSONArray array7 = jsonObject.getJSONArray("list");
            // Case 6 resets both tiles to the placeholder first, so a tile with no entry still
            // shows it. Its item stays null, and the click then does nothing inside gotoFragment.
            five_pic2.setImageResource(R.drawable.pic_bg);
            five_pic3.setImageResource(R.drawable.pic_bg);
            JSONObject item6_1 = null;
            JSONObject item6_2 = null;
            for (int i = 0; i < array7.length(); i++) {
                if (i == 0) {
                    String sevenUrl = array7.getJSONObject(0).getString("picUrl");
                    if (!sevenUrl.startsWith("http"))
                        sevenUrl = "http://www.mall.example/" + sevenUrl;
                    if (sevenUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(sevenUrl.replaceAll("\"", "").trim(), five_pic2, false)) {
                            five_pic2.setImageResource(R.drawable.pic_bg);
                        }
                    }
                    item6_1 = array7.getJSONObject(0);
                } else if (i == 1) {
                    String sevenUrl = array7.getJSONObject(1).getString("picUrl");
                    if (!sevenUrl.startsWith("http"))
                        sevenUrl = "http://www.mall.example/" + sevenUrl;
                    if (sevenUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(sevenUrl.replaceAll("\"", "").trim(), five_pic3, false)) {
                            five_pic3.setImageResource(R.drawable.pic_bg);
                        }
                    }
                    item6_2 = array7.getJSONObject(i);
                }
            }

            five_pic2.setOnClickListener(new onGotoFragment6_1(item6_1));
            five_pic3.setOnClickListener(new onGotoFragment6_2(item6_2));
            break;
        case 7:
            // Case 7 works like case 5 but for five_pic4, and always attaches a listener. When the
            // list is empty that listener holds null and does nothing.
            JSONArray array8 = jsonObject.getJSONArray("list");
            JSONObject item7 = null;
            if (array8 != null && array8.length() > 0) {
                JSONObject ob = array8.getJSONObject(0);
                item7 = array8.getJSONObject(0);
                if (ob != null) {
                    String eightUrl = ob.getString("picUrl");
                    if (!eightUrl.startsWith("http"))
                        eightUrl = "http://www.mall.example/" + eightUrl;
                    if (eightUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(eightUrl.replaceAll("\"", "").trim(), five_pic4, false)) {
                            five_pic4.setImageResource(R.drawable.pic_bg);
                        }
                    }
                } else {
                    five_pic4.setImageResource(R.drawable.pic_bg);
                }
            } else {
                five_pic4.setImageResource(R.drawable.pic_bg);
            }
            five_pic4.setOnClickListener(new onGotoFragment7(item7));
            break;
        case 8:
            // Case 8 maps up to six entries by index to six_pic1..six_pic6 and ignores further
            // entries. Missing entries leave null items whose clicks do nothing.
            JSONArray array9 = jsonObject.getJSONArray("list");
            JSONObject item8_1 = null;
            JSONObject item8_2 = null;
            JSONObject item8_3 = null;
            JSONObject item8_4 = null;
            JSONObject item8_5 = null;
            JSONObject item8_6 = null;
            for (int i = 0; i < array9.length(); i++) {
                // picUrl is read before the index check, so every entry, even one past the sixth,
                // needs the key. Otherwise getString throws and the case stops before any listener
                // is attached.
                String nineUrl = array9.getJSONObject(i).getString("picUrl");
                if (i == 0) {
                    item8_1 = array9.getJSONObject(i);
                    if (!nineUrl.startsWith("http"))
                        nineUrl = "http://www.mall.example/" + nineUrl;
                    if (nineUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(nineUrl.replaceAll("\"", "").trim(), six_pic1, false)) {
                            six_pic1.setImageResource(R.drawable.pic_bg);
                        }

                    }
                } else if (i == 1) {
                    item8_2 = array9.getJSONObject(i);
                    if (!nineUrl.startsWith("http"))
                        nineUrl = "http://www.mall.example/" + nineUrl;
                    if (nineUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(nineUrl.replaceAll("\"", "").trim(), six_pic2, false)) {
                            six_pic2.setImageResource(R.drawable.pic_bg);
                        }
                    }
                } else if (i == 2) {
                    item8_3 = array9.getJSONObject(i);
                    if (!nineUrl.startsWith("http"))
                        nineUrl = "http://www.mall.example/" + nineUrl;
                    if (nineUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(nineUrl.replaceAll("\"", "").trim(), six_pic3, false)) {
                            six_pic3.setImageResource(R.drawable.pic_bg);
                        }
                    }
                } else if (i == 3) {
                    item8_4 = array9.getJSONObject(i);
                    if (!nineUrl.startsWith("http"))
                        nineUrl = "http://www.mall.example/" + nineUrl;
                    if (nineUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(nineUrl.replaceAll("\"", "").trim(), six_pic4, false)) {
                            six_pic4.setImageResource(R.drawable.pic_bg);
                        }
                    }

                } else if (i == 4) {
                    item8_5 = array9.getJSONObject(i);
                    if (!nineUrl.startsWith("http"))
                        nineUrl = "http://www.mall.example/" + nineUrl;
                    if (nineUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(nineUrl.replaceAll("\"", "").trim(), six_pic5, false)) {
                            six_pic5.setImageResource(R.drawable.pic_bg);
                        }
                    }
                } else if (i == 5) {
                    item8_6 = array9.getJSONObject(i);
                    if (!nineUrl.startsWith("http"))
                        nineUrl = "http://www.mall.example/" + nineUrl;
                    if (nineUrl != null) {
                        if (!mImageLoaderHm.DisplayImage(nineUrl.replaceAll("\"", "").trim(), six_pic6, false)) {
                            six_pic6.setImageResource(R.drawable.pic_bg);
                        }
                    }
                }
            }

            six_pic1.setOnClickListener(new onGotoFragment8_1(item8_1));
            six_pic2.setOnClickListener(new onGotoFragment8_2(item8_2));
            six_pic3.setOnClickListener(new onGotoFragment8_3(item8_3));
            six_pic4.setOnClickListener(new onGotoFragment8_4(item8_4));
            six_pic5.setOnClickListener(new onGotoFragment8_5(item8_5));
            six_pic6.setOnClickListener(new onGotoFragment8_6(item8_6));
            break;
        case 9:
            // Case 9 clears laSeven first so a refresh replaces the rows instead of adding to
            // them. Each row image is 242/960 of the screen value high and tagged with its entry
            // for the click.
            JSONArray array10 = jsonObject.getJSONArray("list");
            laSeven.removeAllViews();
            for (int i = 0; i < array10.length(); i++) {
                View layoutSevenChild = inflater.inflate(R.layout.list_item_home_seven, null);
                ImageView pic = (ImageView) layoutSevenChild.findViewById(R.id.pic);
                LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params2.height = (SystemUtils.getScreenWH(getActivity())[0] * 242 / 960);
                pic.setLayoutParams(params2);
                TextView kong = (TextView) layoutSevenChild.findViewById(R.id.kong);
                // The kong view is hidden for the first row only.
                if (i == 0) {
                    kong.setVisibility(View.GONE);
                }

                String urlP = array10.getJSONObject(i).getString("picUrl");
                if (!urlP.startsWith("http"))
                    urlP = "http://www.mall.example/" + urlP;
                if (urlP != null) {
                    if (!mImageLoaderHm.DisplayImage(urlP.replaceAll("\"", "").trim(), pic, false)) {
                        pic.setImageResource(R.drawable.pic_bg);
                    }
                }
                laSeven.addView(layoutSevenChild);
                pic.setTag(array10.getJSONObject(i));
                pic.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JSONObject loItem = (JSONObject) v.getTag();
                        try {
                            gotoFragment(loItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            break;
        case 10:
            JSONArray array11 = jsonObject.getJSONArray("list");
            laEight.removeAllViews();

            // Case 10 puts two entries on each row, with i stepping by 2. Example with 5 entries:
            // rows start at 0, 2 and 4. Row 4 is the last index (4 == 5-1), so its right half gets
            // no image or text and its tag is null.
            for (int i = 0; i < array11.length(); i = i + 2) {
                View layoutEightChild = inflater.inflate(R.layout.list_item_home_eight, null);

                LinearLayout loLlLeft = (LinearLayout) layoutEightChild.findViewById(R.id.home_eight_ll_left);
                LinearLayout loLlRight = (LinearLayout) layoutEightChild.findViewById(R.id.home_eight_ll_right);
                LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // Square tiles: the screen value minus twice gridview_margin, halved. Height
                // equals width.
                params2.width = (int) ((SystemUtils.getScreenWH(getActivity())[0] - getResources().getDimension(R.dimen.gridview_margin) * 2) / 2);
                params2.height = params2.width;
                ImageView picLeft = (ImageView) layoutEightChild.findViewById(R.id.picLeft);
                picLeft.setScaleType(ScaleType.FIT_XY);
                picLeft.setLayoutParams(params2);
                TextView mTextView_name = (TextView) layoutEightChild.findViewById(R.id.mTextView_name);
                TextView mTextView_price = (TextView) layoutEightChild.findViewById(R.id.mTextView_price);
                TextView mTextView_saleNum = (TextView) layoutEightChild.findViewById(R.id.mTextView_saleNum);
                ImageView picRight = (ImageView) layoutEightChild.findViewById(R.id.picRight);
                picRight.setScaleType(ScaleType.FIT_XY);
                picRight.setLayoutParams(params2);
                TextView mTextView_name_two = (TextView) layoutEightChild.findViewById(R.id.mTextView_name_two);
                TextView mTextView_price_two = (TextView) layoutEightChild.findViewById(R.id.mTextView_price_two);
                TextView mTextView_saleNum_two = (TextView) layoutEightChild.findViewById(R.id.mTextView_saleNum_two);
                TextView kong = (TextView) layoutEightChild.findViewById(R.id.kong);

                String urlLeft = array11.getJSONObject(i).getString("picUrl");
                if (!urlLeft.startsWith("http"))
                    urlLeft = "http://www.mall.example/" + urlLeft;
                if (urlLeft != null) {
                    if (!mImageLoaderHm.DisplayImage(urlLeft.replaceAll("\"", "").trim(), picLeft, false)) {
                        picLeft.setImageResource(R.drawable.pic_bg);
                    }

                }
                mTextView_name.setText(array11.getJSONObject(i).getString("title"));
                // offerPrice is parsed as a double before Util.getMoney formats it. A non-numeric
                // value throws NumberFormatException, which onADMsg catches.
                mTextView_price.setText(Util.getMoney((Double.parseDouble(array11.getJSONObject(i).getString("offerPrice")))));
                mTextView_saleNum.setText(array11.getJSONObject(i).getString("salesVolume"));
                if (i != array11.length() - 1) {
                    String urlRight = array11.getJSONObject(i + 1).getString("picUrl");
                    if (!urlRight.startsWith("http"))
                        urlRight = "http://www.mall.example/" + urlRight;
                    if (urlRight != null) {
                        if (!mImageLoaderHm.DisplayImage(urlRight.replaceAll("\"", "").trim(), picRight, false)) {
                            picRight.setImageResource(R.drawable.pic_bg);
                        }
                    }

                    mTextView_name_two.setText(array11.getJSONObject(i + 1).getString("title"));
                    mTextView_price_two.setText(Util.getMoney((Double.parseDouble(array11.getJSONObject(i + 1).getString("offerPrice")))));
                    mTextView_saleNum_two.setText(array11.getJSONObject(i + 1).getString("salesVolume"));
                }
                if (i == 0) {
                    kong.setVisibility(View.GONE);
                }
                laEight.addView(layoutEightChild);
                loLlLeft.setTag(array11.getJSONObject(i));
                // the last row has no right item when the count is odd
                loLlRight.setTag(array11.optJSONObject(i + 1));
                loLlLeft.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JSONObject loItem = (JSONObject) v.getTag();
                        try {
                            gotoFragment(loItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                loLlRight.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JSONObject loItem = (JSONObject) v.getTag();
                        try {
                            gotoFragment(loItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            // Only the type-10 block ends the refresh and shows the title bar, whether or not the
            // other blocks have answered yet.
            ShowTitlebar();
            listView.stopRefresh();
            break;
        }
    }

    @Override
    public void startToRefresh() {
        HideTitlebar();
        LogUtils.i("shit", "开始请求广告");
        requestAd();
    }

    @Override
    public void endToRefresh() {
        ShowTitlebar();
    }

    public void HideTitlebar() {
        // Fades to 0.01 over 200 ms, and the end callback then sets INVISIBLE, because an alpha
        // animation without fill-after returns the view to full opacity when it ends. setAnimation
        // attaches the animation so it runs on the view's next draw.
        AlphaAnimation anim = new AlphaAnimation(1, 0.01f);
        anim.setDuration(200);// 设置动画显示时间
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                titlebar_home.setVisibility(View.INVISIBLE);
            }
        });
        titlebar_home.setAnimation(anim);

    }

    public void ShowTitlebar() {
        // Made visible before the fade-in so the animation has something to draw. The end callback
        // sets VISIBLE again.
        titlebar_home.setVisibility(View.VISIBLE);
        AlphaAnimation anim = new AlphaAnimation(0.01f, 1);
        anim.setDuration(200);// 设置动画显示时间
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                titlebar_home.setVisibility(View.VISIBLE);
            }
        });
        titlebar_home.setAnimation(anim);

    }

    public class MyOnPageChangeListenerOne implements OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {

            // Keeps the indicator in step with the page the pager settles on, whether the user
            // swiped or the Handler advanced it.
            mPageIndicatorView.setPosition(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            LogUtils.i("pager", arg0 + "");
            // State 0 is the idle state. Auto-advance restarts once the pager settles and is
            // cancelled while it is dragged or settling.
            if (arg0 == 0) {
                nextScroll();
            } else {
                stopScroll();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A shared timer. "what" 0 steps the carousel, and WHAT_AD_COUNTDOWN ticks the sale
            // countdowns. Both reschedule themselves.
            switch (msg.what) {
            case 0:
                PagerAdapter ad = mViewPager.getAdapter();
                // With fewer than two pages there is nothing to rotate and no reschedule. The
                // carousel then waits for nextScroll from a new response, onResume, a touch or the
                // idle state.
                if (ad != null && ad.getCount() >= 2) {
                    int count = ad.getCount();
                    int i = mViewPager.getCurrentItem();
                    i++;
                    // Wraps around to the start. Example: count 3 and current page 2 give i = 3,
                    // which becomes 0. The next step is scheduled right after, so the carousel
                    // keeps moving every two seconds.
                    if (i == count) {
                        i = 0;
                    }
                    mViewPager.setCurrentItem(i, true);
                    nextScroll();
                }
                break;
            case WHAT_AD_COUNTDOWN:
                // Each tick subtracts 1000 ms from every entry and moves its state on. Example:
                // "距开始" at 2500 goes to 1500, then 500, then -500, which switches it to "距结束" with
                // time recomputed as end time minus now. "距结束" at zero or below becomes "已结束" and
                // keeps its stored time. "已结束" is reset to 0.
                for (int index = 0; index < adThreeAdapter.getData().size(); index++) {
                    Map<String, Object> map = adThreeAdapter.getData().get(index);
                    long time = Long.parseLong(map.get("time").toString());
                    String text = map.get("text").toString();
                    time = time - 1000;
                    if (text.equals("距开始")) {
                        if (time > 0) {
                            map.put("time", time);
                        } else {

                            map.put("text", "距结束");

                            long time1 = TimeUtils.parseTimeByFormat(map.get("endTime").toString(), "yyyy/MM/dd HH:mm:ss");
                            long time2 = TimeUtils.parseTimeByFormat(TimeUtils.getDateByFormat("yyyy/MM/dd HH:mm:ss"), "yyyy/MM/dd HH:mm:ss");
                            long time3 = time1 - time2;
                            map.put("time", time3);
                        }
                    } else if (text.equals("距结束")) {
                        if (time > 0) {
                            map.put("time", time);
                        } else {
                            map.put("text", "已结束");
                        }
                    } else if (text.equals("已结束")) {
                        map.put("time", 0);
                    }
                }
                // Redraws once after all entries are updated. The repost keeps the tick running
                // until onDestroy removes it.
                adThreeAdapter.notifyDataSetChanged();
                mHandler.sendEmptyMessageDelayed(WHAT_AD_COUNTDOWN, 1000);
                break;

            default:
                break;
            }
        }
    };

    private void nextScroll() {
        // Removes any pending step first, so at most one step is queued however often this runs.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    private void stopScroll() {
        mHandler.removeMessages(0);
    }

    @Override
    public void onDestroy() {
        // Releases the loader and stops the countdown, the text strip and the carousel before the
        // base destroy. The countdown would otherwise keep reposting itself.
        if (mImageLoaderHm != null) {
            mImageLoaderHm.stop();
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_AD_COUNTDOWN);
        }
        if (flipper != null) {
            flipper.stopFlipping();
        }
        stopScroll();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The carousel runs only while the fragment is resumed, and onPause cancels it.
        nextScroll();
        super.onResume();
    }

    @Override
    public void onPause() {
        stopScroll();
        super.onPause();
    }

    /**
     * Click listener holding the entry for one carousel page. Every other onGotoFragment listener
     * that takes a JSONObject works the same way. A JSON error is printed and the click is
     * ignored.
     */
    private class onGotoFragment0 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment0(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a screen chosen by the item's adType: 1 is search, 2 is shop, 3 is goods and 4 is
     * mall. A null item, a missing adType or any other type does nothing, and each case also does
     * nothing when its required keys are absent.
     */
    private void gotoFragment(JSONObject piItem) throws JSONException {
        if (null != piItem && piItem.has("adType")) {
            int piAdType = piItem.getInt("adType");
            HashMap<String, Object> lmMap = new HashMap<String, Object>();
            switch (piAdType) {
            case 1:
                Map<String, Object> map = new HashMap<String, Object>();
                // Copies only the keys that are present, then puts the map under "label" in the
                // "ad" argument. Example: an item with q and sort only gives a label holding just
                // q and sort.
                if (piItem.has("fq")) {
                    map.put("fq", piItem.getString("fq"));
                }
                if (piItem.has("q")) {
                    map.put("q", piItem.getString("q"));
                }
                if (piItem.has("sort")) {
                    map.put("sort", piItem.getString("sort"));
                }
                if (piItem.has("key")) {
                    map.put("key", piItem.getString("key"));
                }
                lmMap.put("label", map);
                Model.startNextAct(getActivity(), SearchFragment.class.getName(), "ad", lmMap);
                break;
            case 2: // 跳转梦店详情
                if (piItem.has("shpId")) {
                    lmMap.put("id", piItem.get("shpId"));
                    Model.startNextAct(getActivity(), MengDianActivity.class.getName(), "shop_info", lmMap);
                }
                break;
            case 3: // 跳转商品详情
                // All five keys are required. commodity is passed on under the name "entityName".
                if (piItem.has("commodity") && piItem.has("sku") && piItem.has("offerPrice") && piItem.has("title") && piItem.has("salesVolume")) {
                    lmMap.put("entityName", piItem.get("commodity"));
                    lmMap.put("sku", piItem.get("sku"));
                    lmMap.put("offerPrice", piItem.get("offerPrice"));
                    lmMap.put("title", piItem.get("title"));
                    lmMap.put("salesVolume", piItem.get("salesVolume"));
                    Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", lmMap);
                }
                break;
            case 4: // 跳转商城
                if (piItem.has("mallId")) {
                    lmMap.put("id", piItem.get("mallId"));
                    // This case passes getContext() where the other cases pass getActivity().
                    Model.startNextAct(getContext(), MallHomeFragment.class.getName(), "mall", lmMap);
                }
                break;
            default:
                break;
            }
        }
    }

    private class onGotoFragment1 implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter map holds "time" in milliseconds, and it is sent on in whole seconds:
            // 90500 becomes 90. Empty or "null" text gives 0. The picUrl extra carries the raw
            // picUrl1 JSON string, not the resolved image address.
            HashMap<String, Object> lmMap = (HashMap<String, Object>) adThreeAdapter.getItem(position);
            String endTime = lmMap.get("time").toString();
            long time = 0;
            if (!TextUtils.isEmpty(endTime) && !endTime.equals("null")) {
                time = Long.parseLong(endTime) / 1000;
            }
            Intent i = new Intent(getActivity(), StubActivity.class);
            i.putExtra("fragment", TimeSellInfoFragment.class.getName());
            i.putExtra("time", time);
            i.putExtra("limitedName", lmMap.get("limitedName").toString());
            i.putExtra("prmApplyId", lmMap.get("prmApplyId").toString());
            i.putExtra("picUrl", lmMap.get("picUrl1").toString());
            getActivity().startActivity(i);
        }
    }

    private class onGotoFragment2_1 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment2_1(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment2_2 implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Takes the whole entry that setDataToView case 3 stored under "ad" and hands it to
            // gotoFragment.
            HashMap<String, Object> lmMap = (HashMap<String, Object>) adFourAdapter.getItem(position);
            JSONObject jsonObject = (JSONObject) lmMap.get("ad");
            try {
                gotoFragment(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment2_3 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment2_3(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment2_4 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment2_4(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment5 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment5(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment6_1 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment6_1(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment6_2 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment6_2(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment7 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment7(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment8_1 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment8_1(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment8_2 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment8_2(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment8_3 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment8_3(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment8_4 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment8_4(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment8_5 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment8_5(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class onGotoFragment8_6 implements OnClickListener {
        JSONObject loItem = null;

        public onGotoFragment8_6(JSONObject j) {
            loItem = j;
        }

        @Override
        public void onClick(View v) {
            try {
                gotoFragment(loItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first header block. The scroll listener reads its top, and initView assigns it.
     */
    View layoutHead;

    private void requestAd() {
        // Each call passes a block index and the success/failure codes that onADMsg maps back to
        // that same index. Block 1 comes from getLimitSale, which answers with 220/221.
        Business.getAd(getActivity(), 0, 850, 851);
        Business.getLimitSale(getActivity());
        Business.getAd(getActivity(), 2, 870, 871);
        Business.getAd(getActivity(), 3, 880, 881);
        Business.getAd(getActivity(), 4, 890, 891);
        Business.getAd(getActivity(), 5, 900, 901);
        Business.getAd(getActivity(), 6, 910, 911);
        Business.getAd(getActivity(), 7, 920, 921);
        Business.getAd(getActivity(), 8, 930, 931);
        Business.getAd(getActivity(), 9, 940, 941);
        Business.getAd(getActivity(), 10, 950, 951);
        Business.getAnnounce(getActivity());
    }

    App.OnReceiveMsgListener onADMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            // Each success code calls setDataToView with the matching block index. Exceptions are
            // printed, so a bad response affects only its own block.
            switch (poMsg.what) {
            case 850:
                try {
                    setDataToView(0, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // a request failed: show the returned message
            case 851:
            case 871:
            case 881:
            case 891:
            case 901:
            case 911:
            case 921:
            case 931:
            case 941:
            case 951:
                // On failure obj is a map, not JSON text. The toast shows only while the fragment
                // is attached to an activity.
                @SuppressWarnings("unchecked")
                Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                if (getActivity() != null) {
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                // 951 is the failure of the last block, so it ends the refresh just as the success
                // path does.
                if (poMsg.what == 951) {
                    ShowTitlebar();
                    listView.stopRefresh();
                }
                break;
            case 870:

                try {
                    setDataToView(2, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 880:

                try {
                    setDataToView(3, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 890:

                try {
                    setDataToView(4, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 900:
                try {
                    setDataToView(5, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case 910:
                try {
                    setDataToView(6, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 920:
                try {
                    setDataToView(7, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 930:
                try {
                    setDataToView(8, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 940:
                try {
                    setDataToView(9, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 950:
                try {
                    setDataToView(10, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A type-10 response that fails to parse also ends the refresh, so the list
                    // does not stay in its refreshing state.
                    ShowTitlebar();
                    listView.stopRefresh();
                }
                break;
            default:
                break;
            }
        }
    };

    App.OnReceiveMsgListener onADLimitSaleMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
            case 220:
                try {
                    // Limited-sale success fills block 1 and, the first time only, starts the
                    // countdown.
                    setDataToView(1, poMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 221:
                @SuppressWarnings("unchecked")
                Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                if (getActivity() != null) {
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            default:
                break;
            }
        }
    };
    App.OnReceiveMsgListener onGetMTMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
            case 1010: {// 成功
                try {
                    // Stops and empties the strip first so a refresh replaces the lines. The
                    // titles come from the first element of "list", which is itself an array.
                    flipper.stopFlipping();
                    flipper.removeAllViews();
                    JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    JSONArray jsonArray2 = jsonArray.getJSONArray(0);
                    if (jsonArray2 != null) {
                        for (int i = 0; i < jsonArray2.length(); i++) {
                            JSONObject obj = jsonArray2.getJSONObject(i);
                            View te = inflater.inflate(R.layout.list_item_home_text_two, null);
                            TextView ts = (TextView) te.findViewById(R.id.ViewFlipperText);
                            ts.setText(obj.getString("title"));

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("title", obj.getString("title"));
                            // publishDate is an object, and its "time" value is kept as the date
                            // passed to the detail screen.
                            JSONObject object = obj.getJSONObject("publishDate");
                            String date = object.getString("time");
                            map.put("date", date);
                            map.put("entityName", obj.getString("entityName"));
                            te.setTag(map);
                            te.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    HashMap<String, Object> map = (HashMap<String, Object>) arg0.getTag();
                                    Model.startNextAct(getActivity(), MengTopDetailFragment.class.getName(), "top", map);
                                }
                            });
                            flipper.addView(te);
                        }
                        // Flipping restarts only after every line has been added. An exception
                        // part-way leaves the strip stopped with the lines added so far.
                        flipper.startFlipping();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 1011:// 失败
                @SuppressWarnings("unchecked")
                Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                if (null != getActivity()) {
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected boolean isTouchMaskForNetting() {
        return false;
    }

    @Override
    protected int getTitleBarType() {
        return 0;
    }

    @Override
    protected boolean onPageBack() {
        // Hands the back action to the host when one is set, and reports it as handled either way.
        if (mOnFragmentListener != null) {
            mOnFragmentListener.onFragmentBack(this);
        }
        return true;
    }

    @Override
    protected boolean onPageNext() {
        // Calls pageNextComplete straight away and reports the action as handled.
        pageNextComplete();
        return true;
    }

    @Override
    protected void initTitle() {
    }
}
