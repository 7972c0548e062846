/*
 * Lets the user ask for a price-drop notice on one product. When the view is built it shows a
 * blocking progress mask and asks the server for the user's contact details, keyed by the stored
 * user id and the "sku_id" in the activity intent's "from" map. The reply fills the phone field
 * and keeps the email. The confirm button checks that both fields are filled and that the expected
 * price is not above the current price, then sends the notice. Both requests answer through
 * message codes wired up in registerMsgListeners, and each handler first dismisses the mask.
 */
package com.rl.fragment.good;

import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CutPriceNoticeFragment extends AbsTitleNetFragment implements
		View.OnClickListener {
	EditText price, phone;
	/**
	 * Set only by a successful contact lookup and sent along with the notice; if the lookup fails
	 * or its reply can't be parsed, an empty string is sent.
	 */
	String email = "";

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.cut_prica_notice;
	}

	@Override
	protected void initView(View view) {
		price = (EditText) view.findViewById(R.id.price);
		phone = (EditText) view.findViewById(R.id.phone);
		view.findViewById(R.id.ensure).setOnClickListener(this);
		// 通过接口获取用户信息，结果在onPhoneMsg中处理
		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		String loginId = AccountShare.getUserId(getActivity());
		Map<String, Object> from = (Map<String, Object>) getActivity()
				.getIntent().getSerializableExtra("from");
		// The same "sku_id" key is read again on submit, so the lookup and the notice refer to the
		// same product.
		String productId = from.get("sku_id").toString();
		Business.getPhone(getActivity(), loginId, productId);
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
		setTitleText("降价通知");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	App.OnReceiveMsgListener onPhoneMsg = new App.OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 3140:// 获取手机号成功
				try {
					JSONObject json = new JSONObject(String.valueOf(poMsg.obj));
					JSONArray jsonList = json.getJSONArray("list");
					// The reply nests the user inside two arrays, as in
					// {"list":[[{"mobile":…,"email":…}]]}; only the first row of the first inner
					// list is used.
					JSONArray jsonList2 = jsonList.getJSONArray(0);
					JSONObject user = jsonList2.getJSONObject(0);
					String pho = "" + user.get("mobile");
					email = "" + user.get("email");
					phone.setText(pho);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// On failure the phone field stays as it was, so the user has to type a number.
			case 3141:// 获取手机号失败
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ensure:
			Map<String, Object> from = (Map<String, Object>) getActivity()
					.getIntent().getSerializableExtra("from");
			String alsePrice = from.get("alsePrice").toString();
			String priceStr = price.getText().toString().trim();
			String phones = phone.getText().toString().trim();
			if ("".equals(priceStr)) {
				ToastManager.getInstance(getActivity()).showText("请输入期望价格");
			} else if ("".equals(phones)) {
				ToastManager.getInstance(getActivity()).showText("请输入手机号码");
			} else {
				// An empty current price becomes 0, so below only an expected price of 0 or less
				// can pass, e.g. expected 50 gives 0 < 50 and is rejected.
				if ("".equals(alsePrice) || alsePrice == null) {
					alsePrice = "0";
				}
				// Equal prices pass, e.g. current 99.00 and expected 99 send the notice.
				// Non-numeric text in either value is rejected with a prompt.
				double alse, expected;
				try {
					alse = Double.parseDouble(alsePrice);
					expected = Double.parseDouble(priceStr);
				} catch (NumberFormatException e) {
					ToastManager.getInstance(getActivity()).showText("请输入期望价格");
					break;
				}
				// The notice is refused when the expected price is above the current one, e.g.
				// current 99, expected 120 shows the prompt.
				if (alse < expected) {
					ToastManager.getInstance(getActivity()).showText("价格应低于当前价格");
				} else {
					// 降价通知，结果在onSendMsg中处理
					SVProgressHUD.showWithMaskType(getActivity(),
							SVProgressHUD.SVProgressHUDMaskType.Black);
					String loginId = AccountShare.getUserId(getActivity());
					String productId = from.get("sku_id").toString();
					// Sends the trimmed phone and the expected price exactly as typed, not the
					// parsed double, so "99.00" goes out as "99.00".
					Business.sendNotice(getActivity(), "1", productId, phones,
							email, priceStr, loginId);
				}
			}
			break;
		}

	}

	App.OnReceiveMsgListener onSendMsg = new App.OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 4140:
				try {
					JSONObject json = new JSONObject(String.valueOf(poMsg.obj));
					JSONObject user = json.getJSONObject("object");
					String su = "" + user.get("success");
					// Only a "success" value whose text is "1" counts as success; any other value
					// shows the failure toast.
					if ("1".equals(su)) {
						ToastManager.getInstance(getActivity()).showText("通知成功");
					} else {
						ToastManager.getInstance(getActivity()).showText("通知失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4141:
				ToastManager.getInstance(getActivity()).showText("通知失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each request's success and failure codes go to one handler, so the handler tells the outcome
	 * apart by msg.what.
	 */
	@Override
	protected void registerMsgListeners() {
		registerMsgListener(3140, onPhoneMsg);
		registerMsgListener(3141, onPhoneMsg);
		registerMsgListener(4140, onSendMsg);
		registerMsgListener(4141, onSendMsg);
	}
}
