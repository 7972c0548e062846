/*
 * First registration step: the user enters a phone number, gets a verification code, then submits
 * the code. A getCode click calls Business.checkLogin, whose reply (170 or 171) reaches
 * onJudeAccountMsg. When isExist is 1, that listener calls Business.getMobileCode, whose reply
 * (100 or 101) reaches onSendCodeMsg and starts a 60-second MyCount countdown on the getCode
 * button. A next click calls Business.checkCode, whose reply (110 or 111) reaches onCheckCodeMsg.
 * On success it opens RegisterStepTwoFragment with the phone number under "mobile" and finishes.
 * The phonenum field carries the number from the click into these reply handlers.
 */
package com.rl.fragment.login;

import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.base.utils.Utils;
import com.rl.Model;
import com.rl.business.Business;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册-第一步注册页
 */
public class RegisterStepOneFragment extends AbsTitleNetFragment implements
        View.OnClickListener {
    /**
     * getCode is both the send-code button and the countdown display that MyCount updates.
     */
    private TextView getCode;
    private EditText phone;
    private EditText code;

    /**
     * Set from the trimmed phone field on each getCode or next click. The reply listeners send
     * this saved value onward, not the field's current text.
     */
    private String   phonenum = null;
    /**
     * The running countdown; each successful send replaces it with a new 60-second timer, and
     * onDestroy cancels it.
     */
    private MyCount  mMyCount;

    /**
     * Values of the "info" key that onCheckCodeMsg checks when code verification fails.
     */
    private static final String INFO_INVALID = "invalid";
    private static final String INFO_OVERDUE = "overdue";

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.register_step_one_fragment;
    }

    @Override
    protected void initView(View v) {
        getCode = (TextView) v.findViewById(R.id.getCode);
        phone = (EditText) v.findViewById(R.id.phone);
        code = (EditText) v.findViewById(R.id.code);
        getCode.setOnClickListener(this);
        v.findViewById(R.id.next)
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
        setTitleText("快速注册");
    }

    @Override
    protected void registerMsgListeners() {
        // Each request's success and failure codes share one listener, which switches on msg.what.
        registerMsgListener(170, onJudeAccountMsg);
        registerMsgListener(171, onJudeAccountMsg);

        registerMsgListener(100, onSendCodeMsg);
        registerMsgListener(101, onSendCodeMsg);

        registerMsgListener(110, onCheckCodeMsg);
        registerMsgListener(111, onCheckCodeMsg);
    }

    @Override
    public void onDestroy() {
        // Cancelling stops later onTick or onFinish calls, which would otherwise update getCode
        // and call getResources() after the fragment is destroyed.
        if (mMyCount != null) {
            mMyCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.getCode) {
            //请求接口判断账号是否存在
            phonenum = phone.getText()
                            .toString()
                            .trim();
            // Checks run in order: empty, length not 11, then Utils.isMobileVallid. For example,
            // "12345" has length 5 and gets the format toast before the pattern is tested.
            if (phonenum.length() == 0) {
                ToastManager.getInstance(getActivity())
                            .showText("请输入您的手机号码");
            }
            else if (phonenum.length() != 11) {
                ToastManager.getInstance(getActivity())
                            .showText("手机号格式有误，请您核对后重新输入");
            }
            else if (!Utils.isMobileVallid(phonenum)) {
                ToastManager.getInstance(getActivity())
                            .showText("手机号格式有误，请您核对后重新输入");
            }
            else {
                // This HUD stays up through the follow-up getMobileCode request when the number is
                // free, and onSendCodeMsg dismisses it. The not-free and 171 branches dismiss it
                // at once.
                SVProgressHUD.showWithMaskType(getActivity(),
                        SVProgressHUD.SVProgressHUDMaskType.Black);
                Business.checkLogin(getActivity(), phonenum);
            }
        }
        //注册-第二步设置密码
        else if (view.getId() == R.id.next) {
            // The phone field is read again here, so if the user edits the number after the code
            // is sent, checkCode gets the edited number.
            phonenum = phone.getText()
                            .toString()
                            .trim();
            String lsCode = code.getText()
                                .toString()
                                .trim();
            if (phonenum.length() == 0) {
                ToastManager.getInstance(getActivity())
                            .showText("请输入您的手机号码");
            }
            else if (phonenum.length() != 11) {
                ToastManager.getInstance(getActivity())
                            .showText("手机号格式有误，请您核对后重新输入");
            }
            else if (!Utils.isMobileVallid(phonenum)) {
                ToastManager.getInstance(getActivity())
                            .showText("手机号格式有误，请您核对后重新输入");
            }
            else if (lsCode.length() == 0) {
                ToastManager.getInstance(getActivity())
                            .showText("请输入验证码");
            }
            else {
                //准备进行下一步
                SVProgressHUD.showWithMaskType(getActivity(),
                        SVProgressHUD.SVProgressHUDMaskType.Black);
                Business.checkCode(getActivity(), phonenum, lsCode, 1);
            }
        }
    }

    /***
     * 接收请求帐号是否被注册的结果
     */
    App.OnReceiveMsgListener  onJudeAccountMsg             = new App.OnReceiveMsgListener() {
                            @Override
                            public void onReceiveMsg(Message poMsg) {
                                switch (poMsg.what) {
                                    case 170:
                                        try {
                                            // isExist is read from the JSON text of the reply. A
                                            // parse failure is only printed.
                                            JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
                                            int liIsExist = data.getInt("isExist");
                                            if (liIsExist == 1) {
                                                //该手机号码可注册，直接发送验证码
                                                if (phonenum != null) {
                                                    // Shows the HUD again so the overlay stays up while
                                                    // the code request runs.
                                                    SVProgressHUD.showWithMaskType(getActivity(),
                                                            SVProgressHUD.SVProgressHUDMaskType.Black);
                                                    Business.getMobileCode(getActivity(),
                                                            phonenum, 1);
                                                }
                                            }
                                            else {
                                                SVProgressHUD.dismiss(getActivity());
                                                ToastManager.getInstance(getActivity())
                                                            .showText("该手机号已经注册，请直接登录");
                                            }
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 171:
                                        SVProgressHUD.dismiss(getActivity());
                                        // On the failure code the payload is a Map, and its "msg"
                                        // entry is shown.
                                        Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                                        ToastManager.getInstance(getActivity())
                                                    .showText((String) lmResult.get("msg"));
                                        break;
                                }
                            }
                        };
    /**
     * 接收获取验证码的结果
     */
    App.OnReceiveMsgListener  onSendCodeMsg                = new App.OnReceiveMsgListener() {
                            @Override
                            public void onReceiveMsg(Message poMsg) {
                                // Dismisses the HUD from the getCode click, on success and on
                                // failure alike.
                                SVProgressHUD.dismiss(getActivity());
                                switch (poMsg.what) {
                                    case 100:
                                        // 60 秒倒计时，每秒刷新一次
                                        mMyCount = new MyCount(60000L, 1000L);
                                        // onTick is called about once a second with the time left,
                                        // and onFinish restores the button after 60 seconds.
                                        mMyCount.start();
                                        ToastManager.getInstance(getActivity())
                                                    .showText("验证码发送成功");
                                        break;

                                    case 101:
                                        Map<String, Object> dataMap = (Map<String, Object>) poMsg.obj;
                                        ToastManager.getInstance(getActivity())
                                                    .showText((String) dataMap.get("msg"));
                                        break;
                                }
                            }
                        };
    /** 检验验证码 */
    App.OnReceiveMsgListener  onCheckCodeMsg               = new App.OnReceiveMsgListener() {
                            @Override
                            public void onReceiveMsg(Message poMsg) {
                                SVProgressHUD.dismiss(getActivity());
                                switch (poMsg.what) {
                                    case 110:
                                        try {
                                            // A "success" of 1 moves on to step two; any other
                                            // value is explained by the "info" key.
                                            JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
                                            int isSuccess = data.getInt("success");
                                            if (isSuccess == 1) {
                                                // The phone number goes into the extra "mobile",
                                                // which RegisterStepTwoFragment reads in initView.
                                                // Finishing removes this step, so Back from step two
                                                // does not return here.
                                                Model.startNextAct(getActivity(), RegisterStepTwoFragment.class.getName(), "mobile",
                                                        phonenum);
                                                getActivity().finish();
                                            }
                                            else {
                                                String lsInfo = data.getString("info");
                                                if (lsInfo != null) {
                                                    // Only the two known info values produce a toast;
                                                    // any other value is ignored without a message.
                                                    if (lsInfo.equals(INFO_INVALID)) {
                                                        ToastManager.getInstance(getActivity())
                                                                    .showText("验证码错误");
                                                    }
                                                    else if (lsInfo.equals(INFO_OVERDUE)) {
                                                        ToastManager.getInstance(getActivity())
                                                                    .showText("验证码失效");
                                                    }
                                                }
                                            }
                                        }
                                        catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case 111:
                                        // The failure payload is a Map, and its "msg" entry is
                                        // shown as is.
                                        Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                                        ToastManager.getInstance(getActivity())
                                                    .showText((String) lmResult.get("msg"));
                                        break;
                                }
                            }
                        };

    /**
     * Countdown timer that keeps getCode disabled and gray while it runs, then re-enables it in
     * red with its original label.
     */
    class MyCount extends CountDownTimer {

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCode.setEnabled(true);
            getCode.setText("获取验证码");
            getCode.setTextColor(getResources().getColor(R.color.red));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCode.setEnabled(false);
            // The remaining seconds come from integer division: 45200 ms left shows 45, and 999 ms
            // shows 0.
            getCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
            getCode.setTextColor(getResources().getColor(R.color.gray_text));
        }
    }
}
