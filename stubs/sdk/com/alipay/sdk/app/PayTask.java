// Stand-in for Alipay's PayTask (the Alipay SDK can't be had): billing, so it answers unpaid unless test code sets it paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {

    /** Set only by test code: the payment then succeeds and Alipay's notice goes to the order's notify_url. */
    public static boolean paidForTest = false;

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        if (!paidForTest) {
            return "resultStatus={6001};memo={支付未完成};result={}";
        }
        try {
            String body = "out_trade_no=" + URLEncoder.encode(field(payInfo, "out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(field(payInfo, "total_fee"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection conn = (HttpURLConnection) new URL(field(payInfo, "notify_url")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            if (conn.getResponseCode() != 200) {
                return "resultStatus={4000};memo={订单支付失败};result={}";
            }
        } catch (Exception e) {
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
        return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
    }

    private static String field(String payInfo, String name) {
        int start = payInfo.indexOf(name + "=\"") + name.length() + 2;
        return payInfo.substring(start, payInfo.indexOf('"', start));
    }
}
