/*
 * Shows a brand-street screen: a ListView with a header holding an auto-rotating ViewPager of ad
 * banners, followed by rows built from a brand-street shop response. initView inflates the header,
 * wires the touch and page-change listeners, shows a masking progress HUD and sends two Business
 * requests. registerMsgListeners routes each reply Message to one of two listeners, which dismiss
 * the HUD and then either build the banner pages or feed the list adapter. Auto-scroll is driven
 * by a Handler message with what 0 that re-posts itself every 3000 ms; touches, page drags and
 * onPause cancel it, and release, idle or onResume restart it. Tapping a banner image opens a
 * search, shop, goods or mall screen chosen by the item's adType.
 */
package com.rl.fragment.main;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.base.utils.LogUtils;
import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.BrandStreetAdapter;
import com.rl.adpter.BrandStreetViewPagerAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.home.SearchFragment;
import com.rl.fragment.mall.MallHomeFragment;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;
import com.ui.views.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandStreetFragment extends AbsTitleNetFragment {

    private PageIndicatorView mPageIndicatorView;
    /**
     * Shared by the banner pages and the list adapter; it is created in initView and stopped in
     * onDestroy.
     */
    private ImageLoaderHm<View> mImageLoaderHm;
    private ViewPager mViewPager;
    private BrandStreetViewPagerAdapter mViewPagerAdpter;
    /**
     * Taken from the activity in initView; setDataView inflates pages with it, so an ad reply is
     * only usable after initView has run.
     */
    private LayoutInflater inflater;

    /**
     * Sent with the ad request in initView.
     */
    private int ad_type = 11;
    private ListView listView;

    private ImageView moIvBack;
    private BrandStreetAdapter moAdapter;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    PagerAdapter ad = mViewPager.getAdapter();
                    // With no adapter or a single page there is nothing to rotate. Returning here
                    // also skips nextScroll, so rotation stays off until something calls it again.
                    if (ad == null || ad.getCount() < 2)
                        return;
                    int count = ad.getCount();
                    int p = mViewPager.getCurrentItem() + 1;
                    // Example: with 3 pages and item 2 showing, p becomes 3, which equals count,
                    // so it wraps to 0.
                    if (p == count)
                        p = 0;
                    mViewPager.setCurrentItem(p, true);
                    nextScroll();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Handles the ad reply. For what 180 the payload is a JSON string that setDataView parses into
     * banner pages. For what 181 it is a Map whose msg entry is shown as a toast. Whichever reply
     * arrives first hides the single HUD shown in initView.
     */
    App.OnReceiveMsgListener onGetAdMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            SVProgressHUD
                    .dismiss(getActivity());
            switch (poMsg.what) {
                case 180:

                    try {
                        setDataView(poMsg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 181:
                    @SuppressWarnings("unchecked")
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText(
                            (String) lmResult.get("msg"));
                    break;
            }
        }
    };
    /**
     * Same pattern as the ad listener for the brand-street list: 610 feeds setDataListView and 611
     * toasts the Map's msg.
     */
    App.OnReceiveMsgListener onGetBrandStreetListMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            SVProgressHUD
                    .dismiss(getActivity());
            switch (poMsg.what) {
                case 610:

                    try {
                        setDataListView(poMsg);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 611:
                    @SuppressWarnings("unchecked")
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText(
                            (String) lmResult.get("msg"));
                    break;
            }
        }
    };

    /**
     * Both codes of each pair go to the same listener, which tells success from failure by
     * msg.what.
     */
    @Override
    protected void registerMsgListeners() {
        registerMsgListener(180, onGetAdMsg);
        registerMsgListener(181, onGetAdMsg);

        registerMsgListener(610, onGetBrandStreetListMsg);
        registerMsgListener(611,
                onGetBrandStreetListMsg);

    }

    @Override
    protected int getTitleView() {
        return 0;
    }

    @Override
    protected int getBodyView() {
        return R.layout.brand_street_fragment;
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

    /**
     * Header holding the pager and indicator; it is added to the list so it scrolls with the rows.
     */
    View layoutHead;

    @Override
    protected void initView(View v) {
        inflater = getActivity().getLayoutInflater();

        initListView(v);

        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);

        layoutHead = inflater.inflate(R.layout.activity_brand_street_page,
                null);
        mViewPager = (ViewPager) layoutHead.findViewById(R.id.brand_street_vP);
        mPageIndicatorView = (PageIndicatorView) layoutHead
                .findViewById(R.id.brand_street_Indicator);

        moIvBack = (ImageView) v.findViewById(R.id.brand_street_back);

        // The header is added before setAdapter, because older Android versions reject
        // addHeaderView on a ListView that already has an adapter.
        listView.addHeaderView(layoutHead);
        moAdapter = new BrandStreetAdapter(getActivity(), mImageLoaderHm);
        listView.setAdapter(moAdapter);

        // DOWN and MOVE cancel the pending rotation so the page does not jump while the user
        // drags. UP, CANCEL and any other action re-arm it. Returning false lets the ViewPager
        // still handle the gesture.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopScroll();
                } else {
                    nextScroll();
                }
                return false;
            }
        });
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListenerOne());

        // One HUD covers both requests below, and each listener dismisses it on any reply.
        SVProgressHUD
                .showWithMaskType(
                        getActivity(),
                        SVProgressHUD.SVProgressHUDMaskType.Black);
        Business.getAd(getActivity(), ad_type);
        Business.brandStreet(getActivity());

        moIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        listView.setOnItemClickListener(new onItemClick());
    }


    public void initListView(View v) {
        listView = (ListView) v.findViewById(R.id.brand_street_lv);
    }

    /**
     * Builds one inflated page for each entry of the reply's list array. A URL that does not start
     * with http gets a fixed site base prefixed and has double quotes stripped, and the image
     * falls back to pic_bg when DisplayImage returns false. Once all pages exist, the indicator
     * count and a new adapter are set and rotation starts.
     */
    private void setDataView(Message poMsg) throws JSONException {
        JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));

        JSONArray array = jsonObject.getJSONArray("list");
        ArrayList<View> imageList = new ArrayList<View>();

        for (int i = 0; i < array.length(); i++) {
            View layout = inflater.inflate(
                    R.layout.list_item_brand_street_page, null);
            ImageView mImg = (ImageView) layout
                    .findViewById(R.id.list_item_brand_street_img);
            final JSONObject item = array.getJSONObject(i);
            String url = item.get("picUrl").toString();
            if(!url.startsWith("http")){
                url = "http://www.mall.example/" +url;
            }
            if (url != null && !mImageLoaderHm.DisplayImage(
                    url.replaceAll("\"", "").trim(), mImg, false))
                mImg.setImageResource(R.drawable.pic_bg);

            // The tag carries the ad item to the image's click handler, which passes it to
            // gotoFragment to read adType and the ids.
            mImg.setTag(item);
            layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
            mImg.setOnClickListener(new View.OnClickListener() {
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
            imageList.add(layout);
        }

        // The indicator count matches the page count; onPageSelected later moves its position.
        mPageIndicatorView.setCount(imageList.size());
        mViewPagerAdpter = new BrandStreetViewPagerAdapter(imageList,
                getActivity().getApplication());
        mViewPager.setAdapter(mViewPagerAdpter);
        nextScroll();
    }

    /**
     * Reads the keys appBrandStreetShop0, appBrandStreetShop1 and so on, one per top-level key, so
     * the reply must number them from 0 without gaps or getJSONObject throws. Each shop's list
     * items are flattened into one map keyed by the item's index. Example: an item with index 2
     * yields pic_index2, title2 (only if it has a title) and item2. One map per shop goes to the
     * adapter, in key order.
     */
    private void setDataListView(Message poMsg) throws JSONException {
        JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));

        List<Map<String, Object>> llData = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < jsonObject.length(); i++) {

            String lsJsonKey = "appBrandStreetShop" + i;

            JSONObject lcTestJson = jsonObject
                    .getJSONObject(lsJsonKey);

            JSONArray lcTestArray = lcTestJson.getJSONArray("list");

            Map<String, Object> lmData = new HashMap<String, Object>();

            for (int j = 0; j < lcTestArray.length(); j++) {
                JSONObject item = lcTestArray.getJSONObject(j);

                // If two items in one list share an index, the later item overwrites the earlier
                // one's keys.
                lmData.put("pic_index" + item.getString("index"),
                        item.get("picUrl"));
                if (item.has("title")) {
                    lmData.put("title" + item.getString("index"),
                            item.get("title"));
                }
                lmData.put("item" + item.getString("index"), item);
            }
            llData.add(lmData);
        }

        moAdapter.setData(llData);

    }

    /**
     * Does nothing for a null item or one without adType. Each adType case opens its screen only
     * when every key it reads is present; otherwise, and for any other adType, the tap is ignored.
     * The values are copied into lmMap and passed to Model.startNextAct with that screen's tag.
     */
    private void gotoFragment(JSONObject poItem) throws JSONException {
        if (poItem != null && poItem.has("adType")) {
            int piAdType = poItem.getInt("adType");

            HashMap<String, Object> lmMap = new HashMap<String, Object>();

            switch (piAdType) {
                case 1:
                    if (poItem.has("fq")) {
                        // 搜索页把 label 当作筛选条件的 Map 读（同首页广告）
                        HashMap<String, Object> lmLabel = new HashMap<String, Object>();
                        lmLabel.put("fq", poItem.getString("fq"));
                        lmMap.put("label", lmLabel);
                        Model.startNextAct(getActivity(),
                                SearchFragment.class.getName(), "ad", lmMap);
                    }
                    break;
                case 2:
                    if (poItem.has("shpId")) {
                        lmMap.put("id", poItem.get("shpId"));
                        Model.startNextAct(getActivity(),
                                MengDianActivity.class.getName(), "shop_info",
                                lmMap);
                    }
                    break;
                case 3:
                    // All five fields are required; if any one is missing, nothing opens.
                    if (poItem.has("commodity") && poItem.has("sku")
                            && poItem.has("offerPrice")
                            && poItem.has("title")
                            && poItem.has("salesVolume")) {
                        lmMap.put("entityName", poItem.get("commodity"));
                        lmMap.put("sku", poItem.get("sku"));
                        lmMap.put("offerPrice", poItem.get("offerPrice"));
                        lmMap.put("title", poItem.get("title"));
                        lmMap.put("salesVolume", poItem.get("salesVolume"));
                        Model.startNextAct(getActivity(),
                                GoodInfoFragment.class.getName(), "goodInfo",
                                lmMap);
                    }
                    break;
                case 4:
                    if (poItem.has("mallId")) {
                        lmMap.put("id", poItem.get("mallId"));
                        Model.startNextAct(getContext(),
                                MallHomeFragment.class.getName(), "mall",
                                lmMap);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 自动滚动
     */
    private void nextScroll() {
        // Removing first keeps at most one pending rotation message. This way, repeated calls from
        // the touch, page-state and resume callbacks do not speed up rotation.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }

    private void stopScroll() {
        mHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        // Restarts rotation when the screen returns; onPause cancels it.
        nextScroll();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageLoaderHm != null) {
            // The null check covers a destroy that happens before initView created the loader.
            mImageLoaderHm.stop();
        }
    }

    @Override
    public void onPause() {
        stopScroll();
        super.onPause();
    }

    /**
     * Keeps the indicator in sync with the selected page. Rotation pauses during any drag or
     * settle and resumes only when the scroll state returns to 0, the ViewPager idle state.
     */
    public class MyOnPageChangeListenerOne implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            mPageIndicatorView.setPosition(arg0);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            LogUtils.i("byron", arg0 + "");
            if (arg0 == 0) {
                nextScroll();
            } else {
                stopScroll();
            }
        }
    }

    private class onItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
        }

    }

}
