/*
 * Runs the first step of phone-based password recovery as a chain of server calls. Tapping getCode
 * validates the number and calls Business.missPassword. A positive lookup reply stores the
 * returned user id and at once requests an SMS code, and a send-success reply starts a 60-second
 * countdown that locks the button. Tapping next checks the number again and sends it with the code
 * to Business.checkCode. On success the user id goes to ForgetStepTwoFragment as the user_id
 * extra, and this activity finishes. The overlay shown before each request is dismissed by the
 * listener that ends that chain.
 */
package com.rl.fragment.login;

import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.SVProgressHUD.SVProgressHUDMaskType;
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

public class ForgetStepOneFragment extends AbsTitleNetFragment implements OnClickListener {
	private EditText phone;
	private EditText code;
	private TextView getCode;
	private String phonenum;
	/**
	 * Countdown for the resend button; a new one is created on each successful send, and onDestroy
	 * cancels it.
	 */
	private MyCount mMyCount;
	/**
	 * Server info values that onCheckCodeMsg maps to a wrong-code toast or an expired-code toast;
	 * any other value shows nothing.
	 */
	private static final String INFO_OVERDUE = "overdue";
	private static final String INFO_INVALID = "invalid";
	private String msMobile = null;
	/**
	 * Set only by a successful phone lookup in onCheckPhoneMsg, so checking a code without an
	 * earlier lookup in this fragment passes null to the next step.
	 */
	private String msUserId = null;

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
		v.findViewById(R.id.next).setOnClickListener(this);
	}

	@Override
	protected int getTitleBarType() {
		return 7;
	}

	@Override
	protected boolean onPageBack() {
		return false;
	}

	@Override
	protected boolean onPageNext() {
		// The title button set in initTitle leads here and opens the email recovery screen
		// instead.
		Model.startNextAct(getActivity(), EmailForgetFragment.class.getName());
		return true;
	}

	@Override
	protected void initTitle() {
		setTitleText("忘记密码");
		setTitleBtn("邮箱找回");
	}

	@Override
	protected void registerMsgListeners() {
		// Lookup replies, send replies and check replies each have their own listener, and each
		// listener separates its two codes with a switch.
		registerMsgListener(140, onCheckPhoneMsg);
		registerMsgListener(141, onCheckPhoneMsg);
		registerMsgListener(100, onSendCodeMsg);
		registerMsgListener(101, onSendCodeMsg);
		registerMsgListener(110, onCheckCodeMsg);
		registerMsgListener(111, onCheckCodeMsg);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further onTick and onFinish calls, which would otherwise update getCode
		// after the fragment is gone.
		if (mMyCount != null) {
			mMyCount.cancel();
		}
		super.onDestroy();
	}

	App.OnReceiveMsgListener onCheckPhoneMsg = new App.OnReceiveMsgListener() {

		@SuppressWarnings("unused")
		@Override
		public void onReceiveMsg(Message poMsg) {
			Map<String, Object> lmResult;
			switch (poMsg.what) {

				case 140:

					try {
						// The lookup reply nests its result under object, and success arrives as a
						// string that is parsed to an int.
						JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
						data = data.getJSONObject("object");
						int status = Integer.parseInt(data.getString("success"));
						if (status == 1) {
							// The user exists, so request the verification code; the progress stays shown
							msUserId = data.getString("userId");
							Business.getMobileCode(getActivity(), phonenum, 2);
						} else {
							SVProgressHUD.dismiss(getActivity());
							ToastManager.getInstance(getActivity()).showText("用户名不存在");
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 141:
					SVProgressHUD.dismiss(getActivity());
					// On this code the payload is a Map carrying a msg text rather than JSON.
					lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity())
							.showText((String) lmResult.get("msg"));
					break;
			}
		}
	};
	App.OnReceiveMsgListener onSendCodeMsg = new App.OnReceiveMsgListener() {

		@SuppressWarnings("unused")
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			Map<String, Object> lmResult;
			switch (poMsg.what) {

				case 100:
					// The timer runs 60000 ms with 1000 ms ticks, so the label counts down about
					// once per second until onFinish enables the button again.
					mMyCount = new MyCount(60000, 1000);
					mMyCount.start();
					ToastManager.getInstance(getActivity()).showText("验证码发送成功");
					break;

				case 101:
					lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
					break;
			}
		}
	};
	App.OnReceiveMsgListener onCheckCodeMsg = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			JSONObject jsonObject;
			Map<String, Object> lmResult;
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {

				case 110:
					try {
						jsonObject = new JSONObject(String.valueOf(poMsg.obj));
						// Here success is read as an int from the top level, unlike the nested
						// string in the lookup reply.
						int is_success = jsonObject.getInt("success");
						if (1 == is_success) {
							Model.startNextAct(getActivity(), ForgetStepTwoFragment.class.getName(), "user_id",
									msUserId);
							getActivity().finish();
						} else {
							String info = jsonObject.getString("info");
							if (info != null) {
								if (info.equals(INFO_INVALID)) {
									ToastManager.getInstance(getActivity()).showText("验证码错误");
								} else if (info.equals(INFO_OVERDUE)) {
									ToastManager.getInstance(getActivity()).showText("验证码失效");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;

				case 111:
					lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
					break;
			}
		}
	};

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.getCode) {

			phonenum = phone.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty, then not exactly 11
			// characters, then Utils.isMobileVallid. For example, a 10-digit entry gets the format
			// toast without reaching the validator.
			if (phonenum.length() == 0) {
				ToastManager.getInstance(getActivity()).showText("请输入您的手机号码");
			} else if (phonenum.length() != 11) {
				ToastManager.getInstance(getActivity()).showText(
						"手机号格式有误，请您核对后重新输入");
			} else if (!Utils.isMobileVallid(phonenum)) {
				ToastManager.getInstance(getActivity()).showText(
						"手机号格式有误，请您核对后重新输入");
			} else {
				SVProgressHUD.showWithMaskType(getActivity(),
						SVProgressHUDMaskType.Black);
				Business.missPassword(getActivity(), phonenum);
			}
		} else if (arg0.getId() == R.id.next) {
			// The number is read again here, replacing the one used for the lookup, so the code is
			// checked against whatever is typed now.
			phonenum = phone.getText().toString().trim();
			String lsCode = code.getText().toString().trim();
			if (phonenum.length() == 0) {
				ToastManager.getInstance(getActivity()).showText("请输入您的手机号码");
			} else if (phonenum.length() != 11) {
				ToastManager.getInstance(getActivity()).showText(
						"手机号格式有误，请您核对后重新输入");
			} else if (!Utils.isMobileVallid(phonenum)) {
				ToastManager.getInstance(getActivity()).showText(
						"手机号格式有误，请您核对后重新输入");
			} else if (lsCode.length() == 0) {
				ToastManager.getInstance(getActivity()).showText("请输入验证码");
			} else {
				SVProgressHUD.showWithMaskType(getActivity(),
						SVProgressHUDMaskType.Black);
				Business.checkCode(getActivity(), phonenum, lsCode,
						2);
			}
		}
	}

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
			getCode.setText(millisUntilFinished / 1000 + "秒后重新获取");
			getCode.setTextColor(getResources().getColor(R.color.gray_text));
		}

	}
}
