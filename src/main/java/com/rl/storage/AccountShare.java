/*
 * Keeps the signed-in user's profile, login flag, cookies, search history and pending order in one
 * SharedPreferences file named by FILE_NAME. Each static method opens that file from the given
 * Context on every call. Setters write one key through an Editor and commit() it synchronously, so
 * a getter called right afterwards sees the new value. Getters fall back to null, false or "gril"
 * when a key was never written. Avatar choices are stored as short names: getImageName turns a
 * grid index into a name, and getImageId turns that name into a drawable resource id.
 */
package com.rl.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bradetra.mjie.R;

public class AccountShare {

	private static final String FILE_NAME = "account";

	/**
	 * Key strings for the preference file; renaming one orphans values already saved under the old
	 * key.
	 */
	private class Keys {
		// 用户名
		private static final String USER_NAME = "use_name";
		// 用户账号
		private static final String ACCOUNT_NAME = "account_name";

		// 用户Id
		private static final String USER_ID = "use_id";

		private static final String COOKIES = "cookies";

		// 是否登录
		private static final String IS_LOGIN = "is_login";

		// 头像
		private static final String USER_ICON = "user_icon";
		// 性别
		private static final String USER_GENDER = "user_gender";
		// 搜索历史
		private static final String History_Search = "History_Search";

		/**
		 * Order number and amount are written separately but removed together by removeOrderInfo.
		 */
		private static final String ACCOUNT_ORDER_NO = "orderNum";
		private static final String ACCOUNT_ORDER_AMOUNT = "amount";

	}

	public static void removeOrderInfo(Context context) {
		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		// Both removals go into one edit, so the single commit drops the pair at once and both
		// getters return null afterwards.
		edit.remove(Keys.ACCOUNT_ORDER_NO);
		edit.remove(Keys.ACCOUNT_ORDER_AMOUNT);
		edit.commit();

	}

