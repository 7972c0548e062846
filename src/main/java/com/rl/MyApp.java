/*
 * Runs the parent application's startup, then initializes the ShareSDK and Baidu map SDKs with
 * this application.
 */
package com.rl;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mapapi.SDKInitializer;
import com.ui.App;

public class MyApp extends App {
    @Override
    public void onCreate() {
        super.onCreate();
        ShareSDK.initSDK(this);
        SDKInitializer.initialize(this);
    }
}
