package com.rl.view.photoview;

import android.annotation.TargetApi;
import android.view.View;

/**
 * Wrapper for {@link View#postOnAnimation(Runnable)}, which needs API level 16.
 */
@TargetApi(16)
public class SDK16 {

    /**
     * Callers must check the running API level first; older devices lack this method.
     */
    public static void postOnAnimation(View imageView, Runnable runnable) {
        imageView.postOnAnimation(runnable);
    }
}
