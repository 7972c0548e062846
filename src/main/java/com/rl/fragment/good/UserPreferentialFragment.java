/*
 * Lets the user pick coupons for an order and redeem a typed coupon code, then hands the choice
 * back to the calling activity. On init it shows a progress dialog and requests the coupon list.
 * The 830 reply is split by coupon type into two fixed groups and shown in an expandable list with
 * every group open. Looking up a code sends a second request. A valid 840 reply shows one extra
 * coupon row (mRL), and the other outcomes show a toast. The confirm button joins the selected
 * codes with commas and returns them, together with chooseName, as the activity result.
 */
package com.rl.fragment.good;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.adpter.SelectPrerAdapter;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.rl.view.CustomExpandableListView;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPreferentialFragment extends AbsTitleNetFragment {

    private SelectPrerAdapter prerAdapter;
    private CustomExpandableListView mExpandableListView;
    /**
     * Parallel to childLikst: index i here is the group whose children sit at childLikst index i.
     * The adapter is built on these same list objects.
     */
    private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
    /**
     * Each child map holds cpnCode, cpnName, endDate, cpnModel and a Boolean isSelect. getSelect
     * and the icon handler rely on isSelect being present in every child.
     */
    private ArrayList<ArrayList<Map<String, Object>>> childLikst = new ArrayList<ArrayList<Map<String, Object>>>();

    private EditText mEditText;//优惠码
    private TextView mTextView_look;//查看
    private RelativeLayout mRL;
    private TextView mTextView_youhui_name, mTextView_youhui_time, mTextView_comfirm;
    private ImageView mImageView_icon;
    /**
     * Shown before each request and dismissed first thing in both listeners, so it closes whatever
     * the reply is.
     */
    private AlertDialog mProgress;

    /**
     * Order id taken from the intent extra "orderId" and sent with both the list request and the
     * code lookup.
     */
    private String orderShp;
    /**
     * A single coupon code from the caller. parseConMsg preselects the child whose cpnCode equals
     * it exactly.
     */
    private String selectedId;
    /**
     * Holds only "code" for the looked-up coupon. getSelect reads it only when mRL is visible,
     * which happens only after a success "3" reply has filled it.
     */
    private Map<String, Object> publicCode = new HashMap<String, Object>();

    @Override
    protected void registerMsgListeners() {
        // 830 and 840 carry a JSON string. 831 and 841 carry a map whose "msg" entry is toasted.
        registerMsgListener(830, onSelecConMsg);
        registerMsgListener(831, onSelecConMsg);

        registerMsgListener(840, onUserConMsg);
        registerMsgListener(841, onUserConMsg);
    }

    //兑换优惠码
    App.OnReceiveMsgListener onUserConMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {

            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            switch (poMsg.what) {
                case 840:
                    try {
                        JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
                        // getJSONObject throws when "object" is missing, so that case lands in the
                        // catch and hides the row.
                        JSONObject ob = jsonObject.getJSONObject("object");
                        if (ob != null) {
                            String success = ob.getString("success");

                            if (!TextUtils.isEmpty(success)) {
                                // The success codes map to: "0" code does not exist, "1" already
                                // used, "2" conditions not met, "3" valid, "4" already listed so
                                // tick it directly. Any other non-empty value matches no branch
                                // and leaves the row as it was.
                                if (success.equals("0")) {
                                    ToastManager.getInstance(getActivity()).showText(
                                            "优惠码不存在");
                                    mRL.setVisibility(View.GONE);
                                } else if (success.equals("1")) {
                                    ToastManager.getInstance(getActivity()).showText(
                                            "该优惠券已经使用");
                                    mRL.setVisibility(View.GONE);
                                } else if (success.equals("3")) {
                                    // Takes the first object of the first array under "list". Its
                                    // code goes into publicCode, and its label and endDate fill
                                    // the row. Making the row visible is what lets getSelect
                                    // include this code.
                                    JSONObject puCode = jsonObject.getJSONArray("list").getJSONArray(0).getJSONObject(0);
                                    publicCode.put("code", puCode.getString("code"));
                                    mTextView_youhui_name.setText(puCode.getString("label"));
                                    mTextView_youhui_time.setText(puCode.getString("endDate"));
                                    mRL.setVisibility(View.VISIBLE);

                                } else if (success.equals("4")) {
                                    ToastManager.getInstance(getActivity()).showText(
                                            "该优惠券已经显示，请直接勾选");
                                    mRL.setVisibility(View.GONE);
                                } else if (success.equals("2")) {
                                    ToastManager.getInstance(getActivity()).showText(
                                            "该优惠券使用条件不满足");
                                    mRL.setVisibility(View.GONE);
                                }
                            } else {
                                ToastManager.getInstance(getActivity()).showText(
                                        "系统异常");
                                mRL.setVisibility(View.GONE);
                            }

                        } else {
                            ToastManager.getInstance(getActivity()).showText(
                                    "系统异常");
                            mRL.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRL.setVisibility(View.GONE);
                    }

                    break;

                case 841:
                    // Unchecked cast: the 841 payload is expected to be a map with a String "msg".
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText(
                            (String) lmResult.get("msg"));
                    break;

                default:
                    break;
            }

        }
    };

    //user优惠券列表
    App.OnReceiveMsgListener onSelecConMsg = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {

            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            switch (poMsg.what) {
                case 830:
                    try {
                        // parseConMsg also catches its own parsing errors, so this catch only sees
                        // exceptions thrown outside its inner try.
                        parseConMsg(poMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                case 831:
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity()).showText(
                            (String) lmResult.get("msg"));
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_user_pre;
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
        setTitleText("选择优惠券");
    }

    @Override
    protected void initView(View v) {
        // Both requests send orderShp, while selectedId only affects preselection in parseConMsg.
        orderShp = getActivity().getIntent().getStringExtra("orderId");
        selectedId = getActivity().getIntent().getStringExtra("selectedId");

        mEditText = (EditText) v.findViewById(R.id.mEditText);
        mTextView_look = (TextView) v.findViewById(R.id.mTextView_look);
        mRL = (RelativeLayout) v.findViewById(R.id.mRL);
        mTextView_youhui_name = (TextView) v.findViewById(R.id.mTextView_youhui_name);
        mTextView_youhui_time = (TextView) v.findViewById(R.id.mTextView_youhui_time);
        mImageView_icon = (ImageView) v.findViewById(R.id.mImageView_icon);

        mImageView_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ticking the looked-up coupon unticks every list coupon and refreshes the list.
                // Unticking it leaves the list as it is.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    for (ArrayList<Map<String, Object>> list : childLikst) {
                        for (Map<String, Object> map : list) {
                            map.put("isSelect", false);
                        }
                    }

                    prerAdapter.notifyDataSetChanged();
                } else {
                    v.setSelected(false);
                }
            }
        });

        mExpandableListView = (CustomExpandableListView) v
                .findViewById(R.id.mExpandableListView);
        // Removing the indicator and consuming group clicks keeps the groups open as parseConMsg
        // leaves them.
        mExpandableListView.setGroupIndicator(null);
        mExpandableListView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v,
                                                int groupPosition, long id) {
                        return true;
                    }
                });

        mExpandableListView
                .setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition,
                                                long id) {
                        // Returning true consumes child clicks, so the list does no default
                        // handling for them.
                        return true;
                    }
                });
        // Built on the same groupList and childLikst objects that parseConMsg later fills.
        prerAdapter = new SelectPrerAdapter(getActivity().getApplication(), groupList,
                childLikst);

        prerAdapter
                .setChangeStateListener(new SelectPrerAdapter.OnChangeStateListener() {

                    @Override
                    public void changeState() {
                        // When a list coupon changes while the looked-up row is shown, the row's
                        // tick is cleared. This mirrors the icon handler so the two sources undo
                        // each other.
                        if (mRL.getVisibility() == View.VISIBLE) {
                            mImageView_icon.setSelected(false);
                        }
                    }
                });

        mExpandableListView.setAdapter(prerAdapter);
        mTextView_comfirm = (TextView) v.findViewById(R.id.mTextView_comfirm);

        mTextView_look.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The code is trimmed, so input made only of spaces gets the "enter a code" toast.
                // A non-empty code is sent with the user id and order id, and the reply arrives as
                // 840 or 841.
                String code = mEditText.getText().toString().trim();

                if (TextUtils.isEmpty(code)) {
                    ToastManager.getInstance(getActivity()).showText(
                            "请输入兑换码");
                } else {
                    mProgress = SystemUtils.showProgress(getActivity());
                    Business.getCpn(getActivity(), code, AccountShare.getUserId(getActivity()), orderShp);
                }

            }
        });

        mTextView_comfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Must run before chooseName is read below, because getSelect is what sets
                // chooseName.
                String select = getSelect();

                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", select);
                map.put("chooseName", chooseName);

                Intent intent = new Intent();
                // The result map carries "id" (comma-joined codes, or "" if none) and
                // "chooseName".
                intent.putExtra("msg", map);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        });

    }

    /**
     * Set by getSelect to the cpnName of the last selected child it meets, in group then child
     * order. It stays "" until one is found.
     */
    String chooseName = "";

    protected String getSelect() {
        StringBuilder builder = new StringBuilder();

        for (ArrayList<Map<String, Object>> list : childLikst) {
            for (Map<String, Object> map : list) {
                // isSelect is stored as a Boolean, so toString followed by parseBoolean gives its
                // value back.
                if (Boolean.parseBoolean(map.get("isSelect").toString())) {
                    builder.append(map.get("cpnCode").toString()).append(",");
                    chooseName = map.get("cpnName").toString();
                }
            }
        }

        if (mRL.getVisibility() == View.VISIBLE && mImageView_icon.isSelected()) {
            // Example: list children A and B selected and the row ticked with code C gives
            // "A,B,C,". The trailing comma is cut below to give "A,B,C"; with nothing selected the
            // result is "".
            builder.append(publicCode.get("code").toString()).append(",");
        }

        return builder.length() > 0 ? builder.substring(0,
                builder.length() - 1) : "";
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // The list reply comes back as 830 or 831 to onSelecConMsg.
        mProgress = SystemUtils.showProgress(getActivity());
        Business.selectCoupon(getActivity(), orderShp, AccountShare.getUserId(getActivity()));
    }

    protected void parseConMsg(Message poMsg) throws JSONException {

        // Two fixed groups, coupons with id "2" first and cash coupons with id "1" second. The ids
        // are compared with each item's couponType.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", "使用优惠券:");
        map.put("id", "2");
        groupList.add(map);

        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("id", "1");
        map1.put("name", "使用现金券:");
        groupList.add(map1);

        try {
            JSONObject objecto = new JSONObject(String.valueOf(poMsg.obj));
            // Only the first inner array of "list" is read.
            JSONArray array = objecto.getJSONArray("list").getJSONArray(0);

            for (Map<String, Object> group : groupList) {

                ArrayList<Map<String, Object>> childList = new ArrayList<Map<String, Object>>();

                // Each group scans the whole array. For couponTypes "2","1","2", group 0 gets
                // items 0 and 2 and group 1 gets item 1. Items matching neither id are dropped.
                for (int i = 0; i < array.length(); i++) {

                    JSONObject object = array.getJSONObject(i);

                    if (group.get("id").toString()
                            .equals(object.getString("couponType"))) {

                        Map<String, Object> child = new HashMap<String, Object>();
                        child.put("cpnCode", object.getString("cpnCode"));
                        child.put("cpnName", object.getString("cpnName"));
                        child.put("endDate", object.getString("endDate"));
                        child.put("cpnModel", object.getString("cpnModel"));

                        if (!TextUtils.isEmpty(selectedId)) {
                            if (selectedId.equals(object.getString("cpnCode"))) {
                                child.put("isSelect", true);
                            } else {
                                child.put("isSelect", false);
                            }
                        } else {
                            child.put("isSelect", false);
                        }

                        childList.add(child);
                    }

                }

                // Added even when empty, so child list indexes stay aligned with groupList.
                childLikst.add(childList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // After the data is handed over, every group is expanded, and the group click handler
        // keeps them that way.
        prerAdapter.setData(groupList, childLikst);

        for (int i = 0; i < prerAdapter.getGroupCount(); i++) {
            mExpandableListView.expandGroup(i);
        }

    }

}
