/*
 * Drives the order confirmation screen: it asks the server for the order being placed, rebuilds
 * per-supplier groups and their item lists from each reply, and lets the user change address,
 * coupon, invoice, delivery mode and item quantities before submitting and moving to payment.
 * Every server call goes through Business, and its reply comes back as a message code handled by
 * one of the registered listeners. Most of those replies end by reloading the order, so parseMsg
 * redraws the screen from fresh data. A single progress dialog in mProgress is shown before each
 * call and dismissed in the matching listener. Choices made on this screen (address, invoice,
 * coupon id) live in fields so each reload reapplies them, and a broadcast whose action is the
 * CartFragment class name closes the host activity.
 */
package com.rl.fragment.good;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.activity.StubActivity;
import com.rl.adpter.ConfirmOrderAdapter;
import com.rl.business.Business;
import com.rl.fragment.my.AddresslistFragment;
import com.rl.fragment.my.BillListFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.tools.Util;
import com.rl.view.CustomExpandableListView;
import com.rl.view.SelectAddDialog;
import com.rl.view.SelectDialog;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下单购物界面
 */
public class CommitOrderFragment extends AbsTitleNetFragment implements ConfirmOrderAdapter.OnClickBusinessListener {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * address, coupon and invoice pickers apart.
     */
    private final int REQUEST_CODE_ADDRESS_LIST = 10001;
    private final int REQUEST_CODE_YOUHUI_LIST = 10002;
    private final int REQUEST_CODE_FAPIAO_LIST = 10003;
    private TextView mTextView_username, mTextView_user_address, mTextView_user_tel;
    private RelativeLayout mRl_address, mRl_youhui, mRl_piao;
    private TextView mTextView_type_youhui, has_youhui, mTextView_type_piao;
    private TextView mTextView_good_sum, mTextView_price_sum, mTextView_confirm;
    private EditText mTextView_beizhu;
    private CustomExpandableListView mExpandableListView_order_list;
    private ConfirmOrderAdapter mAdapter;
    private String buyNow;
    /**
     * code holds the chosen coupon id and invoideId the chosen invoice id; both stay null until
     * picked and are sent as they are with the order.
     */
    private String code, invoideId;
    private String modifyType = "";//add sub
    /**
     * groupList has one map per supplier, and childLikst holds that supplier's item list at the
     * same index; each item list is also stored inside its group map under the supplier id, so
     * both structures share the same list objects.
     */
    private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
    private ArrayList<ArrayList<Map<String, Object>>> childLikst = new ArrayList<ArrayList<Map<String, Object>>>();
    /**
     * Maps each supplier id to its current delivery mode (modeId, modeName, modeLabel,
     * selfAddress) as the last order reply reported it; getParams sends one entry per supplier
     * found here.
     */
    private Map<String, Object> sendAddress = new HashMap<String, Object>();//all order sendAddress
    /**
     * Maps each supplier id to the mode map whose selfAddress list selectSendAdd offers as pickup
     * points; order replies add it only for suppliers not yet present, while mode lists and pickup
     * selections overwrite it.
     */
    private Map<String, Object> shpAdd = new HashMap<String, Object>();
    /**
     * Delivery-mode options for the SelectDialog, cleared and refilled on each mode list reply.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private boolean isNeedInvoice = false;//false 不需要发票 ，true需要发票

    private ScrollView mScrollView;
    private LinearLayout mLL;

    /**
     * Each request maps to a pair of message codes: the even one signals success and the odd one
     * carries a failure map with a "msg" text. Both codes of a pair go to the same listener, which
     * switches on what.
     */
    @Override
    protected void registerMsgListeners() {
        registerMsgListener(990, onGetGoodInfoMsg);
        registerMsgListener(991, onGetGoodInfoMsg);

        registerMsgListener(530, onGetSendTypeMsg);
        registerMsgListener(531, onGetSendTypeMsg);

        registerMsgListener(550, onAddSendTypeMsg);
        registerMsgListener(551, onAddSendTypeMsg);

        registerMsgListener(560, onModifyCartMsg);
        registerMsgListener(561, onModifyCartMsg);

        registerMsgListener(580, onCommitOrderMsg);
        registerMsgListener(581, onCommitOrderMsg);

        // The coupon reply is handled like the order info reply, since both end in parseMsg.
        registerMsgListener(660, onUserYouMsg);
        registerMsgListener(661, onUserYouMsg);
    }

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_commit_order;
    }

    @Override
    protected int getTitleBarType() {
        return 3;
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
        setTitleText("确认订单");
    }

    /**
     * Registers the close broadcast, binds the views, wires the adapter to the shared group and
     * item lists, and hides the content until the first order reply arrives.
     */
    @Override
    protected void initView(View v) {
        innerReceiver = new InnerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(CartFragment.class.getName());
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
        // whole view lifetime of this fragment.
        getActivity().registerReceiver(innerReceiver, filter);

        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);
        mRl_address = (RelativeLayout) v.findViewById(R.id.mRl_address);
        mTextView_username = (TextView) v.findViewById(R.id.mTextView_username);
        mTextView_user_address = (TextView) v.findViewById(R.id.mTextView_user_address);
        mTextView_user_tel = (TextView) v.findViewById(R.id.mTextView_user_tel);
        mRl_youhui = (RelativeLayout) v.findViewById(R.id.mRl_youhui);
        mTextView_type_youhui = (TextView) v.findViewById(R.id.mTextView_type_youhui);
        has_youhui = (TextView) v.findViewById(R.id.has_youhui);
        mRl_piao = (RelativeLayout) v.findViewById(R.id.mRl_piao);
        mTextView_type_piao = (TextView) v.findViewById(R.id.mTextView_type_piao);
        mTextView_good_sum = (TextView) v.findViewById(R.id.mTextView_good_sum);
        mTextView_price_sum = (TextView) v.findViewById(R.id.mTextView_price_sum);
        mTextView_confirm = (TextView) v.findViewById(R.id.mTextView_confirm);
        mTextView_beizhu = (EditText) v.findViewById(R.id.mTextView_beizhu);
        mExpandableListView_order_list = (CustomExpandableListView) v.findViewById(R.id.mExpandableListView_order_list);
        mExpandableListView_order_list.setGroupIndicator(null);
        mExpandableListView_order_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent,
                                        View v, int groupPosition, long id) {
                // Consuming every group tap keeps the groups expanded, since the user cannot
                // collapse them.
                return true;//true表示拦截事件
            }
        });

        mExpandableListView_order_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });
        // The adapter receives the same list objects that parseMsg later clears and refills before
        // passing them again through setData.
        mAdapter = new ConfirmOrderAdapter(getActivity().getApplication(), groupList, childLikst, mImageLoaderHm);
        mAdapter.setBusinessListener(this);
        mExpandableListView_order_list.setAdapter(mAdapter);
        // Both lists are still empty here, so this loop expands nothing; parseMsg repeats it after
        // filling the groups.
        int count = mAdapter.getGroupCount();
        for (int pos = 0; pos < count; pos++)
            mExpandableListView_order_list.expandGroup(pos);

        setListener();
        mScrollView = (ScrollView) v.findViewById(R.id.mScrollView);
        mLL = (LinearLayout) v.findViewById(R.id.mLL);

        // Content only becomes visible in parseMsg, so the form is not shown before a successful
        // order reply.
        setisVisiable(View.GONE);
    }

    /**
     * Toggles the scroll area, the bottom bar and the confirm button together.
     */
    private void setisVisiable(int state) {
        mScrollView.setVisibility(state);
        mLL.setVisibility(state);
        mTextView_confirm.setVisibility(state);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The "orderId" extra is kept in orderItemId and sent on every reload, while orderId is
        // filled later from the server's order id; buyNow is passed through unchanged to each
        // order request.
        orderItemId = getActivity().getIntent().getStringExtra("orderId");
        buyNow = getActivity().getIntent().getStringExtra("buyNow");
        // The dialog stays up until onGetGoodInfoMsg receives 990 or 991.
        mProgress = SystemUtils.showProgress(getActivity());
        Business.getOrderGoodInfo(getActivity(), orderItemId, AccountShare.getUserId(getActivity()), buyNow);
    }

    private Map<String, Object> addressMap;
    private AlertDialog mProgress;
    private ImageLoaderHm<View> mImageLoaderHm;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ADDRESS_LIST) {//地址
            if (resultCode == Activity.RESULT_OK) {
                // Kept in addressMap so parseMsg prefers it over the server's address on every
                // later reload.
                addressMap = (Map<String, Object>) data.getSerializableExtra("map");
                if (addressMap != null) {
                    // The picked map must contain firstName, mobile and districtLabel, because a
                    // missing key makes toString throw.
                    mTextView_username.setText(addressMap.get("firstName").toString());
                    mTextView_user_tel.setText(addressMap.get("mobile").toString());
                    mTextView_user_address.setText(addressMap.get("districtLabel").toString());
                }
                mProgress = SystemUtils.showProgress(getActivity());
                Business.getOrderGoodInfo(getActivity(), orderItemId, AccountShare.getUserId(getActivity()), buyNow);
            }
        } else if (requestCode == REQUEST_CODE_FAPIAO_LIST) {//发票
            if (resultCode == Activity.RESULT_OK) {
                fapiaoMap = (Map<String, Object>) data.getSerializableExtra("fapiao");
                if (fapiaoMap != null) {
                    // An invoiceType of "0" shows a personal invoice, and any other non-empty
                    // value shows a company invoice; an empty type leaves the label unchanged.
                    String type = fapiaoMap.get("invoiceType").toString();
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("0")) {
                            mTextView_type_piao.setText("个人发票");
                        } else
                            mTextView_type_piao.setText("单位发票");
                    }
                    // No reload happens here; the flag and id are read only by commitOrder.
                    isNeedInvoice = true;//是否需要发票
                    invoideId = fapiaoMap.get("id").toString();//发票id
                }
            }
        }
        else if (requestCode == REQUEST_CODE_YOUHUI_LIST) {
            if (resultCode == Activity.RESULT_OK) {
                Map<String, Object> youhuiMap = (Map<String, Object>) data.getSerializableExtra("msg");//获取优惠集合
                if (youhuiMap != null) {
                    // The coupon id is also passed back as selectedId the next time the coupon
                    // picker opens.
                    code = youhuiMap.get("id").toString();
                    String name = youhuiMap.get("chooseName").toString();
                    mTextView_type_youhui.setText(name);//获取优惠名称
                    mProgress = SystemUtils.showProgress(getActivity());
                    // getShopId sends the supplier ids joined by commas without a trailing comma.
                    Business.orderUseYouhui(getActivity(), youhuiMap.get("id").toString(), orderItemId, AccountShare.getUserId(getActivity()), buyNow, getShopId());
                }
            }
        }
    }

    private void setListener() {
        mRl_address.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), StubActivity.class);
                i.putExtra("fragment", AddresslistFragment.class.getName());
                i.putExtra("select", "select");
                // orderId is the server order id from the last reply and is null until the first
                // reply arrives.
                i.putExtra("orderId", orderId);
                startActivityForResult(i, REQUEST_CODE_ADDRESS_LIST);
            }
        });
        mRl_youhui.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), StubActivity.class);
                i.putExtra("fragment", UserPreferentialFragment.class.getName());
                // The coupon picker receives the supplier ids, with a trailing comma, under the
                // "orderId" key.
                i.putExtra("orderId", getShpId());
                i.putExtra("selectedId", code);
                startActivityForResult(i, REQUEST_CODE_YOUHUI_LIST);
            }
        });
        mRl_piao.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), StubActivity.class);
                i.putExtra("fragment", BillListFragment.class.getName());
                i.putExtra("select", "select");
                // The invoice picker gets no order data; its result is handled in
                // onActivityResult.
                startActivityForResult(i, REQUEST_CODE_FAPIAO_LIST);
            }
        });
        mTextView_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commitOrder();
            }
        });
    }

    //获取商家id
    protected String getShpId() {
        // Joins the supplier ids of all groups with a comma after each one, e.g. groups 12 and 34
        // give "12,34,"; unlike getShopId it keeps the trailing comma, and with no groups the
        // result is empty.
        StringBuilder builder = new StringBuilder();
        for (Map<String, Object> mGroupMap : groupList) {
            builder.append(mGroupMap.get("id").toString()).append(",");
        }
        return builder.toString();
    }

    protected void commitOrder() {
        // Blocks submission only when the total label reads exactly "￥0.0" or "￥0.00"; any other
        // text, including an empty one, goes to the server.
        String price = mTextView_price_sum.getText().toString();
        if (!TextUtils.isEmpty(price) && (price.equals("￥0.0") || price.equals("￥0.00"))) {
            ToastManager.getInstance(getActivity()).showText("金额不能为0");
        } else {
            mProgress = SystemUtils.showProgress(getActivity());
            // Sends the item ids from getOrderId, the server order id, the invoice flag and id,
            // the fixed values "online" and "express", the remark text, the coupon id and buyNow;
            // the reply arrives as 580 or 581.
            Business.commitOrder(getActivity(), AccountShare.getUserId(getActivity()), getOrderId(), orderId, isNeedInvoice, invoideId, "online", "express", mTextView_beizhu.getText().toString(), code, buyNow);
        }

    }

    //获取订单id
    private String getOrderId() {
        // Joins every item id across all groups and cuts the last comma, e.g. items 7 and 9 give
        // "7,9"; at least one item is required, because with none substring(0, -1) throws.
        StringBuilder builder = new StringBuilder();
        for (ArrayList<Map<String, Object>> list : childLikst) {
            for (Map<String, Object> mChildMap : list) {
                builder.append(mChildMap.get("id").toString()).append(",");
            }
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * orderId is the server order id taken from the order reply, while orderItemId is the id
     * passed in by the starting intent.
     */
    private String orderId;
    private String orderItemId;

    private SelectAddDialog selectAddDialog;
    App.OnReceiveMsgListener onCommitOrderMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 580: {
                    try {
                        parseCommitOrderMsg(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 581: {
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            }
        }
    };

    /**
     * A success value of "1" builds the payment extras from the order reply and starts PayAct. Any
     * other non-empty value shows the server's info text, and an empty one shows a generic error;
     * missing keys throw JSONException, which the listener catches.
     */
    protected void parseCommitOrderMsg(Message poMsg) throws JSONException {
        JSONObject obj = new JSONObject(String.valueOf(poMsg.obj));
        JSONObject ob1 = obj.getJSONObject("placedResult");
        if (ob1 != null) {
            String success = ob1.getString("success");
            if (!TextUtils.isEmpty(success)) {
                if (success.equals("1")) {
                    JSONObject ob = obj.getJSONObject("order");
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("orderId", ob.getString("orderId"));
                    map.put("orderNum", ob.getString("orderNumber"));
                    // goodNum is counted from the current item lists, not taken from the reply.
                    map.put("goodNum", getGoodNum());
                    String price = ob.getString("ordAmount");
                    // ordAmount is stored as a Float when present, but an empty or "null" value
                    // stores the string "0.00", so the receiver may find either type under
                    // "amount".
                    if (!TextUtils.isEmpty(price) && !price.equals("null")) {
                        map.put("amount", Float.parseFloat(price));
                    } else
                        map.put("amount", "0.00");

                    //去支付
                    Intent i = new Intent(getActivity(), PayAct.class);
                    i.putExtra("order", map);
                    // This activity is not finished here and stays on the stack under the payment
                    // screen.
                    getActivity().startActivity(i);
                } else {
                    ToastManager.getInstance(getActivity()).showText(ob1.getString("info"));
                }
            } else {
                ToastManager.getInstance(getActivity()).showText("系统异常");
            }
        } else {
            ToastManager.getInstance(getActivity()).showText("系统异常");
        }
    }

    private String getGoodNum() {
        // Sums the quantity strings of all items, e.g. "2" and "3" give "5"; a non-numeric
        // quantity makes parseInt throw.
        int num = 0;
        for (ArrayList<Map<String, Object>> list : childLikst) {
            for (Map<String, Object> map : list) {
                num = num + Integer.parseInt(map.get("quantity").toString());
            }
        }
        return String.valueOf(num);
    }

    App.OnReceiveMsgListener onModifyCartMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
                case 560: {
                    try {
                        JSONObject obj = new JSONObject(String.valueOf(poMsg.obj));
                        // The result sits under "object", and a success value of "1" means the
                        // quantity change was accepted.
                        JSONObject object = obj.getJSONObject("object");
                        String success = object.getString("success");
                        if (!TextUtils.isEmpty(success)) {
                            if (success.equals("1")) {
                                Business.getOrderGoodInfo(getActivity(), orderItemId, AccountShare.getUserId(getActivity()), buyNow);
                            } else {
                                ToastManager.getInstance(getActivity()).showText(object.getString("info"));
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        } else {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastManager.getInstance(getActivity()).showText(object.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                    }
                }
                break;
                case 561: {
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            }
        }
    };

    App.OnReceiveMsgListener onAddSendTypeMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 550: {
                    mProgress = SystemUtils.showProgress(getActivity());
                    Business.getOrderGoodInfo(getActivity(), orderItemId, AccountShare.getUserId(getActivity()), buyNow);
                }
                break;
                case 551: {
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            }
        }
    };

    private SelectDialog dialog;

    App.OnReceiveMsgListener onGetSendTypeMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 530: {
                    try {
                        parseSendTypeMsg(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 531: {
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            }
        }
    };

    /**
     * Reads only the first inner array of "list". Each entry becomes an option map for the dialog
     * and is also put in shpAdd under its supplier id, so when one supplier has several modes, the
     * last one parsed stays there.
     */
    protected void parseSendTypeMsg(Message poMsg) throws JSONException {
        JSONObject obj = new JSONObject(String.valueOf(poMsg.obj));
        JSONArray array = obj.getJSONArray("list").getJSONArray(0);
        list.clear();
        Map<String, Object> mMap;
        for (int pos = 0, length = array.length(); pos < length; pos++) {
            mMap = new HashMap<String, Object>();
            JSONObject ob = array.getJSONObject(pos);
            mMap.put("modeLabel", ob.getString("modeLabel"));
            mMap.put("selfAddress", ob.getString("selfAddress"));
            mMap.put("shpId", ob.getString("shpId"));
            mMap.put("modeId", ob.getString("modeId"));
            mMap.put("modeName", ob.getString("modeName"));
            shpAdd.put(ob.getString("shpId"), mMap);
            list.add(mMap);
        }

        // A new dialog is created for each reply and kept in dialog so the item callback can
        // dismiss it.
        dialog = new SelectDialog(getActivity(),
                R.style.dialog, list);
        dialog.setClickSendListener(new SelectDialog.OnItemClickSendListener() {//选择送货方式

            @Override
            public void selectItem(Map<String, Object> map) {
                // Choosing self pickup stores the picked map in shpAdd, so selectSendAdd later
                // lists that mode's addresses.
                if (map.get("modeName").toString().equals("oneself")) {
                    shpAdd.put(map.get("shpId").toString(), map);
                }

                mProgress = SystemUtils.showProgress(getActivity());
                // getParams rebuilds the full set of supplier modes with this choice in place; the
                // server reply comes back as 550 or 551.
                String[] params = getParams(map);
                Business.addSendType(getActivity(), orderId, params[0],
                        params[1], params[2],
                        AccountShare.getUserId(getActivity()));

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds three parallel strings over every supplier in sendAddress: supplier ids and mode ids
     * joined by commas, and one pickup address per supplier joined by "|@|". The supplier matching
     * the selected map takes the selected mode and address, and all others keep their current
     * ones. A selected supplier missing from sendAddress is left out.
     */
    protected String[] getParams(Map<String, Object> selsetMap) {
        String[] params = new String[3];
        Iterator<Object> it = sendAddress.values().iterator();
        StringBuilder shpIds = new StringBuilder();
        StringBuilder model = new StringBuilder();
        StringBuilder add = new StringBuilder();
        while (it.hasNext()) {
            Map<String, Object> map = (Map<String, Object>) it.next();
            if (selsetMap.get("shpId").toString().equals(map.get("shpId").toString())) {
                shpIds.append(selsetMap.get("shpId")).append(",");
                model.append(selsetMap.get("modeId")).append(",");
                String address = selsetMap.get("selfAddress").toString();
                // An empty or "null" address still adds an empty slot so positions line up with
                // the ids; otherwise only the part before the first "|||" is sent.
                if (TextUtils.isEmpty(address) || address.equals("null"))
                    add.append("").append("|@|");
                else
                    add.append(selsetMap.get("selfAddress").toString().split("\\|\\|\\|")[0]).append("|@|");
            } else {
                shpIds.append(map.get("shpId")).append(",");
                model.append(map.get("modeId")).append(",");
                String address = map.get("selfAddress").toString();
                if (TextUtils.isEmpty(address) || address.equals("null"))
                    add.append("").append("|@|");
                else
                    add.append(map.get("selfAddress").toString().split("\\|\\|\\|")[0]).append("|@|");
            }
        }

        // Each trailing separator is cut: one character for the comma lists and three for "|@|".
        // For example, A with mode m1 and no address plus B picked with mode m3 and address
        // "z|||w" gives "A,B", "m1,m3" and "|@|z", in HashMap iteration order. With an empty
        // sendAddress all three entries stay null.
        if (shpIds.length() > 0)
            params[0] = shpIds.substring(0, shpIds.length() - 1);

        if (model.length() > 0)
            params[1] = model.substring(0, model.length() - 1);

        if (add.length() > 0)
            params[2] = add.substring(0, add.length() - 3);

        return params;
    }

    App.OnReceiveMsgListener onUserYouMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 660: {
                    try {
                        parseMsg(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 661: {
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            }
        }
    };

    App.OnReceiveMsgListener onGetGoodInfoMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 990: {
                    try {
                        parseMsg(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 991: {
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
                }
                break;
            }
        }
    };
    /**
     * Holds the last picked invoice so parseMsg can restore its label on each reload.
     */
    private Map<String, Object> fapiaoMap;

    /**
     * Rebuilds the whole screen from an order reply. It shows the content and clears both lists,
     * then fills the header, totals and invoice label. Finally it regroups the items by supplier
     * and hands the lists to the adapter.
     */
    protected void parseMsg(Message poMsg) throws JSONException {
        setisVisiable(View.VISIBLE);
        groupList.clear();
        childLikst.clear();
        JSONObject object = new JSONObject(String.valueOf(poMsg.obj));
        if (object.has("firstName"))
            mTextView_username.setText(object.getString("firstName"));
        if (object.has("mobile"))
            mTextView_user_tel.setText(object.getString("mobile"));
        // An address picked in this session overrides the one from the reply; without either, a
        // prompt to add an address is shown.
        if (addressMap != null) {
            mTextView_username.setText(addressMap.get("firstName").toString());
            mTextView_user_tel.setText(addressMap.get("mobile").toString());
            mTextView_user_address.setText(addressMap.get("districtLabel").toString());
        } else {
            if (object.has("districtLabel"))
                mTextView_user_address.setText(object.getString("districtLabel"));
            else
                mTextView_user_address.setText("请点击此处添加收货地址！");
        }

        if (fapiaoMap != null) {
            String type = fapiaoMap.get("invoiceType").toString();
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("0")) {
                    mTextView_type_piao.setText("个人发票");
                } else
                    mTextView_type_piao.setText("单位发票");
            }
        } else
            mTextView_type_piao.setText("请选择发票");

        // orderId is refreshed from each reply and is the id sent by the address picker, mode
        // changes and commit.
        JSONObject ob = object.getJSONObject("order");
        orderId = ob.getString("id");
        JSONObject amount = ob.getJSONObject("amount");
        float contractedTotal = 0.0f, total = 0.0f;
        String price = amount.getJSONObject("contractedTotal").getString("RMB");
        // A missing or "null" contracted total shows "￥0.00" and leaves contractedTotal at 0;
        // commitOrder refuses to submit that label.
        if (!TextUtils.isEmpty(price) && !price.equals("null")) {
            contractedTotal = Float.parseFloat(price);
            mTextView_price_sum.setText(Util.getMoney(contractedTotal));
        } else {
            mTextView_price_sum.setText("￥0.00");
        }

        mTextView_good_sum.setText("共" + ob.getString("quantity") + "件");
        String youhui = amount.getJSONObject("total").getString("RMB");
        if (!TextUtils.isEmpty(youhui) && !youhui.equals("null")) {
            total = Float.parseFloat(youhui);
        }
        // The discount label is total minus contracted total, e.g. 120.0 and 100.0 show the money
        // form of 20.0; when the contracted total is missing, the whole total shows as discount.
        has_youhui.setText(Util.getMoney((total - contractedTotal)));

        // Items are grouped by supplier id. A group map is found through the child list it holds
        // under that id, so the first item of a supplier creates the group and later items append
        // to it.
        JSONArray array = ob.getJSONArray("items");
        for (int pos = 0, length = array.length(); pos < length; pos++) {
            Map<String, Object> mGroupMap = null;
            JSONObject ob1 = array.getJSONObject(pos);
            String shpId = ob1.getJSONObject("supplier").getString("id").toString();
            for (Map<String, Object> groupMap : groupList) {
                if (groupMap.containsKey(shpId)) {
                    mGroupMap = groupMap;
                }
            }
            if (mGroupMap == null) {
                mGroupMap = new HashMap<String, Object>();
                // The group's contractedTotal starts from the first item; later items of that shop add to it.
                mGroupMap.put("contractedTotal", ob1.getJSONObject("amount").getJSONObject("contractedTotal").getString("RMB"));
                mGroupMap.put("shpName", ob1.getJSONObject("supplier").getString("name"));
                mGroupMap.put("id", ob1.getJSONObject("supplier").getString("id"));
                // yunfei starts at "0", and each item's shipping fee is added as a float, e.g.
                // fees 5 and 3.5 give "5.0" and then "8.5".
                mGroupMap.put("yunfei", "0");
                if (ob1.has("dlyList")) {//是否有dlyList节点
                    JSONObject dlyList = ob1.getJSONObject("dlyList");
                    String type = dlyList.getString("modeName");
                    mGroupMap.put("sendType", dlyList.getString("modeLabel"));
                    // express hides the pickup row, and oneself shows it with the first address
                    // before "|||"; any other mode name leaves isVisiable and sendAdd unset.
                    if (type.equals("express")) {
                        mGroupMap.put("isVisiable", false);
                        mGroupMap.put("sendAdd", "");
                    } else if (type.equals("oneself")) {
                        mGroupMap.put("isVisiable", true);
                        String add = dlyList.getString("selfAddress");
                        if (!TextUtils.isEmpty(add))
                            mGroupMap.put("sendAdd", add.split("\\|\\|\\|")[0]);
                        else
                            mGroupMap.put("sendAdd", "");
                    }

                    // The server's current mode for this supplier is always recorded in
                    // sendAddress, but it is copied into shpAdd only if the supplier has no entry
                    // yet, so an earlier pickup choice is kept.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("modeLabel", dlyList.getString("modeLabel"));
                    map.put("shpId", mGroupMap.get("id").toString());
                    map.put("modeId", dlyList.getString("modeId"));
                    map.put("modeName", dlyList.getString("modeName"));
                    map.put("selfAddress", dlyList.getString("selfAddress"));
                    sendAddress.put(mGroupMap.get("id").toString(), map);

                    if (!shpAdd.containsKey(mGroupMap.get("id").toString())) {
                        shpAdd.put(mGroupMap.get("id").toString(), map);
                    }
                } else {
                    // Without dlyList, the group shows a prompt to choose a delivery mode and no
                    // pickup row.
                    mGroupMap.put("sendType", "选择配送方式");
                    mGroupMap.put("isVisiable", false);
                    mGroupMap.put("sendAdd", "");
                }

                Map<String, Object> mChildMap = new HashMap<String, Object>();
                ArrayList<Map<String, Object>> mChildList = new ArrayList<Map<String, Object>>();
                mChildMap.put("id", ob1.getString("id"));
                mChildMap.put("quantity", ob1.getString("quantity"));
                mChildMap.put("picUrl", ob1.getJSONObject("sku").getString("picUrl"));
                mChildMap.put("title", ob1.getJSONObject("sku").getString("title"));
                mChildMap.put("spec", ob1.getJSONObject("sku").getJSONObject("attributes").getString("spec"));
                mChildMap.put("offerPrice", ob1.getJSONObject("sku").getString("offerPrice"));
                price = ob1.getJSONObject("amount").getJSONObject("feeItems").getJSONObject("shippingFee").getString("contractedAmount");
                if (!TextUtils.isEmpty(price) && !price.equals("null")) {
                    float fee = Float.parseFloat(price);
                    float yunfei = Float.parseFloat(mGroupMap.get("yunfei").toString());
                    mGroupMap.put("yunfei", String.valueOf(yunfei + fee));
                }

                mChildList.add(mChildMap);
                // The child list is stored under the supplier id as the lookup key for later
                // items, and the same list object goes into childLikst.
                mGroupMap.put(shpId, mChildList);
                groupList.add(mGroupMap);
                childLikst.add(mChildList);
            } else {
                // Later items add their contracted totals exactly with BigDecimal, e.g. "10.00"
                // plus "2.50" gives "12.50"; a missing group total is replaced by the item's
                // total.
                String itemTotal = ob1.getJSONObject("amount").getJSONObject("contractedTotal").getString("RMB");
                if (!TextUtils.isEmpty(itemTotal) && !itemTotal.equals("null")) {
                    String groupTotal = String.valueOf(mGroupMap.get("contractedTotal"));
                    if (TextUtils.isEmpty(groupTotal) || groupTotal.equals("null"))
                        mGroupMap.put("contractedTotal", itemTotal);
                    else
                        mGroupMap.put("contractedTotal", new BigDecimal(groupTotal).add(new BigDecimal(itemTotal)).toPlainString());
                }
                Map<String, Object> mChildMap = new HashMap<String, Object>();
                ArrayList<Map<String, Object>> mChildList = (ArrayList<Map<String, Object>>) mGroupMap.get(shpId);
                mChildMap.put("id", ob1.getString("id"));
                mChildMap.put("quantity", ob1.getString("quantity"));
                mChildMap.put("picUrl", ob1.getJSONObject("sku").getString("picUrl"));
                mChildMap.put("title", ob1.getJSONObject("sku").getString("title"));
                mChildMap.put("spec", ob1.getJSONObject("sku").getJSONObject("attributes").getString("spec"));
                mChildMap.put("offerPrice", ob1.getJSONObject("sku").getString("offerPrice"));
                price = ob1.getJSONObject("amount").getJSONObject("feeItems").getJSONObject("shippingFee").getString("contractedAmount");
                if (!TextUtils.isEmpty(price) && !price.equals("null")) {
                    float fee = Float.parseFloat(price);
                    float yunfei = Float.parseFloat(mGroupMap.get("yunfei").toString());
                    mGroupMap.put("yunfei", String.valueOf(yunfei + fee));
                }

                mChildList.add(mChildMap);
            }
        }

        // Groups are expanded again after every rebuild, since the group count can change between
        // replies.
        mAdapter.setData(groupList, childLikst);
        int count = mAdapter.getGroupCount();
        for (int pos = 0; pos < count; pos++) {
            mExpandableListView_order_list.expandGroup(pos);
        }
    }

    private String selectOrderId;

    @Override
    public void selectSendType(View view) {
        // Adapter callback: the tapped view's tag holds the id sent to fetch delivery modes, and
        // the reply opens the dialog in parseSendTypeMsg.
        selectOrderId = (String) view.getTag();
        mProgress = SystemUtils.showProgress(getActivity());
        Business.getAllSendType(getActivity(), selectOrderId, AccountShare.getUserId(getActivity()));
    }

    private Map<String, Object> mapOrderItem;

    @Override
    public void addOrSubGoodNum(View view, String type) {
        // The view tag is the item map. The new quantity is sent to the server, and only a
        // successful reply reloads the order, so the shown quantity changes only after that
        // reload.
        mapOrderItem = (Map<String, Object>) view.getTag();
        int quantity = 0;
        quantity = Integer.parseInt(mapOrderItem.get("quantity").toString());
        if (type.equals("add")) {
            modifyType = "add";
            quantity++;
        } else {
            modifyType = "sub";
            // Subtracting stops at 0, yet a quantity of 0 is still sent, e.g. 1 becomes 0.
            if (quantity > 0)
                quantity--;
        }
        mProgress = SystemUtils.showProgress(getActivity());
        Business.modifyCart(getActivity(), mapOrderItem.get("id").toString(), String.valueOf(quantity), AccountShare.getUserId(getActivity()));
    }

    /**
     * Finishes the host activity when the broadcast named after CartFragment arrives.
     */
    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CartFragment.class.getName())) {
                getActivity().finish();
            }
        }
    }

    /**
     * InnerReceiver 接收广播
     */
    private InnerReceiver innerReceiver;


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getActivity is checked because it returns null once the fragment is detached; the image
        // loader created in initView is stopped here.
        if (null != innerReceiver && getActivity() != null) {
            getActivity().unregisterReceiver(innerReceiver);
        }
        if (mImageLoaderHm != null) {
            mImageLoaderHm.stop();
        }
    }

    private String getShopId() {
        // Returns the same supplier id list as getShpId but without the trailing comma, e.g.
        // "12,34", or an empty string when there are no groups.
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> map : groupList) {
            sb = sb.append(map.get("id").toString()).append(",");
        }

        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    @Override
    public void selectSendAdd(final View view) {
        // Shows one option per pickup address of the tapped supplier; the view tag must be a
        // supplier id that has an entry with a selfAddress in shpAdd.
        String shpId = (String) view.getTag();
        Map<String, Object> map = (Map<String, Object>) shpAdd.get(shpId);
        String address = map.get("selfAddress").toString();
        // Addresses are separated by "|||", so "a|||b" gives two options that share the supplier's
        // mode fields.
        String[] addressList = address.split("\\|\\|\\|");
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        Map<String, Object> mAddMap = null;
        for (int pos = 0; pos < addressList.length; pos++) {
            mAddMap = new HashMap<String, Object>();
            mAddMap.put("shpId", map.get("shpId"));
            mAddMap.put("modeId", map.get("modeId"));
            mAddMap.put("modeName", map.get("modeName"));
            mAddMap.put("modeLabel", map.get("modeLabel"));
            mAddMap.put("selfAddress", addressList[pos]);
            list.add(mAddMap);
        }
        selectAddDialog = new SelectAddDialog(getActivity(),
                R.style.dialog, list);
        selectAddDialog.setClickSendListener(new SelectAddDialog.OnItemClickAddListener() {//选择自提地址

            @Override
            public void selectItem(Map<String, Object> map) {
                mProgress = SystemUtils.showProgress(getActivity());
                // The chosen address goes through getParams like a mode choice, so the request
                // still carries every supplier's mode; the reply arrives as 550 or 551.
                String[] params = getParams(map);
                Business.addSendType(getActivity(), orderId, params[0],
                        params[1], params[2],
                        AccountShare.getUserId(getActivity()));

                if (selectAddDialog != null && selectAddDialog.isShowing()) {
                    selectAddDialog.dismiss();
                }
            }
        });
        selectAddDialog.show();
    }
}
