// Stand-in for ShareSDK's PlatformDb (sign-in service, not rebuilt here): the signed-in user's id, name and token.
package cn.sharesdk.framework;

public class PlatformDb {

    private final String mUserId;
    private final String mUserName;
    String token;

    PlatformDb(String userId, String userName) {
        mUserId = userId;
        mUserName = userName;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getToken() {
        return token;
    }
}
