/*
 * Maps numeric result codes to Chinese message text through three separate tables: login and
 * network states, invoices (BILL) and addresses. A static initializer fills the tables once when
 * the class loads, before any getter can run. Each getter looks the code up in its own table and
 * returns the "chs" entry, so one number can give different text depending on the getter.
 */
package com.rl.business;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class ResultCodes {

	public static final int NETWORK_UNAVAILABLE = 0;
	public static final int NETWORK_TIMEOUT = 3;

	public static final int STATE_CODE_OK = 1;
	public static final int STATE_CODE_ERROR = 2;
	public static final int SERVER_RESPONSE_ERR = 4;

	/**
	 * Values repeat across groups: LOGIN_SUCCESS and STATE_CODE_OK are both 1, SYSTEM_ERROR and
	 * ADDRESS_SYSTEM_ERROR both -99, so the table used decides the meaning.
	 */
	public static final int LOGIN_SUCCESS = 1;
	public static final int LOGIN_USER_NOT_EXITS = -1;
	public static final int LOGIN_USER_LOCKED = -2;
	public static final int LOGIN_USER_LOGIN_ERROR = -3;
	public static final int LOGIN_INPUT_ERROR = -4;
	public static final int LOGIN_PWD_ERROR = -5;

	public static final int ADDRESS_SUCCESS = 1;
	public static final int BILL_SUCCESS = 1;
	public static final int BILL_FAILED = 0;

	public static final int ADDRESS_MORE_ERR = -1;
	public static final int BILL_MORE_ERR = -1;
	public static final int SYSTEM_ERROR = -99;
	public static final int ADDRESS_SYSTEM_ERROR = -99;

	/**
	 * Keys are the int codes above; each value maps a language key, "en" or "chs", to the message.
	 */
	private static final SparseArray<Map<String, String>> LOGINTEXTES = new SparseArray<Map<String, String>>();
	private static final SparseArray<Map<String, String>> BILLTEXTES = new SparseArray<Map<String, String>>();
	private static final SparseArray<Map<String, String>> ADDRESSTEXTES = new SparseArray<Map<String, String>>();
	static {
		Map<String, String> lmText = new HashMap<String, String>();
		lmText.put("en", "Network Unavailable");
		lmText.put("chs", "网络不可用");
		LOGINTEXTES.put(ResultCodes.NETWORK_UNAVAILABLE, lmText);

		// Each entry gets a new HashMap because the SparseArray keeps the map it was given;
		// refilling the previous map would change text already stored under the earlier code.
		lmText = new HashMap<String, String>();
		lmText.put("en", "Network Timeout");
		lmText.put("chs", "系统繁忙，请稍候再试");
		LOGINTEXTES.put(ResultCodes.NETWORK_TIMEOUT, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "IDENTITY INFORMITION IS WRONG OR HAS FAILED, PLEASE LOGIN AGAIN");
		lmText.put("chs", "身份信息不对或已失效，请重新登录");
		LOGINTEXTES.put(ResultCodes.STATE_CODE_ERROR, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "Server Response Error");
		lmText.put("chs", "服务器返回格式错误");
		LOGINTEXTES.put(ResultCodes.SERVER_RESPONSE_ERR, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "address more Error");
		lmText.put("chs", "收货地址数量已达系统设置数量");
		ADDRESSTEXTES.put(ResultCodes.ADDRESS_MORE_ERR, lmText);
		lmText = new HashMap<String, String>();
		lmText.put("en", "system error");
		lmText.put("chs", "系统异常");
		ADDRESSTEXTES.put(ResultCodes.ADDRESS_SYSTEM_ERROR, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "bill more Error");
		lmText.put("chs", "发票数量超过系统设置数量");
		BILLTEXTES.put(ResultCodes.BILL_MORE_ERR, lmText);
		lmText = new HashMap<String, String>();
		lmText.put("en", "system error");
		lmText.put("chs", "系统异常");
		BILLTEXTES.put(ResultCodes.SYSTEM_ERROR, lmText);
		lmText = new HashMap<String, String>();
		lmText.put("en", "add failed");
		lmText.put("chs", "失败");
		// BILL_FAILED is 0 like NETWORK_UNAVAILABLE, but sits in BILLTEXTES, so getBillText(0)
		// gives the bill text and getText(0) the network one.
		BILLTEXTES.put(ResultCodes.BILL_FAILED, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "User Not Exits");
		lmText.put("chs", "用户不存在");
		LOGINTEXTES.put(ResultCodes.LOGIN_USER_NOT_EXITS, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "User Locked");
		lmText.put("chs", "用户身份已被锁定");
		LOGINTEXTES.put(ResultCodes.LOGIN_USER_LOCKED, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "Current Site Login Is Prohibited");
		lmText.put("chs", "禁止在当前站点登录");
		LOGINTEXTES.put(ResultCodes.LOGIN_USER_LOGIN_ERROR, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "User Input Error");
		lmText.put("chs", "登录（密码校验）模式错误");
		LOGINTEXTES.put(ResultCodes.LOGIN_INPUT_ERROR, lmText);

		lmText = new HashMap<String, String>();
		lmText.put("en", "User Input Error");
		lmText.put("chs", "密码错误");
		LOGINTEXTES.put(ResultCodes.LOGIN_PWD_ERROR, lmText);
	}

	/**
	 * Only codes put into LOGINTEXTES resolve: 0, 2, 3, 4 and -1 to -5. For any other code, such
	 * as STATE_CODE_OK (1), SparseArray.get returns null and the chained get throws
	 * NullPointerException.
	 */
	public static String getText(int piRtCode) {
		return LOGINTEXTES.get(piRtCode).get("chs");
	}

	/**
	 * Resolves only -1, -99 and 0; other codes throw as in getText.
	 */
	public static String getBillText(int piRtCode) {
		return BILLTEXTES.get(piRtCode).get("chs");
	}

	/**
	 * Resolves only -1 and -99; other codes throw as in getText.
	 */
	public static String getAddressText(int piRtCode) {
		return ADDRESSTEXTES.get(piRtCode).get("chs");
	}
}