	public static void setOrderAmount(Context context, String amount) {
		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.ACCOUNT_ORDER_AMOUNT, amount);
		edit.commit();
	}

	public static String getOrderAmount(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		// Returns null when no amount has been saved or after removeOrderInfo.
		return share.getString(Keys.ACCOUNT_ORDER_AMOUNT, null);
	}

	public static void setOrderNo(Context context, String orderNo) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.ACCOUNT_ORDER_NO, orderNo);
		edit.commit();
	}

	public static String getOrderNo(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getString(Keys.ACCOUNT_ORDER_NO, null);
	}

	// 设置用户账号
	public static void setAccountName(Context context, String name) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.ACCOUNT_NAME, name);
		edit.commit();
	}

	// 获取账号
	public static String getAccountName(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getString(Keys.ACCOUNT_NAME, null);
	}

	// 设置性别
	public static void setUserGender(Context context, String gender) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.USER_GENDER, gender);
		edit.commit();
	}

	// 获取性别
	public static String getUserGender(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		// A user who never picked an avatar reads as "gril", the same string ChoiceIconDialog
		// writes for female avatars.
		return share.getString(Keys.USER_GENDER, "gril");// 默认女生
	}

	// 设置头像
	public static void setUserIcon(Context context, String name) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.USER_ICON, name);
		edit.commit();
	}

	// 获取头像
	public static String getUserIcon(Context context) {
		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getString(Keys.USER_ICON, null);// 默认无头像
	}

	// 是否登录
	public static void setIsLogin(Context context, boolean isLogin) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		// getIsLogin reads false until this has been committed once with true.
		edit.putBoolean(Keys.IS_LOGIN, isLogin);
		edit.commit();
	}

	// 获取是否登录
	public static boolean getIsLogin(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getBoolean(Keys.IS_LOGIN, false);
	}

	// 设置cookies
	public static void setCookies(Context context, String cookies) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.COOKIES, cookies);
		edit.commit();
	}

	// 获取cookies
	public static String getCookies(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getString(Keys.COOKIES, null);
	}

	// 设置用户Id
	public static void setUserId(Context context, String id) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.USER_ID, id);
		edit.commit();
	}

	// 获取用户Id
	public static String getUserId(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getString(Keys.USER_ID, null);
	}

	// 获取搜索历史
	public static String getHistorySearch(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getString(Keys.History_Search, null);
	}

	// 保存搜索
	public static void saveHistorySearch(Context context, String key) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		// History is one string of entries, each followed by "#": with stored "a#" and key "b" the
		// result is "a#b#". Entries are appended without removing duplicates, so saving "b" twice
		// gives "a#b#b#".
		StringBuffer bd = new StringBuffer();
		String oldHistorySearch = getHistorySearch(context);
		// First save: there is no stored string, so the history starts with just this key and its
		// separator.
		if (oldHistorySearch == null) {
			bd.append(key).append("#");
		} else {
			bd.append(oldHistorySearch).append(key).append("#");
		}

		String string = bd.toString();
		edit.putString(Keys.History_Search, string);

		edit.commit();
	}

	// 清空数据
	public static void clearSearch(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		// Under the SharedPreferences.Editor contract a null value removes the key, so
		// getHistorySearch returns null and the next saveHistorySearch starts a new history.
		edit.putString(Keys.History_Search, null);
		edit.commit();
	}

	// 设置用户名
	public static void setUserName(Context context, String name) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		edit.putString(Keys.USER_NAME, name);
		edit.commit();
	}

	// 获取用户名
	public static String getUserName(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		return share.getString(Keys.USER_NAME, null);
	}

	// 清空所有
	public static void clearAll(Context context) {

		SharedPreferences share = context.getSharedPreferences(FILE_NAME,
				Context.MODE_APPEND);
		Editor edit = share.edit();
		// Drops every key in this file at once, including the login flag, cookies, order data and
		// search history.
		edit.clear();
		edit.commit();
	}

	/**
	 * Maps an avatar grid index to its stored name: 0 gives "pc", and any i from 1 to 11 gives
	 * "pc" plus i+1, so 7 gives "pc8". Indexes outside 0 to 11 give an empty string.
	 */
	public static String getImageName(int which) {

		String name = "";
		switch (which) {
		case 0:
			name = "pc";
			break;
		case 1:
			name = "pc2";
			break;
		case 2:
			name = "pc3";
			break;
		case 3:
			name = "pc4";
			break;
		case 4:
			name = "pc5";
			break;
		case 5:
			name = "pc6";
			break;
		case 6:
			name = "pc7";
			break;
		case 7:
			name = "pc8";
			break;
		case 8:
			name = "pc9";
			break;
		case 9:
			name = "pc10";
			break;
		case 10:
			name = "pc11";
			break;
		case 11:
			name = "pc12";
			break;

		default:
			break;
		}

		return name;
	}

	/**
	 * Inverse of getImageName: turns a stored avatar name into its drawable resource id, or -1 for
	 * any other string, including the empty string that getImageName returns for out-of-range
	 * indexes.
	 */
	public static int getImageId(String name) {
		int nameId = -1;

		// name must not be null: a switch on a null String throws NullPointerException, and
		// getUserIcon returns null when no avatar is saved.
		switch (name) {

		case "pc":
			nameId = R.drawable.pc;
			break;
		case "pc2":
			nameId = R.drawable.pc2;
			break;
		case "pc3":
			nameId = R.drawable.pc3;
			break;
		case "pc4":
			nameId = R.drawable.pc4;
			break;
		case "pc5":
			nameId = R.drawable.pc5;
			break;
		case "pc6":
			nameId = R.drawable.pc6;
			break;
		case "pc7":
			nameId = R.drawable.pc7;
			break;
		case "pc8":
			nameId = R.drawable.pc8;
			break;
		case "pc9":
			nameId = R.drawable.pc9;
			break;
		case "pc10":
			nameId = R.drawable.pc10;
			break;
		case "pc11":
			nameId = R.drawable.pc11;
			break;
		case "pc12":
			nameId = R.drawable.pc12;
			break;
		default:
			break;
		}

		return nameId;
	}

}
