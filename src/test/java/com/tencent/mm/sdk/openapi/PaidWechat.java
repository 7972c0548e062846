/*
 * Swaps the payment API instance that WXAPIFactory hands out. set(true) installs one whose sendReq
 * reports each payment request to the server's wxNotify endpoint; set(false) puts back the
 * instance captured when the class loaded.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Test only: a WeChat app that pays and tells WeChat's gateway (the shop server stand-in). */
public class PaidWechat {

    /**
     * Captured once when the class loads, so set(false) restores it however many times set(true)
     * was called.
     */
    private static final IWXAPI UNPAID = WXAPIFactory.wechat;

    public static void set(boolean paid) {
        WXAPIFactory.wechat = !paid ? UNPAID : new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                try {
                    // The base URL comes from the mjie.server system property with wxNotify
                    // appended, so the property has to end with a slash.
                    HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("mjie.server") + "wxNotify")
                            .openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream os = conn.getOutputStream()) {
                        // The prepay id, URL-encoded in UTF-8, is the only form field sent.
                        os.write(("prepay_id=" + URLEncoder.encode(req.prepayId, "UTF-8")).getBytes("UTF-8"));
                    }
                    // Returns true only on HTTP 200. Any exception, such as an unset property or a
                    // refused connection, gives false.
                    return conn.getResponseCode() == 200;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }
}
