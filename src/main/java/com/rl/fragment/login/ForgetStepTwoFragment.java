/*
 * Collects and submits a new password for the account whose id the previous step put in the
 * user_id intent extra. It reuses the registration step-two layout, hides the agreement row and
 * relabels the submit button. A click validates both fields locally, shows the progress overlay
 * and calls Business.changePassword. The reply comes back through onEditPwdMsg, which dismisses
 * the overlay. It then finishes the activity on success, or shows the server message or a fallback
 * message.
 */
package com.rl.fragment.login;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.SVProgressHUD.SVProgressHUDMaskType;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetStepTwoFragment extends AbsTitleNetFragment implements
        OnClickListener {
    private TextView reg;

    private EditText pass1;
    private EditText pass2;
    private LinearLayout reg_xieyi;

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.register_step_two_fragment;
    }

    /**
     * Read in initView from the launching intent; it is null if the extra is missing and is passed
     * unchecked to the password change request.
     */
    private String msUid = null;

    @Override
    protected void initView(View v) {
        pass1 = (EditText) v.findViewById(R.id.pass1);
        pass2 = (EditText) v.findViewById(R.id.pass2);
        reg_xieyi = (LinearLayout) v.findViewById(R.id.reg_xieyi);
        reg = (TextView) v.findViewById(R.id.reg);

        msUid = getActivity().getIntent().getStringExtra("user_id");

        // INVISIBLE rather than GONE, so the hidden row still takes up its space in the layout.
        reg_xieyi.setVisibility(View.INVISIBLE);

        reg.setText("确定");

        reg.setOnClickListener(this);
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
        setTitleText("设置密码");
    }

    @Override
    protected void registerMsgListeners() {
        // Both reply codes go to one listener, which separates them with a switch.
        registerMsgListener(160,
                onEditPwdMsg);
        registerMsgListener(161,
                onEditPwdMsg);
    }

    App.OnReceiveMsgListener onEditPwdMsg = new App.OnReceiveMsgListener() {

        @SuppressWarnings("unused")
        public void onReceiveMsg(Message poMsg) {
            SVProgressHUD.dismiss(getActivity());
            Map<String, Object> lmResult;
            switch (poMsg.what) {

                case 160:
                    try {
                        // A parse failure, or a missing success key or info key, lands in the
                        // catch, which shows a generic failure toast.
                        JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
                        int flag = data.getInt("success");
                        if (flag == 1) {
                            ToastManager.getInstance(getActivity()).showText("密码修改成功");
                            getActivity().finish();
                        } else {
                            ToastManager.getInstance(getActivity()).showText(data.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastManager.getInstance(getActivity()).showText("密码修改失败");
                    }
                    break;

                case 161:
                    // On this code the payload is a Map whose msg entry is shown as it is.
                    lmResult = (Map<String, Object>) poMsg.obj;
                    ToastManager.getInstance(getActivity())
                            .showText((String) lmResult.get("msg"));
                    break;
            }
        }
    };

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.reg) {
            // Both entries are trimmed, so surrounding spaces never count toward the length check
            // or reach the server.
            String lsPwd1 = pass1.getText().toString().trim();
            String lspwd2 = pass2.getText().toString().trim();
            // Checks stop at the first failure: either field empty, then either shorter than 6,
            // then a mismatch. For example, abc12 and abc12 fail on length, and abc123 and abc124
            // fail on mismatch.
            if (lsPwd1.length() == 0 || lspwd2.length() == 0) {
                ToastManager.getInstance(getActivity()).showText("请输入密码");
            } else if (lsPwd1.length() < 6 || lspwd2.length() < 6) {
                ToastManager.getInstance(getActivity()).showText("密码不能小于6位");
            } else if (!lsPwd1.equals(lspwd2)) {
                ToastManager.getInstance(getActivity()).showText(
                        "密码不一致,请重新输入");
            } else {
                SVProgressHUD.showWithMaskType(getActivity(),
                        SVProgressHUDMaskType.Black);
                // Both entries are sent, though by this point they are equal.
                Business.changePassword(getActivity(), msUid, lsPwd1, lspwd2);
            }
        }
    }

}
