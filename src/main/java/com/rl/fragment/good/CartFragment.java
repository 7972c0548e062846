/*
 * Shows the signed-in user's shopping cart as an expandable list, with items grouped under their
 * supplier, and lets the user select, edit, delete, change quantities and check out. Each action
 * calls a Business request method; the reply comes back as a Message to one of three listeners,
 * chosen by the codes registered in registerMsgListeners. Every successful change triggers a full
 * reload through parseMsg, which rebuilds groupList and childLikst from JSON. Each group and
 * item's isEdit and isSelect flags are kept in stateMap, keyed by stateKey, so they survive each
 * reload. After any change to selection or quantity, changePriceAndNum recomputes the footer
 * totals from the selected items.
 */
package com.rl.fragment.good;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.adpter.CartAdapter;
import com.rl.business.Business;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.view.DeleteGoodDialog;
import com.rl.view.XExpandableListView;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the adapter's item listener and the delete dialog's listener, so the adapter and
 * dialog report user actions back through the callback methods below.
 */
public class CartFragment extends AbsTitleNetFragment implements
        CartAdapter.OnOrderItemListener, DeleteGoodDialog.OnDeleteListener {

    private XExpandableListView mExpandableListView_cart_list;

    /**
     * One map per supplier, holding contractedTotal, shpName, id, sendType, isEdit and isSelect,
     * plus that supplier's item list stored under the supplier id as key.
     */
    private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
    /**
     * Parallel to groupList: index i holds the item maps of group i, and it is the same list
     * object the group map stores under its supplier id, so appending to either affects both.
     */
    private ArrayList<ArrayList<Map<String, Object>>> childLikst = new ArrayList<ArrayList<Map<String, Object>>>();
    private CartAdapter adapter;
    private ImageView mImageView_all_select;
    private TextView mTextView_sum_price;
    private TextView mTextView_sum;
    private TextView mTextView_jiesuan;
    private TextView title_btn;

    private ImageLoaderHm<View> mImageLoaderHm;

    private DeleteGoodDialog deleteGoodDialog;
    private TextView title_text;
    private InnerReceiver innerReceiver;
    private RelativeLayout mRl;
    private TextView mTet_default;

    /**
     * Shared progress dialog. Each request shows it and each reply listener dismisses it first, so
     * overlapping requests replace the reference.
     */
    private AlertDialog mProgress;
    private Map<String, Object> mapOrderItem;
    /**
     * Holds the group and item maps by stateKey, so parseMsg can copy each one's isEdit and
     * isSelect flags into the freshly built maps after a reload. Entries are only added or
     * replaced here.
     */
    private Map<String, Object> stateMap = new HashMap<String, Object>();

    /**
     * Set to "add" or "sub" by addOrSubOrderItemNum before each quantity request.
     */
    private String modifyType = "";

    /**
     * Lets any broadcast with this fragment's class name as its action make the cart reload from
     * the server.
     */
    private class InnerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the exact action string triggers a reload, the same string initView registers
            // in the IntentFilter.
            if (intent.getAction().equals("com.rl.fragment.good.CartFragment")) {
                Business.getCartGoodInfo(getActivity(), null,
                        AccountShare.getUserId(getActivity()), null);
            }
        }

    }

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected void registerMsgListeners() {
        // 590 is the cart data reply and 591 its error form. Both go to the same listener, which
        // checks poMsg.what.
        registerMsgListener(590, onGetGoodInfoMsg);
        registerMsgListener(591, onGetGoodInfoMsg);

        // 570 and 571 are the delete reply and its error.
        registerMsgListener(570, onDeleteOrderMsg);
        registerMsgListener(571, onDeleteOrderMsg);

        // 560 and 561 are the quantity change reply and its error.
        registerMsgListener(560, onModifyCartMsg);
        registerMsgListener(561, onModifyCartMsg);
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_cart;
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

    @Override
    protected void initView(View v) {

        // The receiver is registered with the activity here and unregistered in onDestroy, so the
        // two must stay paired.
        innerReceiver = new InnerReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.rl.fragment.good.CartFragment");
        getActivity().registerReceiver(innerReceiver, mFilter);
        mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);

        mRl = (RelativeLayout) v.findViewById(R.id.mRl);
        mTet_default = (TextView) v.findViewById(R.id.mTet_default);

        title_text = (TextView) v.findViewById(R.id.title_cart_text);
        title_text.setText("购物车");
        title_btn = (TextView) v.findViewById(R.id.title_cart_btn);
        title_btn.setText("统一编辑");
        title_btn.setVisibility(View.VISIBLE);
        // Toggles edit mode for the whole cart. The button's own text is the state: "统一编辑" means
        // not editing, so a tap switches to editing and shows "完成", and a second tap switches
        // back.
        title_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isFlag = false;

                if (title_btn.getText().toString().equals("统一编辑")) {
                    isFlag = true;
                    title_btn.setText("完成");
                } else {

                    isFlag = false;
                    title_btn.setText("统一编辑");
                }

                // Writes the flag into every group and item map and records each in stateMap, so
                // the mode still holds after the next reload rebuilds the maps.
                for (Map<String, Object> mGroupMap : groupList) {
                    mGroupMap.put("isEdit", isFlag);
                    stateMap.put(stateKey(mGroupMap), mGroupMap);
                }

                for (ArrayList<Map<String, Object>> list : childLikst) {
                    for (Map<String, Object> mChildMap : list) {
                        mChildMap.put("isEdit", isFlag);
                        stateMap.put(mChildMap.get("id").toString(), mChildMap);
                    }
                }

                // The adapter is handed the changed lists so the rows redraw in the new mode.
                adapter.setData(groupList, childLikst);

            }
        });

        mImageView_all_select = (ImageView) v
                .findViewById(R.id.mImageView_all_select);
        mTextView_sum_price = (TextView) v
                .findViewById(R.id.mTextView_sum_price);
        mTextView_sum = (TextView) v.findViewById(R.id.mTextView_sum);
        mTextView_jiesuan = (TextView) v.findViewById(R.id.mTextView_jiesuan);

        // Select-all checkbox: the view's own selected state is the toggle. Tapping it flips the
        // state and sets isSelect the same way on every group and item.
        mImageView_all_select.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                boolean isFlag = false;

                if (v.isSelected()) {
                    isFlag = false;
                } else {
                    isFlag = true;
                }

                v.setSelected(isFlag);

                for (Map<String, Object> mGroupMap : groupList) {
                    mGroupMap.put("isSelect", isFlag);
                    stateMap.put(stateKey(mGroupMap), mGroupMap);
                }

                for (ArrayList<Map<String, Object>> list : childLikst) {
                    for (Map<String, Object> mChildMap : list) {
                        mChildMap.put("isSelect", isFlag);
                        stateMap.put(mChildMap.get("id").toString(), mChildMap);
                    }
                }
                adapter.setData(groupList, childLikst);

                // Totals are recomputed because the set of selected items has just changed.
                changePriceAndNum();
            }
        });

        mTextView_jiesuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty string means no item is selected, so the toast is shown instead of
                // opening the order screen.
                String orderItems = getSelectOrderItem();

                if (orderItems.length() > 0) {
                    Model.startNextAct(getActivity(),
                            CommitOrderFragment.class.getName(), "orderId",
                            orderItems);
                }else {

                    ToastManager.getInstance(getActivity()).showText("请选择商品");
                }
            }
        });

        mExpandableListView_cart_list = (XExpandableListView) v
                .findViewById(R.id.mExpandableListView_cart_list);
        // Passing null removes the default expand arrow. Groups are expanded in code instead.
        mExpandableListView_cart_list.setGroupIndicator(null);
        mExpandableListView_cart_list
                .setXListViewListener(new XExpandableListView.IXListViewListener() {

                    // Pull-to-refresh reloads the cart. onGetGoodInfoMsg calls onLoad when the
                    // reply arrives, which ends the refresh animation.
                    @Override
                    public void onRefresh() {

                        Business.getCartGoodInfo(getActivity(), null,
                                AccountShare.getUserId(getActivity()), null);
                    }

                    @Override
                    public void onLoadMore() {

                    }
                });

        mExpandableListView_cart_list
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        // Returning true consumes the group click, so the list's default expand
                        // and collapse never runs and groups stay expanded.
                        return true;
                    }
                });

        mExpandableListView_cart_list
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                            View v, int groupPosition, int childPosition,
                            long id) {
                        // Item clicks are consumed here too. Opening an item goes through the
                        // adapter's goToInfo callback instead.
                        return true;
                    }
                });

        adapter = new CartAdapter(getActivity(), groupList, childLikst,
                mImageLoaderHm);

        mExpandableListView_cart_list.setAdapter(adapter);

        adapter.setOrderItemListener(this);

        // Expands whatever groups the adapter already has. parseMsg repeats this after every load,
        // because new groups start collapsed.
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {

            mExpandableListView_cart_list.expandGroup(i);
        }

        // 重新加载
        mTet_default.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This retry text is shown when the cart reply could not be parsed. Tapping it
                // requests the cart again with a progress dialog.
                mProgress = SystemUtils.showProgress(getActivity());
                // 获取购物车数据
                Business.getCartGoodInfo(getActivity(), null,
                        AccountShare.getUserId(getActivity()), null);
            }
        });

    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in initView and stops the image loader created
        // there.
        super.onDestroy();
        if (innerReceiver != null) {
            getActivity().unregisterReceiver(innerReceiver);
        }

        if (mImageLoaderHm != null) {

            mImageLoaderHm.stop();
        }
    }

    /**
     * Called after every cart reply, success or error, to end the pull-to-refresh state.
     */
    private void onLoad() {
        mExpandableListView_cart_list.stopRefresh();

    }

    // 获取类选中的商品
    protected String getSelectOrderItem() {

        // Joins the ids of all selected items with commas. For example, items 11 and 12 selected
        // out of three give "11,12".
        StringBuilder builder = new StringBuilder();

        for (ArrayList<Map<String, Object>> list : childLikst) {

            for (Map<String, Object> mChildMap : list) {

                if (Boolean
                        .parseBoolean(mChildMap.get("isSelect").toString())) {
                    builder.append(mChildMap.get("id").toString()).append(",");
                }
            }
        }

        // Drops the trailing comma added after the last id. With nothing selected the result is
        // "", which the checkout button treats as no selection.
        return builder.length() > 0 ? builder.substring(0, builder.length() - 1)
                : "";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);

        // First load when the fragment starts. The progress dialog is dismissed by
        // onGetGoodInfoMsg.
        mProgress = SystemUtils.showProgress(getActivity());

        // 获取购物车数据
        Business.getCartGoodInfo(getActivity(), null,
                AccountShare.getUserId(getActivity()), null);

    }

    /**
     * Handles the delete reply. A 570 message carries the JSON text, and a 571 message carries a
     * map whose "msg" entry is shown as a toast.
     */
    App.OnReceiveMsgListener onDeleteOrderMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {

            // The dialog is dismissed before any parsing, so it also closes when the reply is an
            // error.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            switch (poMsg.what) {
                case 570:

                    try {
                        parseDeletMsg(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 571:
                    @SuppressWarnings("unchecked")
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText(
                            (String) lmResult.get("msg"));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 解析删除购物车商品数据
     *
     * @param poMsg
     * @throws JSONException
     */
    protected void parseDeletMsg(Message poMsg) throws JSONException {

        try {
            // The reply is expected as {"object": {"success": ..., "info": ...}}. String.valueOf
            // turns poMsg.obj into the text that is parsed.
            JSONObject mMap = new JSONObject(String.valueOf(poMsg.obj));

            JSONObject object = mMap.getJSONObject("object");
            String success = object.getString("success");
            // Only success "1" counts as deleted. The cart is then fetched again with a fresh
            // progress dialog. Any other value shows the server's "info" text.
            if (!TextUtils.isEmpty(success) && success.equals("1")) {

                mProgress = SystemUtils.showProgress(getActivity());

                Business.getCartGoodInfo(getActivity(), null,
                        AccountShare.getUserId(getActivity()), null);
            } else {

                ToastManager.getInstance(getActivity()).showText(
                        object.getString("info"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 修改购物车商品数量
     */
    App.OnReceiveMsgListener onModifyCartMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {

            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            switch (poMsg.what) {
                case 560:

                    try {
                        // Same reply shape as the delete reply: the result sits under "object",
                        // with "success" and "info".
                        JSONObject response = new JSONObject(
                                String.valueOf(poMsg.obj)).getJSONObject("object");
                        String success = response.getString("success");

                        // "1" reloads the cart so the new quantity and totals come from the
                        // server. Any other or empty success value shows the server's "info" text.
                        if (!TextUtils.isEmpty(success)) {
                            if (success.equals("1")) {

                                mProgress = SystemUtils.showProgress(getActivity());

                                Business.getCartGoodInfo(getActivity(), null,
                                        AccountShare.getUserId(getActivity()), null);

                            } else {

                                ToastManager.getInstance(getActivity()).showText(
                                        response.getString("info"));

                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                            }
                        } else {
                            ToastManager.getInstance(getActivity()).showText(
                                    response.getString("info"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;

                case 561:
                    @SuppressWarnings("unchecked")
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText(
                            (String) lmResult.get("msg"));
                    break;

                default:
                    break;

            }
        }
    };

    /**
     * Handles the cart data reply. 590 is parsed into the list. If parsing throws, the lists are
     * cleared and the retry text replaces the list. 591 shows the error "msg" from its map.
     */
    App.OnReceiveMsgListener onGetGoodInfoMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            switch (poMsg.what) {
                case 590:
                    try {
                        parseMsg(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Clearing both lists together keeps them parallel. changePriceAndNum then
                        // resets the totals to zero items.
                        groupList.clear();
                        childLikst.clear();
                        adapter.setData(groupList, childLikst);
                        mExpandableListView_cart_list.setVisibility(View.GONE);
                        mTet_default.setVisibility(View.VISIBLE);
                        changePriceAndNum();
                    }
                    break;

                case 591:
                    @SuppressWarnings("unchecked")
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText(
                            (String) lmResult.get("msg"));
                    break;

                default:
                    break;
            }
            // Runs for every message code, so the refresh header always stops.
            onLoad();
        }
    };

    /**
     * 解析购物车数据
     *
     * @param poMsg
     * @throws JSONException
     */
    protected void parseMsg(Message poMsg) throws JSONException {

        // Both lists are rebuilt from scratch on each reply. Only stateMap carries selection and
        // edit flags over from the previous load.
        groupList.clear();
        childLikst.clear();

        JSONObject mMap = new JSONObject(String.valueOf(poMsg.obj));

        // Expected shape: {"order": {"items": [...]}}. Each item has supplier, amount, sku,
        // promotionDesc, id and quantity.
        JSONObject ob = new JSONObject(mMap.get("order").toString());

        JSONArray array = ob.getJSONArray("items");

        // Reset before parsing. changePriceAndNum at the end writes the real total.
        mTextView_sum_price.setText("￥0.00");

        int length = array.length();
        for (int i = 0; i < length; i++) {

            Map<String, Object> mGroupMap = null;

            JSONObject object = array.getJSONObject(i);
            // The supplier id is the grouping key. Items from the same supplier join one group,
            // whatever their order in the array.
            String shpId = object.getJSONObject("supplier").getString("id")
                    .toString();

            // 同一供应商的商品归入已有分组
            for (Map<String, Object> map : groupList) {

                // A group map stores its item list under the supplier id as key, so containsKey
                // finds the group for this supplier.
                if (map.containsKey(shpId)) {
                    mGroupMap = map;
                }
            }

            // First item seen for this supplier: a new group map is built, and its contractedTotal
            // comes from this item's amount only.
            if (mGroupMap == null) {
                mGroupMap = new HashMap<String, Object>();

                mGroupMap.put("contractedTotal",
                        object.getJSONObject("amount")
                                .getJSONObject("contractedTotal")
                                .getString("RMB"));
                mGroupMap.put("shpName", object.getJSONObject("supplier")
                        .getString("name"));
                mGroupMap.put("id", object.getJSONObject("supplier").getString(
                        "id"));
                // Fixed prompt text. No delivery method is read from the reply.
                mGroupMap.put("sendType", "请选择配送方式");
                // Restores the group's edit and select flags from the previous load if the group
                // was recorded, and otherwise starts it unselected and not editing.
                if (stateMap.containsKey(stateKey(mGroupMap))) {

                    Map<String, Object> map = (Map<String, Object>) stateMap
                            .get(stateKey(mGroupMap));
                    mGroupMap.put("isEdit", map.get("isEdit"));
                    mGroupMap.put("isSelect", map.get("isSelect"));
                } else {

                    mGroupMap.put("isEdit", false);
                    mGroupMap.put("isSelect", false);
                }

                // Builds the first item of the new group and a new list to hold it.
                Map<String, Object> mChildMap = new HashMap<String, Object>();
                ArrayList<Map<String, Object>> mChildList = new ArrayList<Map<String, Object>>();

                mChildMap.put("id", object.getString("id"));
                mChildMap.put("quantity", object.getString("quantity"));
                mChildMap
                        .put("entityName", object.getJSONObject("sku")
                                .getJSONObject("attributes")
                                .getString("entityName"));
                mChildMap
                        .put("skuNumber", object.getJSONObject("sku")
                                .getJSONObject("attributes")
                                .getString("skuNumber"));
                mChildMap.put("picUrl", object.getJSONObject("sku").getString(
                        "picUrl"));
                mChildMap.put("title", object.getJSONObject("sku").getString(
                        "title"));
                mChildMap.put("spec", object.getJSONObject("sku")
                        .getJSONObject("attributes").getString("spec"));
                mChildMap.put("offerPrice", object.getJSONObject("sku")
                        .getString("offerPrice"));

                // Collects every value of the promotionDesc object as a string, in the order its
                // keys iterate. Key names are dropped.
                ArrayList<String> youhui = new ArrayList<String>();
                JSONObject promotionDesc = object.getJSONObject("promotionDesc");
                Iterator<String> keys = promotionDesc.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = promotionDesc.get(key).toString();
                    youhui.add(value);
                }

                mChildMap.put("promotionDesc", youhui);

                // Item flags are restored by the item id, the same key the select-all and edit
                // toggles and the adapter's isSelect callback use.
                if (stateMap.containsKey(mChildMap.get("id").toString())) {

                    Map<String, Object> map = (Map<String, Object>) stateMap
                            .get(mChildMap.get("id").toString());
                    mChildMap.put("isEdit", map.get("isEdit"));
                    mChildMap.put("isSelect", map.get("isSelect"));
                } else {

                    mChildMap.put("isSelect", false);
                    mChildMap.put("isEdit", false);
                }

                mChildList.add(mChildMap);

                // The same list object goes into the group map under the supplier id and into
                // childLikst, so later items added to the group show up in both.
                mGroupMap.put(shpId, mChildList);
                groupList.add(mGroupMap);
                childLikst.add(mChildList);
            } else {

                // Existing supplier: the item is appended to the list the group already holds, so
                // groupList and childLikst grow in step without any new entries.
                Map<String, Object> mChildMap = new HashMap<String, Object>();
                ArrayList<Map<String, Object>> mChildList = (ArrayList<Map<String, Object>>) mGroupMap
                        .get(shpId);

                mChildMap.put("id", object.getString("id"));
                mChildMap.put("quantity", object.getString("quantity"));
                mChildMap
                        .put("entityName", object.getJSONObject("sku")
                                .getJSONObject("attributes")
                                .getString("entityName"));
                mChildMap
                        .put("skuNumber", object.getJSONObject("sku")
                                .getJSONObject("attributes")
                                .getString("skuNumber"));
                mChildMap.put("quantity", object.getString("quantity"));
                mChildMap.put("picUrl", object.getJSONObject("sku").getString(
                        "picUrl"));
                mChildMap.put("title", object.getJSONObject("sku").getString(
                        "title"));
                mChildMap.put("spec", object.getJSONObject("sku")
                        .getJSONObject("attributes").getString("spec"));
                mChildMap.put("offerPrice", object.getJSONObject("sku")
                        .getString("offerPrice"));

                ArrayList<String> youhui = new ArrayList<String>();
                JSONObject promotionDesc = object.getJSONObject("promotionDesc");
                Iterator<String> keys = promotionDesc.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = promotionDesc.get(key).toString();
                    youhui.add(value);
                }

                mChildMap.put("promotionDesc", youhui);

                if (stateMap.containsKey(mChildMap.get("id").toString())) {

                    Map<String, Object> map = (Map<String, Object>) stateMap
                            .get(mChildMap.get("id").toString());
                    mChildMap.put("isEdit", map.get("isEdit"));
                    mChildMap.put("isSelect", map.get("isSelect"));
                } else {

                    mChildMap.put("isEdit", false);
                    mChildMap.put("isSelect", false);
                }
                mChildList.add(mChildMap);
            }

        }

        // The adapter takes the rebuilt lists, and the new groups are expanded to match the
        // always-expanded layout.
        adapter.setData(groupList, childLikst);

        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {

            mExpandableListView_cart_list.expandGroup(i);
        }

        // After a successful parse the footer and list are shown and the retry text is hidden. An
        // empty cart is laid out the same way.
        if (groupList.size() > 0) {

            mRl.setVisibility(View.VISIBLE);
            mExpandableListView_cart_list.setVisibility(View.VISIBLE);
            mTet_default.setVisibility(View.GONE);
        } else {

            mRl.setVisibility(View.VISIBLE);
            mExpandableListView_cart_list.setVisibility(View.VISIBLE);
            mTet_default.setVisibility(View.GONE);
        }

        // The footer total and count are recomputed from the restored isSelect flags.
        changePriceAndNum();
    }

    @Override
    public void deleteOrderItem(Map<String, Object> map) {

        // The dialog is created once and reused. Each delete request only changes its data, and
        // its confirm button comes back through confirmDelete.
        if (deleteGoodDialog == null) {

            deleteGoodDialog = new DeleteGoodDialog(getActivity(),
                    R.style.dialog);
            deleteGoodDialog.setDeleteListener(this);
        }

        deleteGoodDialog.setData(map);
        deleteGoodDialog.show();
    }

    @Override
    public void addOrSubOrderItemNum(View view, String type) {
        // The adapter puts the item's map in the tapped view's tag. The map's quantity is the
        // value before this tap.
        mapOrderItem = (Map<String, Object>) view.getTag();
        int quantity = Integer.parseInt(mapOrderItem.get("quantity")
                .toString());

        // Any type other than "add" is treated as a decrease. A decrease stops at zero, so a
        // quantity of 0 is sent again as 0.
        if (type.equals("add")) {

            modifyType = "add";
            quantity++;
        } else {

            modifyType = "sub";
            if (quantity > 0) {
                quantity--;
            }
        }

        // Only the new quantity is sent. The local map is not changed, and the displayed value
        // updates when onModifyCartMsg triggers a reload.
        mProgress = SystemUtils.showProgress(getActivity());

        // 修改购物车商品数量
        Business.modifyCart(getActivity(), mapOrderItem.get("id").toString(),
                String.valueOf(quantity), AccountShare.getUserId(getActivity()));

    }

    @Override
    public void changeNumAndPrice() {

        changePriceAndNum();
    }

    // 改变商品的数量和价格
    private void changePriceAndNum() {

        // Adds up the selected items across all groups, using each group's index into childLikst.
        // The count is the sum of quantities, and the price is the sum of offerPrice times
        // quantity.
        float price = 0;
        int sum = 0;
        int size1 = groupList.size();
        for (int i = 0; i < size1; i++) {

            ArrayList<Map<String, Object>> list = childLikst.get(i);

            int size = list.size();

            for (int j = 0; j < size; j++) {
                Map<String, Object> map = list.get(j);

                // Only items count here. Group isSelect flags do not affect the totals.
                if (Boolean.parseBoolean(map.get("isSelect").toString())) {

                    String quantity = map.get("quantity").toString();
                    int q = 0;
                    // A quantity that is empty or the text "null" leaves q at 0, so that item adds
                    // nothing to either the count or the price.
                    if (!TextUtils.isEmpty(quantity)
                            && !quantity.equals("null")) {

                        q = Integer.parseInt(quantity);
                        sum = sum + q;
                    }
                    // offerPrice is parsed as a float. For example, price 9.9 with quantity 3 adds
                    // 29.7.
                    String p = map.get("offerPrice").toString();
                    if (!TextUtils.isEmpty(p) && !p.equals("null")) {
                        price = price + Float.parseFloat(p) * q;
                    }
                }
            }
        }

        String pr = String.valueOf(price);
        if (!TextUtils.isEmpty(pr) && !pr.equals("null")) {

            float fl = Float.parseFloat(pr);
            // Rounds to two decimals: 12.345 becomes round(1234.5) = 1235, then 1235/100 = 12.35.
            // Trailing zeros are not padded, so 12.5 shows as "￥12.5".
            float f2 = (float) Math.round(fl * 100) / 100;
            mTextView_sum_price.setText("￥" + f2);
        } else {

            mTextView_sum_price.setText("￥0.00");
        }

        // Shows the total quantity, for example "共5件" for quantities 2 and 3.
        mTextView_sum.setText("共" + sum + "件");

    }

    @Override
    public void isAllSelect() {

        boolean isAllSelect = false;
        // Counts +1 for each selected group and -1 for each unselected one. The count equals size
        // only when every group is selected. For example, 2 of 3 selected gives 1, not 3. An empty
        // list gives 0 == 0, which marks the box selected.
        int flag = 0;

        int size = groupList.size();

        for (int i = 0; i < size; i++) {

            isAllSelect = Boolean.parseBoolean(groupList.get(i).get("isSelect")
                    .toString());

            if (isAllSelect) {
                flag++;
            } else {

                flag--;
            }
        }

        // A single unselected group makes flag at most size - 2, so the box is cleared.
        if (flag != size) {

            mImageView_all_select.setSelected(false);
        } else {

            mImageView_all_select.setSelected(true);
        }
    }

    @Override
    public void isSelect(Map<String, Object> map) {

        // Called by the adapter when one group or item is toggled. Storing the map keeps its flags
        // for the next reload.
        stateMap.put(stateKey(map), map);
    }

    /**
     * Group and item ids could be equal strings, so groups get a prefix. A map is treated as a
     * group if it has "shpName", which only group maps get. Supplier "7" becomes "group:7" and
     * item "7" stays "7".
     */
    private String stateKey(Map<String, Object> map) {
        String id = map.get("id").toString();
        return map.containsKey("shpName") ? "group:" + id : id;
    }

    @Override
    public void isAllEdit() {
        boolean isAllEdit = false;
        int flag = 0;

        int size = groupList.size();
        for (int i = 0; i < size; i++) {

            isAllEdit = Boolean.parseBoolean(groupList.get(i).get("isEdit")
                    .toString());

            if (isAllEdit) {
                flag++;
            } else {

                flag--;
            }
        }

        // Uses the same +1/-1 count as isAllSelect. The title shows "完成" only when every group is
        // in edit mode.
        if (flag != size) {

            title_btn.setText("统一编辑");
        } else {

            isAllEdit = Boolean.parseBoolean(groupList.get(0).get("isEdit")
                    .toString());
            if (isAllEdit) {

                title_btn.setText("完成");
            } else {
                title_btn.setText("统一编辑");
            }
        }
    }

    @Override
    public void goToInfo(int groupIndex, Map<String, Object> map) {

        // Item details open only when the item's group is not in edit mode, so taps while editing
        // do nothing here.
        String isEdit = groupList.get(groupIndex).get("isEdit").toString();

        if (!Boolean.parseBoolean(isEdit)) {

            // The detail screen gets the item's entityName and its skuNumber under the key "sku".
            HashMap<String, Object> selectMap = new HashMap<String, Object>();
            selectMap.put("entityName", map.get("entityName").toString());
            selectMap.put("sku", map.get("skuNumber").toString());
            Model.startNextAct(getActivity(),
                    GoodInfoFragment.class.getName(), "goodInfo", selectMap);
        }
    }

    @Override
    public void confirmDelete(Map<String, Object> map) {

        // Called by DeleteGoodDialog on confirm, with the map given to setData. onDeleteOrderMsg
        // dismisses the progress and reloads the cart on success.
        mProgress = SystemUtils.showProgress(getActivity());

        Business.deleteCart(getActivity(), map.get("id").toString(),
                AccountShare.getUserId(getActivity()));

    }
}
