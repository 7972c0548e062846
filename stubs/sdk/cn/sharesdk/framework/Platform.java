// Stand-in for ShareSDK's Platform (sign-in service, not rebuilt here): showUser signs in the platform's local user.
package cn.sharesdk.framework;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    protected Platform(String name) {
        mDb = new PlatformDb("local_" + name.toLowerCase(), name + "用户");
    }

    public abstract String getName();

    public PlatformDb getDb() {
        return mDb;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    /** 以本地用户完成授权并送回其资料 */
    public void showUser(String account) {
        // Unlike ShareSDK, no platform login happens here: a made-up token is set and onComplete
        // runs at once.
        mDb.token = "token_" + mDb.getUserId();
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", mDb.getUserId());
        res.put("nickname", mDb.getUserName());
        if (mListener != null) {
            mListener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }
}
