// Stand-in for the WeChat SDK's WXAPIFactory (the WeChat SDK can't be had): billing, so a pay request is never paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** WeChat's app; this stand-in's takes no payment. Only test code puts another in its place. */
    static IWXAPI wechat = new IWXAPI() {
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(PayReq req) {
            return false; // WeChat is not there: nothing is paid
        }
    };

    public static IWXAPI createWXAPI(Context context, String appId) {
        return wechat;
    }
}
