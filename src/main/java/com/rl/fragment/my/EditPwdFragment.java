/*
 * Password-change screen. initView shows the stored account name and wires the commit button. The
 * click handler trims the three fields and checks them in order. Only when all are filled and the
 * two new entries match does it show a blocking progress HUD and call Business.changePassword. The
 * reply arrives as message 970 or 971 in onEditPwdMsg, which first dismisses the HUD. 970 parses
 * JSON and finishes the activity only when "result" is 1; 971 shows the "msg" of a result map.
 */
package com.rl.fragment.my;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Tips 修改密码
 */
public class EditPwdFragment extends AbsTitleNetFragment{

	private TextView moTvUserName;
	private EditText moEtOldPwd;
	private EditText moEtNewPwd;
	private EditText moEtNewPwd1;
	private TextView moTvCommit;

	@Override
	protected void registerMsgListeners() {
		registerMsgListener(970, onEditPwdMsg);
		registerMsgListener(971, onEditPwdMsg);
	}
	
	App.OnReceiveMsgListener onEditPwdMsg = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			// Dismissed before the switch, so the HUD closes for both codes, including a reply
			// that fails to parse.
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 970:
				try {
					// String.valueOf turns a null obj into "null", which fails to parse. The
					// JSONException is only printed, so no toast appears and the screen stays
					// open.
					JSONObject loJson = new JSONObject(String.valueOf(poMsg.obj));
					// Any "result" other than 1 shows "info" and keeps the screen open for another
					// try.
					if(loJson.getInt("result") == 1) {
						ToastManager.getInstance(getActivity())
							.showText(loJson.getString("info"));
						getActivity().finish();
					} else {
						ToastManager.getInstance(getActivity())
							.showText(loJson.getString("info"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 971:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String)lmResult.get("msg"));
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
		return R.layout.edit_pwd_fragment;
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
		setTitleText("修改密码");
	}

	@Override
	protected void initView(View v) {
		moTvUserName = (TextView) v.findViewById(R.id.edit_pwd_tv_username);
		moEtOldPwd = (EditText) v.findViewById(R.id.edit_pwd_tv_old_pwd);
		moEtNewPwd = (EditText) v.findViewById(R.id.edit_pwd_tv_new_pwd);
		moEtNewPwd1 = (EditText) v.findViewById(R.id.edit_pwd_tv_new_pwd1);
		moTvCommit = (TextView) v.findViewById(R.id.edit_pwd_tv_commit);
		
		moTvUserName.setText(AccountShare.getAccountName(getActivity()));
		moTvCommit.setOnClickListener(new onCommitClick());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private class onCommitClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String lsOrdPwd = moEtOldPwd.getText().toString().trim();
			String lsNewPwd = moEtNewPwd.getText().toString().trim();
			String lsNewPwd1 = moEtNewPwd1.getText().toString().trim();
			// Checks run in the order old, new, confirm, then match, and only the first failure is
			// shown. Whitespace-only input counts as empty because of the trim.
			if(TextUtils.isEmpty(lsOrdPwd))
				ToastManager.getInstance(getContext()).showText("请输入原密码");
			else if(TextUtils.isEmpty(lsNewPwd))
				ToastManager.getInstance(getContext()).showText("请输入新密码");
			else if(TextUtils.isEmpty(lsNewPwd1))
				ToastManager.getInstance(getContext()).showText("请输入新密码");
			else if(!lsNewPwd.equals(lsNewPwd1)){
				ToastManager.getInstance(getContext()).showText("两次输入密码不一致");
			}else {
				SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
				// Both new values are sent, though they are equal by this point.
				Business.changePassword(getActivity(), AccountShare.getUserId(getActivity()), 
						lsOrdPwd, lsNewPwd, lsNewPwd1);
			}
		}
	}
}
