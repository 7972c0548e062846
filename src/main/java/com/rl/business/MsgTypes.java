/*
 * Int codes naming the outcome of each client operation, declared in pairs in which the failure
 * code is almost always the success code plus one, as LOGIN_SUCCESS 130 with LOGIN_FAILED 131. The
 * class has only public static final int fields with constant initializers and no methods, so it
 * holds no changing state. Java copies such constants into each class that reads them when that
 * class is compiled, so a renumbered value here reaches other classes only after they are rebuilt.
 * Most pairs start on a multiple of ten from 100 upward, with a few four-digit ranges.
 */
package com.rl.business;

public class MsgTypes {

	/**
	 * Declaration order does not follow the numbers: this 530 pair is followed by 560, 570 and
	 * later 350. To choose a free number for a new pair, search the whole class by value rather
	 * than looking at neighbouring lines.
	 */
	public static final int GET_SEND_TYPE_SUCCESS = 530;// 获取配送方式成功
	public static final int GET_SEND_TYPE_FAILED = 531;// 获取配送方式失败

	public static final int MOPDIFY_CART_SUCCESS = 560;// 修改购物车成功
	public static final int MOPDIFY_CART_FAILED = 561;// 修改购物车失败

	public static final int DELETE_CART_SUCCESS = 570;// 删除购物车中商品成功
	public static final int DELETE_CART_FAILED = 571;// 删除购物车中商品失败

	public static final int COMMIT_ORDER_SUCCESS = 580;// 提交订单成功
	public static final int COMMIT_ORDER_FAILED = 581;// 提交订单失败

	public static final int GET_GOOD_CART_INFO_SUCCESS = 590;// 获取购物车商品信息成功
	public static final int GET_GOOD_CART_INFO_FAILED = 591;// 获取购物车商品信息失败

	/**
	 * Sits at 350, between the 340 pair declared far below and the 360 pair, so the three location
	 * lookups use consecutive tens although their declarations are apart.
	 */
	public static final int GET_TOWN_SUCCESS = 350;// 获取乡镇
	public static final int GET_TOWN_FAILED = 351;// 获取乡镇

	public static final int GET_BRAND_STREET_LIST_SUCCESS = 610;// 获取品牌街列表成功
	public static final int GET_BRAND_STREET_LIST_FAILED = 611;// 获取品牌街列表失败

	/**
	 * The TIME_SELL pair (500) and the TIME_SELL_LIST pair (620) share a name prefix but are 120
	 * apart, so they are separate codes and neither is derived from the other.
	 */
	public static final int TIME_SELL_SUCCESS = 500;// 获取限时列表成功
	public static final int TIME_SELL_FAILED = 501;// 获取限时列表失败
	public static final int TIME_SELL_LIST_SUCCESS = 620;// 获取明星名店列表成功
	public static final int TIME_SELL_LIST_FAILED = 621;// 获取明星名店列表失败
	public static final int GET_CLASSIFY_INFO_LIST_SUCCESS = 600;// 获取错类名品列表成功
	public static final int GET_CLASSIFY_INFO_LIST_FAILED = 601;// 获取错类名品列表失败
	public static final int GET_ITEM_COLLECT_STORE_GOODS_LIST_SUCCESS = 640;// 单品列表 店铺列表
																			// 收藏成功
	public static final int GET_ITEM_COLLECT_STORE_GOODS_LIST_FAILED = 641;// 单品列表
																			// 店铺列表收藏失败

	public static final int MODIFY_ORDER_ADD_SUCCESS = 630;// 添加修改商品至订单
	public static final int MODIFY_ORDER_ADD_FAILED = 631;// 添加修改商品至订单

	public static final int SELECT_ORDER_YOUHUI_SUCCESS = 650;// 提交订单列表购物车订单优惠券
	public static final int SELECT_ORDER_YOUHUI_FAILED = 651;// 提交订单列表购物车订单优惠券

	public static final int USE_ORDER_YOUHUI_SUCCESS = 660;// 使用订单优惠券
	public static final int USE_ORDER_YOUHUI_FAILED = 661;// 使用订单优惠券

	public static final int COLLECTION_SUCCESS = 670;// /收藏成功
	public static final int COLLECTION_FAILED = 671;// /收藏失败

	public static final int COMMENTS_SUCCESS = 680;
	public static final int COMMENTS__FAILED = 681;

	public static final int GET_MALL_LIST_SUCCESS = 690;// 获取商城列表
	public static final int GET_MALL_LIST_FAILED = 691;

