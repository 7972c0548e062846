// Stand-in for Baidu's map SDK (a renderer, not rebuilt here): initialisation has nothing to set up.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
