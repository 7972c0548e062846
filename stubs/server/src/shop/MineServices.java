// Part of the shop server stand-in (see Server.java): messages, coupons, my comments, collections, footprints and rules.
package shop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Messages, coupons, comments, favourites, footprints and rule texts of the "mine" pages.
 * <ul>
 * <li>messages: the seed's "messages" (system messages every user sees) and the account's "messages" (made by the
 * server for that user), each {id, title, content, time}; the account keeps "readMessages" and "deletedMessages"
 * (message ids).</li>
 * <li>coupons: the account's "coupons" {id, name, couponType, amount, minAmount, startDate, endDate, used}, given
 * by OrderServices.coupons.</li>
 * <li>comments: s.table("comments") {id, goodsId, userId, userName, star, content, pics, time, orderId,
 * describeDegree, serviceAttitude, deliverySpeed}; pictures sent with a comment are kept in s.table("pictures").</li>
 * <li>favourites: the account's "favorites" [{type: "goods"|"shop", id}]; footprints: the account's "footprints"
 * (goods ids, the latest last).</li>
 * <li>rule texts: the seed's "rules" [{entityName, title, articleContent}]; the seed's "announces" by id.</li>
 * </ul>
 */
class MineServices {

    static final int PAGE = 10;
    /** The state of an order whose goods the user has received (OrderServices' orders). */
    static final String RECEIVED = "signIn";

