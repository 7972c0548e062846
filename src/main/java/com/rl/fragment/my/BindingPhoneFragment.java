/*
 * Verifies the account's current phone before a new one can be bound. initView shows the account
 * name and number from the launching intent's "data" map, and the number is taken from that
 * display rather than typed. Code request and check work as in BindindPhone1Fragment, using 4
 * instead of 3. After a successful check it opens BindindPhone1Fragment for result, and when that
 * returns RESULT_BIND_PHONE_CODE this activity finishes too.
 */
package com.rl.fragment.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.activity.StubActivity;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneFragment extends AbsTitleNetFragment{

	/*用户名*/
	private TextView moTvUserName;
	/*手机号码*/
	private TextView moEtPhone;
	/*输入：验证码*/
	private EditText moEtCode;
	/*获取验证码*/
	private TextView getCode;
	/*下一步*/
	private TextView moTvNext;
	
	private String msUserId = null;
	private String phonenum;
	
	private AlertDialog mProgress;
	
	/**
	 * Paired with BindindPhone1Fragment.RESULT_BIND_PHONE_CODE in onActivityResult.
	 */
	private static final int REQUEST_BIND_PHONE_CODE = 3000;
	@Override
	protected void registerMsgListeners() {
		// Only the code send and check results are handled here; binding happens in the next
		// screen.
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
		return R.layout.bind_phone_fragment;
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
		setTitleText("手机验证");
	}
	
	@Override
	protected void initView(View v) {
		
		moTvUserName = (TextView) v.findViewById(R.id.bind_phone_tv_username);
		moEtPhone = (TextView) v.findViewById(R.id.bind_phone_tv_phone);
		moEtCode = (EditText) v.findViewById(R.id.bind_phone_tv_code);
		getCode = (TextView) v.findViewById(R.id.bind_phone_tv_getCode);
		moTvNext = (TextView) v.findViewById(R.id.bind_phone_tv_next);
		
		// Fallback name from stored account data, replaced below when the intent supplies a
		// non-empty userName.
		moTvUserName.setText(AccountShare.getAccountName(getActivity()));

		/*读取传过来的用户名和手机号*/
		Map<String, Object> lmData = (Map<String, Object>)getActivity().getIntent().getSerializableExtra("data");
		String lsUserName,lsPhone;
		/*获取用户名*/
		lsUserName = lmData.get("userName").toString();
		/*获取手机号*/
		lsPhone = lmData.get("userMobile").toString();
		if(!TextUtils.isEmpty(lsUserName)){
			moTvUserName.setText(lsUserName);
		}
		// An empty number leaves the view's default text, which is what the get-code and next
		// clicks then read.
		if(!TextUtils.isEmpty(lsPhone)){
			moEtPhone.setText(lsPhone);
		}
		
		getCode.setOnClickListener(new onGetCodeClick());
		moTvNext.setOnClickListener(new onNextClick());
	}
	
	@Override
	public void onDestroy() {
		if(mMyCount !=null){
			mMyCount.cancel();
		}
		super.onDestroy();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match; any other result, such as backing out of the bind screen, leaves
		// this screen open.
		if(requestCode == REQUEST_BIND_PHONE_CODE && resultCode == BindindPhone1Fragment.RESULT_BIND_PHONE_CODE){
			getActivity().finish();
		}
	}
	
	/**
	 * Same countdown as in BindindPhone1Fragment, driving the getCode button.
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
            getCode.setText((millisUntilFinished / 1000)+ "秒后重新获取");
            getCode.setTextColor(getResources().getColor(R.color.gray_text));
        }
	}
	MyCount mMyCount;
	
	private class onGetCodeClick implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			/*
			 * 把手机号码（phonenum）发送到服务器端获取验证码
			 * */
			phonenum = moEtPhone.getText().toString().trim();
			mProgress = SystemUtils.showProgress(getActivity());
			Business.getMobileCode(getActivity(), phonenum, 4);
		}
		
	}
	
	private class onNextClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			phonenum = moEtPhone.getText().toString().trim();
			String lsCode = moEtCode.getText().toString().trim();
			
			// Only code presence is checked here, since the number is not user input.
			if(lsCode.length() == 0){
				ToastManager.getInstance(getActivity()).showText("请输入验证码");
			} else {
				mProgress = SystemUtils.showProgress(getActivity());
				Business.checkCode(getActivity(), phonenum, lsCode,4);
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
				// 60,000 ms in 1,000 ms ticks disables the button for about a minute.
				mMyCount = new MyCount(60*1000, 1000);
				mMyCount.start();
				
				ToastManager.getInstance(getActivity()).showText("验证码发送成功");
				break;

			case R.id.login_checkCode_failed:
				Map<String,Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String)lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};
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
					JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
					boolean lbSuc = data.getInt("success") == 1;
					
					if (lbSuc) {
						/*
						 * 验证通过后跳转到绑定手机号码的界面
						 * */
						Intent intent = new Intent(getActivity(),StubActivity.class);
						// Passes the next fragment's class name in the "fragment" extra of
						// StubActivity.
						intent.putExtra("fragment", BindindPhone1Fragment.class.getName());
						// Started from the fragment, so the result comes back to this fragment's
						// onActivityResult.
						startActivityForResult(intent, REQUEST_BIND_PHONE_CODE);

					} else{
						String lsInfo = data.getString("info");
						if(lsInfo != null){
							if(lsInfo.equals(INFO_INVALID)){
								ToastManager.getInstance(getActivity()).showText("验证码错误");
							} else if(lsInfo.equals(INFO_OVERDUE)){
								ToastManager.getInstance(getActivity()).showText("验证码失效");
							}
						}
						// Leaves the listener directly; this has the same effect as the break
						// after the try.
						return;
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
}
