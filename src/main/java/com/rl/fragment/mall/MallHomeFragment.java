/*
 * Shows one mall's home screen from the "mall" map passed in the launching Intent. init sends an
 * ad request for the mall id, and the ad listener then asks for the mall info; both replies arrive
 * as Messages on the listeners registered in registerMsgListeners. setDataView turns the ad reply
 * into an auto-scrolling banner pager, rows of three shop pictures and rows of two hot goods.
 * parseMsg turns the info reply into floor rows, per-floor shop lists, the logo and the name. The
 * floor lists and both raw replies are kept in fields and passed as Intent extras to the search,
 * shop, map and detail screens. A Handler loop advances the banner every three seconds; touch,
 * paging and the lifecycle stop and restart that loop.
 */
package com.rl.fragment.mall;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.utils.LogUtils;
import com.base.utils.SystemUtils;
import com.base.utils.ToastManager;
import com.rl.Model;
import com.rl.activity.StubActivity;
import com.rl.activity.StubActivityNoSoft;
import com.rl.adpter.MallInfoViewPagerAdapter;
import com.rl.business.Business;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.login.LoginFragment;
import com.rl.fragment.mengdian.MengDianActivity;
import com.rl.fragment.my.MineMsgFragment;
import com.rl.pic.ImageLoaderHm;
import com.rl.storage.AccountShare;
import com.rl.tools.Util;
import com.bradetra.mjie.R;
import com.ui.App;
import com.ui.abs.fragment.AbsTitleNetFragment;
import com.ui.views.CircleImageView;
import com.ui.views.PageIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 门店首页
 */
public class MallHomeFragment extends AbsTitleNetFragment {
	private ViewPager mViewPager;
    private PageIndicatorView mPageIndicatorView;
    private MallInfoViewPagerAdapter mViewPagerAdpter;
    /**
     * Created in initView with 1000 as its second argument, used for every image in both replies,
     * and stopped in onDestroy.
     */
    private ImageLoaderHm<View> mImageLoaderHm;
    private CircleImageView logo;
	private TextView mallname;
	private LinearLayout haodianLin;
	private LinearLayout rexiaoLin;
	private TextView floorNum;
	private LinearLayout floorContent;
	/**
	 * One map per floor, in reply order, filled by parseMsg. It stays empty until the mall info
	 * reply is parsed, so the search and shop buttons pass an empty list if tapped before then.
	 */
	private ArrayList<Map<String,Object>> groupList = new ArrayList<Map<String,Object>>();//楼层数据
	private ArrayList<ArrayList<ArrayList<Map<String,Object>>>> childLikst = new ArrayList<ArrayList<ArrayList<Map<String,Object>>>>();
	/**
	 * One shop list per floor, at the same index as that floor in groupList. The map screen relies
	 * on that pairing.
	 */
	private ArrayList<ArrayList<Map<String,Object>>> mChildListMap = new ArrayList<ArrayList<Map<String,Object>>>();
	/**
	 * The mall id read in init; it is sent with both requests and passed on to the goods and shops
	 * screens.
	 */
	private String id;
	/**
	 * Shown in init only when a request is sent, and dismissed when a 700 or 701 reply arrives.
	 */
	private AlertDialog mProgress;
	/**
	 * The whole mall info reply re-serialized by parseMsg; it is null until then and is handed to
	 * the mall detail screen.
	 */
	private String info;
	/**
	 * The whole ad reply re-serialized by setDataView, passed with info to the mall detail screen.
	 */
	private String ads;
	@Override
	protected int getTitleView() {
		return 0;
	}
	
	@Override
	protected int getBodyView() {
		return R.layout.mall_home_fragment;
	}

