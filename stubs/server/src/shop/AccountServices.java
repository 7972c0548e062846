// Part of the shop server stand-in (see Server.java): accounts, phone codes and password resets.
package shop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Random;

public class AccountServices {

    /** A phone code stays valid this long. */
    static final long CODE_MILLIS = 10 * 60 * 1000;
    private static final Random RANDOM = new Random();

    static void register(final Server s) {
        // "isExist" 1: the phone is free to register
        s.add("checkLogin", p -> new JSONObject().put("isExist", byMobile(s, p.get("mobile")) == null ? 1 : 0));
        s.add("getMobileCode", p -> {
            String mobile = p.get("mobile");
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            s.table("codes").put(new JSONObject().put("mobile", mobile).put("type", p.get("type")).put("code", code)
                    .put("time", System.currentTimeMillis()).put("verified", false));
            s.log("SMS to " + mobile + ": 验证码 " + code);
            return new JSONObject().put("success", 1);
        });
        s.add("checkCode", p -> {
            JSONObject code = lastCode(s, p.get("mobile"), p.get("type"));
            if (code == null || !code.getString("code").equals(p.get("code"))) {
                return new JSONObject().put("success", 0).put("info", "invalid");
            }
            if (System.currentTimeMillis() - code.getLong("time") > CODE_MILLIS) {
                return new JSONObject().put("success", 0).put("info", "overdue");
            }
            code.put("verified", true);
            return new JSONObject().put("success", 1);
        });
        s.add("register", p -> {
            String mobile = p.get("mobile");
            if (byMobile(s, mobile) != null) {
                return new JSONObject().put("success", 0).put("info", "该手机号已经注册");
            }
            JSONObject code = lastCode(s, mobile, "1");
            if (code == null || !code.getBoolean("verified")) {
                return new JSONObject().put("success", 0).put("info", "请先验证手机号");
            }
            JSONObject user = newUser(s, mobile, p.get("password"));
            return new JSONObject().put("success", 1).put("cosmosPassportId4session", user.getString("id"));
        });
        s.add("login", p -> {
            JSONObject user = byMobile(s, p.get("account"));
            if (user == null) {
                user = byField(s, "email", p.get("account"));
            }
            if (user == null) {
                return new JSONObject().put("isLoginSuccess", -1);
            }
            if (!user.getString("password").equals(p.get("password"))) {
                return new JSONObject().put("isLoginSuccess", -5);
            }
            return new JSONObject().put("isLoginSuccess", 1).put("cosmosPassportId4session", user.getString("id"))
                    .put("displayName", user.getString("name"));
        });
        s.add("thirdPartyLogin", p -> {
            String openId = p.get("platform") + ":" + p.get("openId");
            JSONObject user = byField(s, "openId", openId);
            if (user == null) {
                user = newUser(s, "", "").put("openId", openId).put("name", p.get("name"));
            }
            return new JSONObject().put("cosmosPassportId4session", user.getString("id"))
                    .put("object", new JSONObject().put("result", 1).put("loginName", user.getString("name")));
        });
        s.add("missPassword", p -> {
            JSONObject user = byMobile(s, p.get("mobile"));
            return new JSONObject().put("object", user == null ? new JSONObject().put("success", "0")
                    : new JSONObject().put("success", "1").put("userId", user.getString("id")));
        });
        s.add("resetPassword", p -> {
            JSONObject user = s.users.get(p.get("userId"));
            JSONObject code = user == null ? null : lastCode(s, user.getString("mobile"), "2");
            if (code == null || !code.getBoolean("verified")) {
                return new JSONObject().put("success", 0).put("info", "请先验证手机号");
            }
            code.put("verified", false);
            user.put("password", p.get("password"));
            return new JSONObject().put("success", 1);
        });
        s.add("changePassword", p -> {
            JSONObject user = s.user(p);
            if (!user.getString("password").equals(p.get("oldPassword"))) {
                return new JSONObject().put("result", 0).put("info", "原密码错误");
            }
            if (p.get("password").length() < 6) {
                return new JSONObject().put("result", 0).put("info", "密码不能小于6位");
            }
            user.put("password", p.get("password"));
            return new JSONObject().put("result", 1).put("info", "密码修改成功");
        });
        s.add("getPasswordFromEmail", p -> {
            JSONObject user = byField(s, "email", p.get("email"));
            if (user == null) {
                return new JSONObject().put("info", "该邮箱未注册");
            }
            String password = String.format("%08d", RANDOM.nextInt(100000000));
            user.put("password", password);
            s.log("MAIL to " + p.get("email") + ": 您的新密码 " + password);
            return new JSONObject().put("info", "新密码已发送到您的邮箱");
        });
    }

    /** A new account: id, mobile, password, display name. */
    public static JSONObject newUser(Server s, String mobile, String password) throws Exception {
        String id = s.nextId();
        JSONObject user = new JSONObject().put("id", id).put("mobile", mobile).put("password", password)
                .put("name", mobile.isEmpty() ? "用户" + id : mobile).put("cart", new JSONArray());
        s.users.put(id, user);
        return user;
    }

    static JSONObject byMobile(Server s, String mobile) {
        return byField(s, "mobile", mobile);
    }

    static JSONObject byField(Server s, String field, String value) {
        synchronized (s.users) {
            for (JSONObject user : s.users.values()) {
                if (value != null && !value.isEmpty() && value.equals(user.optString(field))) {
                    return user;
                }
            }
        }
        return null;
    }

    /** The newest code sent to this phone for this purpose. */
    static JSONObject lastCode(Server s, String mobile, String type) {
        JSONArray codes = s.table("codes");
        for (int i = codes.length() - 1; i >= 0; i--) {
            JSONObject code = codes.optJSONObject(i);
            if (code.optString("mobile").equals(mobile) && code.optString("type").equals(type)) {
                return code;
            }
        }
        return null;
    }
}
