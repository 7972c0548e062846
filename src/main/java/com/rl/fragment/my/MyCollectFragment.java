/*
 * Shows the signed-in user's favorite stores and favorite goods as two pages of a pager, each with
 * its own adapter, pull-to-refresh and load-more. Requests go out through Business.favoriteList
 * with a page size of 10. Replies come back as messages to the listeners that registerMsgListeners
 * binds to numeric codes. Those listeners parse the JSON into maps and either replace or append
 * adapter data, depending on miTypeRequest. currTag, currIndex, miTypeRequest and the two page
 * counters are shared by every request path, so each path sets them just before it sends a
 * request. An edit mode shows a bottom bar whose delete button sends one cancel request per
 * selected entry, and a successful cancel reloads page 1.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.MyCollectGoodsAdapter;
import com.rl.adpter.MyCollectPagerAdapter;
import com.rl.adpter.MyCollectStoreAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.view.CustomScrollViewPager;
import com.rl.view.PullToRefreshView;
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

/**
 * 我的收藏
 */
public class MyCollectFragment extends AbsTitleNetFragment
{

    private ImageView moIvBack;
    private LinearLayout moLlTitleStore;//门店tab
    private LinearLayout moLlTitleGoods;//商品tab
    private TextView moTvTitleStore;//门店tv
    private TextView moTvTitleGoods;//商品tv
    private TextView moTvEditing;//编辑按钮
    private View moVStoreLine;//门店tab下划线
    private View moVGoodsLine;//商品tab下划线
    private CustomScrollViewPager moVp;//tabPager
    //bottom
    private LinearLayout moLlBottom;//底部类容
    private TextView moTvCheckAll;//全选按钮
    private TextView moTvDel;//删除按钮

    //门店
    private XListView moStoreLv;//门店ListView
    private View moViewStore;//门店View
    //商品
    private View moViewGoods;//商品View
    private GridView moGvGoods;//商品GridView
    private PullToRefreshView mPullToRefreshView;//下拉刷新

    /**
     * Holds the two page views in a fixed order, stores first and goods second, so pager index 0
     * is the store list and index 1 is the goods grid, matching currIndex.
     */
    private List<View> moListView;//ViewPager适配器
    private MyCollectStoreAdapter moStoreAdapter;//门店收藏适配器
    private MyCollectGoodsAdapter moGoodsAdapter;//商品收藏适配器

    /**
     * One loader is shared by both adapters, and it is stopped in onDestroy.
     */
    private ImageLoaderHm<View> mImageLoaderHm; //异步imageLoader

    private int currIndex = 0;//当前vp下标，默认为0
    /**
     * currTag "shop" always pairs with currIndex 0 and "sku" with 1. The store list's refresh and
     * load-more check both together.
     */
    private String currTag = "shop";//当前标记，默认门店，如果点击商品页签为sku
    private boolean mbEditTag = true;//完成和编辑切换标记，true为编辑，反之为完成
    private int miPageNumStore = 1;//请求门店数据当前页码
    private int miPageNumGoods = 1;//请求商品数据当前页码
    /**
     * Shared by both tabs: it is set just before a request and read when the reply is parsed, so
     * the most recently started request decides whether a reply replaces or appends.
     */
    private int miTypeRequest = 0;//请求网络类型，0为刷新，1为加载更多
    /**
     * Makes the first goods-tab click the only click that requests goods; after that, the goods
     * grid changes only through its own pull gestures or a cancel reply.
     */
    private boolean isLoad = true;//门店与商品选项卡切换，防止重复请求，进行判断

    /**
     * Read by both item click listeners, and set to false while edit mode is on.
     */
    private boolean mbIsClick = true;    //编辑状态下禁用item点击
    /**
     * Rebuilt for every store reply, so it holds only the page just received, not the whole list
     * the adapter shows.
     */
    List<Map<String, Object>> llDataStore;//从服务器请求到的门店数据
    List<Map<String, Object>> llDataGoods;//从服务器请求到的商品数据
    List<Map<String, Object>> llStoreListGoods;//从服务器请求到的门店商品数据

