/*
 * Shows a mall's detail screen: a scrolling header with logo, name, opening hours, address, phone
 * and an auto-advancing picture pager, above an expandable list of floors with their shops. init
 * reads the "mall" extra and, when present, sends two requests keyed by its id; the replies come
 * back as messages to the listeners registered in registerMsgListeners. A 700 reply runs parseMsg,
 * which fills the header and builds groupList and the per-floor shop lists, and a 770 reply runs
 * setDataView, which builds the pager pages and starts auto-scrolling. The header fields are
 * looked up in initView, and both parse methods use them and the inflater. adds, name, xAxis and
 * yAxis feed the map screen, and groupList and mChildListMap feed the floor-map screen.
 */
package com.rl.fragment.mall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.utils.ContactUtil;
import com.base.utils.LogUtils;
import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.act.map.MapAct;
import com.rl.adpter.MallInfoAdapter;
import com.rl.adpter.MallInfoViewPagerAdapter;
import com.rl.business.Business;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;
import com.ui.views.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallInfoFragment extends AbsTitleNetFragment {

    private View head_mall_info;

    private ImageView mImageView_logo;

    private TextView mTextView_mall_name;

    private TextView mTextView_createTime;

    private TextView mTextView_region;

    private TextView mTextView_time;

    private TextView mTextView_intro;

    private TextView mTextView_add;

    private ImageView mImageView_tel;

    private ExpandableListView mExpandableListView_shop_list;

    private MallInfoAdapter infoAdapter;

    private ImageLoaderHm<View> mImageLoaderHm;

    private LayoutInflater inflater;

    private AlertDialog mProgress;

    private Map<String, Object> mall;

    /**
     * One map per floor, appended in mallfloorInfo order by parseMsg, with keys id, floorName,
     * floorAliasName, floorPlan, isExpand and floorCategory.
     */
    private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();

    /**
     * Gets one element per floor in parseMsg and is passed to the adapter together with groupList.
     */
    private ArrayList<ArrayList<ArrayList<Map<String, Object>>>> childLikst = new ArrayList<ArrayList<ArrayList<Map<String, Object>>>>();

    /**
     * Shop lists per floor; entry i belongs to groupList entry i, because both are appended in the
     * same loop pass, even when a floor has no shops.
     */
    private ArrayList<ArrayList<Map<String, Object>>> mChildListMap = new ArrayList<ArrayList<Map<String, Object>>>();

    // 地址
    private String adds = "";


    /**
     * Mall name from the last parsed reply, sent to MapAct as "name"; it stays empty until a 700
     * reply arrives.
     */
    private String name = "";

    private ViewPager mViewPager;

    private PageIndicatorView mPageIndicatorView;

    private MallInfoViewPagerAdapter mViewPagerAdpter;

    @Override
    protected void registerMsgListeners() {
        // The success and failure codes of each request share one listener, which branches on
        // Message.what.
        registerMsgListener(700, onGetMallInfoMsg);
        registerMsgListener(701, onGetMallInfoMsg);
        registerMsgListener(770, onGetAdMsg);
        registerMsgListener(771, onGetAdMsg);
    }


    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_mall_info;
    }

    @Override
    protected int getTitleBarType() {
        return 7;
    }

    @Override
    protected boolean onPageBack() {
        return false;
    }

    @Override
    protected boolean onPageNext() {
        // Opens FloorMapFragment with the current floor and shop lists; pressed before the 700
        // reply, it passes empty lists.
        Model.startNextAct(
                getContext(),
                FloorMapFragment.class.getName(),
                "groupList",
                groupList,
                "mChildListMap",
                mChildListMap);
        return true;
    }

    @Override
    protected void initTitle() {
        setTitleBtn("楼层图");
    }

    @Override
    protected void initView(View v) {
        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
        inflater = LayoutInflater.from(getActivity());
        // Inflated without a parent and added as a list header below, so it scrolls with the floor
        // list instead of staying fixed.
        head_mall_info = inflater.inflate(R.layout.head_mall_info, null);
        head_mall_info.findViewById(R.id.goto_map).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), MapAct.class);
                // Values are read at click time, so before a reply the map gets an empty address
                // and name and the default "0" coordinates; yAxis is sent as latitude and xAxis as
                // longitude.
                i.putExtra("address", adds);
                i.putExtra("name", name);
                i.putExtra("lat", yAxis);
                i.putExtra("lng", xAxis);
                getActivity().startActivity(i);
            }
        });

        mImageView_logo = (ImageView) head_mall_info.findViewById(R.id.mImageView_logo);

        mTextView_mall_name = (TextView) head_mall_info.findViewById(R.id.mTextView_mall_name);

        mTextView_createTime = (TextView) head_mall_info.findViewById(R.id.mTextView_createTime);

        mTextView_region = (TextView) head_mall_info.findViewById(R.id.mTextView_region);

        mTextView_time = (TextView) head_mall_info.findViewById(R.id.mTextView_time);

        mTextView_add = (TextView) head_mall_info.findViewById(R.id.mTextView_add);

        mImageView_tel = (ImageView) head_mall_info.findViewById(R.id.mImageView_tel);

        mTextView_intro = (TextView) head_mall_info.findViewById(R.id.mTextView_intro);

        mExpandableListView_shop_list = (ExpandableListView) v.findViewById(R.id.mExpandableListView_shop_list);
        // Removes the default expand arrow from each floor row.
        mExpandableListView_shop_list.setGroupIndicator(null);

        // The adapter gets the same list objects that parseMsg fills later; setData at the end of
        // parseMsg hands them over again after filling.
        infoAdapter = new MallInfoAdapter(getActivity(), groupList, childLikst, mImageLoaderHm);
        mExpandableListView_shop_list.addHeaderView(head_mall_info);
        mExpandableListView_shop_list.setAdapter(infoAdapter);

        mViewPager = (ViewPager) head_mall_info.findViewById(R.id.viewPager);
        mPageIndicatorView = (PageIndicatorView) head_mall_info.findViewById(R.id.pageIndicatorView);

        setListener();
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Without the extra, no request is sent and no progress dialog is shown, so the screen
        // keeps its empty layout.
        mall = (Map<String, Object>) getActivity().getIntent().getSerializableExtra("mall");
        if (mall != null) {
            // One dialog serves both requests; whichever reply comes first dismisses it, and the
            // dismiss in the other listener is skipped because isShowing is then false.
            mProgress = SystemUtils.showProgress(getActivity());
            Business.getMallInfo(getActivity(), mall.get("id").toString());
            Business.mallAdvertisement(getActivity(), mall.get("id").toString());
        }

    }


    private void setListener() {
        mImageView_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is the tag set from "phone" in parseMsg; before that reply the tag is
                // null.
                String tel = (String) v.getTag();
                ContactUtil.toPhone(getActivity(), tel);
            }

        });


        //触摸时暂停自动滚动，松开后继续
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any press or drag cancels the pending advance, and every other action, such as
                // up or cancel, restarts the 3 second timer; returning false lets the ViewPager
                // still handle the swipe.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopScroll();
                } else {
                    nextScroll();
                }
                return false;
            }
        });

        mViewPager.setOnPageChangeListener(new MyOnPageChangeListenerOne());
    }


    protected void parseMsg(Object obj) throws JSONException {
        mExpandableListView_shop_list.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject(String.valueOf(obj));
        // Only the first mallInfo element is used; a missing key makes a get call throw
        // JSONException, which the listener catches, so the fields after that point keep their old
        // values.
        JSONObject mallinfo = jsonObject.getJSONArray("mallInfo").getJSONObject(0);

        // Coordinates change only when both are non-null; otherwise the previous values, at first
        // "0", remain.
        if (mallinfo.get("xAxis") != JSONObject.NULL && mallinfo.get("yAxis") != JSONObject.NULL) {
            xAxis = mallinfo.get("xAxis") + "";
            yAxis = mallinfo.get("yAxis") + "";
        }

        setTitleText(mallinfo.getString("malName"));
        String logoUrl = mallinfo.getString("logo");
        // A logo path not starting with "http" is taken as relative and prefixed with the fixed
        // site root.
        if (!logoUrl.startsWith("http")) {
            logoUrl = "http://www.shop-host.example/" + logoUrl;
        }
        // Quotes are stripped and spaces trimmed before loading; when DisplayImage returns false,
        // the pic_bg placeholder is shown instead.
        if (logoUrl != null && !mImageLoaderHm.DisplayImage(logoUrl.replaceAll("\"", "").trim(), mImageView_logo, false)) {
            mImageView_logo.setImageResource(com.bradetra.mjie.R.drawable.pic_bg);
        }
        name = mallinfo.getString("malName");
        mTextView_mall_name.setText(mallinfo.getString("malName"));
        mTextView_createTime.setText("建店时间： " + mallinfo.getString("createTimes"));
        mTextView_intro.setText(Html.fromHtml(mallinfo.getString("scope")));
        // District and street are joined with no separator, and the same string is shown as the
        // address.
        adds = mallinfo.getString("districtLabel") + mallinfo.getString("street");
        mTextView_add.setText(mallinfo.getString("districtLabel") + mallinfo.getString("street"));
        mImageView_tel.setTag(mallinfo.getString("phone"));

        String ob = mallinfo.getString("bussinesstime");

        String[] arr = ob.split(",");

        // bussinesstime must hold at least two comma-separated parts, each with a colon; the value
        // starts two characters after the first colon, skipping the colon and one following
        // character. For example, "a: 09:00-22:00" gives indexOf(":") = 1, so the value starts at
        // index 3: "09:00-22:00". With fewer than two parts the time line is left as it was.
        try {
            String startTime = arr[0].substring(arr[0].indexOf(":") + 2, arr[0].length());
            String endTime = arr[1].substring(arr[1].indexOf(":") + 2, arr[1].length());

            mTextView_time.setText("营业时间: 周一至周日    夏季:" + startTime + "冬季:" + endTime);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

        JSONArray floorArray = jsonObject.getJSONArray("mallfloorInfo");
        JSONArray shopArray = jsonObject.getJSONArray("shopInfo");
        // Each floor scans the whole shop array, so work grows as floors times shops.
        for (int i = 0; i < floorArray.length(); i++) {
            JSONObject object = floorArray.getJSONObject(i);
            Map<String, Object> mGroupMap = new HashMap<String, Object>();
            mGroupMap.put("id", object.getString("id"));
            mGroupMap.put("floorName", object.getString("floorName"));
            mGroupMap.put("floorAliasName", object.getString("floorAliasName"));
            mGroupMap.put("floorPlan", object.getString("floorPlan"));
            // Every floor starts collapsed.
            mGroupMap.put("isExpand", false);
            mGroupMap.put("floorCategory", object.getString("floorCategory"));

            ArrayList<Map<String, Object>> mChildList = new ArrayList<Map<String, Object>>();

            for (int j = 0; j < shopArray.length(); j++) {
                object = shopArray.getJSONObject(j);
                String floorId = object.getString("floorId");
                // A shop is attached to every floor whose id equals one of the comma-separated
                // entries of its floorId string, so one shop can be listed under several floors.
                if (hasFloorId(floorId, mGroupMap.get("id").toString())) {
                    Map<String, Object> mChildMap = new HashMap<String, Object>();
                    mChildMap.put("id", object.getString("id"));
                    mChildMap.put("shpLogo", object.getString("shpLogo"));
                    mChildMap.put("shpName", object.getString("shpName"));
                    mChildList.add(mChildMap);
                }
            }
            mChildListMap.add(mChildList);
            childLikst.add(mChildListMap);
            groupList.add(mGroupMap);
        }
        // Built after the loop so it covers every floor, in the same order as the list.
        String region = getRegion(groupList);
        mTextView_region.setText("经营范围: " + region);
        infoAdapter.setData(groupList, childLikst);
        mExpandableListView_shop_list.expandGroup(0);
    }


    /**
     * Splits floorId on commas, trims each part and compares whole strings. For example, "3, 12"
     * with id "12" gives true, while "123" with id "12" gives false, because only exact parts
     * match.
     */
    private static boolean hasFloorId(String floorId, String id) {
        for (String part : floorId.split(",")) {
            if (part.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends each floor's floorCategory followed by "、" and then cuts off the last character. For
     * example, categories A and B give "A、B", and an empty list gives "".
     */
    private String getRegion(ArrayList<Map<String, Object>> groupList) {
        StringBuilder builder = new StringBuilder();
        for (Map<String, Object> map : groupList) {
            builder.append(map.get("floorCategory").toString()).append("、");
        }
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
    }

    private String xAxis = "0";
    private String yAxis = "0";

    App.OnReceiveMsgListener onGetMallInfoMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            // For 701 the payload is a map whose "msg" string is shown as a toast; the same
            // applies to 771 below.
            switch (poMsg.what) {
                case 700:
                    try {
                        parseMsg(poMsg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 701:
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                    break;

                default:
                    break;
            }
        }

    };


    App.OnReceiveMsgListener onGetAdMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 770:
                    try {
                        setDataView(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 771:
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                    break;

                default:
                    break;
            }
        }

    };

    private void setDataView(Message poMsg) throws JSONException {
        // Only the first inner array of "list" becomes pages; each of its objects needs a
        // "picUrl".
        JSONArray array = new JSONObject(poMsg.obj + "").getJSONArray("list");
        JSONArray object = array.getJSONArray(0);
        View layout;
        ImageView mImg;
        ArrayList<View> imageList = new ArrayList<>();
        for (int i = 0; i < object.length(); i++) {
            // Each page is a fresh layout; its ImageView gets the picture, or the pic_bg
            // placeholder when DisplayImage returns false.
            layout = inflater.inflate(R.layout.list_item_mall_info_img, null);
            mImg = (ImageView) layout.findViewById(R.id.list_item_mall_info_img);
            JSONObject item = object.getJSONObject(i);
            String url = item.get("picUrl").toString();
            if (!url.startsWith("http")) {
                url = "http://www.shop-host.example/" + url;
            }
            if (url != null && !mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImg, false)) {
                mImg.setImageResource(R.drawable.pic_bg);
            }
            // The whole JSON item is kept as the page view's tag.
            layout.setTag(item);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            imageList.add(layout);
        }
        // The indicator count is set from the page list before the adapter is attached, so dots
        // and pages match.
        mPageIndicatorView.setCount(imageList.size());
        mViewPagerAdpter = new MallInfoViewPagerAdapter(imageList, getActivity());
        mViewPager.setAdapter(mViewPagerAdpter);
        // Starts the 3 second auto-advance once pages exist.
        nextScroll();
    }

    /**
     * Keeps the indicator dot on the selected page and pauses auto-scroll during any scroll.
     */
    public class MyOnPageChangeListenerOne implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            mPageIndicatorView.setPosition(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.i("MallPager", state + "");
            // 0 is ViewPager.SCROLL_STATE_IDLE, so the timer restarts only after dragging and
            // settling have ended.
            if (state == 0) {
                nextScroll();
            } else {
                stopScroll();
            }
        }
    }


    /**
     * 开启自动滚动
     */
    private void nextScroll() {
        // Removing first keeps at most one pending advance, so repeated calls restart the 3 second
        // countdown instead of stacking extra page turns.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 3000);
    }


    /**
     * 关闭自动滚动
     */
    private void stopScroll() {
        mHandler.removeMessages(0);
    }


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    PagerAdapter ad = mViewPager.getAdapter();
                    if (ad != null && ad.getCount() >= 2) {
                        int count = ad.getCount();
                        int i = mViewPager.getCurrentItem();
                        i++;
                        if (i == count) {
                            i = 0;
                        }
                        mViewPager.setCurrentItem(i, true);
                        // Reschedules itself, so pages keep turning every 3 seconds until
                        // stopScroll removes the message.
                        nextScroll();
                    }
                    break;
            }
        }

    };


    @Override
    public void onResume() {
        // Resuming restarts the countdown; the handler returns early while no adapter with two or
        // more pages is set.
        nextScroll();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Removes the pending advance so the pager does not turn while the fragment is paused.
        stopScroll();
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The image loader may never have been created if initView did not run, so it is checked
        // before stopping.
        if (mImageLoaderHm != null) {
            mImageLoaderHm.stop();
        }
    }
}