	public static final int GET_MALL_INFO_SUCCESS = 700;// 获取莫个商城详细信息
	public static final int GET_MALL_INFO_FAILED = 701;

	// 确认完成交易
	public static final int CONFIRM_ORDER_SUCCESS = 710;
	public static final int CONFIRM_ORDER_FAILED = 711;

	/**
	 * Unlike the other pairs, the failure code here is the success code plus ten (2302 and 2312),
	 * not plus one, so adding one to DELETE_MSG_LIST_SUCCESS gives 2303, which is not this pair's
	 * failure code.
	 */
	public static final int DELETE_MSG_LIST_SUCCESS = 2302;
	public static final int DELETE_MSG_LIST_FAILED = 2312;

	// 取消订单
	public static final int CANCEL_ORDER_SUCCESS = 720;
	public static final int CANCEL_ORDER_FAILED = 721;

	// 延时收货
	public static final int DELAY_TAKE_SUCCESS = 730;
	public static final int DELAY_TAKE_FAILED = 731;

	// 申请退货
	public static final int APPLY_RETURN_SUCCESS = 740;
	public static final int APPLY_RETURN_FAILED = 741;

	// 取消退货或者 完成退货
	public static final int CANCEL_OR_FINISH_ORDER_SUCCESS = 750;
	public static final int CANCEL_OR_FINISH_ORDER_FAILED = 751;

	// 我的订单详情
	public static final int MY_ORDER_DETAIL_SUCCESS = 760;
	public static final int MY_ORDER_DETAIL_FAILED = 761;

	// 店铺广告
	public static final int SHOP_ADVERTISEMENT_SUCCESS = 780;
	public static final int SHOP_ADVERTISEMENT_FAILED = 781;

	// 商城广告
	public static final int MALL_ADVERTISEMENT_SUCCESS = 770;
	public static final int MALL_ADVERTISEMENT_FAILED = 771;

	// 删除订单
	public static final int DELETE_ORDER_SUCCRESS = 820;
	public static final int DELETE_ORDER_FAILED = 821;
	// 申请退货
	public static final int RETURN_APPLY_SUCCRESS = 810;
	public static final int RETURN_APPLY_FAILED = 811;

	/**
	 * ERTURN_SHOP_LIST (790) and ERTURN_MONEY_LIST (800) sit beside RETURN_APPLY (810) and
	 * DELETE_ORDER (820), so every ten from 790 to 820 is already taken.
	 */
	public static final int ERTURN_SHOP_LIST_SUCCRESS = 790;
	public static final int ERTURN_SHOP_LIST_FAILED = 791;

	public static final int ERTURN_MONEY_LIST_SUCCRESS = 800;
	public static final int ERTURN_MONEY_LIST_FAILED = 801;

	public static final int SELECT_ORDER_COUPON_SUCCRESS = 830;
	public static final int SELECT_ORDER_COUPON_FAILED = 831;

	public static final int GET_USER_SELF_INFO_SUCCESS = 830;
	public static final int GET_USER_SELF_INFO_FAILED = 831;

	public static final int GET_RULE_SUCCESS = 1000;
	public static final int GET_RULE_FAILED = 1001;

	public static final int SELECT_USED_YOUHUI_SUCCESS = 840;
	public static final int SELECT_USED_YOUHUI_FAILED = 841;

	public static final int ADD_CART_SUCCESS = 510;
	public static final int ADD_CART_FAILED = 511;

	// 立即购买
	public static final int GO_PAY_SUCCESS = 900;
	public static final int GO_PAY_FAILED = 901;
	/**
	 * The unnumbered AD pair is 180 and 181, outside the 850 to 951 block that AD_0 through AD_10
	 * occupy.
	 */
	public static final int AD_SUCCESS = 180;
	public static final int AD_FAILED = 181;

	/**
	 * AD_10 continues the AD_n step: 850 plus ten times 10 gives 950.
	 */
	public static final int AD_10_SUCCESS = 950;
	public static final int AD_10_FAILED = 951;
	public static final int BIND_PHONE_SUCCESS = 960;
	public static final int BIND_PHONE_FAILED = 961;

	/**
	 * EMAIL, PHONE and SEND share the low part 140 and differ only in the thousands digit (2140,
	 * 3140, 4140); each failure code again adds one, as 2141.
	 */
	public static final int EMAIL_SUCCESS = 2140;
	public static final int EMAIL_FAILED = 2141;

	public static final int PHONE_SUCCESS = 3140;
	public static final int PHONE_FAILED = 3141;

	public static final int SEND_SUCCESS = 4140;
	public static final int SEND_FAILED = 4141;

