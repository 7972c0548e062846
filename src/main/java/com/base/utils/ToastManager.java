package com.base.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 统一消息提示，复用同一个Toast
 */
public class ToastManager {
	private static ToastManager mToastManager;
	private Toast mToast;

	/**
	 * One Toast is reused, so each new message replaces the one showing instead of queueing behind
	 * it.
	 */
	private ToastManager(Context context) {
		 mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
		 mToast.setGravity(Gravity.BOTTOM, 0, 100);
	}
	
	/**
	 * The application context of the first call is kept for the life of the process. Later contexts are
	 * ignored.
	 */
	public static synchronized ToastManager getInstance(Context context) {
		if (mToastManager == null) {
			mToastManager = new ToastManager(context);
		}
		return mToastManager;
	}

	public void showText(String text) {
		mToast.setText(text);
		mToast.show();
	}

	public void showText(int text) {
		mToast.setText(text);
		mToast.show();
	}
}
