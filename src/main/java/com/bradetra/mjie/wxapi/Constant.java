/*
 * Holds the WeChat app ID that AppRegister registers with the SDK.
 */
package com.bradetra.mjie.wxapi;

public class Constant {
    public static final String APP_ID_PAY = "YOUR_WECHAT_APP_ID";
}
