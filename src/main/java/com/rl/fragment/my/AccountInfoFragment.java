/*
 * Edits the signed-in user's profile. initView wires the views, shows a black-masked progress
 * overlay and requests the record through Business.getUserInfo. The 830/831 listener then hides
 * the overlay and fills the form through paraseData. Gender is kept in the gender field as "1" or
 * "2" by the radio-group listener, and the birthday text is set by DateSelectDialog. The save
 * click checks three fields before calling Business.saveAccountInfo, and its 200 reply closes the
 * activity with RESULT_OK. Avatar choice goes through ChoiceIconDialog and the 210/211 listener,
 * which reads the icon name back from AccountShare.
 */
package com.rl.fragment.my;

import android.content.Context;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.rl.view.ChoiceIconDialog;
import com.rl.view.DateSelectDialog;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;
import com.ui.views.CircleImageView;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoFragment extends AbsTitleNetFragment {
    private TextView login_account_text;
    private EditText nick_name_text;
    private EditText real_name_text;
    private LinearLayout set_photo_layout;
    private CircleImageView cirale_icon;
    private RadioGroup select_gender;
    private RadioButton radio_man;
    private RadioButton radio_woman;
    private TextView birthday_text;
    private TextView save_btn;
    /**
     * Created anew on each set_photo click in ShowDialog; the 210 handler cancels whichever
     * instance was created last.
     */
    private ChoiceIconDialog dialog;
    private DateSelectDialog dateSelectDialog;
    /**
     * Gender code sent on save: "1" for the man radio and "2" for the woman radio. It starts as
     * "1" until the radio group reports a change.
     */
    private String gender = "1";
    /**
     * Read once in initView and used only for the initial getUserInfo request.
     */
    private String userId;

    private String birthday;


    @Override
    protected void registerMsgListeners() {
        // Each request outcome arrives as a message code, and one listener takes both codes of a
        // pair, so 200 and 201 both reach onSaveInfoMsg.
        registerMsgListener(200, onSaveInfoMsg);
        registerMsgListener(201, onSaveInfoMsg);
        registerMsgListener(210, getSelectIconResult);
        registerMsgListener(211, getSelectIconResult);
        registerMsgListener(830, getUserInfo);
        registerMsgListener(831, getUserInfo);

    }

    @Override
    protected int getTitleView() {
        return R.layout.titlebar_base;
    }

    @Override
    protected int getBodyView() {
        return R.layout.activity_account_info;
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
        setTitleText("账户信息");
    }

    App.OnReceiveMsgListener onSaveInfoMsg = new App.OnReceiveMsgListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
                case 200:
                    // RESULT_OK tells the activity that started this screen that the save
                    // succeeded, before the screen closes.
                    getActivity().setResult(getActivity().RESULT_OK);
                    getActivity().finish();
                    break;

                case 201:
                    // On the failure code, obj is a map whose "msg" entry holds the text to show;
                    // the cast is unchecked, hence the suppression above.
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    String errMsg = (String) lmResult.get("msg");
                    ToastManager.getInstance(getActivity()).showText(errMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取用户选择头像的返回结果.存好后显示该头像
     */
    App.OnReceiveMsgListener getSelectIconResult = new App.OnReceiveMsgListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onReceiveMsg(Message poMsg) {
            switch (poMsg.what) {
                case 210:
                    // The icon name comes from AccountShare rather than from the message, and it
                    // is written back unchanged before the dialog is closed.
                    String icon_name = AccountShare.getUserIcon(getActivity());
                    AccountShare.setUserIcon(getActivity(), icon_name);
                    dialog.cancel();
                    if (!TextUtils.isEmpty(icon_name)) {
                        cirale_icon.setImageResource(AccountShare.getImageId(icon_name));
                    }

                    // This local shadows the gender field and is compared with "boy". Checking a
                    // radio fires the group's listener, which then updates the field to "1" or
                    // "2".
                    String gender = AccountShare.getUserGender(getActivity());

                    if (!TextUtils.isEmpty(gender)) {
                        if (gender.equals("boy")) {
                            radio_man.setChecked(true);
                            radio_woman.setChecked(false);
                        } else {
                            radio_man.setChecked(false);
                            radio_woman.setChecked(true);
                        }
                    }
                    break;

                case 211:
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    String errMsg = (String) lmResult.get("msg");
                    ToastManager.getInstance(getActivity()).showText(errMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 保存头像信息，上传到服务器中。
     *
     * @param con
     */
    public static void upoloadIcon(Context con, String imageName) {
        Business.uploadPhoto(con, AccountShare.getUserId(con), imageName);
    }

    @Override
    protected void initView(View v) {
        login_account_text = (TextView) v.findViewById(R.id.login_name);
        nick_name_text = (EditText) v.findViewById(R.id.nick_name);
        real_name_text = (EditText) v.findViewById(R.id.real_name);
        set_photo_layout = (LinearLayout) v.findViewById(R.id.set_photo);
        cirale_icon = (CircleImageView) v.findViewById(R.id.select_icon);
        select_gender = (RadioGroup) v.findViewById(R.id.select_gender);
        radio_man = (RadioButton) v.findViewById(R.id.man);
        radio_woman = (RadioButton) v.findViewById(R.id.woman);
        birthday_text = (TextView) v.findViewById(R.id.birthday);
        save_btn = (TextView) v.findViewById(R.id.save_info);

        set_photo_layout.setOnClickListener(new ShowDialog());
        // Built once here and reused on every birthday click; its callback writes the chosen date
        // straight into birthday_text, which the save click later reads.
        dateSelectDialog = new DateSelectDialog(getActivity(), R.style.dialog, new OnMySelectDateListener());
        birthday_text.setOnClickListener(new SelectBirthdayListener());
        save_btn.setOnClickListener(new SaveLinstener());
        select_gender.setOnCheckedChangeListener(new OnSelect_genderLinstener());
        String user_icon = AccountShare.getUserIcon(getActivity());

        AccountShare.getUserGender(getActivity());

        userId = AccountShare.getUserId(getActivity());

        if (!TextUtils.isEmpty(user_icon)) {
            cirale_icon.setImageResource(AccountShare.getImageId(user_icon));
        }
        // getUserInfo dismisses this overlay on both 830 and 831, before it looks at the code.
        SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
        Business.getUserInfo(getActivity(), userId);
    }


    //显示选择头像的Dialog
    private class ShowDialog implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            dialog = new ChoiceIconDialog(getActivity(), R.style.dialog);
            dialog.show();
        }
    }

    //当选择了日期的的时候，设置置时间textview
    private class OnMySelectDateListener implements DateSelectDialog.OnMySureListener {
        @Override
        public void getDate(String selectDate) {
            birthday_text.setText(selectDate);
        }
    }

    //选择生日点击事件
    private class SelectBirthdayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            dateSelectDialog.show();
        }
    }

    //保存账户信息点击事件
    private class SaveLinstener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            String nickName = nick_name_text.getText().toString().trim();
            String realName = real_name_text.getText().toString().trim();
            // The birthday sent is whatever birthday_text shows, whether it came from the server
            // or from DateSelectDialog; this local shadows the birthday field.
            String birthday = birthday_text.getText().toString().trim();
            // The id is read again from AccountShare here instead of using userId, and it is
            // passed as the session argument of saveAccountInfo.
            String sessonID = AccountShare.getUserId(getActivity());

            // Checks run in order and only the first empty field is reported; gender is not
            // checked because the field always holds a value.
            if (TextUtils.isEmpty(nickName)) {
                ToastManager.getInstance(getActivity()).showText("昵称不能为空!");

            } else if (TextUtils.isEmpty(realName)) {
                ToastManager.getInstance(getActivity()).showText("真是姓名不能为空!");

            } else if (TextUtils.isEmpty(birthday)) {
                ToastManager.getInstance(getActivity()).showText("出生日期不能为空!");

            } else {
                Business.saveAccountInfo(getActivity(), sessonID, nickName, gender, realName, birthday);
            }

        }
    }

    //性别单选状态改变的监听
    private class OnSelect_genderLinstener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Any other checkedId leaves the previous code in place.
            if (checkedId == R.id.man) {
                gender = "1";
            } else if (checkedId == R.id.woman) {
                gender = "2";
            }

        }
    }

    App.OnReceiveMsgListener getUserInfo = new App.OnReceiveMsgListener() {
        @Override
        public void onReceiveMsg(Message poMsg) {
            SVProgressHUD.dismiss(getActivity());
            switch (poMsg.what) {
                case 830:
                    try {
                        // Any parse failure, such as a missing key or an empty list, is caught
                        // here, and the form keeps whatever it already showed.
                        paraseData(poMsg);
                    } catch (Exception e) {
                    }
                    break;
                case 831:

                    @SuppressWarnings("unchecked")
                    Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
                    String errMsg = (String) lmResult.get("msg");
                    ToastManager.getInstance(getActivity()).showText(errMsg);

                    break;
                default:
                    break;
            }
        }
    };

    private void paraseData(Message poMsg) throws JSONException {

        // The success payload is JSON text whose "list" is an array of arrays, for example
        // {"list":[[{"name":"a",...}]]}. Only the first record of the first inner array is read.
        String jsonString = String.valueOf(poMsg.obj);
        JSONObject json = new JSONObject(jsonString);
        JSONArray arrayOne = json.getJSONArray("list");
        JSONArray arrayTwo = arrayOne.getJSONArray(0);
        JSONObject info = arrayTwo.getJSONObject(0);
        // getString throws when a key is absent, so all five keys must be present before any field
        // is filled. A JSON null comes back as the text "null".
        String name = info.getString("name");
        String nickName = info.getString("nickName");
        String gender = info.getString("gender");
        String birthday = info.getString("birthday");
        String firstName = info.getString("firstName");
        if (info.has("isChangedName")) {
            // The flag is compared as text, so a number 1 and a string "1" both disable editing.
            // When the key is absent, the enabled state is left as it was.
            if ("1".equals("" + info.get("isChangedName"))) {
                nick_name_text.setEnabled(false);
            } else {
                nick_name_text.setEnabled(true);
            }
        }
        if (info.has("isChangeFirstName")) {
            if ("1".equals("" + info.get("isChangeFirstName"))) {
                real_name_text.setEnabled(false);
            } else {
                real_name_text.setEnabled(true);
            }
        }

        if (!TextUtils.isEmpty(name)) {
            login_account_text.setText(name);
        }
        if (!TextUtils.isEmpty(nickName)) {
            nick_name_text.setText(nickName);
            // Puts the cursor after the last character of the loaded nickname.
            nick_name_text.setSelection(nickName.length());
        }
        if (!TextUtils.isEmpty(firstName)) {
            // A JSON null shows as an empty field rather than the word "null"; name and nickName
            // get no such mapping.
            if ("null".equals(firstName)) firstName = "";
            real_name_text.setText(firstName);
        }
        if (!TextUtils.isEmpty(birthday)) {
            if ("null".equals(birthday)) birthday = "";
            birthday_text.setText(birthday);
        }

        if (!TextUtils.isEmpty(gender)) {
            // Server codes match the save codes: "1" checks man, and any other nonempty value
            // checks woman, which also updates the gender field through the group listener.
            if (gender.equals("1")) {
                radio_man.setChecked(true);
                radio_woman.setChecked(false);
            } else {
                radio_man.setChecked(false);
                radio_woman.setChecked(true);
            }
        }

    }


}
