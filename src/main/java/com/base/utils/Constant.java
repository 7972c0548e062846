/*
 * Holds the server address constants and two storage paths that are set once, when the class is
 * first loaded. If external storage is mounted, the static block places the photo and cache
 * folders under the storage root and creates them. Otherwise both paths keep their initial values.
 */
package com.base.utils;

import android.os.Environment;

import java.io.File;

public class Constant {
	public static String downLoad = "";// 图片下载目录
	public static String cache = "";//缓存目录
	
	public static final String BASE_IP = "127.0.0.1";
	public static final String BASE_GOOD_INFO = "http://www.shopapp.example/";
	
	/**
	 * The string ends with the query parameter name, so a service identifier is expected to follow
	 * it directly.
	 */
	public static final String BASE_URL_SERVER = "http://www.shopapp.example/appService.slrt?service=";// 服务器
	public static final String BASE_URL_IMG = "http://www.shopapp.example/";// 服务器
	
	static {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String sdDir = Environment.getExternalStorageDirectory().toString();
			downLoad = sdDir+"/shopapp/photo/";
			cache = sdDir +"/shopapp/cache/";
			try {
				File fileCachePath = new File(cache);
				File filedownLoad = new File(downLoad);
				// Any exception from checking or creating either folder goes to the catch below,
				// and the paths stay assigned.
				if (!fileCachePath.exists()) {
					fileCachePath.mkdirs();
				}
				if (!filedownLoad.exists()) {
					filedownLoad.mkdirs();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
