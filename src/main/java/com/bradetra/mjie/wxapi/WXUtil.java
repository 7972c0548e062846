/*
 * Produces a hashed random nonce string and a timestamp string in whole seconds.
 */
package com.bradetra.mjie.wxapi;

import java.util.Random;

/**
 * 微信支付用的随机串和时间戳
 */
public class WXUtil {

    public static String getNonceStr() {
        Random random = new Random();
        // A random number below 10000 joined to System.nanoTime is hashed, giving 32 hex
        // characters.
        return MD5Util.MD5Encode(String.valueOf(random.nextInt(10000)) + System.nanoTime(), "UTF-8");
    }

    public static String getTimeStamp() {
        // Integer division drops the milliseconds, e.g. 12999 ms gives "12".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