	public static final int CHECK_PHONE_SUCCESS = 980;
	public static final int CHECK_PHONE_FAILED = 981;

	public static final int EDIT_PWD_SUCCESS = 970;
	public static final int EDIT_PWD_FAILED = 971;

	public static final int GET_GOOD_ORDER_INFO_SUCCESS = 990;
	public static final int GET_GOOD_ORDER_INFO_FAILED = 991;

	/**
	 * AD_n_SUCCESS equals 850 plus ten times n, with AD_n_FAILED one higher: AD_0 is 850, AD_3 is
	 * 850 + 30 = 880, AD_9 is 850 + 90 = 940.
	 */
	public static final int AD_0_SUCCESS = 850;
	public static final int AD_0_FAILED = 851;

	public static final int AD_1_SUCCESS = 860;
	public static final int AD_1_FAILED = 861;
	public static final int AD_2_SUCCESS = 870;
	public static final int AD_2_FAILED = 871;
	public static final int AD_3_SUCCESS = 880;
	public static final int AD_3_FAILED = 881;
	public static final int AD_4_SUCCESS = 890;
	public static final int AD_4_FAILED = 891;
	public static final int AD_5_SUCCESS = 900;
	public static final int AD_5_FAILED = 901;
	public static final int AD_6_SUCCESS = 910;
	public static final int AD_6_FAILED = 911;
	public static final int AD_7_SUCCESS = 920;
	public static final int AD_7_FAILED = 921;
	public static final int AD_8_SUCCESS = 930;
	public static final int AD_8_FAILED = 931;
	public static final int AD_9_SUCCESS = 940;
	public static final int AD_9_FAILED = 941;

	/**
	 * GET_MENGJIE_TOP takes 1010, one step of ten above GET_RULE at 1000, while the other
	 * four-digit pairs (1100, 1200, 1300) step by a hundred.
	 */
	public static final int GET_MENGJIE_TOP_SUCCESS = 1010;
	public static final int GET_MENGJIE_TOP_FAILED = 1011;

	public static final int AD_LIMIT_SALE_SUCCESS = 220;
	public static final int AD_LIMIT_SALE_FAILED = 221;

	public static final int ADD_SEND_TYPE_SUCCESS = 550;
	public static final int ADD_SEND_TYPE_FAILED = 551;

	public static final int ADD_BILL_SUCCESS = 240;
	public static final int ADD_BILL_FAILED = 241;

	public static final int GET_USER_INFO_SUCCESS = 190;
	public static final int GET_USER_INFO_FAILED = 191;

	/**
	 * The failure constant is declared before the success one here; declaration order has no
	 * effect, and the values 540 and 541 still follow the plus-one rule.
	 */
	public static final int GET_CILCK_ORDER_LIST_FAILD = 541;
	public static final int GET_CILCK_ORDER_LIST_SUCCESS = 540;

	public static final int GET_SHOP_LIST_SUCCESS = 440;
	public static final int GET_SHOP_LIST_FAILED = 441;
	public static final int GET_MINE_COLLECT_LIST_SUCCESS = 520;
	public static final int GET_MINE_COLLECT_LIST_FAILED = 521;

	public static final int BRAND_LIET_SUCCESS = 410;
	public static final int BRAND_LIET_FAILED = 411;

	public static final int MINE_COMMENT_LIST_SUCCESS = 480;
	public static final int MINE_COMMENT_LIST_FAILED = 481;

	public static final int UPLOAD_PHOTO_SUCCESS = 210;
	public static final int UPLOAD_PHOTO_FAILED = 211;
	public static final int SHOP_SHOU_CANG_SUCCESS = 490;
	public static final int SHOP_SHOU_CANG_FAILED = 491;
	public static final int GET_BILL_LIST_SUCCESS = 300;
	public static final int GET_BILL_LIST_FAILED = 301;
	public static final int GET_CLASSIFY_LIST_SUCCESS = 450;
	public static final int GET_CLASSIFY_LIST_FAILED = 451;
	public static final int GET_ADRESS_LIST_SUCCESS = 310;
	public static final int GET_ADRESS_LIST_FAILED = 311;
	public static final int EDIT_ADRESS_SUCCESS = 320;
	public static final int EDIT_ADRESS_FAILED = 321;
	public static final int DELETE_ADRESS_SUCCESS = 330;
	public static final int DELETE_ADRESS_FAILED = 331;
	public static final int SAVEACCOUNT_INFO_SUCCESS = 200;
	public static final int SAVEACCOUNT_INFO_FAILED = 201;
	public static final int DELECT_BILL_SUCCESS = 270;
	public static final int DELECT_BILL_FAILED = 271;
	public static final int MY_COUPON_SUCCESS = 280;
	public static final int MY_COUPON_FAILED = 281;
	public static final int MY_PAST_COUPON_SUCCESS = 290;
	public static final int MY_PAST_COUPON_FAILED = 291;

