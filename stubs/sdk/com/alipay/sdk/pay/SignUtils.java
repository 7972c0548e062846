// Stand-in for the Alipay demo's SignUtils (outside code): a digest of the content with the merchant key instead of RSA.
package com.alipay.sdk.pay;

import android.util.Base64;

import java.security.MessageDigest;

public class SignUtils {

    public static String sign(String content, String privateKey) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(md.digest((content + privateKey).getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }
}
