/*
 * Text helpers: a mainland mobile-number check and a half-width to full-width converter for
 * TextView text.
 */
package com.base.utils;

import java.util.regex.Pattern;

public class Utils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /** 中国大陆手机号：1 开头、第二位 3-9、共 11 位数字 */
    public static boolean isMobileVallid(String mobile) {
        // Null gives false; "13912345678" passes, "12912345678" fails on its second digit, and any
        // length other than 11 digits fails.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** 半角转全角，使中英文混排的 TextView 换行整齐 */
    public static String ToDBC(String input) {
        // input must not be null, or toCharArray throws NullPointerException.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Space is handled first because its full-width form is the ideographic space U+3000,
            // not the shifted code.
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                // Printable ASCII 33 to 126 moves by 65248 into the full-width block, e.g. 'A'
                // (65) becomes 65313, 'Ａ'; tabs, newlines and non-ASCII characters stay unchanged.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }
}
