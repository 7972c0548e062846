/*
 * Shows one mall's detail page from two JSON strings in the host activity's intent. init turns the
 * "ads" string into a looping banner carousel and the "info" string into the name, address, hours,
 * description and floor-category summary. It fills views that initView looks up, so initView must
 * run first. A Handler posts message 0 every 3 seconds to advance the carousel; touches,
 * page-scroll state changes, onResume and onPause start or cancel that timer through nextScroll
 * and stopScroll. Tapping the address opens MapAct with the name, address and coordinates parsed
 * from "info".
 */
package com.rl.fragment.mall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.utils.LogUtils;
import com.rl.act.map.MapAct;
import com.rl.adpter.MallInfoViewPagerAdapter;
import com.rl.pic.ImageLoaderHm;
import com.bradetra.mjie.R;
import com.ui.abs.fragment.AbsTitleNetFragment;
import com.ui.views.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MallInfoNewFragment extends AbsTitleNetFragment {
	private ImageLoaderHm<View> mImageLoaderHm;
	private ViewPager mViewPager;
	private MallInfoViewPagerAdapter mViewPagerAdpter;
	private PageIndicatorView mPageIndicatorView;
	/**
	 * Both coordinates stay "0" unless mallInfo has non-null xAxis and yAxis. They are sent to
	 * MapAct with yAxis as "lat" and xAxis as "lng".
	 */
	private String xAxis = "0";
	private String yAxis = "0";
	private TextView name1;
	private TextView name2;
	private TextView adss;
	private TextView time1;
	private TextView time2;
	private TextView time3;
	private TextView fanwei;
	private TextView jianjie;
	/**
	 * init fills these, and the address click handler reads them later. A tap before init has
	 * parsed "info" sends empty strings.
	 */
	String name = "";
	String address = "";
	@Override
	protected void registerMsgListeners() {

	}

	@Override
	protected int getTitleView() {
		return R.layout.titlebar_base;
	}

	@Override
	protected int getBodyView() {
		return R.layout.activity_mall_info_new;
	}

	@Override
	protected int getTitleBarType() {
		return 0;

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
	}

	@Override
	protected void initView(View v) {
		v.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		v.findViewById(R.id.adss).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(),MapAct.class);
				i.putExtra("address", address);
				i.putExtra("name", name);
				i.putExtra("lat", yAxis);
				i.putExtra("lng", xAxis);
				getActivity().startActivity(i);
			}
		});
		
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
		mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
		mPageIndicatorView = (PageIndicatorView) v.findViewById(R.id.pageIndicatorView);
		
		// Pressing or dragging cancels the pending auto-advance. Any other action, such as up or
		// cancel, schedules it again for 3 seconds later. Returning false leaves the touch to the
		// ViewPager, so manual swiping still works.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
					stopScroll();
				else
					nextScroll();
				return false;
			}
		});
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListenerOne());
		name1 = (TextView) v.findViewById(R.id.name1);
		name2 = (TextView) v.findViewById(R.id.name2);
		adss= (TextView) v.findViewById(R.id.adss);
		time1= (TextView) v.findViewById(R.id.time1);
		time2= (TextView) v.findViewById(R.id.time2);
		time3= (TextView) v.findViewById(R.id.time3);
		fanwei= (TextView) v.findViewById(R.id.fanwei);
		jianjie= (TextView) v.findViewById(R.id.jianjie);
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		String info = getActivity().getIntent().getStringExtra("info");
		String ads= getActivity().getIntent().getStringExtra("ads");
		try {
			// A JSONException anywhere in this block, such as a missing "list" or "picUrl", skips
			// setAdapter. The pager then keeps no adapter, and the handler's null check keeps it
			// from auto-scrolling.
			JSONObject jsonObject = new JSONObject(ads);
			JSONArray object = jsonObject.getJSONArray("list");
			ArrayList<View> imageList = new ArrayList<View>();
			for (int i = 0; i < object.length(); i++) {
				// Appending "" gives the string form of any value type. Only entries equal to
				// "banner_mall" become pages; the rest are skipped.
				String pageType = object.getJSONObject(i).get("pageType") + "";
				if ("banner_mall".equals(pageType)) {
					View layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_mall_info_img, null);
					ImageView mImg = (ImageView) layout.findViewById(R.id.list_item_mall_info_img);
					JSONObject item = object.getJSONObject(i);
					String url = item.get("picUrl").toString();
					// A picUrl without an "http" prefix is treated as a path and gets the fixed
					// site root prepended.
					if (!url.startsWith("http")) {
						url = "http://www.mall.example/" + url;
					}
					// Quotes are stripped and spaces trimmed before loading. When DisplayImage
					// returns false, the pic_bg drawable is shown instead.
					if (url != null && !mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImg, false)) {
						mImg.setImageResource(R.drawable.pic_bg);
					}
					// Each page keeps its JSON item as its tag.
					layout.setTag(item);
					layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
						}
					});
					imageList.add(layout);
				}
			}
			// The indicator count matches the number of banner pages and may be zero.
			mPageIndicatorView.setCount(imageList.size());
			mViewPagerAdpter = new MallInfoViewPagerAdapter(imageList,getActivity());
			mViewPager.setAdapter(mViewPagerAdpter);
			nextScroll();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		try {
			JSONObject jsonObject= new JSONObject(info);
			// Only the first mallInfo entry is read. The fields are set in order, so a missing key
			// throws and leaves the views set before it filled and those after it, including
			// fanwei, untouched.
			JSONObject mallinfo= jsonObject.getJSONArray("mallInfo").getJSONObject(0);
			if(mallinfo.get("xAxis")!= JSONObject.NULL&& mallinfo.get("yAxis") != JSONObject.NULL){
				xAxis = mallinfo.get("xAxis") + "";
				yAxis = mallinfo.get("yAxis") + "";
			}
			 name= mallinfo.getString("malName");
			name1.setText(name);
			name2.setText(name);
			 address = mallinfo.getString("street");
			adss.setText(address);
			time1.setText(mallinfo.getString("createTimes"));
			// The scope field is rendered as HTML.
			jianjie.setText(Html.fromHtml(mallinfo.getString("scope")));
			String ob = mallinfo.getString("bussinesstime");
			String[] arr = ob.split(",");
			// bussinesstime holds "label: value" on each side of a comma; without one the times
			// stay empty. The text starts two characters after the first colon, skipping the colon
			// and one space: "start: 09:00,end: 22:00" gives "09:00" and "22:00".
			try {
				String startTime = arr[0].substring(arr[0].indexOf(":")+2,arr[0].length());
				String endTime = arr[1].substring(arr[1].indexOf(":")+2,arr[1].length());
				time2.setText(startTime);
				time3.setText(endTime);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			
			
			ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
			JSONArray floorArray = jsonObject.getJSONArray("mallfloorInfo");
			JSONArray shopArray = jsonObject.getJSONArray("shopInfo");
			// Each floor becomes one group map. A shop belongs to a floor when its comma-separated
			// floorId list contains the floor id. Wrapping both sides in commas prevents partial
			// matches: floorId "12,3" becomes ",12,3,", which contains ",3," but not ",1,".
			for (int i = 0; i < floorArray.length(); i++) {
				JSONObject object = floorArray.getJSONObject(i);
				Map<String, Object> mGroupMap = new HashMap<String, Object>();
				mGroupMap.put("id", object.getString("id"));
				mGroupMap.put("floorName", object.getString("floorName"));
				mGroupMap.put("floorAliasName", object.getString("floorAliasName"));
				mGroupMap.put("floorPlan", object.getString("floorPlan"));
				mGroupMap.put("isExpand", false);
				mGroupMap.put("floorCategory", object.getString("floorCategory"));
				
				ArrayList<Map<String, Object>> mChildList = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < shopArray.length(); j++) {
					object = shopArray.getJSONObject(j);
					String floorId = object.getString("floorId");
					if (("," + floorId + ",").contains("," + mGroupMap.get("id") + ",")) {
						Map<String, Object> mChildMap = new HashMap<String, Object>();
						mChildMap.put("id", object.getString("id"));
						mChildMap.put("shpLogo", object.getString("shpLogo"));
						mChildMap.put("shpName", object.getString("shpName"));
						mChildList.add(mChildMap);
					}
				}
				
				groupList.add(mGroupMap);
			}
			// fanwei lists the categories of all floors in floorArray order.
			String region= getRegion(groupList);
			fanwei.setText(region);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins every floor's floorCategory with "、" and drops the trailing separator. Categories "A"
	 * and "B" give "A、B", and an empty list gives "". Repeated categories are kept.
	 */
	private String getRegion(ArrayList<Map<String, Object>> groupList) {
		StringBuilder builder= new StringBuilder();
		for (Map map : groupList) {
			builder.append(map.get("floorCategory").toString()).append("、");
		}
		return builder.length() > 0 ?  builder.substring(0, builder.length() - 1) : "";
	}

	@Override
	public void onResume() {
		// Resuming restarts the timer, and pausing cancels it, so the pages never advance while
		// the fragment is hidden.
		nextScroll();
		super.onResume();
	}

	@Override
	public void onPause() {
		stopScroll();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mImageLoaderHm != null) {
			// Stops the image loader created in initView.
			mImageLoaderHm.stop();
		}
	}

	public class MyOnPageChangeListenerOne implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			mPageIndicatorView.setPosition(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			LogUtils.i("byron", arg0 + "");
			// State 0 is the idle state, which restarts the 3-second timer. Dragging or settling
			// cancels it.
			if (arg0 == 0)
				nextScroll();
			else
				stopScroll();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 moves one page forward and wraps around. With 3 pages, item 2 gives 3,
			// which equals the count and becomes 0. It then schedules itself again. With fewer
			// than 2 pages nothing is rescheduled, so the chain ends.
			switch (msg.what) {
				case 0:
					PagerAdapter ad = mViewPager.getAdapter();
					if (ad != null && ad.getCount() >= 2) {
						int count = ad.getCount();
						int i = mViewPager.getCurrentItem() + 1;
						i= i == count ? 0 : i;
						mViewPager.setCurrentItem(i, true);
						nextScroll();
					}
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * Removing before sending keeps at most one message pending. Repeated calls from touch, scroll
	 * state and resume therefore never stack into faster scrolling.
	 */
	private void nextScroll() {
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}
	
	private void stopScroll() {
		mHandler.removeMessages(0);
	}
}
