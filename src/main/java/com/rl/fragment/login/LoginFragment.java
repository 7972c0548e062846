/*
 * Runs the login screen: it checks the account and password fields and starts a password login
 * through Business, or runs a ShareSDK authorization for QQ or WeChat and passes the returned user
 * id and name to Business for a third-party login. Replies come back as messages: codes 130 and
 * 131 go to onLoginMsg, and 132 and 133 go to onThridPartyLoginMsg, as registered in
 * registerMsgListeners. ShareSDK's onComplete callback only posts a Message to handler, and
 * handler makes the third-party login call. On a successful reply either listener saves the login
 * state in AccountShare, sets RESULT_OK on the host activity and finishes it. Any other result
 * code is turned into a toast through ResultCodes.getText.
 */
package com.rl.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.business.Business;
import com.rl.business.ResultCodes;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页
 */
public class LoginFragment extends AbsTitleNetFragment implements View.OnClickListener, PlatformActionListener {

    /**
     * Text inputs read in onClick; both values are trimmed before they are checked and sent.
     */
    EditText       account;
    EditText       pass;
    TextView       login;
    TextView       register;
    TextView       forgetPass;

    /**
     * Image buttons that start the QQ or WeChat authorization through authorize.
     */
    ImageView      qq;
    ImageView      weixin;
    /**
     * What codes for messages sent to handler; onComplete posts MSG_AUTH_COMPLETE with the
     * platform name and user info attached.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;

    /**
     * Built without a Looper argument, so the handler binds to the Looper of the thread that
     * creates the fragment, and handleMessage runs there. That is where the toasts and the
     * Business call are made, not on the thread that delivered the ShareSDK callback.
     */
    private Handler  handler = new Handler()
                             {
                                 @Override
                                 public void handleMessage(Message msg)
                                 {
                                     super.handleMessage(msg);
                                     switch (msg.what)
                                     {
                                         case MSG_AUTH_CANCEL :
                                             {
                                                 ToastManager.getInstance(getActivity())
                                                             .showText("取消授权");
                                             }
                                             break;
                                         case MSG_AUTH_COMPLETE :
                                             {
                                                 // msg.obj is the two-element array built in
                                                 // onComplete: index 0 is the platform name and index
                                                 // 1 is the user info map.
                                                 Object[] objs = (Object[]) msg.obj;
                                                 final String platName = (String) objs[0];
                                                 // Looks the platform up again by name so that its
                                                 // stored user id and user name, filled in by the
                                                 // showUser call in authorize, can be read below.
                                                 Platform p = ShareSDK.getPlatform(platName);
                                                 @SuppressWarnings("unchecked")
                                                 HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                                                 //在这里调用登录
                                                 Business.thirdPartyLogin(getActivity(), platName
                                                         + "_Android", p.getDb().getUserId(), p
                                                         .getDb().getUserName());
                                             }
                                             break;
                                         // A failed authorization only shows a toast; no request
                                         // is sent.
                                         case MSG_AUTH_ERROR : 
                                             ToastManager.getInstance(getActivity())
                                                         .showText("授权失败");
                                             break;
                                     }
                                 }
                             };


