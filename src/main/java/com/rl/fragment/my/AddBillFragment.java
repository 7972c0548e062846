/*
 * Adds an invoice header. Two tappable labels choose the invoice type: each swaps the red and gray
 * backgrounds and stores "0" or "1" in invoiceType. The save label sends the trimmed header text,
 * the type and the user id through Business.addBill. The 240/241 listener either broadcasts to the
 * bill list, pauses and finishes the activity, or shows the server's message.
 */
package com.rl.fragment.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

/**
 * 添加发票页面
 */
public class AddBillFragment extends AbsTitleNetFragment implements View.OnClickListener {
    private TextView person_bill;
    private TextView unit_bill;
    private EditText edit_bill_head;
    private TextView save_info;
    /**
     * Starts as "1", the unit value, so saving without tapping either label sends the unit type;
     * tapping person sets "0".
     */
    private String invoiceType = "1";
    private String userId;

    @Override
    protected void registerMsgListeners() {

        registerMsgListener(240, onSaveBillMsg);
        registerMsgListener(241, onSaveBillMsg);
    }

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_add_bill;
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
        setTitleText("添加发票");
    }

    @Override
    protected void initView(View v) {
        // Read once when the view is built and reused for every save.
        userId = AccountShare.getUserId(getActivity());
        person_bill = (TextView) v.findViewById(R.id.person_bill);
        unit_bill = (TextView) v.findViewById(R.id.unit_bill);
        edit_bill_head = (EditText) v.findViewById(R.id.edit_bill_head);
        save_info = (TextView) v.findViewById(R.id.save_info);

        save_info.setOnClickListener(this);
        person_bill.setOnClickListener(this);
        unit_bill.setOnClickListener(this);

    }

    /**
     * View.setBackground needs API level 16, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_bill:
                person_bill.setBackground(getActivity().getResources().getDrawable(R.drawable.red_bg_round_all));
                person_bill.setTextColor(getActivity().getResources().getColor(R.color.white));
                unit_bill.setBackground(getActivity().getResources().getDrawable(R.drawable.gray_bg_round_all));
                unit_bill.setTextColor(getActivity().getResources().getColor(R.color.black));
                invoiceType = "0";
                break;
            case R.id.unit_bill:
                unit_bill.setBackground(getActivity().getResources().getDrawable(R.drawable.red_bg_round_all));
                unit_bill.setTextColor(getActivity().getResources().getColor(R.color.white));
                person_bill.setBackground(getActivity().getResources().getDrawable(R.drawable.gray_bg_round_all));
                person_bill.setTextColor(getActivity().getResources().getColor(R.color.black));
                invoiceType = "1";
                break;
            case R.id.save_info:
                String bill_head = edit_bill_head.getText().toString().trim();
                // The text is trimmed first, so a header made only of spaces counts as empty.
                if (TextUtils.isEmpty(bill_head)) {
                    ToastManager.getInstance(getActivity()).showText("发票抬头不能为空");

                } else {
                    Business.addBill(getActivity(), bill_head, invoiceType, userId);
                }
                break;
        }
    }

    App.OnReceiveMsgListener onSaveBillMsg = new App.OnReceiveMsgListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
                case 240:
                    // Any receiver registered for this action string is told to reload; the action
                    // text equals the list fragment's full class name.
                    Intent intent = new Intent("com.rl.fragment.my.BillListFragment");
                    getActivity().sendBroadcast(intent);
                    try {
                        // Blocks the delivering thread for 300 ms before finishing the activity;
                        // an interrupt only prints the trace, and the activity still finishes.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getActivity().finish();

                    break;

                case 241:
                    // On failure, obj is a map whose "msg" entry is the text shown; the cast is
                    // unchecked, hence the suppression.
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    String errMsg = (String) lmResult.get("msg");
                    ToastManager.getInstance(getActivity()).showText(errMsg);
                    break;
                default:
                    break;
            }
        }
    };

}
