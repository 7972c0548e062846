// Stand-in for ShareSDK's WeChat platform (sign-in service, not rebuilt here).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