    static void register(final Server s) {
        s.add("myMessage", p -> {
            JSONObject user = s.user(p);
            String messageId = p.get("messageId");
            JSONArray rows = new JSONArray();
            if (messageId != null && !messageId.isEmpty()) {
                // opening one message marks it read
                JSONObject m = message(s, user, messageId);
                if (m == null) {
                    throw new Server.Refused("该消息已删除");
                }
                if (!contains(list(user, "readMessages"), messageId)) {
                    list(user, "readMessages").put(messageId);
                }
                rows.put(messageRow(user, m, p.get("userId")));
            } else {
                JSONArray all = messages(s, user);
                int from = (page(p.get("pageNum")) - 1) * PAGE;
                for (int i = from; i < all.length() && i < from + PAGE; i++) {
                    rows.put(messageRow(user, all.getJSONObject(i), p.get("userId")));
                }
            }
            return new JSONObject().put("list", new JSONArray().put(rows));
        });
        s.add("deleteMessage", p -> {
            JSONObject user = s.user(p);
            String messageId = p.get("messageId");
            int success = 0;
            if (message(s, user, messageId) != null) {
                list(user, "deletedMessages").put(messageId);
                success = 1;
            }
            return new JSONObject().put("object", new JSONObject().put("success", success));
        });
        s.add("myCoupon", p -> {
            JSONObject user = s.user(p);
            // state 1: usable (unused, within its dates); 3: no longer usable (used or past its end date)
            boolean usable = "1".equals(p.get("c1State"));
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            JSONArray coupons = OrderServices.coupons(s, user);
            JSONArray matching = new JSONArray();
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                boolean ok = !c.optBoolean("used") && c.optString("endDate").compareTo(today) >= 0
                        && c.optString("startDate").compareTo(today) <= 0;
                boolean expired = c.optBoolean("used") || c.optString("endDate").compareTo(today) < 0;
                if (usable ? ok : expired) {
                    matching.put(c);
                }
            }
            JSONArray rows = new JSONArray();
            int from = (page(p.get("c1PageNum")) - 1) * PAGE;
            for (int i = from; i < matching.length() && i < from + PAGE; i++) {
                JSONObject c = matching.getJSONObject(i);
                rows.put(new JSONObject().put("id", c.optString("id")).put("status", usable ? "1" : "3")
                        .put("couponType", c.optString("couponType")).put("dest", c.optString("name"))
                        .put("label", c.optDouble("minAmount") > 0 ? "满" + money(c.optDouble("minAmount")) + "元可用" : "无门槛")
                        .put("orderNumber", "").put("parValue", money(c.optDouble("amount", 0)))
                        .put("code", c.optString("id")).put("symbol", "￥")
                        .put("totalLimit", money(c.optDouble("minAmount", 0))).put("remark", c.optString("name"))
                        .put("startdate", c.optString("startDate")).put("enddate", c.optString("endDate"))
                        .put("shpName", c.optString("name")).put("shpLogo", ""));
            }
            return new JSONObject().put("object", new JSONObject().put("totalC1Records", matching.length()))
                    .put("list", new JSONArray().put(rows));
        });
        s.add("myComment", p -> {
            s.user(p);
            String userId = p.get("userId");
            JSONArray comments = s.table("comments");
            JSONArray mine = new JSONArray();
            for (int i = comments.length() - 1; i >= 0; i--) {
                if (userId.equals(comments.getJSONObject(i).optString("userId"))) {
                    mine.put(comments.getJSONObject(i));
                }
            }
            JSONArray orderInfoList = new JSONArray();
            JSONArray orderGoodsList = new JSONArray();
            JSONArray commentList = new JSONArray();
            int from = (page(p.get("pageNum")) - 1) * PAGE;
            for (int i = from; i < mine.length() && i < from + PAGE; i++) {
                JSONObject c = mine.getJSONObject(i);
                JSONObject order = s.find(s.table("orders"), c.optString("orderId"));
                JSONObject goods = s.find(s.seed.getJSONArray("goods"), c.optString("goodsId"));
                JSONObject line = orderLine(order, c.optString("goodsId"));
                if (order != null && s.find(orderInfoList, order.optString("id")) == null) {
                    orderInfoList.put(new JSONObject().put("id", order.optString("id"))
                            .put("deliveryNumber", order.optString("orderNo")).put("placedTime", order.optString("placedTime"))
                            .put("userId", userId).put("contractedAmount", order.opt("amount"))
                            .put("orderId", order.optString("orderNo")));
                }
                orderGoodsList.put(new JSONObject().put("itemId", c.optString("goodsId"))
                        .put("skuId", c.optString("goodsId"))
                        .put("picUrl", goods != null ? goods.optString("picUrl") : "")
                        .put("subOrdId", c.optString("orderId"))
                        .put("title", goods != null ? goods.optString("name") : "")
                        .put("price", line != null ? line.optDouble("price") : goods != null ? goods.optDouble("price") : 0)
                        .put("nums", line != null ? line.optInt("count") : 1).put("isComment", "1"));
                commentList.put(new JSONObject().put("cmtType", "买家评价").put("pics", c.optString("pics"))
                        .put("nodeId", c.optString("id")).put("settings", c.optString("content"))
                        .put("userId", userId).put("entityId", c.optString("goodsId"))
                        .put("serviceAttitude", c.optInt("serviceAttitude"))
                        .put("deliverySpeed", c.optInt("deliverySpeed"))
                        .put("describeDegree", c.optInt("describeDegree")));
            }
            return new JSONObject().put("orderInfoList", orderInfoList).put("orderGoodsList", orderGoodsList)
                    .put("commentList", commentList);
        });
        s.add("publishComment", p -> {
            JSONObject user = s.user(p);
            String userId = p.get("userId");
            String content = p.get("content");
            // itemId is the line of the user's order (as myOrder lists them)
            JSONObject order = null;
            JSONObject line = null;
            JSONArray orders = s.table("orders");
            for (int i = 0; i < orders.length() && order == null; i++) {
                JSONObject o = orders.getJSONObject(i);
                JSONArray lines = o.optJSONArray("goods");
                for (int j = 0; userId.equals(o.optString("userId")) && lines != null && j < lines.length(); j++) {
                    if (lines.getJSONObject(j).optString("id").equals(p.get("itemId"))) {
                        order = o;
                        line = lines.getJSONObject(j);
                    }
                }
            }
            if (order == null) {
                throw new Server.Refused("该商品还不能评价");
            }
            String goodsId = line.optString("goodsId");
            int d = stars(p.get("describeDegree"));
            int a = stars(p.get("serviceAttitude"));
            int sp = stars(p.get("deliverySpeed"));
            StringBuilder pics = new StringBuilder();
            for (int i = 0; p.containsKey("pic" + i); i++) {
                String picId = s.nextId();
                s.table("pictures").put(new JSONObject().put("id", picId).put("data", p.get("pic" + i)));
                pics.append(pics.length() == 0 ? "" : ",").append("upload/comment/").append(picId).append(".jpg");
            }
            s.table("comments").put(new JSONObject().put("id", s.nextId()).put("goodsId", goodsId)
                    .put("userId", userId).put("userName", user.optString("name", userId))
                    .put("star", Math.round((d + a + sp) / 3.0f)).put("content", content)
                    .put("pics", pics.toString()).put("time", now()).put("orderId", order.optString("id"))
                    .put("describeDegree", d).put("serviceAttitude", a).put("deliverySpeed", sp));
            return new JSONObject().put("success", "1");
        });
        s.add("favoriteList", p -> {
            JSONObject user = s.user(p);
            boolean shops = "shop".equals(p.get("type"));
            JSONArray favorites = list(user, "favorites");
            JSONArray ids = new JSONArray();
            for (int i = favorites.length() - 1; i >= 0; i--) {
                JSONObject f = favorites.getJSONObject(i);
                if (f.optString("type").equals(shops ? "shop" : "goods")) {
                    ids.put(f.optString("id"));
                }
            }
            int from = (page(p.get("pageNum")) - 1) * PAGE;
            JSONArray goods = s.seed.getJSONArray("goods");
            if (shops) {
                JSONObject answer = new JSONObject();
                for (int i = from, n = 1; i < ids.length() && i < from + PAGE; i++) {
                    JSONObject store = s.find(s.seed.getJSONArray("stores"), ids.getString(i));
                    if (store == null) {
                        continue;
                    }
                    JSONArray skuList = new JSONArray();
                    for (int j = 0; j < goods.length(); j++) {
                        JSONObject g = goods.getJSONObject(j);
                        if (store.optString("id").equals(g.optString("storeId"))) {
                            skuList.put(new JSONObject().put("picUrl", g.optString("picUrl"))
                                    .put("offerPrice", g.optDouble("price")).put("sku", firstSku(g))
                                    .put("name", g.optString("id")));
                        }
                    }
                    answer.put("shop" + n++, new JSONObject().put("shpId", store.optString("id"))
                            .put("shpName", store.optString("name")).put("shpLogo", store.optString("logoUrl"))
                            .put("skuList", skuList).put("skuCount", new JSONObject().put("value", skuList.length())));
                }
                return answer;
            }
            JSONArray rows = new JSONArray();
            for (int i = from; i < ids.length() && i < from + PAGE; i++) {
                JSONObject g = s.find(goods, ids.getString(i));
                if (g != null) {
                    rows.put(new JSONObject().put("picurl", g.optString("picUrl")).put("offerPrice", money(g.optDouble("price")))
                            .put("listPrice", money(g.optDouble("marketPrice"))).put("remark", g.optString("name"))
                            .put("goodsName", g.optString("id")).put("entityName", firstSku(g))
                            .put("sku", firstSku(g)));
                }
            }
            return new JSONObject().put("list", new JSONArray().put(rows));
        });
        s.add("ShopFavorite", p -> {
            JSONObject user = s.user(p);
            String shopId = p.get("shopId");
            if (s.find(s.seed.getJSONArray("stores"), shopId) == null) {
                throw new Server.Refused("店铺不存在");
            }
            // a toggle: 1 = now collected, 2 = no longer collected
            JSONArray favorites = list(user, "favorites");
            for (int i = 0; i < favorites.length(); i++) {
                JSONObject f = favorites.getJSONObject(i);
                if ("shop".equals(f.optString("type")) && shopId.equals(f.optString("id"))) {
                    favorites.remove(i);
                    return new JSONObject().put("result", 2);
                }
            }
            favorites.put(new JSONObject().put("type", "shop").put("id", shopId));
            return new JSONObject().put("result", 1);
        });
        s.add("getHistoryFootprint", p -> {
            JSONObject user = s.user(p);
            JSONArray footprints = list(user, "footprints");
            JSONArray goods = s.seed.getJSONArray("goods");
            JSONArray rows = new JSONArray();
            int size = Integer.parseInt(p.get("pageSize"));
            int from = (page(p.get("pageNum")) - 1) * size;
            // getGoodDetails keeps them as {goodsId, time}, the latest first
            for (int i = from; i < footprints.length() && rows.length() < size; i++) {
                JSONObject f = footprints.getJSONObject(i);
                JSONObject g = s.find(goods, f.optString("goodsId"));
                if (g != null) {
                    rows.put(new JSONObject().put("commodityNum", g.optString("id")).put("createBy", "")
                            .put("entityName", g.optString("id")).put("id", g.optString("id"))
                            .put("listPrice", money(g.optDouble("marketPrice")))
                            .put("offerPrice", money(g.optDouble("price"))).put("sku", firstSku(g))
                            .put("skuNum", g.optInt("stock")).put("skuPicUrls", g.optString("picUrl"))
                            .put("fullTitle", g.optString("name")).put("updateBy", "").put("weight", "")
                            .put("updateTime", f.optString("time")));
                }
            }
            return new JSONObject().put("list", new JSONArray().put(rows));
        });
        s.add("getRule", p -> {
            JSONArray rules = s.seed.getJSONArray("rules");
            for (int i = 0; i < rules.length(); i++) {
                JSONObject r = rules.getJSONObject(i);
                if (r.optString("entityName").equals(p.get("entityName"))) {
                    return new JSONObject().put("title", r.optString("title"))
                            .put("articleContent", r.optString("articleContent"));
                }
            }
            // the home page's announcements (the seed's "announces") open here too, by their id
            JSONObject announce = s.find(s.seed.getJSONArray("announces"), p.get("entityName"));
            if (announce != null) {
                return new JSONObject().put("title", announce.optString("title"))
                        .put("articleContent", "<p>" + announce.optString("content") + "</p>");
            }
            throw new Server.Refused("没有找到该内容");
        });
    }

    /** The account's list under the key, made empty on first use. */
    static JSONArray list(JSONObject account, String key) throws JSONException {
        JSONArray a = account.optJSONArray(key);
        if (a == null) {
            account.put(key, a = new JSONArray());
        }
        return a;
    }

    /** The user's messages not deleted, his own (the latest first) before the system ones. */
    static JSONArray messages(Server s, JSONObject user) throws JSONException {
        JSONArray all = new JSONArray();
        JSONArray deleted = list(user, "deletedMessages");
        JSONArray own = list(user, "messages");
        for (int i = own.length() - 1; i >= 0; i--) {
            if (!contains(deleted, own.getJSONObject(i).optString("id"))) {
                all.put(own.getJSONObject(i));
            }
        }
        JSONArray system = s.seed.optJSONArray("messages");
        for (int i = 0; system != null && i < system.length(); i++) {
            if (!contains(deleted, system.getJSONObject(i).optString("id"))) {
                all.put(system.getJSONObject(i));
            }
        }
        return all;
    }

    static JSONObject message(Server s, JSONObject user, String id) throws JSONException {
        return s.find(messages(s, user), id);
    }

    static JSONObject messageRow(JSONObject user, JSONObject m, String userId) throws JSONException {
        String id = m.optString("id");
        return new JSONObject().put("id", id).put("messageId", id).put("recId", userId + "-" + id)
                .put("operateId", userId).put("messageTitle", m.optString("title"))
                .put("messageContent", m.optString("content")).put("createTime", m.optString("time"))
                .put("readed", contains(list(user, "readMessages"), id) ? "1" : "0");
    }

    static boolean contains(JSONArray a, String value) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.optString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    /** The line of an order holding the goods, or null. */
    static JSONObject orderLine(JSONObject order, String goodsId) throws JSONException {
        JSONArray lines = order == null ? null : order.optJSONArray("goods");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            if (lines.getJSONObject(i).optString("goodsId").equals(goodsId)) {
                return lines.getJSONObject(i);
            }
        }
        return null;
    }

    /** The comment made on the goods of an order, or null. */
    static JSONObject comment(Server s, String orderId, String goodsId) throws JSONException {
        JSONArray comments = s.table("comments");
        for (int i = 0; i < comments.length(); i++) {
            JSONObject c = comments.getJSONObject(i);
            if (orderId.equals(c.optString("orderId")) && goodsId.equals(c.optString("goodsId"))) {
                return c;
            }
        }
        return null;
    }

    /** A page number; the screens ask for page 0 on refresh, meaning the first. */
    static int page(String value) {
        int page = value == null || value.isEmpty() ? 1 : Integer.parseInt(value);
        return Math.max(page, 1);
    }

    static int stars(String value) {
        return value == null || value.isEmpty() ? 5 : Integer.parseInt(value);
    }

    /** The goods' first sku id (GoodsServices names them). */
    static String firstSku(JSONObject g) throws Exception {
        return GoodsServices.skus(g).get(0)[0];
    }

    static String money(double d) {
        return String.format("%.2f", d);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
