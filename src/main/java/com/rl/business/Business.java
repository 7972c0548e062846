/*
 * Client for the shop server's services. Each public method packs its arguments into an ordered
 * parameter map with params and hands it to request, together with the service name and a success
 * and a failure message number. request posts the map as a UTF-8 form body to getServer() plus the
 * service name on a new thread, then sends one Message through App.sendMessage: on HTTP 200 obj is
 * the response text, otherwise a map with "msg". No state is shared between calls, so replies from
 * concurrent calls can arrive in any order.
 */
package com.rl.business;

import android.content.Context;
import android.os.Message;

import com.base.utils.Constant;
import com.bradetra.mjie.R;
import com.ui.App;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 所有网络请求：每个方法把参数交给同一个 request，回答以调用方注册的消息号送回（成功带回应文本，失败带 "msg"）。
 */
public class Business {

    /** The server's service address; the setting "mjie.server" points it elsewhere. */
    public static String getServer() {
        // Read on every request, so changing the property affects later calls; the service name is
        // appended directly, so the base value supplies any trailing separator.
        return System.getProperty("mjie.server", Constant.BASE_URL_SERVER);
    }

    /**
     * Takes alternating key and value arguments, and an odd count throws
     * ArrayIndexOutOfBoundsException; params("a", null, "b", "x") yields a="" then b="x", in that
     * order.
     */
    private static Map<String, String> params(String... pairs) {
        Map<String, String> lmParams = new LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            // A repeated key replaces the earlier value but keeps its first position.
            lmParams.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return lmParams;
    }

