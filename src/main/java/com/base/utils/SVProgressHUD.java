/*
 * Shows and removes a full-screen waiting layer laid over an Activity's content view.
 * showWithMaskType adds layout_svprogresshud to android.R.id.content and plays an entry animation.
 * dismiss finds the layer again by the id sv_outmost_container and removes it. Both methods cast
 * the context to Activity, so any other context throws ClassCastException.
 */
package com.base.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.galnevan.framework.R;

/**
 * 页面上方的等待层（带遮罩），每个 Activity 最多一个。
 */
public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        Black // 黑色半透明遮罩，挡住下面的点击
    }

    public static void showWithMaskType(Context context, SVProgressHUDMaskType maskType) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // The id lookup is how a second call sees an existing layer; it returns without adding a
        // view or replaying the animation.
        if (content.findViewById(R.id.sv_outmost_container) != null) {
            return;
        }
        // Inflating with content as parent but attachToRoot false gives the root layout params
        // from content; addView then attaches it exactly once.
        View hud = LayoutInflater.from(context).inflate(R.layout.layout_svprogresshud, content, false);
        content.addView(hud);
        hud.startAnimation(AnimationUtils.loadAnimation(context,
                SVProgressHUDAnimateUtil.getAnimationResource(Gravity.CENTER, true)));
    }

    public static void dismiss(Context context) {
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        View hud = content == null ? null : content.findViewById(R.id.sv_outmost_container);
        if (hud != null) {
            // removeView only detaches a direct child, so this relies on sv_outmost_container
            // being the id of the root view added by showWithMaskType; no exit animation is
            // played.
            content.removeView(hud);
        }
    }
}
