/*
 * Second registration step: it reads the phone number that step one passed in the "mobile" extra,
 * checks the two password fields and calls Business.register. onRegisterMsg handles the replies
 * 120 and 121. On success it saves the login flag and user id in AccountShare, shows a toast and
 * finishes the activity. The xieyi view opens RuleFragment.
 */
package com.rl.fragment.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.business.Business;
import com.rl.fragment.my.RuleFragment;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册-第二步设置密码页
 */
public class RegisterStepTwoFragment extends AbsTitleNetFragment implements
        View.OnClickListener {
    /**
     * Phone number from the launching intent's "mobile" extra, set by step one; it is read once in
     * initView and sent with the password.
     */
    private String msPhone;
    private EditText pass1;
    private EditText pass2;

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.register_step_two_fragment;
    }

    @Override
    protected void initView(View v) {
        pass1 = (EditText) v.findViewById(R.id.pass1);
        pass2 = (EditText) v.findViewById(R.id.pass2);
        // The extra is read from the host activity's intent, not from fragment arguments.
        msPhone = getActivity().getIntent().getStringExtra("mobile");
        v.findViewById(R.id.reg)
         .setOnClickListener(this);
        v.findViewById(R.id.xieyi)
         .setOnClickListener(this);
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
        registerMsgListener(120, onRegisterMsg);
        registerMsgListener(121, onRegisterMsg);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.xieyi) {
            Model.startNextAct(getActivity(), RuleFragment.class.getName());
        }
        else if (view.getId() == R.id.reg) {
            // Both passwords are trimmed, so surrounding spaces are dropped before the length and
            // equality checks.
            String lsPwd1 = pass1.getText()
                                 .toString()
                                 .trim();
            String lspwd2 = pass2.getText()
                                 .toString()
                                 .trim();
            // Checks run in order: either field empty, either shorter than 6, then mismatch. For
            // example, "abc12" twice gets the minimum-length toast, and "abc123" with "abc124"
            // gets the mismatch toast.
            if (lsPwd1.length() == 0 || lspwd2.length() == 0) {
                ToastManager.getInstance(getActivity())
                            .showText("请输入密码");
            }
            else if (lsPwd1.length() < 6 || lspwd2.length() < 6) {
                ToastManager.getInstance(getActivity())
                            .showText("密码不能小于6位");
            }
            else if (!lsPwd1.equals(lspwd2)) {
                ToastManager.getInstance(getActivity())
                            .showText("密码不一致,请重新输入");
            }
            else {
                //准备注册
                SVProgressHUD.showWithMaskType(getActivity(),
                        SVProgressHUD.SVProgressHUDMaskType.Black);
                // Only lsPwd1 is sent, which at this point equals lspwd2.
                Business.register(getActivity(), msPhone, lsPwd1);
            }
        }
    }

    /***
     * 接收注册的消息
     */
    App.OnReceiveMsgListener  onRegisterMsg     = new App.OnReceiveMsgListener() {
                            @Override
                            public void onReceiveMsg(Message poMsg) {
                                // Dismisses the HUD shown by the register click before either code
                                // is handled.
                                SVProgressHUD.dismiss(getActivity());
                                switch (poMsg.what) {
                                    case 120:
                                        try {
                                            JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
                                            int liSuccess = data.getInt("success");
                                            // On success this saves the login flag and user id but
                                            // no user name, and it finishes without setting an
                                            // activity result, unlike the handlers in
                                            // LoginFragment.
                                            if (liSuccess == 1) {
                                                AccountShare.setIsLogin(getActivity(), true);
                                                AccountShare.setUserId(getActivity(),
                                                        data.getString("cosmosPassportId4session"));
                                                ToastManager.getInstance(getActivity())
                                                            .showText("注册成功");
                                                getActivity().finish();
                                            }
                                            else {
                                                // On failure the server's "info" text is shown; if
                                                // that key is missing, the JSONException is caught
                                                // and only printed.
                                                ToastManager.getInstance(getActivity())
                                                            .showText(data.getString("info"));
                                            }
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 121:
                                        // On the failure code the payload is a Map, and its "msg"
                                        // entry is shown.
                                        Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                                        ToastManager.getInstance(getActivity())
                                                    .showText((String) lmResult.get("msg"));
                                        break;
                                }
                            }
                        };
}
