// Stand-in for the WeChat SDK's WXAPIFactory (the WeChat SDK can't be had): billing, so a pay request stays unpaid unless test code sets it paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {

    /** Set only by test code: a pay request then succeeds and WeChat's gateway (the shop server stand-in) is told. */
    public static boolean paidForTest = false;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                if (!paidForTest || req.prepayId == null) {
                    return false; // WeChat not there: nothing is paid
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("mjie.server") + "wxNotify").openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream os = conn.getOutputStream();
                    os.write(("prepay_id=" + URLEncoder.encode(req.prepayId, "UTF-8")).getBytes("UTF-8"));
                    os.close();
                    return conn.getResponseCode() == 200;
                } catch (Exception e) {
                    return false;
                }
            }
        };
    }
}