    @Override
    protected void registerMsgListeners()
    {
        // Each listener is registered under two codes and switches on Message.what to tell them
        // apart; the odd code of each pair is handled as a failure carrying a map with a "msg"
        // entry.
        registerMsgListener(520, onGetMineCollectListMsg);
        registerMsgListener(521, onGetMineCollectListMsg);

        registerMsgListener(490, onCancelShopCollectMsg);
        registerMsgListener(491, onCancelShopCollectMsg);

        registerMsgListener(670, onGoodsCollectMsg);
        registerMsgListener(671, onGoodsCollectMsg);
    }

    @Override
    protected int getTitleView()
    {
        return 0;
    }

    @Override
    protected int getBodyView()
    {
        return R.layout.my_collect_fragment;
    }

    @Override
    protected void initTitle()
    {
    }

    @Override
    protected void initView(View loView)
    {
        // The order matters: initWidgets uses the pager found by initMembers, and
        // setEventListeners attaches to lists that initWidgets inflates.
        initMembers(loView);
        initWidgets();
        setEventListeners();
    }

    @Override
    protected int getTitleBarType()
    {
        return 0;
    }

    @Override
    protected boolean onPageBack()
    {
        return false;
    }

    @Override
    protected boolean onPageNext()
    {
        return false;
    }

    @Override
    public void onDestroy()
    {
        // The null check covers a destroy that happens before initWidgets created the loader.
        super.onDestroy();
        if (mImageLoaderHm != null)
        {
            mImageLoaderHm.stop();
        }
    }

    /**
     * 获取实例对象及初始化变量
     * @param poView
     */
    private void initMembers(View poView)
    {
        // Finds only views in the fragment body; the store list and goods grid live in separately
        // inflated page layouts and are looked up in initWidgets.
        moLlTitleStore = (LinearLayout) poView.findViewById(R.id.my_collect_ll_title_store);
        moLlTitleGoods = (LinearLayout) poView.findViewById(R.id.my_collect_ll_title_goods);

        moTvTitleStore = (TextView) poView.findViewById(R.id.my_collect_tv_title_store);
        moTvTitleGoods = (TextView) poView.findViewById(R.id.my_collect_tv_title_goods);
        moTvEditing = (TextView) poView.findViewById(R.id.my_collect_tv_editing);
        moVStoreLine = poView.findViewById(R.id.my_collect_v_title_store_line);
        moVGoodsLine = poView.findViewById(R.id.my_collect_v_title_goods_line);

        moVp = (CustomScrollViewPager) poView.findViewById(R.id.my_collect_vp);

        //初始化底部
        moLlBottom = (LinearLayout) poView.findViewById(R.id.my_collect_ll_bottom);
        moTvCheckAll = (TextView) poView.findViewById(R.id.my_collect_tv_check_all);
        moTvDel = (TextView) poView.findViewById(R.id.my_collect_tv_del);

        moIvBack = (ImageView) poView.findViewById(R.id.my_collect_back);
    }

    /**
     * 初始化控件
     */
    private void initWidgets()
    {
        moListView = new ArrayList<View>();
        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);

        LayoutInflater loInflater = getActivity().getLayoutInflater();
        // Inflated without a parent; they reach the pager only through moListView and
        // MyCollectPagerAdapter.
        moViewStore = loInflater.inflate(R.layout.my_collect_view_store, null);
        moViewGoods = loInflater.inflate(R.layout.my_collect_view_goods, null);

        //初始化View
        moStoreLv = (XListView) moViewStore.findViewById(R.id.my_collect_view_store_lv);
        moGvGoods = (GridView) moViewGoods.findViewById(R.id.my_collect_gv_goods);
        mPullToRefreshView = (PullToRefreshView) moViewGoods.findViewById(R.id.my_collect_pull_refresh_view);
        moListView.add(moViewStore);
        moListView.add(moViewGoods);
        moVp.setAdapter(new MyCollectPagerAdapter(moListView));
        // Starting on page 0 matches the defaults currIndex 0 and currTag "shop".
        moVp.setCurrentItem(0);

