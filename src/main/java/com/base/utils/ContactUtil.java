/*
 * Opens the phone's dialer with the number filled in; the user still has to press call.
 */
package com.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ContactUtil {

    /** 打开拨号界面 */
    public static void toPhone(Context context, String tel) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        // NEW_TASK lets a non-Activity context, such as the application, start the dialer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