	// 获取我的订单信息
	public static final int MY_ORDER_INFO_SUCCESS = 400;
	public static final int MY_ORDER_INFO_FAILED = 401;

	// 申请晒图点评
	public static final int PUBLISH_COMMENT_SUCCESS = 470;
	public static final int PUBLISH_COMMENT_FAILED = 471;

	public static final int GET_HISTORY_FOOTPRINT_SUCCESS = 1100;
	public static final int GET_HISTORY_FOOTPRINT_FAILED = 1101;

	// 获取省份
	public static final int GET_PROVINCE_SUCCESS = 340;
	public static final int GET_PROVINCE_FAILED = 341;

	// 获取城市
	public static final int GET_COUNTRY_SUCCESS = 360;
	public static final int GET_COUNTRY_FAILED = 361;

	// 获取订单列表
	public static final int GET_ORDER_LIST_SUCCESS = 370;
	public static final int GET_ORDER_LIST_FAILD = 371;

	// 设置默认地址
	public static final int SET_DEFAULT_ADDRESS_SUCCESS = 460;
	public static final int SET_DEFAULT_ADDRESS_FAILED = 461;

	// 创建地址
	public static final int ADD_ADDRESS_SUCCESS = 390;
	public static final int ADD_ADDRESS_FAILED = 391;

	public static final int SET_BILL_DEFAULT_SUCCESS = 380;
	public static final int SET_BILL_DEFAULT_FAILED = 381;

	public static final int GET_GOOD_INFO_SUCCESS = 430;
	public static final int GET_GOOD_INFO_FAILED = 431;

	public static final int GET_EXPRESS_INFO_SUCCESS = 420;
	public static final int GET_EXPRESS_INFO_FAILED = 421;

	/**
	 * Failure is declared first again; 250 and 251 keep the usual pairing.
	 */
	public static final int GET_GOODS_LIST_FAILED = 251;
	public static final int GET_GOODS_LIST_SUCCESS = 250;
	// 编辑发票
	public static final int EDIT_BILL_SUCCESS = 260;
	public static final int EDIT_BILL_FAILED = 261;
	// 取得用户消息
	public static final int MINE_MSG_LIST_SUCCESS = 230;
	public static final int MINE_MSG_LIST_FAILED = 231;
	// 注册发送验证码
	public static final int REGISTER_SEND_VCODE_SUCCESS = 100;
	public static final int REGISTER_SEND_VCODE_FAILED = 101;
	// 注册检查验证码
	public static final int REGISTER_CHECK_VCODE_SUCCESS = 110;
	public static final int REGISTER_CHECK_VCODE_FAILED = 111;
	// 注册
	public static final int REGISTER_SUCCESS = 120;
	public static final int REGISTER_FAILED = 121;
	// 登陆
	public static final int LOGIN_SUCCESS = 130;
	public static final int LOGIN_FAILED = 131;
	// 第三方登陆
	public static final int THIRD_PARTY_LOGIN_SUCCESS = 132;
	public static final int THIRD_PARTY_LOGIN_FAILED = 133;

	// 注册检验账号
	public static final int REGISTER_JUDGE_ACCOUNT_SUCCESS = 170;
	public static final int REGISTER_JUDGE_ACCOUNT_FAILED = 171;
	// 忘记密码：发送验证码
	public static final int FORGET_LOGIN_PWD_SEND_VCODE_SUCCESS = 140;
	public static final int FORGET_LOGIN_PWD_SEND_VCODE_FAILED = 141;
	// 忘记密码：校验验证码
	public static final int FORGET_LOGIN_PWD_CHECK_VCODE_SUCCESS = 150;
	public static final int FORGET_LOGIN_PWD_CHECK_VCODE_FAILED = 151;
	// 忘记密码：新密码回写
	public static final int FORGET_LOGIN_PWD_RESET_SUCCESS = 160;
	public static final int FORGET_LOGIN_PWD_RESET_FAILED = 161;
	// 热门搜索关键词
	public static final int GET_HOTKEYWORD_SUCCESS = 1200;
	public static final int GET_HOTKEYWORD_FAILED = 1201;

	public static final int GET_HISTORY_SEARCH_SUCCESS = 1300;
	public static final int GET_HISTORY_SEARCH_FAILED = 1301;

}
