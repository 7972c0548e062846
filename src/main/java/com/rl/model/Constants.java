/*
 * Shared constants: request type codes, a page size of 10, string identifiers spelled as fragment
 * class names, ad slot names, and a lookup from integer type code to ad slot name. The lookup
 * table is filled once in a static block when the class loads and is only read afterwards.
 */
package com.rl.model;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class Constants {

	/* ============================== Request type code==================== */

	/**
	 * 下拉刷新
	 */
	public final static int REQEUST_TYPE_REFRESH = 0;

	/**
	 * 加载更多
	 */
	public final static int REQEUST_TYPE_LOADMORE = 1;

	/**
	 * 分页大小
	 */
	public final static int PAGESIZE = 10;
	
	/**
	 * The value is a class-name-like string; nothing in this class compares or uses it beyond
	 * declaring it.
	 */
	public static final String UPDATE_CART_GOODS = "com.rl.fragment.good.CartFragment";
	
	public static final String UPDATE_USER_INFO = "com.rl.fragment.main_Tab5Fragment";
	
	public static final String ADDRESS_LIST_REFUSH = "com.rl.fragment.my.AddresslistFragment";
	
	public static final String BILL_LIST_REFUSH = "com.rl.fragment.my.BillListFragment";

	public static final String DESTORY_ACTIVITY = "com.rl.fragment.good.PayResultFragment";

	/**
	 * 首页滚动广告
	 */
	public static final String AD_LUNBO = "appHomepageLunbo";

	/**
	 * 首页限时特卖
	 */
	public static final String AD_LIMIT_SALE = "appHomepageLimitSale";

	/**
	 * 首页品牌特卖 1
	 */
	public static final String AD_BRAND_SALE_ONE = "appHomepageBrandSale1";

	/**
	 * 首页品牌特卖 2
	 */
	public static final String AD_BRAND_SALE_TWO = "appHomepageBrandSale2";

	/**
	 * 首页品牌特卖 3
	 */
	public static final String AD_BRAND_SALE_THREE = "appHomepageBrandSale3";

	/**
	 * 首页品牌推荐 1
	 */
	public static final String AD_BRAND_RECOMMEND_ONE = "appHomepageBrandRecommend1";

	/**
	 * 首页品牌推荐 2
	 */
	public static final String AD_BRAND_RECOMMEND_TWO = "appHomepageBrandRecommend2";

	/**
	 * 首页品牌推荐 3
	 */
	public static final String AD_BRAND_RECOMMEND_THREE = "appHomepageBrandRecommend3";

	/**
	 * 首页每日热卖
	 */
	public static final String AD_BRAND_HOT_LIST = "appHomepageHotList";

	/**
	 * 首页品牌街
	 */
	public static final String AD_BRAND_MALL = "appHomepageMall";

	/**
	 * 首页猜你喜欢
	 */
	public static final String AD_BRAND_MAYBE_LIKE = "appHomepageMaybeLike";

	/**
	 * 品牌街滚动广告
	 */
	public static final String AD_BRAND_STEET_LUNBO = "appBrandStreetLunbo";

	/**
	 * Maps each type code 0 to 11 to a one-entry map whose "ad_name" key holds a slot name.
	 */
	private final static SparseArray<Map<String, String>> ads = new SparseArray<Map<String, String>>();
	static {
		// Each slot gets a freshly created map. Reusing one map would make every code return the
		// last name written.
		Map<String, String> adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_LUNBO);
		ads.put(0, adItem);

		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_LIMIT_SALE);
		ads.put(1, adItem);

		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_SALE_ONE);
		ads.put(2, adItem);

		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_SALE_TWO);
		ads.put(3, adItem);

		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_SALE_THREE);
		ads.put(4, adItem);

		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_RECOMMEND_ONE);
		ads.put(5, adItem);

		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_RECOMMEND_TWO);
		ads.put(6, adItem);

		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_RECOMMEND_THREE);
		ads.put(7, adItem);
		
		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_HOT_LIST);
		ads.put(8, adItem);
		
		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_MALL);
		ads.put(9, adItem);
		
		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_MAYBE_LIKE);
		ads.put(10, adItem);
		
		adItem = new HashMap<String, String>();
		adItem.put("ad_name", AD_BRAND_STEET_LUNBO);
		ads.put(11,adItem);
	}

	/**
	 * For example, getAdName(1) returns "appHomepageLimitSale". A code outside 0–11 makes ads.get
	 * return null, and the chained get then throws NullPointerException.
	 */
	public static String getAdName(int type_code) {
		return ads.get(type_code).get("ad_name");
	}
}