        //设置适配器
        moStoreAdapter = new MyCollectStoreAdapter(getActivity(), mImageLoaderHm);
        moGoodsAdapter = new MyCollectGoodsAdapter(getActivity(), mImageLoaderHm);
        moGvGoods.setAdapter(moGoodsAdapter);
        moStoreLv.setAdapter(moStoreAdapter);

        //禁止上拉加载
        moStoreLv.setPullLoadEnable(false);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);

        //获取门店收藏列表
        //进度条
        SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
        // With currTag "shop", page 1 and miTypeRequest 0, this first reply replaces the store
        // adapter's data.
        Business.favoriteList(getActivity(), currTag, AccountShare.getUserId(getActivity()), miPageNumStore, 10);
    }

    /**
     * 结束刷新状态
     */
    private void onLoad()
    {
        // Ends the pending states on both views whichever tab asked, so calling it after every
        // reply, including failed parses, never leaves a spinner running.
        mPullToRefreshView.onFooterRefreshComplete(); //上拉
        mPullToRefreshView.onHeaderRefreshComplete();//下拉

        moStoreLv.stopRefresh();
        moStoreLv.stopLoadMore();
    }

    /**
     * 设置监听
     */
    private void setEventListeners()
    {
        moIvBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                getActivity().finish();
            }
        });
        //页签切换
        moLlTitleStore.setOnClickListener(new onStoreClick());
        moLlTitleGoods.setOnClickListener(new onGoodsClick());

        //编辑点击事件
        moTvEditing.setOnClickListener(new onEdittingClick());
        //删除点击事件
        moTvDel.setOnClickListener(new onDelClick());

        //viewPager监听
        moVp.setOnPageChangeListener(new onVpListeners());

        //刷新和加载更多
        moStoreLv.setXListViewListener(new onRefreshAndLoadmore());

        //允许父控件拦截触摸事件
        moStoreLv.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                // Returning false leaves the event to the list's own handling, so scrolling still
                // works.
                view.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        //上拉加载
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener()
        {

            @Override
            public void onFooterRefresh(PullToRefreshView view)
            {
                //标识为加载更多
                miTypeRequest = 1;
                // The page is advanced before the request so it asks for the next page, and
                // miTypeRequest 1 makes the reply append to the grid.
                miPageNumGoods += 1;
                getCollectList(miPageNumGoods);
            }
        });
        //下拉刷新
        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
        {

            @Override
            public void onHeaderRefresh(PullToRefreshView view)
            {
                // A refresh restarts at page 1, and miTypeRequest 0 makes the reply replace the
                // grid's data.
                miTypeRequest = 0;
                miPageNumGoods = 1;
                getCollectList(miPageNumGoods);
            }
        });

        //商品点击事件
        moGvGoods.setOnItemClickListener(new onGoodsItemClick());
        //门店列表点击事件
        moStoreLv.setOnItemClickListener(new onStoreItemClick());
    }

    /**
     * tab页签切换
     * @param piIndex 标识
     */
    private void onTabChange(final int piIndex)
    {
        // Only 0 and 1 change the title colors and underlines; any other value still reaches
        // setCurrentItem unchanged.
        if (piIndex == 0)
        {
            moTvTitleStore.setTextColor(getResources().getColor(R.color.red));
            moTvTitleGoods.setTextColor(getResources().getColor(R.color.my_collect_title_gray));
            moVStoreLine.setVisibility(View.VISIBLE);
            moVGoodsLine.setVisibility(View.INVISIBLE);
        }
        else if (piIndex == 1)
        {
            moTvTitleStore.setTextColor(getResources().getColor(R.color.my_collect_title_gray));
            moTvTitleGoods.setTextColor(getResources().getColor(R.color.red));
            moVStoreLine.setVisibility(View.INVISIBLE);
            moVGoodsLine.setVisibility(View.VISIBLE);
        }
        moVp.setCurrentItem(piIndex);
    }

    /**
     * 加载显示收藏的门店数据
     * @param poMsg data
     */
    private void setDataShopView(Message poMsg) throws JSONException
    {
        // The top-level object has one key per store, named "shop1", "shop2" and so on. The loop
        // counts the object's keys and reads them in order; for example, 3 keys read shop1 to
        // shop3. A missing key makes getJSONObject throw, and the caller catches that and calls
        // onLoad. i and liIndex always stay equal.
        JSONObject loJson = new JSONObject(String.valueOf(poMsg.obj));
        llDataStore = new ArrayList<Map<String, Object>>();
        for (int i = 0, liIndex = 0; i < loJson.length(); liIndex++, i++)
        {
            List<Map<String, Object>> llList = new ArrayList<Map<String, Object>>();
            Map<String, Object> lmData = new HashMap<String, Object>();
            JSONObject job = loJson.getJSONObject("shop" + (liIndex + 1));
            // The store id is kept under "id", which the delete click reads when it cancels a
            // store.
            lmData.put("id", job.get("shpId"));
            lmData.put("shpName", job.get("shpName"));
            lmData.put("shpLogo", job.get("shpLogo"));
            JSONArray lsArr = job.getJSONArray("skuList");
            // The total goods count comes from the nested skuCount object's value, not from the
            // length of skuList.
            lmData.put("count", job.getJSONObject("skuCount").get("value"));
            // Every entry starts unselected; the delete click sends a cancel request only for
            // entries whose isSelect is true.
            lmData.put("isSelect", false);
            // At most six goods are kept per store; a skuList of 9 keeps indexes 0 to 5.
            for (int j = 0; j < lsArr.length() && j < 6; j++)
            {
                Map<String, Object> lmMap = new HashMap<String, Object>();
                JSONObject lmObj = lsArr.getJSONObject(j);
                lmMap.put("picUrl", lmObj.get("picUrl"));
                lmMap.put("offerPrice", lmObj.get("offerPrice"));
                lmMap.put("sku", lmObj.get("sku"));
                lmMap.put("entityName", lmObj.get("name"));
                llList.add(lmMap);
            }
            lmData.put("list", llList);
            llDataStore.add(lmData);
        }
        // A refresh replaces the adapter data even when the page is empty, which clears the list;
        // a load-more only appends when the page is non-empty.
        if (miTypeRequest == 0)
        {
            if (llDataStore != null && llDataStore.size() > 0)
            {
                // Ten is the page size passed to favoriteList, so a full page leaves load-more on:
                // 10 entries turn it on and 7 turn it off.
                if (llDataStore.size() >= 10)
                {
                    //上拉设置
                    moStoreLv.setPullLoadEnable(true);
                }
                else
                {
                    moStoreLv.setPullLoadEnable(false);
                }
            }
            moStoreAdapter.setData(llDataStore);
        }
        else if (miTypeRequest == 1)
        {
            if (llDataStore != null && llDataStore.size() > 0)
            {
                if (llDataStore.size() >= 10)
                {
                    //上拉设置为true
                    moStoreLv.setPullLoadEnable(true);
                }
                else
                {
                    moStoreLv.setPullLoadEnable(false);
                }
                // Inserting at the current count appends: with 10 rows shown, the new page starts
                // at index 10.
                moStoreAdapter.insertData(moStoreAdapter.getCount(), llDataStore);
            }
        }
        //设置非查询页面，只有查询页面才能添加标记
        moStoreAdapter.setMoIsCheckGoodsView(0);
        onLoad();
    }

    /**
     * 加载显示收藏的商品列表数据
     * @param poMsg data
     */
    private void setDataSkuView(Message poMsg) throws JSONException
    {
        // The reply holds a "list" array whose first element is itself the array of goods objects;
        // only that first element is read.
        llDataGoods = new ArrayList<>();
        JSONObject lmJson = new JSONObject(String.valueOf(poMsg.obj));

        JSONArray loArr = lmJson.getJSONArray("list");
        JSONArray lsArr = loArr.getJSONArray(0);

        for (int i = 0; i < lsArr.length(); i++)
        {
            JSONObject loJsonObject = lsArr.getJSONObject(i);
            Map<String, Object> lmData = new HashMap<>();
            // Keys are renamed on the way in: "offerPrice" is stored as "price". The lowercase
            // "picurl", "goodsName", "listPrice", "remark" and "entityName" keys are what the
            // delete click and the item click read back.
            lmData.put("picurl", loJsonObject.get("picurl"));
            lmData.put("price", loJsonObject.get("offerPrice"));
            lmData.put("listPrice", loJsonObject.get("listPrice"));
            lmData.put("remark", loJsonObject.get("remark"));
            lmData.put("goodsName", loJsonObject.get("goodsName"));
            lmData.put("entityName", loJsonObject.get("entityName"));
            lmData.put("sku", loJsonObject.get("sku"));
            lmData.put("isSelect", false);
            llDataGoods.add(lmData);
        }

        // Same replace-or-append rule and ten-entry threshold as the store page, applied to the
        // grid's pull view.
        if (miTypeRequest == 0)
        {
            if (llDataGoods != null && llDataGoods.size() > 0)
            {
                if (llDataGoods.size() >= 10)
                {
                    //上拉设置
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                }
                else
                {
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                }
            }
            moGoodsAdapter.setData(llDataGoods);
        }
        else if (miTypeRequest == 1)
        {
            if (llDataGoods != null && llDataGoods.size() > 0)
            {
                if (llDataGoods.size() >= 10)
                {
                    //上拉设置为true
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                }
                else
                {
                    mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                }
                moGoodsAdapter.insertData(moGoodsAdapter.getCount(), llDataGoods);
            }
        }
        onLoad();
    }

    /**
     * 获取收藏列表
     * @param piPageNum 页数 默认每页10条
     */
    private void getCollectList(int piPageNum)
    {
        // The current currTag picks which list the server returns; the page size is fixed at 10.
        Business.favoriteList(getActivity(), currTag, AccountShare.getUserId(getActivity()), piPageNum, 10);
    }

    /**
     * 获取收藏列表回调
     */
    App.OnReceiveMsgListener onGetMineCollectListMsg = new App.OnReceiveMsgListener()
    {
        @Override
        public void onReceiveMsg(Message poMsg)
        {
            // The progress mask is dismissed for every code, failures included.
            SVProgressHUD.dismiss(getActivity());
            switch (poMsg.what)
            {
                // Shop and goods replies share code 520. A goods reply is the one holding "list", so
                // each reply fills its own tab's list, whichever tab is current when it arrives.
                case 520:
                {
                    //门店收藏
                    if (!String.valueOf(poMsg.obj).contains("\"list\""))
                    {
                        try
                        {
                            setDataShopView(poMsg);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            onLoad();
                        }
                    }
                    else
                    {
                        try
                        {
                            //商品收藏
                            setDataSkuView(poMsg);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            onLoad();
                        }
                    }
                }
                break;
                case 521:
                {
                    //错误码
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                    onLoad();
                }
                default:
                    break;
            }

        }
    };

    /**
     * 取消收藏门店
     */
    App.OnReceiveMsgListener onCancelShopCollectMsg = new App.OnReceiveMsgListener()
    {
        @Override
        public void onReceiveMsg(Message poMsg)
        {
            SVProgressHUD.dismiss(getActivity());
            switch (poMsg.what)
            {
                case 490:
                {
                    JSONObject loJsonObject;
                    try
                    {
                        loJsonObject = new JSONObject(String.valueOf(poMsg.obj));
                        // Only a result of 2 triggers the broadcast and the reload; any other
                        // result does nothing after the mask is dismissed.
                        if (loJsonObject.getInt("result") == 2)
                        {
                            //从新加载收藏门店列表
                            Intent loIntent = new Intent("com.rl.fragment.main_Tab5Fragment");
                            getActivity().sendBroadcast(loIntent);
                            // The reload fetches page 1 as a refresh, so its reply replaces the list.
                            miTypeRequest = 0;
                            miPageNumStore = 1;
                            // Sent with currTag, which is "shop" whenever the store tab started
                            // the delete, since currIndex 0 and "shop" are set together.
                            Business.favoriteList(getActivity(), currTag, AccountShare.getUserId(getActivity()), miPageNumStore, 10);
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
                case 491:
                {
                    //错误码
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                default:
                    break;
            }
        }
    };

    /**
     * 取消收藏商品回调
     */
    App.OnReceiveMsgListener onGoodsCollectMsg = new App.OnReceiveMsgListener()
    {
        @Override
        public void onReceiveMsg(Message poMsg)
        {
            SVProgressHUD.dismiss(getActivity());
            switch (poMsg.what)
            {
                case 670:
                {
                    JSONObject loJsonObject;
                    try
                    {
                        loJsonObject = new JSONObject(String.valueOf(poMsg.obj));
                        // Only a success value of 3 triggers the broadcast, the "info" toast and
                        // the reload; other values only dismiss the mask.
                        if (loJsonObject.getInt("success") == 3)
                        {
                            //通知刷新并重新加载收藏列表
                            Intent loIntent = new Intent("com.rl.fragment.main_Tab5Fragment");
                            getActivity().sendBroadcast(loIntent);
                            ToastManager.getInstance(getActivity()).showText(loJsonObject.getString("info"));
                            // The reload fetches page 1 as a refresh, so its reply replaces the list.
                            miTypeRequest = 0;
                            miPageNumGoods = 1;
                            // Reloads with currTag, which is "sku" when the goods tab started the
                            // delete.
                            Business.favoriteList(getActivity(), currTag, AccountShare.getUserId(getActivity()), miPageNumGoods, 10);
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
                case 671:
                {
                    //错误码
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                default:
                    break;
            }
        }
    };

    /**
     * 门店tv点击事件
     */
    private class onStoreClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            //赋值给当前请求标记
            currTag = "shop";
            //初始化请求第一页
            miPageNumStore = 1;
            currIndex = 0;

            //商品选择重置
            moTvCheckAll.setSelected(false);

            //改变选项卡
            onTabChange(currIndex);
        }
    }

    /**
     * 商品点击事件
     */
    private class onGoodsClick implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            //赋值给当前请求标记
            currTag = "sku";
            //初始化请求第一页
            miPageNumGoods = 1;
            currIndex = 1;

            //商品选择重置
            moTvCheckAll.setSelected(false);
            //改变选项卡
            onTabChange(currIndex);
            // isLoad is cleared right after the first request, so later goods-tab clicks switch
            // pages without fetching.
            if (isLoad)
            {
                SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
                Business.favoriteList(getActivity(), currTag, AccountShare.getUserId(getActivity()), miPageNumGoods, 10);
                isLoad = false;
            }
        }
    }

    /**
     * 编辑点击事件
     */
    private class onEdittingClick implements View.OnClickListener
    {
        @Override
        public void onClick(View loView)
        {
            if (mbEditTag)
            {
                //显示底部
                moLlBottom.setVisibility(View.VISIBLE);
                // Tag 1 on both adapters switches them into the selectable layout; tag 0 in the
                // other branch switches them back.
                moStoreAdapter.setMoTag(1);
                moGoodsAdapter.setMoTag(1);

                //禁用点击item事件
                mbIsClick = false;

                // Redraws the store list so the change of tag shows.
                moStoreAdapter.notifyDataSetChanged();

                moTvEditing.setText("完成");
                mbEditTag = false;
            }
            else
            {
                //隐藏底部
                moLlBottom.setVisibility(View.GONE);
                mbEditTag = true;
                moStoreAdapter.setMoTag(0);
                moGoodsAdapter.setMoTag(0);

                //启用点击item事件
                mbIsClick = true;

                moStoreAdapter.notifyDataSetChanged();

                moTvEditing.setText("编辑");
            }
        }
    }

    /**
     * 删除点击事件
     */
    private class onDelClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Sends one request per selected entry; for example, three selected stores produce
            // three ShopFavorite calls, and each successful reply reloads page 1 on its own.
            if (currIndex == 0)
            {
                // The adapter holds every loaded page, so all shown entries are checked for
                // isSelect.
                if (moStoreAdapter.getCount() > 0)
                {
                    for (int i = 0; i < moStoreAdapter.getCount(); i++)
                    {
                        Map<String, Object> lmItem = (Map<String, Object>) moStoreAdapter.getItem(i);
                        boolean isSelect = (boolean) lmItem.get("isSelect");
                        if (isSelect)
                        {
                            String lsShopId = lmItem.get("id").toString();
                            //进度条
                            SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
                            Business.ShopFavorite(getActivity(), lsShopId, AccountShare.getUserId(getActivity()));
                        }
                    }
                }
            }
            else
            {
                if (moGoodsAdapter.getCount() > 0)
                {
                    for (int i = 0; i < moGoodsAdapter.getCount(); i++)
                    {
                        Map<String, Object> lmItem = (Map<String, Object>) moGoodsAdapter.getItem(i);
                        boolean isSelect = (boolean) lmItem.get("isSelect");
                        if (isSelect)
                        {
                            // Passes fields from the map built in setDataSkuView; "goodsName" is
                            // sent as the commodity name and "remark" as the title.
                            String entityName = lmItem.get("entityName").toString();
                            String commodityName = lmItem.get("goodsName").toString();
                            String picUrl = lmItem.get("picurl").toString();
                            String listPrice = lmItem.get("listPrice").toString();
                            String commodityTitle = lmItem.get("remark").toString();
                            //进度条
                            SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
                            Business.goodCollection(getActivity(), commodityName, AccountShare.getUserId(getActivity()), entityName, picUrl, listPrice, commodityTitle);
                        }
                    }
                }
            }

        }
    }

    /**
     * 刷新和加载更多
     */
    private class onRefreshAndLoadmore implements XListView.IXListViewListener
    {

        @Override
        public void onRefresh()
        {
            // The page type and store page are reset even when the goods tab is active, but the
            // request goes out only when the store tab is current.
            miTypeRequest = 0;
            //进行门店页码重置
            miPageNumStore = 1;
            if (currIndex == 0 && currTag.equals("shop"))
            {//表示选择的是门店
                getCollectList(miPageNumStore);
            }
        }

        @Override
        public void onLoadMore()
        {
            //标识为加载
            miTypeRequest = 1;
            // The store page is advanced only when the store tab is current, so a load-more from
            // the goods tab leaves it unchanged.
            if (currIndex == 0 && currTag.equals("shop"))
            {//表示选择的是门店
                //加载更多
                miPageNumStore += 1;
                getCollectList(miPageNumStore);
            }
        }

    }

    /**
     * 门店的item点击事件
     */
    private class onStoreItemClick implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            //跳转到门店界面
            if (mbIsClick)
            {
                // The offset of one maps the list row position to the adapter index. The cast to
                // HashMap holds because setDataShopView builds every entry as a HashMap.
                HashMap<String, Object> lmStoreInfo = (HashMap<String, Object>) moStoreAdapter.getItem(position - 1);
                Model.startNextAct(getActivity(), MengDianActivity.class.getName(), "shop_info", lmStoreInfo);
            }

        }
    }

    /**
     * 商品ITem的点击事件
     */
    private class onGoodsItemClick implements AdapterView.OnItemClickListener
    {

        @SuppressWarnings("unchecked")
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (mbIsClick)
            {
                // The detail screen gets only two values, and the "entityName" it receives is
                // taken from the goods name, not from the stored entityName.
                Map<String, Object> lmGoodInfo = (Map<String, Object>) moGoodsAdapter.getItem(position);
                //跳转到商品详情界面
                HashMap<String, Object> selectMap = new HashMap<String, Object>();
                selectMap.put("entityName", lmGoodInfo.get("goodsName").toString());
                selectMap.put("sku", lmGoodInfo.get("sku").toString());
                Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", selectMap);
            }

        }
    }

    /**
     * viewPage页签监听
     */
    private class onVpListeners implements ViewPager.OnPageChangeListener
    {

        /**
         * Every method here is empty, so swiping the pager changes neither currIndex, currTag nor
         * the tab highlight; only the title clicks update them.
         */
        @Override
        public void onPageSelected(int arg0)
        {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {

        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {

        }

    }

}
