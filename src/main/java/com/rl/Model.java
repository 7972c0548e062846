/*
 * Opens pages by fragment class name: startNextAct builds an Intent for StubActivity carrying the
 * name under "fragment", adds zero, one or two extras and starts it. creatFragment turns such a
 * name back into an AbsFragment instance by reflection. intent and put are the shared helpers
 * behind all three startNextAct overloads.
 */
package com.rl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.rl.activity.StubActivity;
import com.ui.abs.fragment.AbsFragment;

import java.io.Serializable;

/**
 * 页面跳转：每个页面是一个 Fragment，由 StubActivity 按类名（extra "fragment"）打开。
 */
public class Model {

    public static AbsFragment creatFragment(String fragmentName) {
        try {
            // The class needs a public no-argument constructor; a missing class, a failing
            // constructor or a class that is not an AbsFragment is printed and gives null.
            return (AbsFragment) Class.forName(fragmentName).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void startNextAct(Context context, String fragmentName) {
        context.startActivity(intent(context, fragmentName));
    }

    public static void startNextAct(Context context, String fragmentName, String key, Object value) {
        Intent intent = intent(context, fragmentName);
        put(intent, key, value);
        context.startActivity(intent);
    }

    public static void startNextAct(Context context, String fragmentName, String key, Object value, String key2,
            Object value2) {
        // If key2 equals key, the second value replaces the first.
        Intent intent = intent(context, fragmentName);
        put(intent, key, value);
        put(intent, key2, value2);
        context.startActivity(intent);
    }

    private static Intent intent(Context context, String fragmentName) {
        Intent intent = new Intent(context, StubActivity.class);
        intent.putExtra("fragment", fragmentName);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void put(Intent intent, String key, Object value) {
        // Anything that is not a String is cast to Serializable, so a non-serializable value
        // throws ClassCastException; null also takes this branch and is stored as a null extra.
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else {
            intent.putExtra(key, (Serializable) value);
        }
    }
}
