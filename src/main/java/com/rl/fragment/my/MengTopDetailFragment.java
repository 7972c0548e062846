/*
 * Shows one message's detail page. initView reads a map from the activity intent extra "top",
 * shows a progress dialog and calls Business.getRule with the map's "entityName"; if the extra is
 * missing, the activity is finished. Messages 1000 and 1001 both go to onRuleMsgDetail, which
 * closes the dialog first. On 1000 it fills the title and date from the map and the body from the
 * message's JSON; on 1001 it shows the "msg" value as a toast. The listener uses the views and
 * entity set in initView, so initView must run before a reply is handled.
 */
package com.rl.fragment.my;

import android.app.AlertDialog;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.utils.SystemUtils;
import com.base.utils.TimeUtils;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MengTopDetailFragment extends AbsTitleNetFragment {

	/**
	 * Map taken from the intent in initView and read again by the listener for the title and date,
	 * so it must be non-null before message 1000 is handled.
	 */
	private Map<String, Object> entity;

	private TextView moTvTitle;
	private TextView moTvDate;
	private TextView moTvContent;
	private AlertDialog mProgress;

	@Override
	protected void registerMsgListeners() {
		registerMsgListener(1000, onRuleMsgDetail);
		registerMsgListener(1001, onRuleMsgDetail);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.meng_msg_detail_fragment;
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
		setTitleText("消息中心");
	}

	App.OnReceiveMsgListener onRuleMsgDetail = new App.OnReceiveMsgListener() {

		@Override
		public void onReceiveMsg(Message poMsg) {
			// Dismissed before the switch so the dialog closes for both the success code and the
			// failure code; mProgress stays null when no request was started.
			if (null != mProgress && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			case 1000:// 查询条约
				moTvTitle.setText(entity.get("title").toString());
				String time = entity.get("date").toString();
				// The date arrives as text holding epoch milliseconds; an empty value or the
				// literal text "null" leaves the field blank, so it never reaches Long.parseLong.
				if (TextUtils.isEmpty(time) || time.equals("null")) {
					moTvDate.setText("");
				} else {
					moTvDate.setText(TimeUtils.millis2Calendar(
							Long.parseLong(time), "yyyy-MM-dd HH:mm:ss"));
				}
				try {
					// A missing "articleContent" key throws JSONException, which is only printed,
					// so the title and date set above still show.
					JSONObject data = new JSONObject(String.valueOf(poMsg.obj));
					moTvContent.setText(Html.fromHtml(data
							.getString("articleContent")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1001:
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));
				break;
			}
		}
	};

	@Override
	protected void initView(View v) {
		moTvTitle = (TextView) v.findViewById(R.id.mine_msg_detail_title);
		moTvDate = (TextView) v.findViewById(R.id.mine_msg_detail_date);
		moTvContent = (TextView) v.findViewById(R.id.mine_msg_detail_content);
		entity = (Map<String, Object>) getActivity().getIntent()
				.getSerializableExtra("top");
		// Without an entity there is nothing to request, so the page closes instead of showing
		// empty fields.
		if (entity != null) {
			mProgress = SystemUtils.showProgress(getActivity());
			Business.getRule(getActivity(), entity.get("entityName")
					.toString());
		} else {
			getActivity().finish();
		}
	}

}