	@Override
	protected void initView(View v) {
		logo = (CircleImageView)v.findViewById(R.id.logo);
		mallname = (TextView)v.findViewById(R.id.mallname);
		haodianLin = (LinearLayout)v.findViewById(R.id.haodianLin);
		rexiaoLin = (LinearLayout)v.findViewById(R.id.rexiaoLin);
		
		floorNum = (TextView)v.findViewById(R.id.floorNum);
		floorContent = (LinearLayout) v.findViewById(R.id.floorContent);
		
		mImageLoaderHm = new ImageLoaderHm<View>(getActivity(), 1000);
		mViewPager = (ViewPager) v.findViewById(R.id.viewPager);
        mPageIndicatorView = (PageIndicatorView) v.findViewById(R.id.pageIndicatorView);
        // Auto-scroll is paused while a finger is down or moving and is rearmed on any other
        // action, such as up or cancel. Returning false leaves the gesture to the pager itself.
        mViewPager.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
					stopScroll();
				} else {
					nextScroll();
				}
				return false;
			}
		});
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListenerOne());
        
        //----点击事件
		v.findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		
		// The search button and the goods button (ss1) open the same screen with the same three
		// extras.
		v.findViewById(R.id.search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), StubActivity.class);
				i.putExtra("fragment", MallSPFragment.class.getName());
				i.putExtra("id", id);
				// groupList goes through the Intent as a Serializable ArrayList of HashMaps, so
				// the target receives the floors as they were at the moment of the tap.
				i.putExtra("groupList", groupList);
				getActivity().startActivity(i);
			}
		});
		
		v.findViewById(R.id.mess).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A logged-out user is sent to the login screen instead of the messages screen.
				if(!AccountShare.getIsLogin(getActivity())){
					Intent i = new Intent(getActivity(), StubActivityNoSoft.class);
					i.putExtra("fragment", LoginFragment.class.getName());
					startActivity(i);
				}else{
					Model.startNextAct(getActivity(),MineMsgFragment.class.getName());
				}
			}
		});
		
		//商品
		v.findViewById(R.id.ss1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), StubActivity.class);
				i.putExtra("fragment", MallSPFragment.class.getName());
				i.putExtra("id", id);
				i.putExtra("groupList", groupList);
				getActivity().startActivity(i);
			}
		});
		//店铺
		v.findViewById(R.id.ss2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), StubActivity.class);
				i.putExtra("fragment", MallDPFragment.class.getName());
				i.putExtra("id", id);
				i.putExtra("groupList", groupList);
				getActivity().startActivity(i);
			}
		});
		//地图
		v.findViewById(R.id.ss3).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The map screen gets the floors and their shop lists together; entry i of
				// mChildListMap holds the shops of floor i of groupList.
				Model.startNextAct(getContext(), FloorMapFragment.class.getName(), "groupList",groupList,"mChildListMap",mChildListMap);
			}
		});
		//商城详情
		v.findViewById(R.id.ss4).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(getActivity(), StubActivity.class);
				i.putExtra("fragment", MallInfoNewFragment.class.getName());
				// Both extras are null if the matching reply has not been parsed yet.
				i.putExtra("info", info);
				i.putExtra("ads", ads);
				getActivity().startActivity(i);
			}
		});
	}

	@Override
	protected void init(Bundle savedInstanceState) {
		// The mall map must contain "id". Only a non-empty id shows the progress dialog and sends
		// the ad request. Because the mall info request is sent from the ad listener, an empty id
		// leaves the screen without either request.
		Map<String,Object> mall  = (Map<String, Object>) getActivity().getIntent().getSerializableExtra("mall");
		id = mall.get("id").toString();
		if(id != null && !"".equals(id)){
			mProgress= SystemUtils.showProgress(getActivity());
			Business.mallAdvertisement(getActivity(),id);
		}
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
	protected void registerMsgListeners() {
		// Codes 700 and 701 go to the mall info listener, and 770 and 771 go to the ad listener.
		// The handlers below read obj as a JSON string for 700 and 770, and as a map with a "msg"
		// entry for 701 and 771.
		registerMsgListener(
				700, onGetMallInfoMsg);
		registerMsgListener(
				701, onGetMallInfoMsg);
		registerMsgListener(
				770, onGetAdMsg);
		registerMsgListener(
				771, onGetAdMsg);
	}
	App.OnReceiveMsgListener onGetMallInfoMsg = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			// The dialog is dismissed before the code is checked, so it closes on either reply.
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			switch (poMsg.what) {
				case 700: {
					try {
						// A JSONException stops parsing where it occurs. Views already added by
						// parseMsg stay on screen, and the exception is only printed.
						parseMsg(poMsg.obj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case 701: {
					@SuppressWarnings("unchecked")
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText((String) lmResult.get("msg"));
				}

				break;
			}
		}
	};
	App.OnReceiveMsgListener onGetAdMsg = new App.OnReceiveMsgListener() {
		
		@Override
		public void onReceiveMsg(Message poMsg) {
			switch (poMsg.what) {
				case 770: {
					try {
						// Mall info is requested only after the ad reply arrives, with code 770 or
						// 771. The floor data therefore always loads after the banners.
						Business.getMallInfo(getActivity(), id);	//获取商城信息
						setDataView(poMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				case 771: {
					@SuppressWarnings("unchecked")
					Map<String, Object> lmResult = (Map<String, Object>) poMsg.obj;
					ToastManager.getInstance(getActivity()).showText(
							(String) lmResult.get("msg"));
					// Showing the message and still requesting mall info keeps the floors loading
					// when the ad request fails.
					Business.getMallInfo(getActivity(), id);	//获取商城信息
				}
	
				break;
			}
		}
	};
	/**
	 * Expects the arrays "mallfloorInfo", "shopInfo" and "mallInfo". Every shop is checked against
	 * every floor, so a shop listed under several floors appears in each of those floors' lists.
	 * Fields and floorContent are appended to and never cleared, so each 700 reply adds its floors
	 * on top of earlier ones.
	 */
	protected void parseMsg(Object obj) throws JSONException {//解析楼层数据
		JSONObject jsonObject = new JSONObject(String.valueOf(obj));
		info = jsonObject+"";
		JSONArray floorArray =  jsonObject.getJSONArray("mallfloorInfo");
		JSONArray shopArray =  jsonObject.getJSONArray("shopInfo");
		for(int i = 0;i<floorArray.length();i++){
			JSONObject object = floorArray.getJSONObject(i);
			Map<String,Object> mGroupMap = new HashMap<String, Object>();
			mGroupMap.put("id", object.getString("id"));
			mGroupMap.put("floorName", object.getString("floorName"));
			mGroupMap.put("floorAliasName", object.getString("floorAliasName"));
			mGroupMap.put("floorImg", object.getString("floorImg"));
			mGroupMap.put("floorPlan", object.getString("floorPlan"));
			mGroupMap.put("isExpand", false);
			mGroupMap.put("floorCategory", object.getString("floorCategory"));
			
			ArrayList<Map<String,Object>> mChildList = new ArrayList<Map<String,Object>>();
			for(int j = 0;j<shopArray.length();j++){
				object = shopArray.getJSONObject(j);
				// Wrapping both sides in commas matches whole ids only. For example, floorId
				// "3,12" becomes ",3,12,", which contains ",12," for floor 12 but not ",1," for
				// floor 1.
				String floorId = object.getString("floorId");
				// A shop joins a floor when the floor's id is one of the comma-separated ids in its floorId.
				if(("," + floorId + ",").contains("," + mGroupMap.get("id") + ",")){
					Map<String,Object> mChildMap = new HashMap<String, Object>();
					mChildMap.put("id", object.getString("id"));
					mChildMap.put("shpLogo", object.getString("shpLogo"));
					mChildMap.put("shpName", object.getString("shpName"));
					mChildList.add(mChildMap);
				}
			}
			// Added even when empty, which keeps this list index-aligned with groupList.
			mChildListMap.add(mChildList);
			childLikst.add(mChildListMap);
			groupList.add(mGroupMap);
		}
		floorNum.setText("楼层("+groupList.size()+")");
		for(int i = 0;i<groupList.size();i++){
			View vv = LayoutInflater.from(getActivity()).inflate(R.layout.floor, null);
			CircleImageView floor = (CircleImageView) vv.findViewById(R.id.floor);
			TextView floorTex1 = (TextView) vv.findViewById(R.id.floorTex1);
			TextView floorTex2 = (TextView) vv.findViewById(R.id.floorTex2);
			// Labels number floors by their position in the reply: the first floor reads "1L"
			// whatever its floorName is.
			floorTex1.setText((i+1)+"L");
			String floorAliasName = groupList.get(i).get("floorAliasName").toString();
			floorTex2.setText(floorAliasName);
			
			// getString returns the text "null" for a JSON null, which is turned into an empty
			// path here. The code below then prefixes the base address, so the load uses that
			// address alone.
			String url = "";
			if(!"null".equals(groupList.get(i).get("floorImg"))){
				url = groupList.get(i).get("floorImg")+"";
			}
			// Any value not starting with "http" is treated as a path under the image host; for
			// example, "f/2.png" becomes the base address followed by "f/2.png".
			if(!url.startsWith("http")){
				url = "http://www.shop-images.example/" + url;
			} 
			// Quote characters are stripped and spaces trimmed before loading. When DisplayImage
			// returns false, the placeholder drawable is set instead.
			if ((url != null) && !mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), floor, false)) {
				floor.setImageResource(R.drawable.pic_bg);
			}
			String floorid = groupList.get(i).get("id").toString();
			// The floor id rides on the view's tag so that the shared click listener below can
			// tell which floor was tapped.
			floor.setTag(floorid);
			floor.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String fId = (String) view.getTag();
					Intent i = new Intent(getActivity(), StubActivity.class);
					i.putExtra("fragment", MallSPFragment.class.getName());
					i.putExtra("id", id);
					i.putExtra("groupList", groupList);
					// Same screen as the goods button, with the tapped floor's id added under
					// "floor".
					i.putExtra("floor", fId);
					getActivity().startActivity(i);
				}
			});
			floorContent.addView(vv);
		}

		//商城简介
		JSONArray mallInfo = jsonObject.getJSONArray("mallInfo");
		// Only the first element of mallInfo is read, for the logo and name.
		JSONObject infoObject = mallInfo.getJSONObject(0);
		String logoUrl = ""+infoObject.get("logo");
		if(!logoUrl.startsWith("http")){
			logoUrl = "http://www.shop-images.example/"+logoUrl;
		}
		if((logoUrl != null) && !mImageLoaderHm.DisplayImage(logoUrl.replaceAll("\"", "").trim(), logo, false)){
			logo.setImageResource(R.drawable.pic_bg);
		}
		String malName = ""+infoObject.get("malName");
		mallname.setText(malName);
	}
	
	@SuppressWarnings("deprecation")
	private void setDataView(Message poMsg) throws JSONException {
		// Sorts the "list" array by pageType into three groups: banners for the pager, goodShop
		// items for shop rows and hotGood items for goods rows. Items of any other pageType are
		// skipped.
		JSONObject jsonObject = new JSONObject(String.valueOf(poMsg.obj));
		ads = jsonObject+"";
		JSONArray object = jsonObject.getJSONArray("list");
		ArrayList<View> imageList = new ArrayList<View>();
		ArrayList<JSONObject> goodShopList = new ArrayList<JSONObject>();
		ArrayList<JSONObject> hotGoodList = new ArrayList<JSONObject>();
		for(int i = 0;i<object.length();i++){
			String pageType = ""+object.getJSONObject(i).get("pageType");
			if("banner_mall".equals(pageType)){//中间的一个大广告
				View layout = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_mall_info_img, null);
				ImageView mImg = (ImageView) layout.findViewById(R.id.list_item_mall_info_img);
				JSONObject item = object.getJSONObject(i);
				String url = item.get("picUrl").toString();
				if(!url.startsWith("http")){
					url = "http://www.shop-images.example/"+url;
				}
				if((url != null) && !mImageLoaderHm.DisplayImage(url.replaceAll("\"", "").trim(), mImg, false)){
					mImg.setImageResource(R.drawable.pic_bg);
				}
				layout.setTag(item);
				layout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				imageList.add(layout);
			}
			if("banner_mall_goodShop".equals(pageType)){//中三个店铺的图片
				JSONObject item = object.getJSONObject(i);
				goodShopList.add(item);
			}
			if("banner_mall_hotGood".equals(pageType)){//热销商品
				JSONObject item = object.getJSONObject(i);
				hotGoodList.add(item);
			}
		}
		// The indicator count and adapter are set from the banners collected above, and the first
		// advance is scheduled. The handler only moves the pager when there are at least two
		// pages.
		mPageIndicatorView.setCount(imageList.size());
		mViewPagerAdpter = new MallInfoViewPagerAdapter(imageList,getActivity());
		mViewPager.setAdapter(mViewPagerAdpter);
		nextScroll();
		
		//店铺
		for(int i = 0;i<goodShopList.size();i+=3){
			View v1 = LayoutInflater.from(getActivity()).inflate(R.layout.good_shop, null);
			ImageView pic1 = (ImageView) v1.findViewById(R.id.pic1);
			ImageView pic2 = (ImageView) v1.findViewById(R.id.pic2);
			ImageView pic3 = (ImageView) v1.findViewById(R.id.pic3);
			
			//第一张
			pic1.setVisibility(View.VISIBLE);
			String url0 = goodShopList.get(i).get("picUrl").toString();
			if(!url0.startsWith("http")){
				url0 = "http://www.shop-images.example/"+url0;
			}
			if((url0 != null) && !mImageLoaderHm.DisplayImage(url0.replaceAll("\"", "").trim(), pic1, false)){
				pic1.setImageResource(R.drawable.pic_bg);
			}
			String id0 = "";
			// shpId is optional. A missing one leaves an empty tag, and the click handler then
			// does nothing.
			if(goodShopList.get(i).has("shpId")){
				id0 = goodShopList.get(i).get("shpId").toString();
			}
			pic1.setTag(id0);
			pic1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String id = ""+view.getTag();
					if(!"".equals(id)){
						HashMap<String, Object> selectMap = new HashMap<String, Object>();
						selectMap.put("id", ""+view.getTag());
						// The shop screen receives a map whose only entry is the id, under
						// "shop_info".
						Model.startNextAct(getActivity(), MengDianActivity.class.getName(),"shop_info", selectMap);
					}
					
				}
			});
			//第二张
			if(goodShopList.size()>i+1){
				String url1 = goodShopList.get(i+1).get("picUrl").toString();
				pic2.setVisibility(View.VISIBLE);
				if(!url1.startsWith("http")){
					url1 = "http://www.shop-images.example/"+url1;
				}
				if((url1 != null) && !mImageLoaderHm.DisplayImage(url1.replaceAll("\"", "").trim(), pic2, false)){
					pic2.setImageResource(R.drawable.pic_bg);
				}
				String id1 = "";
				if(goodShopList.get(i+1).has("shpId")){
					id1 = goodShopList.get(i+1).get("shpId").toString();
				}
				pic2.setTag(id1);
				pic2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String id = ""+view.getTag();
						if(!"".equals(id)){
							HashMap<String, Object> selectMap = new HashMap<String, Object>();
							selectMap.put("id", ""+view.getTag());
							Model.startNextAct(getActivity(), MengDianActivity.class.getName(),"shop_info", selectMap);
						}
					}
				});
			}
			//第三张
			if(goodShopList.size()>i+2){
				String url2 = goodShopList.get(i+2).get("picUrl").toString();
				pic3.setVisibility(View.VISIBLE);
				if(!url2.startsWith("http")){
					url2 = "http://www.shop-images.example/"+url2;
				}
				if((url2 != null) && !mImageLoaderHm.DisplayImage(url2.replaceAll("\"", "").trim(), pic3, false)){
					pic3.setImageResource(R.drawable.pic_bg);
				}
				String id2 = "";
				if(goodShopList.get(i+2).has("shpId")){
					id2 = goodShopList.get(i+2).get("shpId").toString();
				}
				pic3.setTag(id2);
				pic3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						String id = ""+view.getTag();
						if(!"".equals(id)){
							HashMap<String, Object> selectMap = new HashMap<String, Object>();
							selectMap.put("id", ""+view.getTag());
							Model.startNextAct(getActivity(), MengDianActivity.class.getName(),"shop_info", selectMap);
						}
					}
				});
			}
			haodianLin.addView(v1);
		}
		
		
		// Hot goods are laid out two per row. Five items give rows at 0, 2 and 4, and the last row
		// shows only the left cell.
		for(int i = 0;i<hotGoodList.size();i+=2){
			View v2 = LayoutInflater.from(getActivity()).inflate(R.layout.hot_good, null);
			LinearLayout home_eight_ll_left = (LinearLayout) v2.findViewById(R.id.home_eight_ll_left);
			ImageView picLeft = (ImageView) v2.findViewById(R.id.picLeft);
			TextView mTextView_name = (TextView) v2.findViewById(R.id.mTextView_name);
			TextView mTextView_price = (TextView) v2.findViewById(R.id.mTextView_price);
			TextView mTextView_saleNum = (TextView) v2.findViewById(R.id.mTextView_saleNum);
			LinearLayout home_eight_ll_right = (LinearLayout) v2.findViewById(R.id.home_eight_ll_right);
			ImageView picRight = (ImageView) v2.findViewById(R.id.picRight);
			TextView mTextView_name_two = (TextView) v2.findViewById(R.id.mTextView_name_two);
			TextView mTextView_price_two = (TextView) v2.findViewById(R.id.mTextView_price_two);
			TextView mTextView_saleNum_two = (TextView) v2.findViewById(R.id.mTextView_saleNum_two);
			
			home_eight_ll_left.setVisibility(View.VISIBLE);
			String url0 = hotGoodList.get(i).get("picUrl").toString();
			if(!url0.startsWith("http")){
				url0 = "http://www.shop-images.example/"+url0;
			}
			if((url0 != null) && !mImageLoaderHm.DisplayImage(url0.replaceAll("\"", "").trim(), picLeft, false)){
				picLeft.setImageResource(R.drawable.pic_bg);
			}
			mTextView_name.setText(hotGoodList.get(i).get("title").toString());
			// offerPrice must be numeric text. Double.parseDouble throws NumberFormatException
			// otherwise, which the JSONException catch in the ad listener does not catch.
			mTextView_price.setText(Util.getMoney(Double.parseDouble(hotGoodList.get(i).get("offerPrice").toString())));
			mTextView_saleNum.setText(hotGoodList.get(i).get("salesVolume").toString());
			// The whole JSON item is kept as the tag. On click it becomes the "goodInfo" map,
			// where the item's "commodity" field is sent as "entityName".
			picLeft.setTag(hotGoodList.get(i));
			picLeft.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					JSONObject jj ;
						try {
							jj = (JSONObject)view.getTag();
							HashMap<String, Object> lmMap = new HashMap<String, Object>();
							lmMap.put("entityName", ""+jj.get("commodity"));
							lmMap.put("sku", ""+jj.get("sku"));
							lmMap.put("offerPrice", ""+jj.get("offerPrice"));
							lmMap.put("title", ""+jj.get("title"));
							lmMap.put("salesVolume", ""+jj.get("salesVolume"));
							Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", lmMap);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					
					
				}
			});
			if(hotGoodList.size()>i+1){
				home_eight_ll_right.setVisibility(View.VISIBLE);
				String url1 = hotGoodList.get(i+1).get("picUrl").toString();
				if(!url1.startsWith("http")){
					url1 = "http://www.shop-images.example/"+url1;
				}
				if((url1 != null) && !mImageLoaderHm.DisplayImage(url1.replaceAll("\"", "").trim(), picRight, false)){
					picRight.setImageResource(R.drawable.pic_bg);
				}
				mTextView_name_two.setText(hotGoodList.get(i+1).get("title").toString());
				mTextView_price_two.setText(Util.getMoney(Double.parseDouble(hotGoodList.get(i+1).get("offerPrice").toString())));
				mTextView_saleNum_two.setText(hotGoodList.get(i+1).get("salesVolume").toString());
				picRight.setTag(hotGoodList.get(i+1));
				picRight.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						JSONObject jj ;
							try {
								jj = (JSONObject) view.getTag();
								HashMap<String, Object> lmMap = new HashMap<String, Object>();
								lmMap.put("entityName", ""+jj.get("commodity"));
								lmMap.put("sku", ""+jj.get("sku"));
								lmMap.put("offerPrice", ""+jj.get("offerPrice"));
								lmMap.put("title", ""+jj.get("title"));
								lmMap.put("salesVolume", ""+jj.get("salesVolume"));
								Model.startNextAct(getActivity(), GoodInfoFragment.class.getName(), "goodInfo", lmMap);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
					}
				});
			}
			rexiaoLin.addView(v2);
		}
	}
	
	/**
	 * Removing any pending message first keeps at most one advance queued, however often this is
	 * called; the next advance comes 3000 ms later.
	 */
	private void nextScroll() {
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	private void stopScroll() {
		mHandler.removeMessages(0);
	}

	public class MyOnPageChangeListenerOne implements OnPageChangeListener{
		@Override
		public void onPageSelected(int position) {
			mPageIndicatorView.setPosition(position);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			LogUtils.i("pager", state+"");
			// State 0 is the idle state. Auto-scroll resumes once the pager settles and is held
			// during dragging or settling.
			if(state == 0){	//停在某位置了
				nextScroll();
			}else{	//滑动了
				stopScroll();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Each advance moves one page and wraps: with three pages and the current page
					// 2, p becomes 3, which equals the count, so p resets to 0. The handler
					// reschedules itself, so the loop runs until stopScroll. With fewer than two
					// pages it stops without rescheduling.
					PagerAdapter ad = mViewPager.getAdapter();
						if(ad != null && ad.getCount()>=2){
						int count = ad.getCount();
						int i = mViewPager.getCurrentItem();
						int p = i+1;
						if(p == count){
							p = 0;
						}
						mViewPager.setCurrentItem(p, true);
						nextScroll();
					}
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public void onResume() {
		// The loop is restarted on resume and cancelled on pause, so no advances are queued while
		// the fragment is paused.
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
		// The loader is created in initView, so it may still be null here if the view was never
		// built.
		if(mImageLoaderHm!=null){
			mImageLoaderHm.stop();
		}
	}

}
