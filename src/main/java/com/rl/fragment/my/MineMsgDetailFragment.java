/*
 * Shows one message from the map passed in the intent under "msg_info", after calling
 * Business.myMessage for it. initView stores the map, sends the request with its messageId and
 * operateId, and shows a masked HUD. On reply 230 the listener fills the title, date and content
 * from that stored map rather than from the reply, sets the activity result and sends a broadcast.
 * On 231 it toasts the reply's "msg".
 */
package com.rl.fragment.my;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.storage.AccountShare;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.Map;

public class MineMsgDetailFragment extends AbsTitleNetFragment {
	private TextView moTvTitle;
	private TextView moTvDate;
	private TextView moTvContent;

	private Map<String, String> mmData;
	/**
	 * Fixed at 1 and sent as the last argument of myMessage.
	 */
	private int Page = 1;
	public static final int RESULT_MINE_MSG_CODE = 4001;

	@Override
	protected void registerMsgListeners() {
		registerMsgListener(230, mineMsgDetail);
		registerMsgListener(231, mineMsgDetail);
	}

	App.OnReceiveMsgListener mineMsgDetail = new App.OnReceiveMsgListener() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message poMsg) {

			// Dismissed first, so the HUD closes on both success and failure.
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 230:
				
				// Each key must be present in the intent map; a missing one makes get return null,
				// and toString then throws.
				String lsCreateTime = mmData.get("createTime").toString();
				String lsTitle = mmData.get("messageTitle").toString();
				String lsContent = mmData.get("messageContent").toString();

				if (!TextUtils.isEmpty(lsTitle)) {
					moTvTitle.setText(lsTitle);
				}
				if (!TextUtils.isEmpty(lsCreateTime)) {
					moTvDate.setText(lsCreateTime);
				}
				if (!TextUtils.isEmpty(lsContent)) {
					moTvContent.setText(lsContent);
				}
				// Sets RESULT_MINE_MSG_CODE as the result for the starting activity and sends a
				// broadcast with this action and no extras.
				getActivity().setResult(RESULT_MINE_MSG_CODE);
				Intent loIntent = new Intent(
						"com.rl.fragment.main_Tab5Fragment");
				getActivity().sendBroadcast(loIntent);

				break;

			case 231:
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText(
						(String) lmResult.get("msg"));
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
		return R.layout.mine_msg_detail_fragment;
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

	@Override
	protected void initView(View v) {

		moTvTitle = (TextView) v.findViewById(R.id.mine_msg_detail_title);
		moTvDate = (TextView) v.findViewById(R.id.mine_msg_detail_date);
		moTvContent = (TextView) v.findViewById(R.id.mine_msg_detail_content);

		// The extra must be a Map holding "messageId" and "operateId"; the listener later reads
		// the display keys from the same map.
		@SuppressWarnings("unchecked")
		Map<String, String> loIntent = (Map<String, String>) getActivity()
				.getIntent().getSerializableExtra("msg_info");

		mmData = loIntent;
		String lsUid = AccountShare.getUserId(getActivity());
		String lsMessageId = mmData.get("messageId").toString();
		String lsOperateId = mmData.get("operateId").toString();

		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		Business.myMessage(getActivity(), lsUid, lsMessageId, lsOperateId, Page);
	}
}
