// Stand-in for ShareSDK's QQ platform (sign-in service, not rebuilt here).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    @Override
    public String getName() {
        return NAME;
    }
}
