/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters, or null
 * when anything fails.
 */
package com.bradetra.mjie.wxapi;

import java.security.MessageDigest;

/**
 * 微信支付签名用的 MD5（小写十六进制）
 */
public class MD5Util {

    public static String MD5Encode(String origin, String charsetname) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // A null or empty charset name falls back to the platform default; an unknown name or
            // a null origin throws, and the catch returns null.
            byte[] b = charsetname == null || charsetname.length() == 0 ? origin.getBytes() : origin.getBytes(charsetname);
            StringBuilder sb = new StringBuilder();
            for (byte d : md.digest(b)) {
                // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as "ff"
                // and 10 as "0a".
                sb.append(String.format("%02x", d & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
