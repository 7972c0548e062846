/*
 * Shows the timed-sale screen, with one tab and one pager page for each sale group. `init` shows a
 * progress mask and sends the request, and the reply comes back through the listener registered
 * for messages 500 and 501. A 500 reply is parsed into `TimeSell` items tagged with a group id,
 * and one `Tab3NewContentFragment` page and one tab label are made per group. A repeating timer
 * then lowers each item's countdown every second and passes each page its filtered list. Tabs and
 * pages are kept in step by index through the parallel lists `ids`, `fragmentLists`, `chooseNames`
 * and `widthDatas`.
 */
package com.rl.fragment.main;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.SVProgressHUD;
import com.base.utils.ToastManager;
import com.rl.business.Business;
import com.rl.model.TimeSell;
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

/** 
 * 限时特卖
 */
public class Tab3NewFragment extends TabContentFragment{

	
	private HorizontalScrollView scroll;
	private LinearLayout sell_choose;
	private ViewPager mPager;
	/**
	 * Written on tab clicks and page changes; nothing shown here reads it.
	 */
	private String nowChooseId = "c0";//当前选择的选项ID
	private MyTimeSellListCount mMyCount;
	/**
	 * Items of all groups in one list; each item's `chooseId` says which group it belongs to.
	 */
	private ArrayList<TimeSell> datas = new ArrayList<TimeSell>(); //全部数据
	/**
	 * Index i holds the group id of page i and tab i, so it must stay the same length and order as
	 * `fragmentLists`.
	 */
	private ArrayList<String> ids = new ArrayList<String>(); //点击的ID（主要区分是哪个数据）
	private ArrayList<Tab3NewContentFragment> fragmentLists = new ArrayList<Tab3NewContentFragment>();
	private ArrayList<TextView> chooseNames = new ArrayList<TextView>();
	
	
	
	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.tab3_new_fragment;
	}

	@Override
	protected int getTitleBarType() {
		return 1;
	}

	@Override
	protected void initView(View v) {
		scroll = (HorizontalScrollView) v.findViewById(R.id.scroll);
		sell_choose = (LinearLayout) v.findViewById(R.id.sell_choose);
		mPager = (ViewPager)v.findViewById(R.id.viewpager);
	}

	@Override
	protected void initTitle() {
		setTitleText(getString(R.string.label_tab3));
	}
	
	@Override
	protected boolean isTouchMaskForNetting() {
		return false;
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The mask is dismissed in `onReceiveMsg`, so a request that never replies with 500 or 501
		// leaves it showing.
		SVProgressHUD.showWithMaskType(getActivity(), SVProgressHUD.SVProgressHUDMaskType.Black);
		// The reply is not returned here; it arrives later as message 500 or 501.
		Business.limitSale(getActivity());
	}

	private App.OnReceiveMsgListener onRegisterMsg = new App.OnReceiveMsgListener() {
		
		@SuppressWarnings("unchecked")
		@Override
		public void onReceiveMsg(Message msg) {
			// Dismissed before the switch, so both success and error replies clear the mask.
			SVProgressHUD.dismiss(getActivity());
			switch (msg.what) {
			case 500:
				try {
					//把返回的数据转换成JsonObject  
					JSONObject resultJson = new JSONObject(String.valueOf(msg.obj));
					// Each field is taken as a string and re-parsed, so a missing key throws
					// `JSONException` and ends all parsing.
					JSONArray activityResult = new JSONArray(""+resultJson.get("activityResult"));
					//今日特卖
					JSONArray todayLimited = new JSONArray(""+resultJson.get("todayLimited"));
					//最后疯抢
					JSONArray lastLimited = new JSONArray(""+resultJson.get("lastLimited"));
					//即将上线
					JSONArray brewingLimited = new JSONArray(""+resultJson.get("brewingLimited"));
					
					//今日特卖
					ArrayList<TimeSell> todayDatas = new ArrayList<TimeSell>();
					// Lists are appended to and never cleared, so a second 500 message would add
					// another full set of tabs and pages.
					for(int i=0;i< todayLimited.length();i++){
						JSONObject timeSellData =(JSONObject) todayLimited.get(i);
						TimeSell timeSell = new TimeSell();
						timeSell.startTime = timeSellData.get("startTime")+"";
						timeSell.endTime = timeSellData.get("endTime")+"";
						timeSell.limitedName = timeSellData.get("limitedName")+"";
						timeSell.picUrl = timeSellData.get("picUrl")+"";
						timeSell.prmApplyId = timeSellData.get("prmApplyId")+"";
						timeSell.discount = timeSellData.get("discount")+"";
						timeSell.chooseId = "c0";
						// The current time is formatted and then parsed again by `getTime`, which
						// drops the milliseconds, so countdowns are whole seconds.
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());
						String curTime = df.format(curDate);
						// Seconds left until the sale ends; a past end time gives a negative
						// value, which the first tick raises to 0.
						timeSell.time = getTime(timeSell.endTime, curTime);
						todayDatas.add(timeSell);
					}
					// The page is created empty; its data is set by `setD` further down, once all
					// groups are parsed.
					Tab3NewContentFragment todayFragment = new Tab3NewContentFragment();
					fragmentLists.add(todayFragment);
					datas.addAll(todayDatas);
					ids.add("c0");
					// The fixed groups take tab positions 0, 1 and 2, which is why activities
					// start at i+3.
					addChoose("今日特卖", "c0", 0);
					
					//最后疯抢
					ArrayList<TimeSell> lastDatas = new ArrayList<TimeSell>();
					for(int i=0;i< lastLimited.length();i++){
						JSONObject timeSellData =(JSONObject) lastLimited.get(i);
						TimeSell timeSell = new TimeSell();
						timeSell.startTime = timeSellData.get("startTime")+"";
						timeSell.endTime = timeSellData.get("endTime")+"";
						timeSell.limitedName = timeSellData.get("limitedName")+"";
						timeSell.picUrl = timeSellData.get("picUrl")+"";
						timeSell.prmApplyId = timeSellData.get("prmApplyId")+"";
						timeSell.discount = timeSellData.get("discount")+"";
						timeSell.chooseId = "c1";
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());
						String curTime = df.format(curDate);
						timeSell.time = getTime(timeSell.endTime, curTime);
						lastDatas.add(timeSell);
					}
					Tab3NewContentFragment lastFragment = new Tab3NewContentFragment();
					fragmentLists.add(lastFragment);
					datas.addAll(lastDatas);
					ids.add("c1");
					addChoose("最后疯抢", "c1", 1);
					
					
					//即将上线
					ArrayList<TimeSell> brewingDatas = new ArrayList<TimeSell>();
					for(int i=0;i< brewingLimited.length();i++){
						JSONObject timeSellData =(JSONObject) brewingLimited.get(i);
						TimeSell timeSell = new TimeSell();
						timeSell.startTime = timeSellData.get("startTime")+"";
						timeSell.endTime = timeSellData.get("endTime")+"";
						timeSell.limitedName = timeSellData.get("limitedName")+"";
						timeSell.picUrl = timeSellData.get("picUrl")+"";
						timeSell.prmApplyId = timeSellData.get("prmApplyId")+"";
						timeSell.discount = timeSellData.get("discount")+"";
						timeSell.chooseId = "c2";
						DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());
						String curTime = df.format(curDate);
						// Upcoming sales count down to their start time, not their end time.
						timeSell.time = getTime(timeSell.startTime, curTime);
						brewingDatas.add(timeSell);
					}
					Tab3NewContentFragment brewingFragment = new Tab3NewContentFragment();
					fragmentLists.add(brewingFragment);
					datas.addAll(brewingDatas);
					ids.add("c2");
					addChoose("即将上线", "c2", 2);
					
					
					
					//各活动的数据
					for(int i=0;i< activityResult.length();i++){
						ArrayList<TimeSell> activityDatas = new ArrayList<TimeSell>();
						JSONObject activitySellData =(JSONObject) activityResult.get(i);
						String id = activitySellData.get("activityId")+"";
						// The activity's items sit in the top-level reply under a key equal to its
						// `activityId`.
						JSONArray otherLimited = new JSONArray(""+resultJson.get(id));
						for(int k=0;k<otherLimited.length();k++){
							JSONObject timeSellData =(JSONObject) otherLimited.get(k);
							TimeSell timeSell = new TimeSell();
							timeSell.startTime = timeSellData.get("startTime")+"";
							timeSell.endTime = timeSellData.get("endTime")+"";
							timeSell.limitedName = timeSellData.get("limitedName")+"";
							timeSell.picUrl = timeSellData.get("picUrl")+"";
							timeSell.prmApplyId = timeSellData.get("prmApplyId")+"";
							timeSell.discount = timeSellData.get("discount")+"";
							timeSell.chooseId = id;
							DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							Date curDate = new Date(System.currentTimeMillis());
							String curTime = df.format(curDate);
							timeSell.time = getTime(timeSell.endTime, curTime);
							activityDatas.add(timeSell);
						}
						
						Tab3NewContentFragment activityFragment = new Tab3NewContentFragment();
						fragmentLists.add(activityFragment);
						datas.addAll(activityDatas);
						ids.add(id);
						String name = activitySellData.get("activityName")+"";
						// The position must match the index of this entry in `ids` and
						// `fragmentLists`, because clicks use it as the pager item.
						addChoose(name, id, i+3);
					}
					
					
					// If a `JSONException` is thrown earlier, this step and the timer are skipped,
					// so any tabs already added stay without an adapter.
					mPager.setAdapter(new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragmentLists));
					mPager.setCurrentItem(0);
					mPager.setOnPageChangeListener(new MyOnPageChangeListener());
					// Keeps every page alive, so `setD` on each tick always reaches a created
					// fragment.
					mPager.setOffscreenPageLimit(fragmentLists.size());
					
					// The timer runs for 24 hours and ticks every 1000 ms. Each tick takes one
					// second off every item's countdown, and after a day onFinish starts it again.
					mMyCount = new MyTimeSellListCount(1000 * 60 * 60 * 24, 1000);
					mMyCount.start();
					
					// Fills each page at once, so pages show data before the first tick.
					for(int i=0;i<fragmentLists.size();i++){
						String mId = ids.get(i);
						ArrayList<TimeSell> data = new ArrayList<TimeSell>();
						for(int k=0;k<datas.size();k++){
							if(mId.equals(datas.get(k).chooseId)){
								data.add(datas.get(k));
							}
						}
						fragmentLists.get(i).setD(data);
					}
				} catch (JSONException e1) {
					// Parse errors are only printed; the screen stays without pages.
					e1.printStackTrace();
				} 
				break;

			case 501:
				// The error reply carries a `Map` whose "msg" entry is shown as a toast.
				Map<String, Object> result = (Map<String, Object>)msg.obj;
                ToastManager.getInstance(getActivity()).showText((String)result.get("msg"));
				break;
			}
		}
	};

	@Override
	protected void registerMsgListeners() {
		// Both codes go to the same listener, which tells them apart by `msg.what`.
		registerMsgListener(500, onRegisterMsg);
		registerMsgListener(501, onRegisterMsg);
	}
	
	
	/**
	 * Natural width of each tab label in pixels, in tab order, used to work out scroll offsets.
	 */
	private ArrayList<Integer> widthDatas = new ArrayList<Integer>();

	/**
	 * 增加选项
	 * @param clickName 选项名称
	 * @param clickId 选项ID
	 * @param clickPos 选项位置
	 */
	public void addChoose(String clickName,String clickId,int clickPos){
		
		View mView = LayoutInflater.from(getActivity().getApplication()).inflate(R.layout.time_sell_choose, null);
		final TextView choose_name = (TextView)mView.findViewById(R.id.choose_name);
		choose_name.setText(clickName);
		chooseNames.add(choose_name);
		
		// An UNSPECIFIED spec lets the label measure at its natural size before it is attached to
		// a parent.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		int height =  View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);  
		mView.measure(width, height);  
		int mHeight = mView.getMeasuredHeight();  
		int mWidth = mView.getMeasuredWidth();  
		widthDatas.add(mWidth);
		
		
		// Only the first fixed tab starts red, matching pager item 0 chosen after setup.
		if("c0".equals(clickId)){
			choose_name.setTextColor(getResources().getColor(R.color.red));
		}else{
			choose_name.setTextColor(getResources().getColor(R.color.black));
		}
		// Position, view and id are stored on the view, so the shared click handler needs no
		// captured loop values.
		choose_name.setTag(R.id.tag_first, clickPos);
		choose_name.setTag(R.id.tag_second, choose_name);
		choose_name.setTag(R.id.tag_third, clickId);
		choose_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int pos = (Integer)view.getTag(R.id.tag_first);
				TextView name = (TextView)view.getTag(R.id.tag_second);
				String id = (String)view.getTag(R.id.tag_third);
				// Assumes child i of `sell_choose` is the tab at position i, which holds because
				// tabs are added in position order.
				for(int i=0;i<sell_choose.getChildCount();i++){
					if(pos == i){
						name.setTextColor(getResources().getColor(R.color.red));
					}else{
						TextView nameOther = (TextView)sell_choose.getChildAt(i).findViewById(R.id.choose_name);
						nameOther.setTextColor(getResources().getColor(R.color.black));
					}
				}
				nowChooseId = id;
				// Scrolls so the clicked tab is at the left edge: with widths 120, 150 and 90,
				// position 2 gives 120 + 150 = 270.
				int needMove = 0;
				for(int i=0;i<widthDatas.size();i++){
					if(pos > i){
						needMove += widthDatas.get(i);
					}
				}
				scroll.smoothScrollTo(needMove, 0);
				// When `pos` differs from the current page, this fires `onPageSelected`, which
				// repeats the coloring and scroll.
				mPager.setCurrentItem(pos);
			}
		});
		sell_choose.addView(mView);
	}

	
	/**
	 * Lowers countdowns in `datas` and pushes the updated per-page lists to the fragments on each
	 * tick.
	 */
	public class MyTimeSellListCount extends CountDownTimer {  
		   
        public MyTimeSellListCount(long millisInFuture, long countDownInterval) {  
            super(millisInFuture, countDownInterval);  
        }  
   
        @Override  
        public void onFinish() {  
        	// Restarting from `onFinish` keeps the timer running until `onDestroy` cancels it.
        	start();
        }  
  
        @Override  
        public void onTick(long millisUntilFinished) {
        	
        	// Builds each page's list anew every second by matching `chooseId` against that page's
        	// id.
        	for(int i=0;i<fragmentLists.size();i++){
				String mId = ids.get(i);
				ArrayList<TimeSell> data = new ArrayList<TimeSell>();
				for(int k=0;k<datas.size();k++){
					if(mId.equals(datas.get(k).chooseId)){
						// time holds seconds, so one tick subtracts 1, down to 0.
						long time = Math.max(datas.get(k).time-1, 0);
						datas.get(k).time = time;
						data.add(datas.get(k));
					}
				}
				fragmentLists.get(i).setD(data);
			}
        	
        	
        }  
	} 
	
	
	
	
	@Override
	protected boolean onPageBack() {
		if (mOnFragmentListener != null) {
			mOnFragmentListener.onFragmentBack(Tab3NewFragment.this);
		}
		return true;
	}
	@Override
	protected boolean onPageNext() {
		pageNextComplete();
		return true;
	}
	
	
	
	/**
	 * Returns date1 minus date2 in whole seconds, with both dates in "yyyy/MM/dd HH:mm:ss". For
	 * example, an end time 1 h 30 min after now gives 5400. It returns 0 when either string is
	 * null or empty, or when either fails to parse.
	 */
	public long getTime(String date1,String date2) {
		 long seconds = 0;
         if (date1 == null || date1.equals(""))
                 return seconds;
         if (date2 == null || date2.equals(""))
                 return seconds;
         SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
         Date date = null;
         Date otherDate = null;
         try {
                 date = myFormatter.parse(date1);
                 otherDate = myFormatter.parse(date2);
         } catch (Exception e) {
         }
         // Parse failures are swallowed above, so a null date here means unparseable input, giving
         // 0.
         if (date == null || otherDate == null)
                 return seconds;
         // 相差秒数
         seconds = (date.getTime() - otherDate.getTime()) / 1000;
         return seconds;
 }
	
	@Override
	public void onDestroy() {
		if(mMyCount != null){
			// Without this, the self-restarting timer would keep calling `setD` after the fragment
			// is gone.
			mMyCount.cancel();
		}
		super.onDestroy();
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int pos) {
			// Mirrors the tab click handler so that swiping pages also recolors the tabs and
			// scrolls the strip.
			TextView name = chooseNames.get(pos);
			String id =ids.get(pos);
			for(int i=0;i<sell_choose.getChildCount();i++){
				if(pos == i){
					name.setTextColor(getResources().getColor(R.color.red));
				}else{
					TextView nameOther = (TextView)sell_choose.getChildAt(i).findViewById(R.id.choose_name);
					nameOther.setTextColor(getResources().getColor(R.color.black));
				}
			}
			nowChooseId = id;
			int needMove = 0;
			for(int i=0;i<widthDatas.size();i++){
				if(pos > i){
					needMove += widthDatas.get(i);
				}
			}
			scroll.smoothScrollTo(needMove, 0);
			// The pager is already on `pos` here, so this call does not fire another selection.
			mPager.setCurrentItem(pos);
		}

	}
}