    @Override
    protected int getTitleView()
    {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView()
    {
        return R.layout.login_fragment;
    }

    @Override
    protected int getTitleBarType()
    {
        return 3;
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
    protected void initTitle()
    {
        setTitleText("用户登录");
    }

    @Override
    protected void initView(View v)
    {
        // All five clickable views use this fragment as their listener, and onClick tells them
        // apart by view id.
        account = (EditText) v.findViewById(R.id.account);
        pass = (EditText) v.findViewById(R.id.pass);
        login = (TextView) v.findViewById(R.id.login);
        register = (TextView) v.findViewById(R.id.register);
        forgetPass = (TextView) v.findViewById(R.id.forgetPass);
        qq = (ImageView) v.findViewById(R.id.log_qq);
        weixin = (ImageView) v.findViewById(R.id.log_weixin);

        qq.setOnClickListener(this);
        weixin.setOnClickListener(this);
        login.setOnClickListener(this);
        register.setOnClickListener(this);
        forgetPass.setOnClickListener(this);
    }

    @Override
    protected void registerMsgListeners()
    {
        // Both codes go to the same listener, which checks msg.what to tell a JSON reply (130)
        // from a failure map carrying "msg" (131).
        registerMsgListener(130, onLoginMsg);
        registerMsgListener(131, onLoginMsg);

        // Both codes go to onThridPartyLoginMsg, which parses the payload as JSON whatever the
        // code is.
        registerMsgListener(132, onThridPartyLoginMsg);
        registerMsgListener(133, onThridPartyLoginMsg);
    }

    @Override
    public void onClick(View view)
    {
        // Register and forget-password open their step-one fragments by passing the fragment class
        // name to Model.startNextAct.
        if (view.getId() == R.id.register)
        {
            Model.startNextAct(getActivity(), RegisterStepOneFragment.class.getName());
        }
        else if (view.getId() == R.id.forgetPass)
        {
            Model.startNextAct(getActivity(), ForgetStepOneFragment.class.getName());
        }
        else if (view.getId() == R.id.login)
        {
            // Trimming makes whitespace-only input count as empty: an account of "   " has length
            // 0 after trim and gets the empty-account toast.
            String thePhone = account.getText()
                                     .toString()
                                     .trim();
            String thePass = pass.getText()
                                 .toString()
                                 .trim();
            if (thePhone.length() == 0)
            {
                ToastManager.getInstance(getActivity())
                            .showText("账号输入不能为空");
            }
            else if (thePass.length() == 0)
            {
                ToastManager.getInstance(getActivity())
                            .showText("密码输入不能为空");
            }
            else
            {
                // A black-masked progress HUD covers the screen until onLoginMsg dismisses it,
                // which it does first for either reply code.
                SVProgressHUD.showWithMaskType(getActivity(),
                        SVProgressHUD.SVProgressHUDMaskType.Black);
                Business.login(getActivity(),
                        thePhone,
                        thePass);
            }
        }
        else if (view.getId() == R.id.log_qq)
        {
            // Both platform buttons go through authorize; only the platform object passed in
            // differs.
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            authorize(qq);
        }
        else if (view.getId() == R.id.log_weixin)
        {
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            authorize(wechat);
        }
    }

    /** 执行授权，获取用户信息 */
    private void authorize(Platform plat)
    {
        plat.getDb()
            .getToken();

        // Setting this fragment as the listener routes the outcome to onComplete, onError or
        // onCancel.
        plat.setPlatformActionListener(this);
        plat.SSOSetting(true);
        // Asks the platform for the current user's profile; a successful reply reaches onComplete
        // with action ACTION_USER_INFOR.
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action,
            HashMap<String, Object> res)
    {
        // Only user-info completions are forwarded; a completion for any other action is ignored.
        // The name and map are packed into one array because a Message carries a single obj.
        if (action == Platform.ACTION_USER_INFOR)
        {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[] { platform.getName(), res };
            handler.sendMessage(msg);
        }

    }

    @Override
    public void onError(Platform platform, int action, Throwable res)
    {
    }

    @Override
    public void onCancel(Platform platform, int action)
    {
    }

    /**
     * 接收登录的返回结果
     */
    App.OnReceiveMsgListener    onLoginMsg           = new App.OnReceiveMsgListener()
                                                     {
                                                         @Override
                                                         public void onReceiveMsg(
                                                                 Message poMsg)
                                                         {
                                                             // The HUD shown by the login click is dismissed
                                                             // before the result is parsed, so it also goes away
                                                             // when parsing fails.
                                                             SVProgressHUD.dismiss(getActivity());
                                                             switch (poMsg.what)
                                                             {
                                                                 case 130 :
                                                                     try
                                                                     {
                                                                         // The payload is turned into text with
                                                                         // String.valueOf and parsed as JSON. If a key is
                                                                         // missing, the JSONException is only printed, and
                                                                         // the user sees no toast.
                                                                         JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
                                                                         int isLogin = data.getInt("isLoginSuccess");
                                                                         // isLoginSuccess is compared with
                                                                         // ResultCodes.LOGIN_SUCCESS; any other value is
                                                                         // mapped to a message by ResultCodes.getText and
                                                                         // shown.
                                                                         if (isLogin == ResultCodes.LOGIN_SUCCESS)
                                                                         {
                                                                             // Saves three values: the login flag, the user id
                                                                             // from "cosmosPassportId4session" and the display
                                                                             // name from "displayName".
                                                                             AccountShare.setIsLogin(getActivity(),
                                                                                     true);
                                                                             AccountShare.setUserId(getActivity(),
                                                                                     data.getString("cosmosPassportId4session"));
                                                                             AccountShare.setUserName(getActivity(),
                                                                                     data.getString("displayName"));
                                                                             Intent i = new Intent();
                                                                             // The result is set before finish so that an
                                                                             // activity that started this screen for a result
                                                                             // receives RESULT_OK.
                                                                             getActivity().setResult(Activity.RESULT_OK, i);
                                                                             getActivity().finish();
                                                                         }
                                                                         else
                                                                         {
                                                                             ToastManager.getInstance(getActivity())
                                                                                         .showText(ResultCodes.getText(isLogin));
                                                                         }
                                                                     }
                                                                     catch (JSONException e)
                                                                     {
                                                                         e.printStackTrace();
                                                                     }
                                                                     break;
                                                                 case 131 :
                                                                     {
                                                                         // On the failure code the payload is a Map rather
                                                                         // than JSON text, and its "msg" entry is shown as
                                                                         // is.
                                                                         Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                                                                         ToastManager.getInstance(getActivity())
                                                                                     .showText((String) lmResult.get("msg"));
                                                                     }
                                                             }
                                                         }
                                                     };
    
    App.OnReceiveMsgListener    onThridPartyLoginMsg        = new App.OnReceiveMsgListener()
                                                     {
                                                         @Override
                                                         public void onReceiveMsg(
                                                                 Message poMsg)
                                                         {
                                                             // No HUD is dismissed here, because the third-party
                                                             // path never shows one.
                                                             try
                                                             {
                                                                 JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
                                                                 // The result code and login name are nested under
                                                                 // "object", but the user id is read from the
                                                                 // top-level "cosmosPassportId4session" key.
                                                                 JSONObject object = data.getJSONObject("object");
                                                                 int isLogin = object.getInt("result");
                                                                 if (isLogin == ResultCodes.LOGIN_SUCCESS)
                                                                 {
                                                                     AccountShare.setIsLogin(getActivity(),
                                                                             true);
                                                                     AccountShare.setUserId(getActivity(),
                                                                             data.getString("cosmosPassportId4session"));
                                                                     // The stored user name here is "loginName" from the
                                                                     // nested object, whereas the password path stores
                                                                     // "displayName".
                                                                     AccountShare.setUserName(getActivity(),
                                                                             object.getString("loginName"));

                                                                     Intent i = new Intent();
                                                                     getActivity().setResult(Activity.RESULT_OK,
                                                                             i);
                                                                     getActivity().finish();
                                                                 }
                                                                 else
                                                                 {
                                                                     ToastManager.getInstance(getActivity())
                                                                                 .showText(ResultCodes.getText(isLogin));
                                                                 }
                                                             }
                                                             catch (JSONException e)
                                                             {
                                                                 e.printStackTrace();
                                                             }
                                                         }
                                                     };
}
