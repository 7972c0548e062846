/*
 * Swaps PayTask's cashier for one that posts a successful payment notice to the order's notify_url
 * and answers as a completed payment. set(false) puts back the cashier captured when this class
 * was loaded.
 */
package com.alipay.sdk.app;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Test only: an Alipay cashier that takes the money and sends Alipay's notice to the order's notify_url. */
public class PaidAlipay {

    private static final PayTask.Cashier UNPAID = PayTask.cashier;

    public static void set(boolean paid) {
        PayTask.cashier = paid ? PaidAlipay::pay : UNPAID;
    }

    /**
     * The notice form-encodes the order's out_trade_no and total_fee. A non-200 answer or any
     * exception returns a failure string instead. On success, payInfo is echoed inside result.
     */
    private static String pay(String payInfo) {
        try {
            String body = "out_trade_no=" + URLEncoder.encode(field(payInfo, "out_trade_no"), "UTF-8")
                    + "&total_fee=" + URLEncoder.encode(field(payInfo, "total_fee"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            HttpURLConnection conn = (HttpURLConnection) new URL(field(payInfo, "notify_url")).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
            if (conn.getResponseCode() != 200) {
                return "resultStatus={4000};memo={订单支付失败};result={}";
            }
        } catch (Exception e) {
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
        return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
    }

    private static String field(String payInfo, String name) {
        // For out_trade_no="A1"&..., start skips the name and the two characters =", and the value
        // runs to the next quote, giving A1.
        int start = payInfo.indexOf(name + "=\"") + name.length() + 2;
        return payInfo.substring(start, payInfo.indexOf('"', start));
    }
}