    private static void request(final Context poContext, final String psService, final Map<String, String> pmParams,
            final int piSuccess, final int piFailed) {
        // The application object must be an App, or this cast throws on the calling thread before
        // any request starts.
        final App app = (App) poContext.getApplicationContext();
        new Thread() {
            @Override
            public void run() {
                // Every Exception is caught below, so exactly one message is sent per call.
                Message msg = Message.obtain();
                try {
                    StringBuilder body = new StringBuilder();
                    for (Map.Entry<String, String> e : pmParams.entrySet()) {
                        // The first pair gets no leading '&'; URLEncoder turns spaces into '+' and
                        // non-ASCII text into UTF-8 percent codes, e.g. "a b" becomes "a+b".
                        body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                                .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(getServer() + psService).openConnection();
                    try {
                        // 10 s to connect and 20 s per read; either limit raises
                        // SocketTimeoutException, which is reported as NETWORK_TIMEOUT.
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(20000);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        // The body is written and the stream closed before getResponseCode, which
                        // waits for the status.
                        OutputStream os = conn.getOutputStream();
                        try {
                            os.write(body.toString().getBytes("UTF-8"));
                        } finally {
                            os.close();
                        }
                        int code = conn.getResponseCode();
                        // Answers other than 200 are read from the error stream, which can be
                        // null; the loop then reads nothing.
                        InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
                        ByteArrayOutputStream text = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        try {
                            // Reads until read returns -1; bytes are collected first and decoded
                            // once, so a multibyte UTF-8 character split across buffers stays
                            // intact.
                            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                                text.write(buf, 0, n);
                            }
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                        // Only 200 counts as success; any other status, including other 2xx codes,
                        // goes to piFailed.
                        if (code == 200) {
                            msg.what = piSuccess;
                            msg.obj = text.toString("UTF-8");
                        } else {
                            msg.what = piFailed;
                            // The error body must be JSON: a missing msg gives "", and a non-JSON
                            // body throws JSONException, which the general catch reports as
                            // NETWORK_UNAVAILABLE.
                            msg.obj = failure(new JSONObject(text.toString("UTF-8")).optString("msg"));
                        }
                    } finally {
                        // Disconnect runs whether or not reading succeeded.
                        conn.disconnect();
                    }
                } catch (SocketTimeoutException e) {
                    // Caught before the general Exception, which it extends, so timeouts get their
                    // own text.
                    msg.what = piFailed;
                    msg.obj = failure(ResultCodes.getText(ResultCodes.NETWORK_TIMEOUT));
                } catch (Exception e) {
                    msg.what = piFailed;
                    // Any other failure, such as no network, a bad URL or an unparsable error
                    // body, is reported with the NETWORK_UNAVAILABLE text.
                    msg.obj = failure(ResultCodes.getText(ResultCodes.NETWORK_UNAVAILABLE));
                }
                // Called on the worker thread; a success obj is a String and a failure obj a Map,
                // so handlers must check what before casting.
                app.sendMessage(msg, poContext);
            }
        }.start();
    }

    /**
     * Failure results carry only the "msg" text.
     */
    private static Map<String, Object> failure(String psMsg) {
        Map<String, Object> lmResult = new HashMap<String, Object>();
        lmResult.put("msg", psMsg);
        return lmResult;
    }

    /** 登录 */
    public static void login(Context poContext, String psAccount, String psPassword) {
        // Posts account and password to the login service; the reply arrives under 130 or 131.
        request(poContext, "login", params("account", psAccount, "password", psPassword), 130, 131);
    }

    /** 第三方登录：平台名（如 "QQ_Android"）、平台用户 id 与昵称 */
    public static void thirdPartyLogin(Context poContext, String psPlatform, String psOpenId, String psName) {
        // Sends platform, openId and name; replies under 132 or 133.
        request(poContext, "thirdPartyLogin", params("platform", psPlatform, "openId", psOpenId, "name", psName), 132,
                133);
    }

    /** 手机号是否已注册 */
    public static void checkLogin(Context poContext, String psPhone) {
        // The phone goes out as the mobile field; replies under 170 or 171.
        request(poContext, "checkLogin", params("mobile", psPhone), 170, 171);
    }

    /** 发送手机验证码；type 1 注册、2 找回密码、3 和 4 绑定手机 */
    // 绑定手机页把发码的回答注册在 login_checkCode_*，校验的回答注册在 login_sendCode_*（名字反着，按调用方）
    public static void getMobileCode(Context poContext, String psPhone, int piType) {
        // Types 3 and 4 answer under R.id resource codes, every other type under 100 or 101; e.g.
        // type 1 replies to 100 or 101, type 4 to login_checkCode_suc or login_checkCode_failed.
        boolean bind = piType == 3 || piType == 4;
        request(poContext, "getMobileCode", params("mobile", psPhone, "type", String.valueOf(piType)),
                bind ? R.id.login_checkCode_suc : 100, bind ? R.id.login_checkCode_failed : 101);
    }

    /** 校验手机验证码，type 同 getMobileCode */
    public static void checkCode(Context poContext, String psPhone, String psCode, int piType) {
        // Same split as getMobileCode: types 3 and 4 reply under the login_sendCode ids, all
        // others under 110 or 111.
        boolean bind = piType == 3 || piType == 4;
        request(poContext, "checkCode", params("mobile", psPhone, "code", psCode, "type", String.valueOf(piType)),
                bind ? R.id.login_sendCode_suc : 110, bind ? R.id.login_sendCode_failed : 111);
    }

    /** 注册（手机号已通过验证码校验） */
    public static void register(Context poContext, String psPhone, String psPassword) {
        // Replies under 120 or 121.
        request(poContext, "register", params("mobile", psPhone, "password", psPassword), 120, 121);
    }

    /** 找回密码第一步：按手机号查用户 */
    public static void missPassword(Context poContext, String psPhone) {
        // Replies under 140 or 141.
        request(poContext, "missPassword", params("mobile", psPhone), 140, 141);
    }

    /** 找回密码：设新密码（手机验证码已校验） */
    public static void changePassword(Context poContext, String psUserId, String psPassword, String psPassword2) {
        // This four-argument overload calls the resetPassword service and replies under 160 or
        // 161; the five-argument one calls the changePassword service.
        request(poContext, "resetPassword", params("userId", psUserId, "password", psPassword, "password2",
                psPassword2), 160, 161);
    }

    /** 修改密码：原密码、新密码、确认新密码 */
    public static void changePassword(Context poContext, String psUserId, String psOldPassword, String psPassword,
            String psPassword2) {
        // Also sends the old password and replies under 970 or 971; the two overloads are told
        // apart by argument count alone.
        request(poContext, "changePassword", params("userId", psUserId, "oldPassword", psOldPassword, "password",
                psPassword, "password2", psPassword2), 970, 971);
    }

    /** 邮箱找回密码：服务器把新密码发到该邮箱 */
    public static void getPasswordFromEmail(Context poContext, String psEmail) {
        // Replies under 2140 or 2141.
        request(poContext, "getPasswordFromEmail", params("email", psEmail), 2140, 2141);
    }

    /** 首页某位置的广告（piType 位置），回答在调用方给的消息号 */
    public static void getAd(Context poContext, int piType, int piSuccess, int piFailed) {
        // piType travels as the position field; the caller picks the reply codes, so several ad
        // slots can load at once and be told apart.
        request(poContext, "getAd", params("position", String.valueOf(piType)), piSuccess, piFailed);
    }

    /** 某位置的广告（品牌街页头等），回答在 AD_SUCCESS / AD_FAILED */
    public static void getAd(Context poContext, int piType) {
        // Uses the fixed AD_SUCCESS and AD_FAILED codes, so two of these calls in flight cannot be
        // told apart by code.
        getAd(poContext, piType, MsgTypes.AD_SUCCESS, MsgTypes.AD_FAILED);
    }

    /** 首页的限时特卖块 */
    public static void getLimitSale(Context poContext) {
        // params() is empty, so an empty form body is posted.
        request(poContext, "getLimitSale", params(), MsgTypes.AD_LIMIT_SALE_SUCCESS, MsgTypes.AD_LIMIT_SALE_FAILED);
    }

    /** 萌街头条（公告） */
    public static void getAnnounce(Context poContext) {
        request(poContext, "getAnnounce", params(), MsgTypes.GET_MENGJIE_TOP_SUCCESS, MsgTypes.GET_MENGJIE_TOP_FAILED);
    }

    /** 品牌库 */
    public static void getBrandList(Context poContext) {
        request(poContext, "getBrandList", params(), MsgTypes.BRAND_LIET_SUCCESS, MsgTypes.BRAND_LIET_FAILED);
    }

    /** 限时特卖：今日、最后疯抢、即将上线及各活动 */
    public static void limitSale(Context poContext) {
        request(poContext, "limitSale", params(), MsgTypes.TIME_SELL_SUCCESS, MsgTypes.TIME_SELL_FAILED);
    }

    /** 购物车内容（psIds 为空时全部） */
    public static void getCartGoodInfo(Context poContext, String psIds, String psUserId, String psExtra) {
        // Only ids and userId are sent; a null psIds is sent as "", the empty value that asks for
        // the whole cart.
        request(poContext, "getCartGoodInfo", params("ids", psIds, "userId", psUserId), MsgTypes.GET_GOOD_CART_INFO_SUCCESS,
                MsgTypes.GET_GOOD_CART_INFO_FAILED);
    }

    /** 修改购物车中一项的数量 */
    public static void modifyCart(Context poContext, String psId, String psQuantity, String psUserId) {
        // quantity is sent as the text given.
        request(poContext, "modifyCart", params("id", psId, "quantity", psQuantity, "userId", psUserId),
                MsgTypes.MOPDIFY_CART_SUCCESS, MsgTypes.MOPDIFY_CART_FAILED);
    }

    /** 删除购物车中一项 */
    public static void deleteCart(Context poContext, String psId, String psUserId) {
        request(poContext, "deleteCart", params("id", psId, "userId", psUserId), MsgTypes.DELETE_CART_SUCCESS,
                MsgTypes.DELETE_CART_FAILED);
    }

    /** 我的萌街：用户名、级别及各订单数 */
    public static void mymjie(Context poContext, String psUserId) {
        request(poContext, "mymjie", params("userId", psUserId), MsgTypes.GET_USER_INFO_SUCCESS, MsgTypes.GET_USER_INFO_FAILED);
    }

    /** 热门搜索词 */
    public static void getHotKeyword(Context poContext, String psType, String psSize) {
        // type and size are passed through as text.
        request(poContext, "getHotKeyword", params("type", psType, "size", psSize),
                MsgTypes.GET_HOTKEYWORD_SUCCESS, MsgTypes.GET_HOTKEYWORD_FAILED);
    }

    /** 搜索历史：psOp 1 查询，2 添加 psSearchDesc，3 清空 */
    public static void getHistorySearch(Context poContext, String psType, String psSearchDesc, String psUserId,
            String psOp) {
        // One service covers query, add and clear, selected by op; searchDesc is always sent, as
        // "" when null.
        request(poContext, "getHistorySearch",
                params("type", psType, "searchDesc", psSearchDesc, "userId", psUserId, "op", psOp),
                MsgTypes.GET_HISTORY_SEARCH_SUCCESS, MsgTypes.GET_HISTORY_SEARCH_FAILED);
    }

    /** 商品搜索：关键字、排序（"字段 asc|desc"）、页码（每页 30 条）、筛选条件（"字段:值"） */
    public static void getGoodsList(Context poContext, String psQ, String psSort, int piPage, java.util.List<String> plFq) {
        // rows is fixed at 30 to match the page size, and the filters go as one JSON array text,
        // e.g. ["brand:x","price:1-2"].
        request(poContext, "getGoodsList", params("q", psQ, "sort", psSort, "page", String.valueOf(piPage), "rows",
                "30", "fq", new org.json.JSONArray(plFq).toString()),
                MsgTypes.GET_GOODS_LIST_SUCCESS, MsgTypes.GET_GOODS_LIST_FAILED);
    }

    /** 一级分类 */
    public static void getClassify(Context poContext) {
        request(poContext, "getClassify", params(),
                MsgTypes.GET_CLASSIFY_LIST_SUCCESS, MsgTypes.GET_CLASSIFY_LIST_FAILED);
    }

    /** 分类下的子分类 */
    public static void getClassifyInfo(Context poContext, String psId) {
        request(poContext, "getClassifyInfo", params("id", psId),
                MsgTypes.GET_CLASSIFY_INFO_LIST_SUCCESS, MsgTypes.GET_CLASSIFY_INFO_LIST_FAILED);
    }

    /** 商品详情（psApplyId：限时抢购活动，可为 null） */
    public static void getGoodDetails(Context poContext, String psEntityName, String psSku, String psApplyId,
            String psUserId) {
        // A null applyId is sent as an empty applyId field.
        request(poContext, "getGoodDetails",
                params("entityName", psEntityName, "sku", psSku, "applyId", psApplyId, "userId", psUserId),
                MsgTypes.GET_GOOD_INFO_SUCCESS, MsgTypes.GET_GOOD_INFO_FAILED);
    }

    /** 商品评论（分页） */
    public static void goodComment(Context poContext, String psEntityName, int piPage, int piPageSize) {
        // page and pageSize are sent as decimal text.
        request(poContext, "goodComment", params("entityName", psEntityName, "page", String.valueOf(piPage),
                "pageSize", String.valueOf(piPageSize)),
                MsgTypes.COMMENTS_SUCCESS, MsgTypes.COMMENTS__FAILED);
    }

    /** 收藏 / 取消收藏商品（psCommodityName 为商品） */
    public static void goodCollection(Context poContext, String psCommodityName, String psUserId, String psEntityName,
            String psPicUrl, String psListPrice, String psCommodityTitle) {
        // All product fields are sent on every call, with nulls as "".
        request(poContext, "goodCollection", params("commodityName", psCommodityName, "userId", psUserId,
                "entityName", psEntityName, "picUrl", psPicUrl, "listPrice", psListPrice, "commodityTitle",
                psCommodityTitle),
                MsgTypes.COLLECTION_SUCCESS, MsgTypes.COLLECTION_FAILED);
    }

    /** 加入购物车 / 立即购买 / 预约（piType 9000 / 9001 / 9002） */
    public static void addCart(Context poContext, String psSku, String psCount, String psUserId, int piType,
            String psApplyId) {
        // type goes as its number in text, e.g. 9001 as "9001"; a null applyId becomes "".
        request(poContext, "addCart", params("sku", psSku, "count", psCount, "userId", psUserId, "type",
                String.valueOf(piType), "applyId", psApplyId),
                MsgTypes.ADD_CART_SUCCESS, MsgTypes.ADD_CART_FAILED);
    }

    /** 用户的手机号与邮箱 */
    public static void getPhone(Context poContext, String psUserId, String psProductId) {
        request(poContext, "getPhone", params("userId", psUserId, "productId", psProductId),
                MsgTypes.PHONE_SUCCESS, MsgTypes.PHONE_FAILED);
    }

    /** 降价通知（psType 1，期望价格 psPrice）/ 到货通知（psType 2） */
    public static void sendNotice(Context poContext, String psType, String psProductId, String psPhone,
            String psEmail, String psPrice, String psUserId) {
        // Every field is sent for both notice kinds; those a kind does not use can be null and
        // become "".
        request(poContext, "sendNotice", params("type", psType, "productId", psProductId, "phone", psPhone,
                "email", psEmail, "price", psPrice, "userId", psUserId),
                MsgTypes.SEND_SUCCESS, MsgTypes.SEND_FAILED);
    }

    /** 确认订单：购物车选中项（或立即购买项）的商品、金额、配送方式和默认地址 */
    public static void getOrderGoodInfo(Context poContext, String orderItemId, String userId, String buyNow) {
        // buyNow is passed through as the text given.
        request(poContext, "getOrderGoodInfo", params("orderItemId", orderItemId, "userId", userId, "buyNow", buyNow),
                MsgTypes.GET_GOOD_ORDER_INFO_SUCCESS, MsgTypes.GET_GOOD_ORDER_INFO_FAILED);
    }

    /** 某店铺可选的配送方式 */
    public static void getAllSendType(Context poContext, String shpId, String userId) {
        request(poContext, "getAllSendType", params("shpId", shpId, "userId", userId),
                MsgTypes.GET_SEND_TYPE_SUCCESS, MsgTypes.GET_SEND_TYPE_FAILED);
    }

    /** 为订单的各店铺设定配送方式（店铺 id、方式 id 以逗号连接，自提地址以 "|@|" 连接） */
    public static void addSendType(Context poContext, String orderId, String shpIds, String modeIds, String selfAddress,
            String userId) {
        // The joined lists are built by the caller and sent unchanged.
        request(poContext, "addSendType", params("orderId", orderId, "shpIds", shpIds, "modeIds", modeIds,
                "selfAddress", selfAddress, "userId", userId), MsgTypes.ADD_SEND_TYPE_SUCCESS, MsgTypes.ADD_SEND_TYPE_FAILED);
    }

    /** 订单使用优惠券（逗号连接的券号，空则不用券），回答同 getOrderGoodInfo */
    public static void orderUseYouhui(Context poContext, String code, String orderItemId, String userId, String buyNow,
            String shopIds) {
        // Replies are sent under the USE_ORDER_YOUHUI codes rather than the GET_GOOD_ORDER_INFO
        // ones.
        request(poContext, "orderUseYouhui", params("code", code, "orderItemId", orderItemId, "userId", userId,
                "buyNow", buyNow, "shopIds", shopIds), MsgTypes.USE_ORDER_YOUHUI_SUCCESS, MsgTypes.USE_ORDER_YOUHUI_FAILED);
    }

    /** 提交订单 */
    public static void commitOrder(Context poContext, String userId, String orderItemIds, String orderId,
            boolean isNeedInvoice, String invoiceId, String payType, String dlyType, String remark, String code,
            String buyNow) {
        // isNeedInvoice is sent as "true" or "false"; null text fields become "".
        request(poContext, "commitOrder", params("userId", userId, "orderItemIds", orderItemIds, "orderId", orderId,
                "isNeedInvoice", String.valueOf(isNeedInvoice), "invoiceId", invoiceId, "payType", payType,
                "dlyType", dlyType, "remark", remark, "code", code, "buyNow", buyNow),
                MsgTypes.COMMIT_ORDER_SUCCESS, MsgTypes.COMMIT_ORDER_FAILED);
    }

    /** 兑换优惠码 */
    public static void getCpn(Context poContext, String code, String userId, String orderShp) {
        // orderShp is sent in the shpIds field.
        request(poContext, "getCpn", params("code", code, "userId", userId, "shpIds", orderShp),
                MsgTypes.SELECT_USED_YOUHUI_SUCCESS, MsgTypes.SELECT_USED_YOUHUI_FAILED);
    }

    /** 本订单可用的优惠券 */
    public static void selectCoupon(Context poContext, String orderShp, String userId) {
        // orderShp is sent in the shpIds field.
        request(poContext, "selectCoupon", params("shpIds", orderShp, "userId", userId),
                MsgTypes.SELECT_ORDER_COUPON_SUCCRESS, MsgTypes.SELECT_ORDER_COUPON_FAILED);
    }

    /** 取支付参数（AliPay / WeChatAppPay …） */
    public static void toPay(Context poContext, String orderId, String payMethod, String userId) {
        // payMethod text is passed through unchanged.
        request(poContext, "toPay", params("orderId", orderId, "payMethod", payMethod, "userId", userId),
                MsgTypes.GO_PAY_SUCCESS, MsgTypes.GO_PAY_FAILED);
    }

    /** 账户信息 {"list":[[{name,nickName,gender,birthday,firstName}]]} */
    public static void getUserInfo(Context poContext, String psUserId) {
        request(poContext, "getUserInfo", params("userId", psUserId),
                MsgTypes.GET_USER_SELF_INFO_SUCCESS, MsgTypes.GET_USER_SELF_INFO_FAILED);
    }

    /** 保存昵称、性别（1 男 2 女）、真实姓名、生日 */
    public static void saveAccountInfo(Context poContext, String psUserId, String psNickName, String psGender,
            String psRealName, String psBirthday) {
        // The real name is sent in the firstName field.
        request(poContext, "saveAccountInfo", params("userId", psUserId, "nickName", psNickName, "gender", psGender,
                "firstName", psRealName, "birthday", psBirthday),
                MsgTypes.SAVEACCOUNT_INFO_SUCCESS, MsgTypes.SAVEACCOUNT_INFO_FAILED);
    }

    /** 保存头像（内置头像名 pc…pc12） */
    public static void uploadPhoto(Context poContext, String psUserId, String psImageName) {
        // The image name goes in the icon field; no image bytes are uploaded.
        request(poContext, "uploadPhoto", params("userId", psUserId, "icon", psImageName),
                MsgTypes.UPLOAD_PHOTO_SUCCESS, MsgTypes.UPLOAD_PHOTO_FAILED);
    }

    /** 绑定的手机 {"userName","userMobile"} */
    public static void getMobile(Context poContext, String psUserId) {
        request(poContext, "getMobile", params("userId", psUserId),
                MsgTypes.CHECK_PHONE_SUCCESS, MsgTypes.CHECK_PHONE_FAILED);
    }

    /** 绑定手机 {"success":1}，号码已被别人绑定时 success 0 */
    public static void saveMobile(Context poContext, String psUserId, String psMobile) {
        // Replies use the resource ids bind_mobile and bind_mobile_error as message codes instead
        // of MsgTypes values.
        request(poContext, "saveMobile", params("userId", psUserId, "mobile", psMobile),
                com.bradetra.mjie.R.id.bind_mobile, com.bradetra.mjie.R.id.bind_mobile_error);
    }

    /** 收货地址 {"list":[[{id,firstName,mobile,districtLabel,districtId,email,street,defaultAddress}]]} */
    public static void getAdressList(Context poContext, String psUserId) {
        request(poContext, "getAdressList", params("userId", psUserId),
                MsgTypes.GET_ADRESS_LIST_SUCCESS, MsgTypes.GET_ADRESS_LIST_FAILED);
    }

    /** 调用方两个中间参数都传 null，不发送 */
    public static void deleteAdress(Context poContext, String psAddressId, String psUnused1, String psUnused2,
            String psUserId) {
        request(poContext, "deleteAdress", params("userId", psUserId, "addressId", psAddressId),
                MsgTypes.DELETE_ADRESS_SUCCESS, MsgTypes.DELETE_ADRESS_FAILED);
    }

    /** 调用方前两个参数都传 null，不发送 */
    public static void setAddressDefault(Context poContext, String psUnused1, String psUnused2, String psAddressId,
            String psUserId) {
        request(poContext, "setAddressDefault", params("userId", psUserId, "addressId", psAddressId),
                MsgTypes.SET_DEFAULT_ADDRESS_SUCCESS, MsgTypes.SET_DEFAULT_ADDRESS_FAILED);
    }

    /** 订单改用这个收货地址 {"object":{"success":"1"},"list":[[{firstName,mobile,districtLabel}]]} */
    public static void modifyOrderAdd(Context poContext, String psAddressId, String psOrderId, String psUserId) {
        request(poContext, "modifyOrderAdd", params("userId", psUserId, "addressId", psAddressId, "orderId",
                psOrderId), MsgTypes.MODIFY_ORDER_ADD_SUCCESS, MsgTypes.MODIFY_ORDER_ADD_FAILED);
    }

    /**
     * Creates an address from name, mobile, district id and street; replies under the ADD_ADDRESS
     * codes.
     */
    public static void addAddress(Context poContext, String psUserId, String psFirstName, String psMobile,
            String psDistrictId, String psStreet) {
        request(poContext, "addAddress", params("userId", psUserId, "firstName", psFirstName, "mobile", psMobile,
                "districtId", psDistrictId, "street", psStreet),
                MsgTypes.ADD_ADDRESS_SUCCESS, MsgTypes.ADD_ADDRESS_FAILED);
    }

    /**
     * Same fields as addAddress plus addressId, sent to the editAdress service.
     */
    public static void editAdress(Context poContext, String psAddressId, String psUserId, String psFirstName,
            String psMobile, String psDistrictId, String psStreet) {
        request(poContext, "editAdress", params("userId", psUserId, "addressId", psAddressId, "firstName",
                psFirstName, "mobile", psMobile, "districtId", psDistrictId, "street", psStreet),
                MsgTypes.EDIT_ADRESS_SUCCESS, MsgTypes.EDIT_ADRESS_FAILED);
    }

    /** 省份 {"list":[[{id,name}]]} */
    public static void getProvince(Context poContext) {
        request(poContext, "getProvince", params(), MsgTypes.GET_PROVINCE_SUCCESS, MsgTypes.GET_PROVINCE_FAILED);
    }

    /** 省份下的城市 {"list":[[{id,name}]]} */
    public static void getCity(Context poContext, String psProvinceId) {
        // Replies come under the GET_COUNTRY codes.
        request(poContext, "getCity", params("provinceId", psProvinceId),
                MsgTypes.GET_COUNTRY_SUCCESS, MsgTypes.GET_COUNTRY_FAILED);
    }

    /** 城市下的区县 {"list":[[{id,name}]]} */
    public static void getTown(Context poContext, String psCityId) {
        request(poContext, "getTown", params("cityId", psCityId),
                MsgTypes.GET_TOWN_SUCCESS, MsgTypes.GET_TOWN_FAILED);
    }

    /** 发票分页 {"list":[[{rownum,id,title,createTime,invoiceType,isDefault}]]} */
    public static void getBillList(Context poContext, String psPage, String psPageSize, String psUserId) {
        // page and pageSize are strings, sent as given.
        request(poContext, "getBillList", params("userId", psUserId, "page", psPage, "pageSize", psPageSize),
                MsgTypes.GET_BILL_LIST_SUCCESS, MsgTypes.GET_BILL_LIST_FAILED);
    }

    /** 发票类型 0 个人 1 单位 */
    public static void addBill(Context poContext, String psTitle, String psInvoiceType, String psUserId) {
        // invoiceType text goes out unchanged, e.g. "0".
        request(poContext, "addBill", params("userId", psUserId, "title", psTitle, "invoiceType", psInvoiceType),
                MsgTypes.ADD_BILL_SUCCESS, MsgTypes.ADD_BILL_FAILED);
    }

    /**
     * Edits the title, type and default flag of one invoice; isDefault is passed as the text
     * given.
     */
    public static void editBill(Context poContext, String psInvoiceId, String psTitle, String psInvoiceType,
            String psUserId, String psIsDefault) {
        request(poContext, "editBill", params("userId", psUserId, "invoiceId", psInvoiceId, "title", psTitle,
                "invoiceType", psInvoiceType, "isDefault", psIsDefault),
                MsgTypes.EDIT_BILL_SUCCESS, MsgTypes.EDIT_BILL_FAILED);
    }

    /**
     * Deletes one invoice by id for the user; replies under the DELECT_BILL codes.
     */
    public static void deleteBuill(Context poContext, String psInvoiceId, String psUserId) {
        request(poContext, "deleteBuill", params("userId", psUserId, "invoiceId", psInvoiceId),
                MsgTypes.DELECT_BILL_SUCCESS, MsgTypes.DELECT_BILL_FAILED);
    }

    /** 设为默认发票 */
    public static void setDefaultItem(Context poContext, String psInvoiceId, String psTitle, String psInvoiceType,
            String psUserId) {
        // Sends title and type along with the id; replies under the SET_BILL_DEFAULT codes.
        request(poContext, "setDefaultItem", params("userId", psUserId, "invoiceId", psInvoiceId, "title", psTitle,
                "invoiceType", psInvoiceType), MsgTypes.SET_BILL_DEFAULT_SUCCESS, MsgTypes.SET_BILL_DEFAULT_FAILED);
    }

    /** 我的消息：messageId 为空时取第 pageNum 页，否则打开这条消息（标为已读） */
    public static void myMessage(Context poContext, String psUserId, String psMessageId, String psOperateId,
            int piPageNum) {
        // A null messageId becomes "", which asks for page pageNum; operateId is passed through as
        // given.
        request(poContext, "myMessage", params("userId", psUserId, "messageId", psMessageId, "operateId", psOperateId,
                "pageNum", String.valueOf(piPageNum)), MsgTypes.MINE_MSG_LIST_SUCCESS, MsgTypes.MINE_MSG_LIST_FAILED);
    }

    /** 删除消息 */
    public static void deleteMessage(Context poContext, String psUserId, String psMessageId) {
        request(poContext, "deleteMessage", params("userId", psUserId, "messageId", psMessageId),
                MsgTypes.DELETE_MSG_LIST_SUCCESS, MsgTypes.DELETE_MSG_LIST_FAILED);
    }

    /** 我的优惠券：piTag 0 为可用（280/281），1 为已失效（290/291） */
    public static void myCoupon(Context poContext, String psUserId, int piC1PageNum, int piC1PageSize,
            int piC2PageNum, int piC2PageSize, int piC1State, int piC2State, int piTag) {
        // Paging and state for both coupon lists go in every call; any piTag other than 0, not
        // just 1, selects the MY_PAST_COUPON codes.
        request(poContext, "myCoupon", params("userId", psUserId, "c1PageNum", String.valueOf(piC1PageNum),
                "c1PageSize", String.valueOf(piC1PageSize), "c2PageNum", String.valueOf(piC2PageNum),
                "c2PageSize", String.valueOf(piC2PageSize), "c1State", String.valueOf(piC1State),
                "c2State", String.valueOf(piC2State)),
                piTag == 0 ? MsgTypes.MY_COUPON_SUCCESS : MsgTypes.MY_PAST_COUPON_SUCCESS,
                piTag == 0 ? MsgTypes.MY_COUPON_FAILED : MsgTypes.MY_PAST_COUPON_FAILED);
    }

    /** 我的评论 */
    public static void myComment(Context poContext, String psStatus, int piPageNum, int piPageSize, String psUserId,
            int piCommType) {
        // commType and the paging values go as decimal text.
        request(poContext, "myComment", params("status", psStatus, "pageNum", String.valueOf(piPageNum),
                "pageSize", String.valueOf(piPageSize), "userId", psUserId, "commType", String.valueOf(piCommType)),
                MsgTypes.MINE_COMMENT_LIST_SUCCESS, MsgTypes.MINE_COMMENT_LIST_FAILED);
    }

    /** 发表评论：图片文件（可为 null）以 Base64 文本作 pic0、pic1… 一并提交 */
    public static void publishComment(Context poContext, String psSkuId, String psItemId, String psContent,
            String[] psFilePath, int piDescribeDegree, int piServiceAttitude, int piDeliverySpeed, String psUserId) {
        // Text fields are collected first; picture fields are added to the same ordered map after
        // them.
        Map<String, String> lmParams = params("skuId", psSkuId, "itemId", psItemId, "content", psContent,
                "describeDegree", String.valueOf(piDescribeDegree), "serviceAttitude", String.valueOf(piServiceAttitude),
                "deliverySpeed", String.valueOf(piDeliverySpeed), "userId", psUserId);
        int liPic = 0;
        // psFilePath itself must not be null, but its entries may be; null entries are skipped.
        for (String lsPath : psFilePath) {
            if (lsPath != null) {
                try {
                    // Files are read and encoded on the calling thread, before request starts its
                    // worker, so large images cost time there.
                    byte[] lbData = java.nio.file.Files.readAllBytes(new java.io.File(lsPath).toPath());
                    // The counter advances only after a successful read, so pictures are numbered
                    // without gaps: paths [null, a, b] give pic0 for a and pic1 for b; an
                    // unreadable file is printed and skipped.
                    lmParams.put("pic" + liPic++, android.util.Base64.encodeToString(lbData, android.util.Base64.NO_WRAP));
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        request(poContext, "publishComment", lmParams, MsgTypes.PUBLISH_COMMENT_SUCCESS,
                MsgTypes.PUBLISH_COMMENT_FAILED);
    }

    /** 收藏列表：psType "shop" 为门店，"sku" 为商品 */
    public static void favoriteList(Context poContext, String psType, String psUserId, int piPageNum,
            int piPageSize) {
        // type is passed as given, e.g. "shop".
        request(poContext, "favoriteList", params("type", psType, "userId", psUserId, "pageNum",
                String.valueOf(piPageNum), "pageSize", String.valueOf(piPageSize)),
                MsgTypes.GET_MINE_COLLECT_LIST_SUCCESS, MsgTypes.GET_MINE_COLLECT_LIST_FAILED);
    }

    /** 收藏 / 取消收藏门店 */
    public static void ShopFavorite(Context poContext, String psShopId, String psUserId) {
        request(poContext, "ShopFavorite", params("shopId", psShopId, "userId", psUserId),
                MsgTypes.SHOP_SHOU_CANG_SUCCESS, MsgTypes.SHOP_SHOU_CANG_FAILED);
    }

    /** 历史足迹 */
    public static void getHistoryFootprint(Context poContext, String psUserId, String psPageNum, String psPageSize) {
        // pageNum and pageSize are strings, sent as given.
        request(poContext, "getHistoryFootprint", params("userId", psUserId, "pageNum", psPageNum, "pageSize",
                psPageSize), MsgTypes.GET_HISTORY_FOOTPRINT_SUCCESS, MsgTypes.GET_HISTORY_FOOTPRINT_FAILED);
    }

    /** 协议、公告等文章 */
    public static void getRule(Context poContext, String psEntityName) {
        request(poContext, "getRule", params("entityName", psEntityName), MsgTypes.GET_RULE_SUCCESS,
                MsgTypes.GET_RULE_FAILED);
    }

    /** 我的订单（state 为空即全部），分页 */
    public static void myOrder(Context poContext, String state, int page, int pageSize, String userId) {
        // A null state becomes "", which asks for all orders.
        request(poContext, "myOrder", params("state", state, "page", String.valueOf(page),
                "pageSize", String.valueOf(pageSize), "userId", userId),
                MsgTypes.GET_ORDER_LIST_SUCCESS, MsgTypes.GET_ORDER_LIST_FAILD);
    }

    /** 改订单状态：signIn 确认收货，canceled 取消订单 */
    public static void confirmOrder(Context poContext, String id, String state, String userId) {
        // state text goes as given, e.g. "signIn".
        request(poContext, "confirmOrder", params("id", id, "state", state, "userId", userId),
                MsgTypes.CONFIRM_ORDER_SUCCESS, MsgTypes.CONFIRM_ORDER_FAILED);
    }

    /** 顺延收货 */
    public static void delayToTakeShop(Context poContext, String id, String userId) {
        request(poContext, "delayToTakeShop", params("id", id, "userId", userId),
                MsgTypes.DELAY_TAKE_SUCCESS, MsgTypes.DELAY_TAKE_FAILED);
    }

    /** 删除订单 */
    public static void deleteOrder(Context poContext, String id, String userId) {
        request(poContext, "deleteOrder", params("id", id, "userId", userId),
                MsgTypes.DELETE_ORDER_SUCCRESS, MsgTypes.DELETE_ORDER_FAILED);
    }

    /** 订单详情 */
    public static void myOrderDetail(Context poContext, String userId, String orderItemIds) {
        request(poContext, "myOrderDetail", params("userId", userId, "orderItemIds", orderItemIds),
                MsgTypes.MY_ORDER_DETAIL_SUCCESS, MsgTypes.MY_ORDER_DETAIL_FAILED);
    }

    /** 物流跟踪 */
    public static void dlyMsg(Context poContext, String logisticsNumber) {
        request(poContext, "dlyMsg", params("logisticsNumber", logisticsNumber),
                MsgTypes.GET_EXPRESS_INFO_SUCCESS, MsgTypes.GET_EXPRESS_INFO_FAILED);
    }

    /** 申请退货：所选商品 id、退量、退款金额各以逗号连接；图片（本地文件）以 Base64 随请求送出 */
    public static void applyToReturnShop(Context poContext, String orderId, String userId, String returnAmount,
            String reason, String itemIds, String nums, String amounts, String[] picPath) {
        Map<String, String> lmParams = params("orderId", orderId, "userId", userId, "returnAmount", returnAmount,
                "reason", reason, "itemIds", itemIds, "nums", nums, "amounts", amounts);
        // Each entry must be non-null, since new File and length() are called on it; empty strings
        // and paths that are not files are skipped.
        for (int i = 0; i < picPath.length; i++) {
            java.io.File file = new java.io.File(picPath[i]);
            if (picPath[i].length() > 0 && file.isFile()) {
                try {
                    // Names follow the array index plus one, so skipped entries leave gaps and
                    // numbering starts at 1: ["", b] sends only pic2; files are read on the
                    // calling thread.
                    lmParams.put("pic" + (i + 1), android.util.Base64.encodeToString(
                            java.nio.file.Files.readAllBytes(file.toPath()), android.util.Base64.NO_WRAP));
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
        request(poContext, "applyToReturnShop", lmParams, MsgTypes.APPLY_RETURN_SUCCESS, MsgTypes.APPLY_RETURN_FAILED);
    }

    /** 申请退款 */
    public static void applyToReturnMoney(Context poContext, String orderId, String amount, String reason,
            String userId) {
        request(poContext, "applyToReturnMoney", params("orderId", orderId, "amount", amount, "reason", reason,
                "userId", userId), MsgTypes.RETURN_APPLY_SUCCRESS, MsgTypes.RETURN_APPLY_FAILED);
    }

    /** 我的退款（orderNum 为 all 即全部） */
    public static void myRefundShopList(Context poContext, String page, String pageSize, String userId,
            String orderNum) {
        // All paging values are strings, sent as given.
        request(poContext, "myRefundShopList", params("page", page, "pageSize", pageSize, "userId", userId,
                "orderNum", orderNum), MsgTypes.ERTURN_MONEY_LIST_SUCCRESS, MsgTypes.ERTURN_MONEY_LIST_FAILED);
    }

    /** 我的退货（orderNum 为 all 即全部） */
    public static void myReturnShopList(Context poContext, String page, String pageSize, String userId,
            String orderNum) {
        request(poContext, "myReturnShopList", params("page", page, "pageSize", pageSize, "userId", userId,
                "orderNum", orderNum), MsgTypes.ERTURN_SHOP_LIST_SUCCRESS, MsgTypes.ERTURN_SHOP_LIST_FAILED);
    }

    /** 商场列表（按与坐标的距离） */
    public static void getMallList(Context poContext, String psXAxis, String psYAxis) {
        // Coordinates go as xAxis and yAxis text.
        request(poContext, "getMallList", params("xAxis", psXAxis, "yAxis", psYAxis),
                MsgTypes.GET_MALL_LIST_SUCCESS, MsgTypes.GET_MALL_LIST_FAILED);
    }

    /** 商场详情：简介、楼层、店铺 */
    public static void getMallInfo(Context poContext, String psMallId) {
        request(poContext, "getMallInfo", params("mallId", psMallId),
                MsgTypes.GET_MALL_INFO_SUCCESS, MsgTypes.GET_MALL_INFO_FAILED);
    }

    /** 商场广告 */
    public static void mallAdvertisement(Context poContext, String psMallId) {
        request(poContext, "mallAdvertisement", params("mallId", psMallId),
                MsgTypes.MALL_ADVERTISEMENT_SUCCESS, MsgTypes.MALL_ADVERTISEMENT_FAILED);
    }

    /** 商场内的店铺：关键字、排序、页码、筛选条件 */
    public static void getDianPuList(Context poContext, String q, String sort, int page, java.util.List<String> fq) {
        // Unlike getGoodsList no rows field is sent; replies share the GET_SHOP_LIST codes with
        // getShopList, so the two calls cannot be told apart by code.
        request(poContext, "getDianPuList", params("q", q, "sort", sort, "page", String.valueOf(page),
                "fq", new org.json.JSONArray(fq).toString()), MsgTypes.GET_SHOP_LIST_SUCCESS, MsgTypes.GET_SHOP_LIST_FAILED);
    }

    /** 店铺首页：店铺信息与商品 */
    public static void mjshop(Context poContext, String psShopId) {
        // Replies under the GET_ITEM_COLLECT_STORE_GOODS_LIST codes.
        request(poContext, "mjshop", params("shopId", psShopId), MsgTypes.GET_ITEM_COLLECT_STORE_GOODS_LIST_SUCCESS,
                MsgTypes.GET_ITEM_COLLECT_STORE_GOODS_LIST_FAILED);
    }

    /** 店铺广告 */
    public static void shopAdvertisement(Context poContext, String psShopId) {
        request(poContext, "shopAdvertisement", params("shopId", psShopId),
                MsgTypes.SHOP_ADVERTISEMENT_SUCCESS, MsgTypes.SHOP_ADVERTISEMENT_FAILED);
    }

    /** 店铺列表：关键字、排序、页码 */
    public static void getShopList(Context poContext, String q, String sort, String page) {
        // page is a string here, passed as given, unlike getDianPuList's int.
        request(poContext, "getShopList", params("q", q, "sort", sort, "page", page),
                MsgTypes.GET_SHOP_LIST_SUCCESS, MsgTypes.GET_SHOP_LIST_FAILED);
    }

    /** 品牌街 */
    public static void brandStreet(Context poContext) {
        request(poContext, "brandStreet", params(),
                MsgTypes.GET_BRAND_STREET_LIST_SUCCESS, MsgTypes.GET_BRAND_STREET_LIST_FAILED);
    }

    /** 一场限时特卖的商品 */
    public static void limitSaleList(Context poContext, String psPrmApplyId) {
        // The sale's id is sent as prmApplyId.
        request(poContext, "limitSaleList", params("prmApplyId", psPrmApplyId),
                MsgTypes.TIME_SELL_LIST_SUCCESS, MsgTypes.TIME_SELL_LIST_FAILED);
    }

}
