/*
 * Lets the user enter a new phone number, get a verification code for it, and bind it to the
 * current account once the code checks out. The get-code click validates the number and calls
 * Business.getMobileCode. The result comes back through the app message bus to onSendCodeMsg,
 * which starts a 60-second countdown on the button. The save click validates number and code and
 * calls Business.checkCode; on success onCheckCodeMsg calls Business.saveMobile, and onBindMsg
 * finishes the activity with RESULT_BIND_PHONE_CODE. The listeners share phonenum, mProgress and
 * mMyCount, and onDestroy cancels the countdown.
 */
package com.rl.fragment.my;

import android.app.AlertDialog;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.base.utils.Utils;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindindPhone1Fragment extends AbsTitleNetFragment{
	
	/*输入手机号码*/
	private EditText moEtPhone;
	/*输入验证码*/
	private EditText moEtCode;
	/*获取验证码，倒计时*/
	private TextView moTvGetCode;
	/*保存按钮*/
	private TextView moTvSave;
	
	/**
	 * Trimmed number read by the most recent click; onCheckCodeMsg sends this value to saveMobile,
	 * and the save click re-reads it, so the number saved is the one whose code was just checked.
	 */
	private String phonenum;
	
	/**
	 * Dialog from the latest request; every listener dismisses it first if it is still showing,
	 * whichever result arrives.
	 */
	private AlertDialog mProgress;
	
	/**
	 * Set on the hosting activity after a successful bind; BindingPhoneFragment.onActivityResult
	 * compares against it to close itself too.
	 */
	public static int RESULT_BIND_PHONE_CODE = 3001;
	
	
	@Override
	protected void registerMsgListeners() {
		// Each listener takes both the success and the failure id of one request; the
		// login_checkCode_* ids go to onSendCodeMsg and the login_sendCode_* ids go to
		// onCheckCodeMsg, matching the cases their switches handle.
		registerMsgListener(R.id.bind_mobile,onBindMsg);
		registerMsgListener(R.id.bind_mobile_error, onBindMsg);
		registerMsgListener(R.id.login_checkCode_suc, onSendCodeMsg);
		registerMsgListener(R.id.login_checkCode_failed, onSendCodeMsg);
		registerMsgListener(R.id.login_sendCode_suc, onCheckCodeMsg);
		registerMsgListener(R.id.login_sendCode_failed, onCheckCodeMsg);
	}
	
	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}
	
	@Override
	protected int getBodyView() {
		return R.layout.bind_phone_fragment1;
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
		setTitleText("绑定手机号");
	}
	
	@Override
	protected void initView(View v) {
		
		moEtPhone = (EditText) v.findViewById(R.id.bind_phone);
		moEtCode = (EditText) v.findViewById(R.id.bind_code);
		moTvGetCode = (TextView) v.findViewById(R.id.bind_getCode);
		moTvSave = (TextView) v.findViewById(R.id.bind_save);
		
		moTvGetCode.setOnClickListener(new onGetCodeClick());
		moTvSave.setOnClickListener(new onSaveClick());
	}
	
	@Override
	public void onDestroy() {
		// Stops a running countdown so onTick and onFinish do not keep updating views and calling
		// getResources() after the fragment is gone.
		if(mMyCount !=null){
			mMyCount.cancel();
		}
		super.onDestroy();
		
	}
	
	/**
	 * Countdown for the get-code button: each tick disables it and shows the remaining seconds in
	 * gray, and the finish re-enables it in red.
	 */
	class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
        }
 
        @Override
        public void onFinish() {
        		moTvGetCode.setEnabled(true);
                moTvGetCode.setText("获取验证码");
                moTvGetCode.setTextColor(getResources().getColor(R.color.red));
        }
 
        @Override
        public void onTick(long millisUntilFinished) {
        	moTvGetCode.setEnabled(false);
            // Integer division drops the fraction, e.g. 45,800 ms left shows 45.
            moTvGetCode.setText((millisUntilFinished / 1000)+ "秒后重新获取");
            moTvGetCode.setTextColor(getResources().getColor(R.color.gray_text));
        }
	}
	/**
	 * Null until the first successful code request; each success creates a fresh timer here.
	 */
	MyCount mMyCount;
	
	private class onGetCodeClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			/*
			 * 验证手机号码（phonenum）
			 * 发送到服务器端
			 * */
			phonenum = moEtPhone.getText().toString().trim();
			// Checks run in order: empty, then exactly 11 characters, then Utils.isMobileVallid;
			// both format failures show the same message.
			if (phonenum.length() == 0) {
				ToastManager.getInstance(getActivity()).showText("请输入您的手机号码");
			} else if(phonenum.length() != 11){
				ToastManager.getInstance(getActivity()).showText("手机号格式有误，请您核对后重新输入");
			} else if(!Utils.isMobileVallid(phonenum)){
				ToastManager.getInstance(getActivity()).showText("手机号格式有误，请您核对后重新输入");
			} else {
				mProgress = SystemUtils.showProgress(getActivity());
				// The 3 is passed through to Business unchanged; BindingPhoneFragment passes 4 for
				// its own step.
				Business.getMobileCode(getActivity(), phonenum, 3);
			}
		}
		
	}
	
	private class onSaveClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			phonenum = moEtPhone.getText().toString().trim();
			String lsCode = moEtCode.getText().toString().trim();
			
			// Same number checks as the get-code click, plus a non-empty code; checkCode is only
			// sent when all pass.
			if (phonenum.length() == 0) {
				ToastManager.getInstance(getActivity()).showText("请输入您的手机号码");
			} else if(phonenum.length() != 11){
				ToastManager.getInstance(getActivity()).showText("手机号格式有误，请您核对后重新输入");
			} else if(!Utils.isMobileVallid(phonenum)){
				ToastManager.getInstance(getActivity()).showText("手机号格式有误，请您核对后重新输入");
			} else if(lsCode.length() == 0){
				ToastManager.getInstance(getActivity()).showText("请输入验证码");
			} else {
				mProgress = SystemUtils.showProgress(getActivity());
				Business.checkCode(getActivity(), phonenum, lsCode, 3);
			}
		}
		
	}
	
	/*获取验证码*/
	App.OnReceiveMsgListener onSendCodeMsg = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case R.id.login_checkCode_suc: /*getMobileCode*/
				// 60,000 ms total with 1,000 ms ticks, so the button stays disabled for about a
				// minute.
				mMyCount = new MyCount(60*1000, 1000);
				mMyCount.start();
				ToastManager.getInstance(getActivity()).showText("验证码发送成功");
				break;

			case R.id.login_checkCode_failed:
				// Failure payload is a map, and its "msg" string is shown as-is.
				Map<String,Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String)lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Failure reasons matched against the "info" field; any other value shows no message.
	 */
	private static final String INFO_INVALID = "invalid";
	private static final String INFO_OVERDUE = "overdue";
	/*checkCode*/
	App.OnReceiveMsgListener onCheckCodeMsg = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {

			case R.id.login_sendCode_suc:
				try {
					// The payload is stringified and parsed; a missing "success" or "info" field
					// throws JSONException, which is only printed, so the user sees nothing.
					JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
					boolean lbSuc = data.getInt("success") == 1;
					
					if (lbSuc) {
						// User id comes from stored account data; onBindMsg, registered for
						// bind_mobile and bind_mobile_error, is the listener that reacts to the
						// binding outcome.
						Business.saveMobile(getActivity(),AccountShare.getUserId(getActivity()), phonenum);
					} else{
						String lsInfo = data.getString("info");
						if(lsInfo != null){
							if(lsInfo.equals(INFO_INVALID)){
								ToastManager.getInstance(getActivity()).showText("验证码错误");
							} else if(lsInfo.equals(INFO_OVERDUE)){
								ToastManager.getInstance(getActivity()).showText("验证码失效");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.login_sendCode_failed:
				Map<String,Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String)lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};
	/*
	 * bindMobile
	 * */
	App.OnReceiveMsgListener onBindMsg = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			if(mProgress != null && mProgress.isShowing()){
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case R.id.bind_mobile: 
				try {
					JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
					// Only success == 1 counts; any other value is reported as the number already
					// being bound.
					if(jsonObject.getInt("success") == 1){
						ToastManager.getInstance(getActivity()).showText("绑定成功");
						// The result code goes to the activity that started this one, so the
						// earlier verification screen can close as well.
						getActivity().setResult(RESULT_BIND_PHONE_CODE);
						getActivity().finish();
					} else{
						ToastManager.getInstance(getActivity()).showText("手机号已被绑定,请更改手机号");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.bind_mobile_error:
				Map<String,Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String)lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};
}
