/*
 * Writes info-level log lines only in debug builds; release builds drop them.
 */
package com.base.utils;

import android.util.Log;

import com.bradetra.mjie.BuildConfig;

public class LogUtils {

    public static void i(String tag, Object msg) {
        if (BuildConfig.DEBUG) {
            // String.valueOf turns a null msg into the text "null" instead of throwing.
            Log.i(tag, String.valueOf(msg));
        }
    }
}
