/*
 * Offers a password-security menu with two entries: editing the password opens EditPwdFragment
 * directly, while phone binding first asks the server for the user's mobile through
 * Business.getMobile. The reply reaches onCheckPhoneMsg as message 980 or 981. An empty number
 * opens BindindPhone1Fragment inside StubActivity for a result; a number that is present opens
 * BindingPhoneFragment with the user's name and number.
 */
package com.rl.fragment.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivity;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdSecurityFragment extends AbsTitleNetFragment {

	// 修改密码
	private LinearLayout moLlEditPwd;

	// 绑定手机
	private LinearLayout moLlBindPhone;

	/**
	 * Request code for the bind flow; onActivityResult matches on it.
	 */
	private final static int REQUEST_PWD_SECURITY_CODE = 5000;

	/**
	 * Progress dialog shown while getMobile runs; the listener dismisses it on either reply code.
	 */
	private AlertDialog mProgress;

	@Override
	protected void registerMsgListeners() {
		this.registerMsgListener(980, this.onCheckPhoneMsg);
		this.registerMsgListener(981, this.onCheckPhoneMsg);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.pwd_security_fragment;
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

	/** 密码安全 **/
	@Override
	protected void initTitle() {
		this.setTitleText("密码安全");
	}

	@Override
	protected void initView(View v) {
		moLlEditPwd = (LinearLayout) v.findViewById(R.id.pwd_security_ll_edit);
		moLlBindPhone = (LinearLayout) v.findViewById(R.id.pwd_security_ll_binding_phone);

		moLlEditPwd.setOnClickListener(new onEditPwdClick());
		moLlBindPhone.setOnClickListener(new onBindPhoneClick());
	}

	// ---------------------------------------------------------------------------------------------

	// 修改密码
	private class onEditPwdClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Model.startNextAct(getActivity(), EditPwdFragment.class.getName());
		}

	}

	// 绑定手机
	private class onBindPhoneClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Kept in the field so onCheckPhoneMsg can close it when the reply comes back.
			mProgress = SystemUtils.showProgress(getActivity());
			Business.getMobile(getActivity(), AccountShare.getUserId(getActivity()));
		}

	}

	// -----------------------------------------------------------------------------------------------

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the request code is checked; resultCode and data are not read.
		switch (requestCode) {
		case REQUEST_PWD_SECURITY_CODE:

			int liResultCode = BindindPhone1Fragment.RESULT_BIND_PHONE_CODE;

			break;
		}

	}

	// ----------------------------------------------------------
	/**
	 * 
	 * [查询绑定手机]
	 */
	App.OnReceiveMsgListener onCheckPhoneMsg = new App.OnReceiveMsgListener() {

		public void onReceiveMsg(Message poMsg) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 980:
				try {
					JSONObject loJO = new JSONObject(String.valueOf(poMsg.obj));

					// getString throws JSONException when "userMobile" is missing, which the catch
					// below prints, and then no screen opens; an empty string counts as not bound.
					String lsPhone = loJO.getString("userMobile");

					if (TextUtils.isEmpty(lsPhone)) { // 未绑定手机号

						// 启动下一个界面,需要返回参数
						Intent loIntent = new Intent(getActivity(), StubActivity.class);

						loIntent.putExtra("fragment", BindindPhone1Fragment.class.getName());
						// Started from the fragment rather than the activity, so the result comes
						// back to this fragment's onActivityResult with REQUEST_PWD_SECURITY_CODE.
						PwdSecurityFragment.this.startActivityForResult(loIntent, REQUEST_PWD_SECURITY_CODE);
					} else { // 已绑定手机号
						// Name and number are passed under the "data" key.
						HashMap<String, Object> data = new HashMap<String, Object>();
						data.put("userName", loJO.getString("userName"));
						data.put("userMobile", loJO.getString("userMobile"));
						Model.startNextAct(getActivity(), BindingPhoneFragment.class.getName(), "data", data);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 981:
				// A 981 reply carries a Map whose "msg" entry is shown as a toast.
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;

				ToastManager.getInstance(PwdSecurityFragment.this.getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
		}
	};

}
