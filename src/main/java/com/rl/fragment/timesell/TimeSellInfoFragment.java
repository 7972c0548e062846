/*
 * Shows one limited-time sale: a header with its name, a live countdown, a banner and a logo,
 * above a list of the sale's items. initView builds the header from the hosting activity's intent
 * extras and starts the countdown. It then shows a masked progress HUD and calls
 * Business.limitSaleList for prmApplyId. onRegisterMsg handles messages 620 and 621: it dismisses
 * the HUD and either fills the adapter or toasts the message's msg. The remaining seconds live in
 * the time field, which initView sets and each timer tick lowers. onDestroy cancels the timer and
 * stops the image loader.
 */
package com.rl.fragment.timesell;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.adpter.TimeSellInfoAdapter;
import com.rl.business.Business;
import com.rl.model.TimeSellInfo;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****
 * 限时特卖详情
 * 
 */
public class TimeSellInfoFragment extends AbsTitleNetFragment {

	private ListView listView;
	private TimeSellInfoAdapter mTimeSellInfoAdapter;
	/**
	 * Items are appended on every 620 message and nothing in this class clears the list; the
	 * adapter is handed this same instance.
	 */
	private ArrayList<TimeSellInfo> datas = new ArrayList<TimeSellInfo>();
	private TextView timeTextView;
	/**
	 * Seconds left, taken from the "time" extra (0 when absent); initView formats it once and
	 * every timer tick lowers it by one before formatting.
	 */
	private long time;
	private ImageLoaderHm<View> mImageLoaderHm;
	/**
	 * Stays null when time is 0, because no timer is created then; onDestroy checks for that.
	 */
	private MyTimeSellListCount mMyCount;

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.time_sell_info_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 3;
	}

	@Override
	protected void initView(View v) {
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(),
				600);
		listView = (ListView) v.findViewById(R.id.listView);
		// The same id goes to the adapter and to the list request at the end of initView.
		String prmApplyId = getActivity().getIntent().getStringExtra(
				"prmApplyId");
		mTimeSellInfoAdapter = new TimeSellInfoAdapter(getActivity(),
				mImageLoaderHm, prmApplyId);
 

		// Inflated without a parent so it can be added as the list's header view further down.
		View mView = LayoutInflater.from(getActivity()).inflate(
				R.layout.time_sell_info_head, null);
		TextView nameTextView = (TextView) mView.findViewById(R.id.name);
		timeTextView = (TextView) mView.findViewById(R.id.time);
		
		ImageView pic = (ImageView) mView.findViewById(R.id.pic);
		WindowManager wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		double width = wm.getDefaultDisplay().getWidth();
		// Banner height is a fixed fraction of the screen width; for example, a 1080 px wide
		// screen gives 0.2333… × 1080 = 252 px.
		double newH = 0.23333333333333334 * width;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) width, (int) newH);
		pic.setLayoutParams(params);
		ImageView pic_logo = (ImageView) mView.findViewById(R.id.pic_logo);
		
		String limitedName = getActivity().getIntent().getStringExtra(
				"limitedName");
		String picUrl = getActivity().getIntent().getStringExtra("picUrl");
		time = getActivity().getIntent().getLongExtra("time", 0);

		nameTextView.setText(limitedName);

		// Splits seconds into days, hours, minutes and seconds; for example, 90061 gives 1 day
		// (86400), then 3661 left gives 1 hour, 61 left gives 1 minute, and 1 second.
		long dayNum = time / (24 * 60 * 60);
		long hourNum = time % (24 * 60 * 60) / (3600);
		long minuteNum = time % (24 * 60 * 60) % (3600) / 60;
		long secNum = time % (24 * 60 * 60) % (3600) % 60;
		
		String chooseId = getActivity().getIntent().getStringExtra("chooseId");
		
		// Only chooseId "c2" gets the "until the event starts" wording; any other value, null
		// included, gets "until the event ends".
		if ("c2".equals(chooseId)) {
			timeTextView
					.setText("距活动开始:" + dayNum + "天" + hourNum + "时" + minuteNum + "分" + secNum + "秒");

		} else {
			timeTextView
					.setText("距活动结束:" + dayNum + "天" + hourNum + "时" + minuteNum + "分" + secNum + "秒");
		}
		// With time 0 no timer runs and the label stays at 0天0时0分0秒. The timer lasts one second
		// longer than time with a tick every 1000 ms. The label is driven by time, not by millisUntilFinished.
		if (time != 0) {
			mMyCount = new MyTimeSellListCount((time + 1) * 1000, 1000);
			mMyCount.start();
		}
		try {
			// picUrl is a JSON object whose picC value is the banner and picA value is the logo; a
			// path not starting with "http" gets the site prefix. If parsing fails, the exception
			// is only logged, both images keep their layout default and the header is still added.
			JSONObject j = new JSONObject(picUrl);
			String url = j.get("picC")+"";
			if (!url.startsWith("http")) {
				url = "http://www.storefront.example/"+url;
			}
			// When DisplayImage returns false the placeholder drawable is shown instead.
			if (!mImageLoaderHm.DisplayImage(url, pic, false)) {
				pic.setImageResource(R.drawable.pic_bg);
			}
			String url_log =j.get("picA")+"";
			if (!url_log.startsWith("http")) {
				url_log = "http://www.storefront.example/"+url_log;
			}
			if (!mImageLoaderHm.DisplayImage(url_log, pic_logo,false)) {
				pic_logo.setImageResource(R.drawable.pic_bg);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// The header is added before setAdapter, which older ListView versions require for header
		// views.
		listView.addHeaderView(mView);
		listView.setAdapter(mTimeSellInfoAdapter);
		// Shown before the request; the listener dismisses it first for any message it receives,
		// 620 or 621.
		SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
		Business.limitSaleList(getActivity(),prmApplyId);
	}

	@Override
	protected void initTitle() {
		setTitleText("限时特卖");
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
	protected void registerMsgListeners() {
		// Both ids share one listener, which tells them apart by Message.what.
		registerMsgListener(620, onRegisterMsg);
		registerMsgListener(621, onRegisterMsg);
	}

	App.OnReceiveMsgListener onRegisterMsg = new App.OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 620:
				try {
					// The response's "list" array is read only at index 1, whose value is parsed
					// again as a JSON array of items; index 0 is ignored.
					JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
					JSONArray activityResult =jsonObject.getJSONArray("list");
					JSONArray list = new JSONArray(activityResult.get(1) + "");
					for (int i = 0; i < list.length(); i++) {
						// A missing key throws JSONException, which ends the loop. Items already
						// appended stay in datas, but setData is not called for that message.
						JSONObject js = (JSONObject) list.get(i);
						TimeSellInfo mTimeSellInfo = new TimeSellInfo();
						// Each field is stored as the string form of its JSON value, so a JSON
						// null becomes the text "null".
						mTimeSellInfo.startTime = js.get("startTime") + "";
						mTimeSellInfo.endTime = js.get("endTime") + "";
						mTimeSellInfo.shpId = js.get("shpId") + "";
						mTimeSellInfo.skuId = js.get("skuId") + "";
						mTimeSellInfo.originalPrice = js
								.get("originalPrice") + "";
						mTimeSellInfo.prmPrice = js.get("prmPrice") + "";
						mTimeSellInfo.limitedName = js.get("limitedName")
								+ "";
						mTimeSellInfo.commodityName = js
								.get("commodityName") + "";
						mTimeSellInfo.skuTitle = js.get("skuTitle") + "";
						mTimeSellInfo.skuNum = js.get("skuNum") + "";
						mTimeSellInfo.skuPic = js.get("skuPic") + "";
						mTimeSellInfo.skuListPrice = js.get("skuListPrice")
								+ "";
						mTimeSellInfo.skuFlashSalePrice = js
								.get("skuFlashSalePrice") + "";
						datas.add(mTimeSellInfo);
					}
					mTimeSellInfoAdapter.setData(datas);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 621:
				@SuppressWarnings("unchecked")
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity())
				.showText((String) lmResult.get("msg"));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Countdown whose ticks lower the shared time field and rewrite the header label; it is
	 * created with one second of slack, and onFinish does nothing.
	 */
	public class MyTimeSellListCount extends CountDownTimer {
		public MyTimeSellListCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// time is lowered before formatting, so the first tick shows one second less than
			// initView did. The timer cancels itself once time reaches 0.
			if (time > 0) {
				time--;
				long dayNum = time / (24 * 60 * 60);
				long hourNum = time % (24 * 60 * 60) / (3600);
				long minuteNum = time % (24 * 60 * 60) % (3600) / 60;
				long secNum = time % (24 * 60 * 60) % (3600) % 60;
				
				// chooseId is read from the intent again on every tick, so the wording matches
				// initView's.
				String chooseId = getActivity().getIntent().getStringExtra("chooseId");
				if ("c2".equals(chooseId)) {
					timeTextView
							.setText("距活动开始:" + dayNum + "天"
									+ hourNum + "时" + minuteNum + "分" + secNum
									+ "秒");

				} else {
					timeTextView
							.setText("距活动结束:" + dayNum + "天"
									+ hourNum + "时" + minuteNum + "分" + secNum
									+ "秒");
				}
			} else {
				mMyCount.cancel();
			}
		}

	}

	@Override
	public void onDestroy() {
		// Stops further ticks, which call getActivity() and write to the header label.
		if (mMyCount != null) {
			mMyCount.cancel();
		}
		if (mImageLoaderHm != null) {
			// Releases the image loader before the fragment goes away.
			mImageLoaderHm.stop();
		}
		super.onDestroy();
	}
}
