/*
 * Shows timed sales grouped into tabs. init shows a masked progress HUD and calls
 * Business.limitSale; the reply comes back as message 500 (data) or 501 (error text). The 500
 * handler parses several JSON arrays into TimeSell entries in the one shared datas list, tags each
 * entry with a group id, and adds one tab per group through addChoose. The adapter always receives
 * the full list plus nowChooseId: tab clicks change nowChooseId, and a one-second CountDownTimer
 * lowers every entry's remaining seconds and resends the list. Tapping a row opens
 * TimeSellInfoFragment inside StubActivity with that entry's fields.
 */
package com.rl.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.activity.StubActivity;
import com.rl.adpter.TimeSellAdapter;
import com.rl.business.Business;
import com.rl.fragment.timesell.TimeSellInfoFragment;
import com.rl.model.TimeSell;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.App;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab3Fragment extends TabContentFragment {
	private TimeSellAdapter mTimeSellAdapter;
	private ListView listView;
	private MyTimeSellListCount mMyCount;
	private LinearLayout sell_choose;
	private HorizontalScrollView scroll;
	private ArrayList<TimeSell> datas = new ArrayList<TimeSell>();
	/**
	 * Starts as the today group's id, which is also the only tab addChoose paints red at first.
	 */
	private String nowChooseId = "c0";
	private ImageLoaderHm<View> mImageLoaderHm;

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.tab3_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 1;
	}

	@Override
	protected void initView(View v) {
		scroll = (HorizontalScrollView) v.findViewById(R.id.scroll);
		sell_choose = (LinearLayout) v.findViewById(R.id.sell_choose);
		listView = (ListView) v.findViewById(R.id.listView);
		initListener();
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 600);
		mTimeSellAdapter = new TimeSellAdapter(getActivity(), mImageLoaderHm);
		listView.setAdapter(mTimeSellAdapter);
	}

	@Override
	protected void initTitle() {
		setTitleText(getString(R.string.label_tab3));
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		SVProgressHUD.showWithMaskType(getActivity(),
				SVProgressHUD.SVProgressHUDMaskType.Black);
		Business.limitSale(getActivity());
	}

	@Override
	protected void registerMsgListeners() {
		// Both ids go to the same listener, which branches on msg.what.
		registerMsgListener(500, onRegisterMsg);
		registerMsgListener(501, onRegisterMsg);
	}

	App.OnReceiveMsgListener onRegisterMsg = new App.OnReceiveMsgListener() {
		@Override
		public void onReceiveMsg(Message poMsg) {
			// Dismissed before the switch, so the HUD closes on success and on error alike.
			SVProgressHUD.dismiss(getActivity());
			switch (poMsg.what) {
			case 500:
				try {
					// A missing key or a non-array value makes get or the JSONArray constructor
					// throw JSONException. That aborts the rest of the parse, so entries already
					// added stay in datas, but the adapter is not updated and the timer is not
					// started.
					JSONObject lmData = new JSONObject(poMsg.obj + "");
					JSONArray activityResult = new JSONArray(lmData.get("activityResult") + "");
					JSONArray todayLimited = new JSONArray(lmData.get("todayLimited") + "");
					JSONArray lastLimited = new JSONArray(lmData.get("lastLimited") + "");
					JSONArray brewingLimited = new JSONArray(lmData.get("brewingLimited") + "");
					
					for (int i = 0; i < todayLimited.length(); i++) {
						JSONObject j = (JSONObject) todayLimited.get(i);
						TimeSell mTimeSell = new TimeSell();
						mTimeSell.startTime = j.get("startTime") + "";
						mTimeSell.endTime = j.get("endTime") + "";
						mTimeSell.limitedName = j.get("limitedName") + "";
						mTimeSell.picUrl = j.get("picUrl") + "";
						mTimeSell.prmApplyId = j.get("prmApplyId") + "";
						mTimeSell.discount = j.get("discount") + "";//折扣
						// Tags the entry with the same id passed to addChoose for its tab, so the
						// adapter receives matching ids.
						mTimeSell.chooseId = "c0";
						
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String curTime = df.format(curDate);
						// Remaining seconds until endTime. For example, an endTime one minute
						// after now gives 60, and an endTime that does not match the yyyy/MM/dd
						// HH:mm:ss pattern gives 0.
						mTimeSell.time = getTime(mTimeSell.endTime, curTime);
						datas.add(mTimeSell);
					}
					// The tab is added after its group's entries, even when the group is empty.
					// The fixed positions are 0 today, 1 last and 2 brewing, and extra activities
					// start at 3.
					addChoose("今日特卖", "c0", 0);
					
					for (int i = 0; i < lastLimited.length(); i++) {
						JSONObject j = (JSONObject) lastLimited.get(i);
						TimeSell mTimeSell = new TimeSell();
						mTimeSell.startTime = j.get("startTime") + "";
						mTimeSell.endTime = j.get("endTime") + "";
						mTimeSell.limitedName = j.get("limitedName") + "";
						mTimeSell.picUrl = j.get("picUrl") + "";
						mTimeSell.prmApplyId = j.get("prmApplyId") + "";
						mTimeSell.discount = j.get("discount") + "";//折扣
						mTimeSell.chooseId = "c1";
						
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String curTime = df.format(curDate);
						mTimeSell.time = getTime(mTimeSell.endTime, curTime);
						datas.add(mTimeSell);
					}
					addChoose("最后疯抢", "c1", 1);
					
					for (int i = 0; i < brewingLimited.length(); i++) {
						JSONObject j = (JSONObject) brewingLimited.get(i);
						TimeSell mTimeSell = new TimeSell();
						mTimeSell.startTime = j.get("startTime") + "";
						mTimeSell.endTime = j.get("endTime") + "";
						mTimeSell.limitedName = j.get("limitedName") + "";
						mTimeSell.picUrl = j.get("picUrl") + "";
						mTimeSell.prmApplyId = j.get("prmApplyId") + "";
						mTimeSell.discount = j.get("discount") + "";//折扣
						mTimeSell.chooseId = "c2";
						
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String curTime = df.format(curDate);
						mTimeSell.time = getTime(mTimeSell.endTime, curTime);
						datas.add(mTimeSell);
					}
					addChoose("即将上线", "c2", 2);
					
					for (int i = 0; i < activityResult.length(); i++) {
						JSONObject j = (JSONObject) activityResult.get(i);
						String id = j.get("activityId") + "";
						// Each activityId also keys its own entry array in the top-level object.
						JSONArray otherLimited = new JSONArray(lmData.get(id) + "");
						for (int k = 0; k < otherLimited.length(); k++) {
							JSONObject kj = (JSONObject) otherLimited.get(k);
							TimeSell mTimeSell = new TimeSell();
							mTimeSell.startTime = kj.get("startTime") + "";
							mTimeSell.endTime = kj.get("endTime") + "";
							mTimeSell.limitedName = kj.get("limitedName") + "";
							mTimeSell.picUrl = kj.get("picUrl") + "";
							mTimeSell.prmApplyId = kj.get("prmApplyId") + "";
							mTimeSell.discount = kj.get("discount") + "";//折扣
							mTimeSell.chooseId = id;
							
							DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");// 设置日期格式
							Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
							String curTime = df.format(curDate);
							mTimeSell.time = getTime(mTimeSell.endTime, curTime);
							datas.add(mTimeSell);
						}
						String name = j.get("activityName") + "";
						// i + 3 keeps clickPos equal to the tab's child index in sell_choose,
						// which the click handler compares against.
						addChoose(name, id, i + 3);
					}
					mTimeSellAdapter.setData(datas,nowChooseId);
					// The timer lasts 86400 * 1000 ms (24 hours) and ticks every 1000 ms.
					mMyCount = new MyTimeSellListCount(86400 * 1000, 1000);
					mMyCount.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 501:
				// For 501 the payload is a Map whose "msg" value is shown as a toast.
				Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
				ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				break;
			}
		}
	};

	/**
	 * Measured width of each tab in the order it was added, so an index here equals the tab's
	 * position.
	 */
	private ArrayList<Integer> widthDatas = new ArrayList<Integer>();
	
	public void addChoose(String text,final String clickId,final int clickPos) {
		View mView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.time_sell_choose, null);
		TextView choose_name = (TextView) mView.findViewById(R.id.choose_name);
		choose_name.setText(text);
		// UNSPECIFIED specs let the unattached tab report its natural size, so its width is known
		// before any layout pass.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		mView.measure(width, height);
		mView.getMeasuredHeight();
		int mWidth = mView.getMeasuredWidth();
		widthDatas.add(mWidth);
		if("c0".equals(clickId)){
			choose_name.setTextColor(getResources().getColor(R.color.red));
		}else{
			choose_name.setTextColor(getResources().getColor(R.color.black));
		}
		// The tags carry the position, the label and the group id into the shared click handler.
		choose_name.setTag(R.id.tag_first, clickPos);
		choose_name.setTag(R.id.tag_second, choose_name);
		choose_name.setTag(R.id.tag_third, clickId);
		choose_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = (Integer) view.getTag(R.id.tag_first);
				TextView name = (TextView) view.getTag(R.id.tag_second);
				String id = (String) view.getTag(R.id.tag_third);
				// The clicked tab turns red and every other tab's label turns black.
				for (int i = 0; i < sell_choose.getChildCount(); i++) {
					if(pos == i){
						name.setTextColor(getResources().getColor(R.color.red));
					}else{
						TextView name2 = (TextView) sell_choose.getChildAt(i).findViewById(R.id.choose_name);
						name2.setTextColor(getResources().getColor(R.color.black));
					}
				}
				nowChooseId = id;
				mTimeSellAdapter.setData(datas,nowChooseId);
				
				
				// Sums the widths of the tabs left of the clicked one. For example, widths 120,
				// 150, 130 with pos 2 give 270, and pos 0 gives 0, so no scroll. smoothScrollBy
				// shifts relative to the current offset.
				int needMove = 0;
				for (int i = 0; i < widthDatas.size(); i++) {
					if(pos > i){
						needMove += widthDatas.get(i);
					}
				}
				if(needMove != 0){
					scroll.smoothScrollBy(needMove, 0);
				}
			}
		});
		sell_choose.addView(mView);
	}
	
	@Override
	protected boolean isTouchMaskForNetting() {
		return false;
	}

	@Override
	protected boolean onPageBack() {
		// Notifies the listener only if one is set; it still reports the back as handled.
		if (mOnFragmentListener != null) {
			mOnFragmentListener.onFragmentBack(this);
		}
		return true;
	}

	@Override
	protected boolean onPageNext() {
		pageNextComplete();
		return true;
	}

	/**
	 * 两个时间之间相差的秒数
	 */
	public long getTime(String date1, String date2) {
		// Returns date1 minus date2 in whole seconds, truncated. A null or empty input gives 0,
		// and a result is negative when date1 is earlier.
		if (date1 == null || date1.equals("")) {
			return 0;
		}
		if (date2 == null || date2.equals("")) {
			return 0;
		}
		// 转换为标准时间

		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = null;
		Date mydate = null;
		// Parse errors are swallowed, leaving a null that the check below turns into 0.
		try {
			date = myFormatter.parse(date1);
			mydate = myFormatter.parse(date2);
		} catch (Exception e) {
		}
		if (date == null || mydate == null) {
			return 0;
		}
		return (date.getTime() - mydate.getTime()) / 1000;
	}

	@Override
	public void onDestroy() {
		// Cancelling stops onTick from touching datas and the adapter after destroy.
		if (mMyCount != null) {
			mMyCount.cancel();
		}
		if (mImageLoaderHm != null) {
			mImageLoaderHm.stop();
		}
		super.onDestroy();
	}

	/**
	 * Once started, counts down every entry's remaining seconds, one per tick.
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
			// Every entry is decremented, not only those of the selected tab. There is no floor,
			// so values keep going below zero after an entry's endTime.
			for (int i = 0; i < datas.size(); i++) {
				long time = datas.get(i).time - 1;
				datas.get(i).time = time;
			}
			mTimeSellAdapter.setData(datas,nowChooseId);
		}
	}

	private void initListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(datas != null){
					TimeSell sell = datas.get(position);
					Intent i = new Intent(getActivity(), StubActivity.class);
					i.putExtra("fragment", TimeSellInfoFragment.class.getName());
					// Passes the remaining seconds as they stand at the moment of the tap.
					i.putExtra("time",sell.time);
					i.putExtra("limitedName", sell.limitedName);
					i.putExtra("prmApplyId", sell.prmApplyId);
					i.putExtra("picUrl", sell.picUrl);
					getActivity().startActivity(i);
				}
			}
		});
	}
}
