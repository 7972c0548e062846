/*
 * Shows the registration agreement in a WebView. init opens a progress dialog and asks
 * Business.getRule for the article with a fixed name, and initView sets the WebView up for zoom
 * and a wide viewport. The reply reaches onRuleMsg as 1000, whose JSON "articleContent" HTML is
 * loaded into the page, or 1001, whose "msg" is shown as a toast. setZoomControlGone uses
 * reflection to put in a zoom controller whose buttons are hidden.
 */
package com.rl.fragment.my;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RuleFragment extends AbsTitleNetFragment {

	// 注册协议
	private WebView mWebView_one_details;

	/**
	 * Dialog opened in init and closed by onRuleMsg on either reply code.
	 */
	private AlertDialog mProgress;

	@Override
	protected void registerMsgListeners() {
		this.registerMsgListener(1000, this.onRuleMsg);
		this.registerMsgListener(1001, this.onRuleMsg);
	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.rule_fragment;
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
		// 注册协议
		this.setTitleText("注册协议");
	}

	@Override
	protected void init(Bundle poSavedInstanceState) {
		super.init(poSavedInstanceState);
		// 注册协议
		mProgress = SystemUtils.showProgress(this.getActivity());
		Business.getRule(getActivity(), "AppRegistration Agreement");
	}

	@Override
	protected void initView(View v) {
		// 协议网页
		mWebView_one_details = (WebView) v.findViewById(R.id.mWebView_details);
		// 设置默认的解码方式
		mWebView_one_details.getSettings().setDefaultTextEncodingName("UTF-8");
		// Scripts inside the article HTML run because JavaScript is enabled.
		mWebView_one_details.getSettings().setJavaScriptEnabled(true);
		mWebView_one_details.getSettings().setSupportZoom(true);
		// Built-in zoom stays on for gestures while setZoomControlGone hides the on-screen
		// buttons.
		mWebView_one_details.getSettings().setBuiltInZoomControls(true);
		this.setZoomControlGone(mWebView_one_details);
		// A wide viewport with overview mode starts the page zoomed out to fit the width, and
		// SINGLE_COLUMN lays text out in one column.
		mWebView_one_details.getSettings().setUseWideViewPort(true);
		mWebView_one_details.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView_one_details.getSettings().setLoadWithOverviewMode(true);
	}

	// 删除缩放按钮
	public void setZoomControlGone(View view) {
		Field mZoomButtonsControllerField;
		try {
			// Reads WebView's private field by name; if it is absent, NoSuchFieldException is
			// printed and the default buttons stay.
			mZoomButtonsControllerField = WebView.class.getDeclaredField("mZoomButtonsController");

			mZoomButtonsControllerField.setAccessible(true);

			// A new controller whose zoom controls are set to GONE is written into that field.
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);

			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);

			try {

				mZoomButtonsControllerField.set(view, mZoomButtonsController);

			} catch (IllegalArgumentException e) {

				e.printStackTrace();

			} catch (IllegalAccessException e) {

				e.printStackTrace();

			}

		} catch (SecurityException e) {

			e.printStackTrace();

		} catch (NoSuchFieldException e) {

			e.printStackTrace();

		}

	}

	// ----------------------------------------------------------------------------------------
	/**
	 * 
	 * [注册协议]
	 */
	App.OnReceiveMsgListener onRuleMsg = new App.OnReceiveMsgListener() {

		public void onReceiveMsg(Message poMsg) {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
			// 协议内容
			case 1000:
				try {
					JSONObject loJO = new JSONObject(String.valueOf(poMsg.obj));
					// Loads the HTML with no base or history URL; a missing "articleContent"
					// throws JSONException, which is printed, and nothing is loaded.
					mWebView_one_details.loadDataWithBaseURL(null, loJO.getString("articleContent"), "text/html", "utf-8", null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1001:
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				// A 1001 reply carries a Map whose "msg" entry is shown as a toast.
				ToastManager.getInstance(RuleFragment.this.getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
		}
	};
}
