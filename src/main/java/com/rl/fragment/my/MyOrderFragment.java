/*
 * Shows the signed-in user's orders in a five-tab, pull-to-refresh expandable list, with one group
 * per order and its goods as children. Every load calls Business.myOrder with the shared
 * order_type filter, page and pageSize, after resetting page and request_type as needed. The reply
 * arrives as message 370 or 371 at getOrderListListener, and paraseResult then either replaces or
 * appends adapter data according to request_type. Order buttons in the adapter call
 * AllPageBtnCilckListener, which opens another screen or sends a Business request; most of those
 * replies reload page 1. A dialog kept in mProgress is shown before most requests and dismissed by
 * progressDis in the reply handlers.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.OrderExpandListAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.PayAct;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.view.PullToRefreshView;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends AbsTitleNetFragment
{
    /**
     * An empty string selects the "all" tab and any other value is one of the four constants
     * below. It is first read from the intent extra "params", which may be null; every check on it
     * uses TextUtils.isEmpty, so null is treated the same as empty.
     */
    private String order_type ="";

    private TextView            title_text;

    private ImageView           title_back;

    /**
     * The five tab layouts. LLList keeps them in tab order for setTab and setListener.
     */
    private LinearLayout        mLL_all;
    private LinearLayout        mLL_unpay;
    private LinearLayout        mLL_payed;
    private LinearLayout        mLL_beShipped;
    private LinearLayout        mLL_signIn;

    private PullToRefreshView pull;

    /**
     * Each constant is both the filter value sent to the server and the key that getSelectId uses
     * to pick the highlighted tab.
     */
    private final static String ORDER_TYPE_wait_pay      = "unpay";       //待付款
    private final static String ORDER_TYPE_wait_send     = "payed";       //待发货
    private final static String ORDER_TYPE_wait_get      = "beShipped";   //待收货
    private final static String ORDER_TYPE_wait_evaluate = "signIn";      //待评价

    private OrderExpandListAdapter adapter;

    private ExpandableListView order_con_list;

    private ArrayList<LinearLayout> LLList = new ArrayList<LinearLayout>();

    /**
     * A request_type of 0 makes the reply replace the list, as on first load, refresh or tab
     * switch; 1 makes it append, as on load-more. pageSize is also the threshold that turns
     * load-more on in paraseResult.
     */
    private int request_type = 0;
    private int page         = 1;
    private int pageSize     = 10;

    /**
     * Cached once in initView and used by the broadcast receiver and the button actions; the other
     * reloads read AccountShare again on every call.
     */
    private String userId;

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private InnerReceiver innerReceiver;

    private ImageLoaderHm<View>mImageLoader;

    /**
     * Each showProgress call overwrites this reference, so progressDis can only dismiss the dialog
     * that was created last.
     */
    private AlertDialog mProgress;

    /**
     * A 730 reloads the first page with the current filter. A 731 shows the "msg" entry of the
     * failure map carried in obj.
     */
    App.OnReceiveMsgListener delayShop = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            progressDis();
            switch (poMsg.what) {
                case 730://延期收货成功
                    page=1;
                    request_type = 0;
                    Business.myOrder(getActivity(),order_type,page,pageSize, AccountShare.getUserId(getActivity()));
                    break;
                case 731://延期收货失败
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The dialog is dismissed for both codes; a successful 820 does not reload the list here.
     */
    App.OnReceiveMsgListener deleteOrder = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            progressDis();
            switch (poMsg.what) {
                case 821://删除订单失败
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
                    break;
            }
        }
    };

    /**
     * A 720 reloads page 1 and sends a broadcast with the action
     * "com.rl.fragment.main_Tab5Fragment". The dialog stays open until the reload's 370/371 reply
     * dismisses it. A 721 dismisses it and shows the server message.
     */
    App.OnReceiveMsgListener cancelOrder = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
                case 720://取消订单
                    page=1;
                    request_type = 0;
                    Business.myOrder(getActivity(),order_type,page,pageSize, AccountShare.getUserId(getActivity()));
                    Intent intent1=new Intent("com.rl.fragment.main_Tab5Fragment");
                    getActivity().sendBroadcast(intent1);

                    break;
                case 721://取消订单失败
                    progressDis();
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
                    break;
            }
        }
    };

    App.OnReceiveMsgListener confirmListener = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            // After a 710 the progress dialog is not dismissed here; the reload's 370/371 handler
            // dismisses it.
            switch (poMsg.what) {
                case 710:
                    page=1;
                    request_type = 0;
                    // The broadcast is sent before the reload, so a receiver registered for this
                    // action is notified even if the reload then fails.
                    Intent intent=new Intent("com.rl.fragment.main_Tab5Fragment");
                    getActivity().sendBroadcast(intent);
                    Business.myOrder(getActivity(),order_type,page,pageSize, AccountShare.getUserId(getActivity()));
                    break;
                case 711:
                    progressDis();
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles 540/541. On 540 the reply goes to paraseCilckResult and any exception is dropped; on
     * 541 the server's "msg" text is shown.
     */
    App.OnReceiveMsgListener getCilckOrderListListener = new App.OnReceiveMsgListener()
    {
        @Override
        public void onReceiveMsg(Message poMsg)
        {
            switch(poMsg.what)
            {
                case 540:
                    try
                    {
                        paraseCilckResult(poMsg);
                    }
                    catch(Exception e)
                    {
                    }
                    break;
                case 541:
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
                    break;
            }
        }
    };

    /**
     * Dismisses the dialog first and calls onLoad last, so spinners stop whatever the outcome. On
     * a load-more (request_type 1), a parse failure or a 371 rolls page back. For example, if the
     * page-2 request fails, page returns to 1 and the next footer pull asks for page 2 again.
     */
    App.OnReceiveMsgListener getOrderListListener = new App.OnReceiveMsgListener() {
        public void onReceiveMsg(Message poMsg) {
            progressDis();
            switch (poMsg.what) {
                case 370:
                    try {
                        paraseResult(poMsg);
                    } catch (Exception e) {
                        if (request_type == 1) {
                            page--;
                        }
                        e.printStackTrace();
                    }
                    break;

                case 371:
                    if (request_type == 1) {
                        page--;
                    }
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));

                default:
                    break;
            }

            onLoad();
        }
    };

    /**
     * Each listener is registered for a success code and a failure code, and these match the cases
     * its switch handles.
     */
    @Override
    protected void registerMsgListeners() {
        registerMsgListener(370, getOrderListListener);
        registerMsgListener(371, getOrderListListener);

        registerMsgListener(540, getCilckOrderListListener);
        registerMsgListener(541, getCilckOrderListListener);

        registerMsgListener(710, confirmListener);
        registerMsgListener(711, confirmListener);

        registerMsgListener(720, cancelOrder);
        registerMsgListener(721, cancelOrder);

        registerMsgListener(730, delayShop);
        registerMsgListener(731, delayShop);

        registerMsgListener(820, deleteOrder);
        registerMsgListener(821, deleteOrder);
    }

    /**
     * The title views are found in the body layout in initView instead.
     */
    @Override
    protected int getTitleView() {
        return 0;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_my_order;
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
     * order_type must be read before setTab so that the first highlighted tab matches the filter.
     * The adapter is built only after the list view is found, because its constructor takes that
     * view.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void initView(View v) {
        // getStringExtra returns null when the extra is absent; getSelectId then falls back to the
        // "all" tab.
        order_type = getActivity().getIntent().getStringExtra("params");
        userId = AccountShare.getUserId(getActivity());

        innerReceiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter("com.rl.fragment.good.PayResultFragment");
        getActivity().registerReceiver(innerReceiver ,filter );
        mImageLoader = new ImageLoaderHm<View>(getActivity(), 600);

        title_back = (ImageView) v.findViewById(R.id.title_back);
        title_text = (TextView) v.findViewById(R.id.title_text);
        title_text.setText("我的订单");
        v.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mLL_all = (LinearLayout)v.findViewById(R.id.mLL_all);
        mLL_unpay = (LinearLayout)v.findViewById(R.id.mLL_unpay);
        mLL_payed = (LinearLayout)v.findViewById(R.id.mLL_payed);
        mLL_beShipped = (LinearLayout)v.findViewById(R.id.mLL_beShipped);
        mLL_signIn = (LinearLayout)v.findViewById(R.id.mLL_signIn);

        LLList.add(mLL_all);
        LLList.add(mLL_unpay);
        LLList.add(mLL_payed);
        LLList.add(mLL_beShipped);
        LLList.add(mLL_signIn);

        setTab();

        pull = (PullToRefreshView)v.findViewById(R.id.pull);
        // Load-more starts disabled. paraseResult turns it on only after a full page arrives.
        pull.setEnablePullTorefresh(true);
        pull.setEnablePullLoadMoreDataStatus(false);
        pull.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view)
            {
                // A pull-down always restarts from page 1 in replace mode.
                page=1;
                request_type = 0;
                Business.myOrder(getActivity(),order_type,page,pageSize, AccountShare.getUserId(getActivity()));
            }
        });
        pull.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view)
            {
                // page is increased before the request is sent; getOrderListListener undoes this
                // if the request fails.
                page++;
                request_type = 1;
                Business.myOrder(getActivity(),order_type, page, pageSize, AccountShare.getUserId(getActivity()));
            }
        });

        order_con_list = (ExpandableListView)v.findViewById(R.id.order_con_list);
        // With the indicator hidden and group clicks consumed, groups cannot be collapsed.
        // paraseResult expands every group after each update. Child clicks are consumed as well,
        // so they do nothing.
        order_con_list.setGroupIndicator(null);
        order_con_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        order_con_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
        adapter = new OrderExpandListAdapter(getActivity(),mImageLoader,order_con_list);
        // Routes every order-button callback from the adapter to AllPageBtnCilckListener.
        adapter.SetOnAllBtnCilck(new AllPageBtnCilckListener());
        order_con_list.setAdapter(adapter);

        setListener();
    }

    /**
     * Ends both the header and the footer state, because the reply handler does not track which
     * gesture started the request.
     */
    private void onLoad() {
        pull.onFooterRefreshComplete();
        pull.onHeaderRefreshComplete();
    }

    /**
     * Shows the loading dialog and requests page 1 using whatever order_type holds at this point.
     */
    @Override
    protected void init(Bundle savedInstanceState)
    {
        super.init(savedInstanceState);
        mProgress = SystemUtils.showProgress(getActivity());
        page=1;
        request_type = 0;
        Business.myOrder(getActivity(),order_type, page, pageSize, AccountShare.getUserId(getActivity()));
    }

    /**
     * Highlights the one layout whose id matches getSelectId and clears all the others.
     */
    private void setTab(){
        int id = getSelectId();
        for(LinearLayout l : LLList){
            if(l.getId() == id){
                l.setSelected(true);
            }else{
                l.setSelected(false);
            }
        }
    }
    /**
     * For example, "payed" maps to mLL_payed. An empty, null or unrecognised value falls back to
     * mLL_all.
     */
    private int getSelectId(){
        int id = R.id.mLL_all;
        if(!TextUtils.isEmpty(order_type)){
            if(order_type.equals(ORDER_TYPE_wait_pay)){
                id = R.id.mLL_unpay;
            }else if(order_type.equals(ORDER_TYPE_wait_send)){
                id = R.id.mLL_payed;
            }else if(order_type.equals(ORDER_TYPE_wait_get)){
                id = R.id.mLL_beShipped;
            }else if(order_type.equals(ORDER_TYPE_wait_evaluate)){
                id = R.id.mLL_signIn;
            }
        }
        return id;
    }
    private void setListener(){
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // A tap on the tab that is already selected is ignored, so it does not reload. Any other
        // tap sets the filter, moves the highlight, resets to page 1 in replace mode, shows the
        // dialog and sends the request.
        for(LinearLayout ll : LLList){
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!v.isSelected()){
                        switch (v.getId()){
                            case R.id.mLL_all:
                                order_type = "";
                                break;
                            case R.id.mLL_unpay:
                                order_type = ORDER_TYPE_wait_pay;
                                break;
                            case R.id.mLL_payed:
                                order_type = ORDER_TYPE_wait_send;
                                break;
                            case R.id.mLL_beShipped:
                                order_type = ORDER_TYPE_wait_get;
                                break;
                            case R.id.mLL_signIn:
                                order_type = ORDER_TYPE_wait_evaluate;
                                break;
                        }
                        setTab();
                        request_type = 0;
                        page=1;
                        mProgress = SystemUtils.showProgress(getActivity());
                        Business.myOrder(getActivity(), order_type, page, pageSize, AccountShare.getUserId(getActivity()));
                    }
                }
            });
        }
    }

    /**
     * A click listener that finishes the host activity.
     */
    class finishPage implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    }

    /**
     * The null check covers replies that arrive before any dialog exists. isShowing keeps a dialog
     * from being dismissed twice.
     */
    private void progressDis()
    {
        if (mProgress != null && mProgress.isShowing())
        {
            mProgress.dismiss();
        }
    }

    /**
     * 解析订单列表结果
     * @param poMsg
     * @throws JSONException
     */
    private void paraseResult(Message poMsg) throws JSONException
    {
        // The reply obj is turned into a string and parsed as JSON holding two flat arrays, one of
        // orders and one of goods. getString throws JSONException when a key is missing, which
        // aborts the whole update; getOrderListListener catches it.
        ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
        ArrayList<ArrayList<Map<String, Object>>> childLikst = new ArrayList<ArrayList<Map<String, Object>>>();
        JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
        JSONArray orderInfoList = jsonObject.getJSONArray("orderInfoList");
        JSONArray orderGoodsList = jsonObject.getJSONArray("orderGoodsList");

        for(int i=0;i<orderInfoList.length();i++)
        {
            JSONObject object = orderInfoList.getJSONObject(i);
            Map<String, Object> mGroup = new HashMap<String, Object>();

            mGroup.put("id", object.getString("id"));
            mGroup.put("deliveryNumber", object.getString("deliveryNumber"));
            mGroup.put("orderId", object.getString("orderId"));
            mGroup.put("shippingFee", object.getString("shippingFee"));
            mGroup.put("placedTime", object.getString("placedTime"));
            mGroup.put("state", object.getString("state"));
            mGroup.put("stateName", object.getString("stateName"));
            mGroup.put("isPreOrder", object.getString("isPreOrder"));
            mGroup.put("shpName", object.getString("shpName"));
            mGroup.put("contractedShippingFee", object.getString("contractedShippingFee"));
            mGroup.put("returnAmount", object.getString("returnAmount"));
            mGroup.put("reStateName", object.getString("reStateName"));
            mGroup.put("ordPayed", object.getString("ordPayed"));
            mGroup.put("contractedAmount", object.getString("contractedAmount"));
            mGroup.put("isDelay", object.getString("isDelay"));
            mGroup.put("modeName", object.getString("modeName"));

            // Goods are matched to orders by subOrdId equal to the order "id", checking every
            // goods entry for every order. For example, orders A and B with goods tagged A, A and
            // B give child lists of 2 and 1 items. Goods whose subOrdId matches no order are
            // dropped.
            ArrayList<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();
            for(int j=0;j<orderGoodsList.length();j++){
                JSONObject object1 = orderGoodsList.getJSONObject(j);
                if(object.getString("id").equals(object1.getString("subOrdId"))){
                    Map<String, Object> mChild = new HashMap<String,Object>();

                    mChild.put("itemId",object1.getString("itemId"));
                    mChild.put("skuId",object1.getString("skuId"));
                    mChild.put("picUrl",object1.getString("picUrl"));
                    mChild.put("subOrdId",object1.getString("subOrdId"));
                    mChild.put("title",object1.getString("title"));
                    mChild.put("price",object1.getString("price"));
                    mChild.put("nums",object1.getString("nums"));
                    mChild.put("cdtName",object1.getString("cdtName"));
                    mChild.put("skuCode",object1.getString("skuCode"));
                    mChild.put("custDel",object1.getString("custDel"));
                    mChild.put("isComment",object1.getString("isComment"));
                    childList.add(mChild);
                }
            }
            // On the signIn tab, orders with no matching goods are left out, and so is their child
            // list. This keeps groupList and childLikst the same length and in the same order.
            if (!TextUtils.isEmpty(order_type) && order_type.equals(ORDER_TYPE_wait_evaluate)){ //待评论
                if (childList.size() > 0){  //去除无商品的订单
                    groupList.add(mGroup);
                    childLikst.add(childList);
                }
            }else{
                groupList.add(mGroup);
                childLikst.add(childList);
            }
        }

        // The signIn tab always replaces the data and turns load-more off, whatever request_type
        // holds.
        if (!TextUtils.isEmpty(order_type) && order_type.equals(ORDER_TYPE_wait_evaluate)){
            adapter.setData(groupList,childLikst);
            pull.setEnablePullLoadMoreDataStatus(false);//关闭上拉加载
        }else{
            // In replace mode, a full page (10 rows when pageSize is 10) enables load-more and a
            // short page (for example 7 rows) disables it. An empty reply leaves that status
            // unchanged, but it still clears the list through setData.
            if(request_type == 0){
                if(groupList !=null && groupList.size()>0){
                    if(groupList.size() >= pageSize){
                        pull.setEnablePullLoadMoreDataStatus(true);
                    }else{
                        pull.setEnablePullLoadMoreDataStatus(false);
                    }
                }
                adapter.setData(groupList,childLikst);
            }else if(request_type == 1){
                if(groupList !=null && groupList.size()>0){
                    if(groupList.size() >= pageSize){
                        pull.setEnablePullLoadMoreDataStatus(true);
                    }else{
                        pull.setEnablePullLoadMoreDataStatus(false);
                    }
                    adapter.insertData(adapter.getGroupCount(),groupList,childLikst);
                }  else
                {
                    ToastManager.getInstance(getActivity()).showText("没有更多内容了！");
                }
            }
        }
        // Re-expands every group after each update so that the goods rows stay visible.
        for(int i=0;i<adapter.getGroupCount();i++){
            order_con_list.expandGroup(i);
        }
    }

    private void paraseCilckResult(Message poMsg) throws JSONException
    {

    }

    /**
     * Undoes the receiver registration from initView and stops the image loader's work.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(innerReceiver != null){
            getActivity().unregisterReceiver(innerReceiver);
        }
        if(mImageLoader != null){
            mImageLoader.stop();
        }
    }

    /**
     * On the "com.rl.fragment.good.PayResultFragment" action, reloads page 1 with the current
     * filter using the cached userId. No progress dialog is shown for this reload.
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals("com.rl.fragment.good.PayResultFragment")){
                page=1;
                request_type = 0;
                Business.myOrder(getActivity(), order_type, page, pageSize, userId);
            }
        }
    }

    /**
     * Receives the adapter's order-button callbacks. The keys read from orderBeen here (id,
     * contractedAmount, deliveryNumber, ordPayed, isPreOrder) are ones that paraseResult puts into
     * each group map.
     */
    class AllPageBtnCilckListener implements OrderExpandListAdapter.SetOnAllBtnCilck
    {

        @Override
        public void allReturnOfGoods(HashMap<String, Object> orderBeen, ArrayList<Map<String, Object>> allGoods)
        {
            // Opens ApplyBackShop with the order under "been" and the goods under "goods", but
            // only when at least one goods row is passed.
            if (allGoods.size() != 0)
            {
                Model.startNextAct(getActivity(), ApplyBackShop.class.getName(), "been",
                        orderBeen, "goods", allGoods);
            } else
            {
                ToastManager.getInstance(getActivity()).showText("没有可以退货的商品!");
            }
        }

        @Override
        public void delayToTakeShop(HashMap<String, Object> orderBeen)
        {
            // Sends the delay request for this order id; the reply comes back as 730 or 731 to
            // delayShop.
            if(orderBeen != null)
            {
                mProgress = SystemUtils.showProgress(getActivity());
                Business.delayToTakeShop(getActivity(),orderBeen.get("id").toString(),userId);
            }else
            {
                ToastManager.getInstance(getActivity()).showText("请选择需要延期的商品!");
            }
        }

        @Override
        public void okToTakeShop(HashMap<String, Object> orderBeen)
        {
            // Confirming receipt sends confirmOrder with "signIn" as the target state for this
            // order id.
            if(orderBeen != null)
            {
                mProgress = SystemUtils.showProgress(getActivity());
                Business.confirmOrder(getActivity(),orderBeen.get("id").toString(),ORDER_TYPE_wait_evaluate,userId);
            }else
            {
                ToastManager.getInstance(getActivity()).showText("请选择确认收货的商品!");
            }
        }

        @Override
        public void cancelOrder(HashMap<String, Object> orderBeen)
        {
            // Cancelling uses the same confirmOrder call, with "canceled" as the target state.
            if(orderBeen != null)
            {
                mProgress = SystemUtils.showProgress(getActivity());
                Business.confirmOrder(getActivity(),orderBeen.get("id").toString(),"canceled",userId);
            }else
            {
                ToastManager.getInstance(getActivity()).showText("请选择取消订单的商品!");
            }
        }

        @Override
        public void toPayOrder(HashMap<String, Object> orderBeen){
            // Builds the "order" extra for PayAct from four values: amount from contractedAmount,
            // orderNum from deliveryNumber, goodNum from getGoodNum, and the order id.
            String ammont = orderBeen.get("contractedAmount").toString();
            String orderNum = orderBeen.get("deliveryNumber").toString();

            HashMap<String,Object> map = new HashMap<>();
            map.put("amount",ammont);
            map.put("orderNum",orderNum);
            map.put("goodNum",getGoodNum(orderBeen));
            map.put("orderId",orderBeen.get("id").toString());
            Intent i = new Intent(getActivity(), PayAct.class);
            i.putExtra("order", map);
            getActivity().startActivity(i);
        }

        @Override
        public void cancelBalance(HashMap<String, Object> orderBeen)
        {
            // Joins three values with commas. For example, id 5, isPreOrder 1 and ordPayed 20 give
            // "5,1,20", which is passed to BackMoneyFragment as "info".
            String info = orderBeen.get("id").toString() + "," + orderBeen.get("isPreOrder").toString() + "," + orderBeen.get("ordPayed").toString();
            Model.startNextAct(getActivity(),BackMoneyFragment.class.getName(),"info",info);
        }

        @Override
        public void forDrawback(HashMap<String, Object> orderBeen)
        {
            String ammont = orderBeen.get("contractedAmount").toString();
            String ordPayed = orderBeen.get("ordPayed").toString();
            String orderNum = orderBeen.get("deliveryNumber").toString();

            // The amount due is the contracted amount minus what was already paid. For example,
            // "100" minus "30" is sent as "70.0", because String.valueOf formats a double. Values
            // that are not numbers throw NumberFormatException. Unlike toPayOrder, this map has no
            // goodNum entry.
            double needPay = Double.parseDouble(ammont) - Double.parseDouble(ordPayed);
            HashMap<String,Object> map = new HashMap<>();
            map.put("amount",String.valueOf(needPay));
            map.put("orderNum",orderNum);
            map.put("orderId",orderBeen.get("id").toString());
            Intent i = new Intent(getActivity(), PayAct.class);
            i.putExtra("order", map);
            getActivity().startActivity(i);
        }

        @Override
        public void deleteOrder(HashMap<String, Object> orderBeen)
        {
            // Sends the delete request for this order id; the reply comes back as 820 or 821 to
            // deleteOrder.
            if(orderBeen != null){
                mProgress = SystemUtils.showProgress(getActivity());
                Business.deleteOrder(getActivity(),orderBeen.get("id").toString(),userId);
            }else{
                ToastManager.getInstance(getActivity()).showText("请选择需要删除的订单!");
            }
        }

        @Override
        public void assessOrder(HashMap<String, Object> orderBeen,ArrayList<Map<String, Object>> arrayList){
            // Opens PublishCommentFragment with the order and its goods list, but only when the
            // list is not empty.
            if(arrayList.size() != 0){
                Model.startNextAct(getActivity(), PublishCommentFragment.class.getName(), "orderBeen",orderBeen,"list",arrayList);
            }else{
                ToastManager.getInstance(getActivity()).showText("请选择评论的商品!");
            }
        }
    }

    /**
     * 获取购买商品数量
     * @param groupMap
     * @return
     */
    public String getGoodNum(HashMap<String, Object> groupMap){
        // Adds up the "nums" value of every goods row that the adapter holds for this group. For
        // example, rows with "2" and "3" return "5", and a group with no rows returns "0". A
        // non-integer value throws NumberFormatException.
        ArrayList<Map<String, Object>> mDataList = adapter.getChildListByGroup(groupMap);
        int sum = 0;
        for(int i=0,size=mDataList.size();i<size;i++){
            sum += Integer.parseInt(mDataList.get(i).get("nums").toString());
        }
        return String.valueOf(sum);
    }
}
