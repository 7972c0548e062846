/*
 * Lets a user ask the server to recover a password by email. Tapping send checks that the email
 * field is not blank, shows a black modal progress overlay and passes the trimmed address to
 * Business.getPasswordFromEmail. The reply arrives later as a Message on one of two registered
 * codes, and both codes go to onEmailMsg, which hides the overlay and toasts the reply's info
 * field. initView must run before onClick, since it binds the email field that the click reads.
 */
package com.rl.fragment.login;

import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.base.utils.SVProgressHUD;
import com.base.utils.SVProgressHUD.SVProgressHUDMaskType;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailForgetFragment extends AbsTitleNetFragment implements
        OnClickListener {
    EditText email;

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.email_forget_fragment;
    }

    @Override
    protected void initView(View v) {
        email = (EditText) v.findViewById(R.id.email);
        v.findViewById(R.id.send).setOnClickListener(this);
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
        setTitleText("邮箱找回");
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        if (arg0.getId() == R.id.send) {
            // Trimming makes input of only spaces count as empty, so it gets the prompt instead of
            // sending a request.
            String emailContent = email.getText().toString().trim();
            if ("".equals(emailContent)) {
                ToastManager.getInstance(getActivity())
                        .showText("请输入邮箱");
            } else {
                SVProgressHUD.showWithMaskType(getActivity(),
                        SVProgressHUDMaskType.Black);
                Business.getPasswordFromEmail(getActivity(), emailContent);
            }
        }

    }

    /**
     * This listener has only a default branch, so the what value of the reply never changes the
     * outcome.
     */
    App.OnReceiveMsgListener onEmailMsg = new App.OnReceiveMsgListener() {

        @Override
        public void onReceiveMsg(Message poMsg) {
            SVProgressHUD.dismiss(getActivity());
            switch (poMsg.what) {

                default:
                    // Success and failure both show the server's "info" text
                    JSONObject jsonObject;
                    try {
                        // Appending an empty string turns a null payload into the text null, which
                        // does not parse; the catch then only prints the stack trace and no toast
                        // appears.
                        jsonObject = new JSONObject(poMsg.obj + "");
                        String info = jsonObject.get("info") + "";

                        ToastManager.getInstance(getActivity()).showText(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    @Override
    protected void registerMsgListeners() {
        registerMsgListener(2140,
                onEmailMsg);
        registerMsgListener(2141,
                onEmailMsg);
    }

}
