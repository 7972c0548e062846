/*
 * Registers this app with the WeChat SDK each time a broadcast arrives, using Constant's payment
 * app ID.
 */
package com.bradetra.mjie.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Built afresh per broadcast; nothing is kept.
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

// 将该app注册到微信
        msgApi.registerApp(Constant.APP_ID_PAY);
    }
}
