/*
 * Maps a gravity constant and a show or hide flag to the animation resource for the progress HUD.
 * Top and bottom slide, center fades, and any other gravity gets INVALID.
 */
package com.base.utils;

import android.view.Gravity;

import com.galnevan.framework.R;

/**
 * 取得 SVProgressHUD 动画资源ID
 * 
 */
public class SVProgressHUDAnimateUtil {

    private static final int INVALID = -1;


    /**
     * Gravity must match a case exactly. For example, TOP|CENTER_HORIZONTAL is 48|1 = 49, which
     * matches no case and returns INVALID, as does CENTER_VERTICAL alone.
     */
    static int getAnimationResource(int gravity, boolean isInAnimation) {
        int resId;
        switch (gravity) {
            case Gravity.TOP:
                // Top
                resId = isInAnimation ?  R.anim.svslide_in_top : R.anim.svslide_out_top;

                break;
            case Gravity.CENTER:
                // Center
            	resId = isInAnimation ?  R.anim.svfade_in_center : R.anim.svfade_out_center;
                break;
            case Gravity.BOTTOM:
            	//Bottom
                resId = isInAnimation ?  R.anim.svslide_in_bottom : R.anim.svslide_out_bottom;
                break;
            default:

                //Custom gravity not provide default animation!
                resId = INVALID;
                break;
        }
        return resId;
    }
}
