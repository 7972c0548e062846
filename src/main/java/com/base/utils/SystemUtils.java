/*
 * Small display helpers: screen size in pixels, dp-to-pixel conversion and a spinner dialog.
 */
package com.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.ProgressBar;

public class SystemUtils {

    /** 屏幕宽高（像素）：[0] 宽，[1] 高 */
    public static int[] getScreenWH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[] { dm.widthPixels, dm.heightPixels };
    }

    /** dp 换算成像素（四舍五入） */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 5 dp at density 1.5 is 7.5, plus 0.5
        // gives 8.0, so 8 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 显示一个转圈的等待框，调用方负责 dismiss */
    public static AlertDialog showProgress(Context context) {
        // Showing a dialog needs an Activity context and the main thread; the dialog is already
        // showing when it is returned.
        AlertDialog dialog = new AlertDialog.Builder(context).setView(new ProgressBar(context)).create();
        dialog.show();
        return dialog;
    }
}
