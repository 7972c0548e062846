// Part of the shop server stand-in (see Server.java): home ads, announcements, limit sales, brands, carts and the mine summary.
package shop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Home page, brands, limit sales, the cart and the "mine" summary.
 * <ul>
 * <li>ads: the seed's "ads" {position: [{picUrl, adType, fq | shpId | mallId | goodsId}]}; an ad with goodsId is
 * answered with the goods' picture, name, price and sales.</li>
 * <li>announces: the seed's "announces" [{id, title, content, daysAgo}].</li>
 * <li>limit sales: the seed's "limitSales" [{id, limitedName, discount, picA, picB, picC, startMinutes, endMinutes, goods,
 * activityId?, activityName?}], start and end counted in minutes from the server's start.</li>
 * <li>cart: the account's "cart" [{id, goodsId, spec, count, selected, price?}], price a limit sale's (else the goods').</li>
 * </ul>
 */
class HomeServices {

    static final String TIME = "yyyy/MM/dd HH:mm:ss";
    /** A running sale ending within this many minutes is a "last chance" one. */
    static final int LAST_MINUTES = 6 * 60;

    static void register(final Server s) {
        final long started = System.currentTimeMillis();

        s.add("getAd", p -> {
            JSONArray ads = s.seed.getJSONObject("ads").optJSONArray(p.get("position"));
            JSONArray list = new JSONArray();
            for (int i = 0; ads != null && i < ads.length(); i++) {
                JSONObject ad = new JSONObject(ads.getJSONObject(i).toString());
                JSONObject goods = s.find(s.seed.getJSONArray("goods"), ad.optString("goodsId"));
                if (goods != null) {
                    ad.put("picUrl", ad.optString("picUrl", goods.getString("picUrl"))).put("commodity", goods.getString("id"))
                            .put("sku", goods.getString("id")).put("title", goods.getString("name"))
                            .put("offerPrice", String.valueOf(goods.getDouble("price")))
                            .put("salesVolume", String.valueOf(goods.getInt("sales")));
                }
                list.put(ad);
            }
            return new JSONObject().put("list", list);
        });

        s.add("getAnnounce", p -> {
            JSONArray announces = s.seed.getJSONArray("announces");
            JSONArray list = new JSONArray();
            for (int i = 0; i < announces.length(); i++) {
                JSONObject a = announces.getJSONObject(i);
                long time = System.currentTimeMillis() - a.optInt("daysAgo") * 86400000L;
                list.put(new JSONObject().put("title", a.getString("title")).put("entityName", a.getString("id"))
                        .put("content", a.optString("content")).put("publishDate", new JSONObject().put("time", time)));
            }
            return new JSONObject().put("list", new JSONArray().put(list));
        });

        s.add("getBrandList", p -> {
            JSONArray brands = s.seed.getJSONArray("brands");
            JSONArray list = new JSONArray();
            for (int i = 0; i < brands.length(); i++) {
                JSONObject b = brands.getJSONObject(i);
                list.put(new JSONObject().put("id", b.getString("id")).put("name", b.getString("name"))
                        .put("label", b.optString("label", b.getString("name"))).put("logoUrl", b.optString("logoUrl"))
                        .put("firstCharacter", b.getString("initial")).put("createBy", b.optString("createBy"))
                        .put("siteId", b.optString("siteId")).put("remark", b.optString("remark")));
            }
            return new JSONObject().put("list", new JSONArray().put(list));
        });

        // 首页：正在进行的特卖
        s.add("getLimitSale", p -> {
            JSONArray today = new JSONArray();
            long now = System.currentTimeMillis();
            JSONArray sales = s.seed.getJSONArray("limitSales");
            for (int i = 0; i < sales.length(); i++) {
                JSONObject sale = sales.getJSONObject(i);
                if (start(started, sale) <= now && now < end(started, sale)) {
                    today.put(sale(started, sale));
                }
            }
            return new JSONObject().put("todayLimited", today);
        });

        // 限时特卖：今日、最后疯抢（结束在6小时内）、即将上线，活动的特卖列在其活动 id 下
        s.add("limitSale", p -> {
            JSONArray today = new JSONArray(), last = new JSONArray(), brewing = new JSONArray(), activities = new JSONArray();
            JSONObject answer = new JSONObject();
            long now = System.currentTimeMillis();
            JSONArray sales = s.seed.getJSONArray("limitSales");
            for (int i = 0; i < sales.length(); i++) {
                JSONObject sale = sales.getJSONObject(i);
                long start = start(started, sale), end = end(started, sale);
                if (end <= now) {
                    continue;
                }
                String activityId = sale.optString("activityId");
                if (!activityId.isEmpty()) {
                    if (!answer.has(activityId)) {
                        answer.put(activityId, new JSONArray());
                        activities.put(new JSONObject().put("activityId", activityId).put("activityName", sale.getString("activityName")));
                    }
                    answer.getJSONArray(activityId).put(sale(started, sale));
                } else if (start > now) {
                    brewing.put(sale(started, sale));
                } else if (end - now <= LAST_MINUTES * 60000L) {
                    last.put(sale(started, sale));
                } else {
                    today.put(sale(started, sale));
                }
            }
            return answer.put("todayLimited", today).put("lastLimited", last).put("brewingLimited", brewing)
                    .put("activityResult", activities);
        });

        s.add("getCartGoodInfo", p -> {
            JSONObject user = s.user(p);
            JSONArray cart = MineServices.list(user, "cart");
            JSONArray items = new JSONArray();
            for (int i = 0; i < cart.length(); i++) {
                JSONObject line = cart.getJSONObject(i);
                JSONObject goods = s.find(s.seed.getJSONArray("goods"), line.getString("goodsId"));
                JSONObject store = s.find(s.seed.getJSONArray("stores"), goods.getString("storeId"));
                items.put(new JSONObject().put("id", line.getString("id")).put("quantity", String.valueOf(line.getInt("count")))
                        .put("supplier", new JSONObject().put("id", store.getString("id")).put("name", store.getString("name")))
                        .put("amount", new JSONObject().put("contractedTotal",
                                new JSONObject().put("RMB", MineServices.money(storeTotal(s, cart, store.getString("id"))))))
                        .put("sku", new JSONObject().put("picUrl", goods.getString("picUrl")).put("title", goods.getString("name"))
                                .put("offerPrice", String.valueOf(line.optDouble("price", goods.getDouble("price"))))
                                .put("attributes", new JSONObject().put("entityName", goods.getString("id"))
                                        .put("skuNumber", sku(goods, line.optString("spec"))).put("spec", line.optString("spec"))))
                        .put("promotionDesc", new JSONObject()));
            }
            return new JSONObject().put("order", new JSONObject().put("items", items)
                    .put("total", MineServices.money(storeTotal(s, cart, null))));
        });

        s.add("modifyCart", p -> {
            JSONObject line = s.find(MineServices.list(s.user(p), "cart"), p.get("id"));
            if (line == null) {
                return result("0", "该商品已不在购物车中");
            }
            int count = Integer.parseInt(p.get("quantity"));
            JSONObject goods = s.find(s.seed.getJSONArray("goods"), line.getString("goodsId"));
            if (count > goods.getInt("stock")) {
                return result("0", "库存不足");
            }
            line.put("count", count);
            return result("1", "修改成功");
        });

        s.add("deleteCart", p -> {
            JSONArray cart = MineServices.list(s.user(p), "cart");
            for (int i = 0; i < cart.length(); i++) {
                if (cart.getJSONObject(i).getString("id").equals(p.get("id"))) {
                    cart.remove(i);
                    return result("1", "删除成功");
                }
            }
            return result("0", "该商品已不在购物车中");
        });

        s.add("mymjie", p -> {
            JSONObject user = s.user(p);
            int[] counts = new int[4];
            String[] states = { "unpay", "payed", "beShipped", MineServices.RECEIVED };
            int all = 0;
            JSONArray orders = s.table("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.optString("userId").equals(user.getString("id")) && !"draft".equals(order.optString("state"))
                        && !order.optBoolean("deleted")) {
                    all++;
                    for (int k = 0; k < states.length; k++) {
                        if (states[k].equals(order.optString("state"))) {
                            counts[k]++;
                        }
                    }
                }
            }
            JSONArray messages = MineServices.messages(s, user);
            int unread = 0;
            for (int i = 0; i < messages.length(); i++) {
                if (!MineServices.contains(MineServices.list(user, "readMessages"), messages.getJSONObject(i).optString("id"))) {
                    unread++;
                }
            }
            // the coupons usable today, as the coupon screen lists them
            JSONArray coupons = OrderServices.coupons(s, user);
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            int unused = 0;
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                if (!c.optBoolean("used") && c.optString("startDate").compareTo(today) <= 0
                        && c.optString("endDate").compareTo(today) >= 0) {
                    unused++;
                }
            }
            return new JSONObject().put("userZH", user.optString("mobile", user.getString("name")))
                    .put("userName", user.optString("nickName", user.getString("name")))
                    .put("imagePath", user.optString("imagePath")).put("userLevel", user.optString("level", "普通会员"))
                    .put("favoriteCount", String.valueOf(MineServices.list(user, "favorites").length()))
                    .put("messageCount", String.valueOf(unread)).put("yHCou", String.valueOf(unused))
                    .put("unpayOrder", counts[0]).put("payedOrder", counts[1]).put("shippedOrder", counts[2])
                    .put("finishedOrder", counts[3]).put("allOrder", String.valueOf(all));
        });
    }

    static long start(long started, JSONObject sale) throws Exception {
        return started + sale.getLong("startMinutes") * 60000L;
    }

    static long end(long started, JSONObject sale) throws Exception {
        return started + sale.getLong("endMinutes") * 60000L;
    }

    /** A sale as the screens read it: times as text, the two pictures as a JSON text. */
    static JSONObject sale(long started, JSONObject sale) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(TIME);
        return new JSONObject().put("prmApplyId", sale.getString("id")).put("limitedName", sale.getString("limitedName"))
                .put("discount", sale.getString("discount"))
                .put("picUrl", new JSONObject().put("picA", sale.getString("picA")).put("picB", sale.getString("picB"))
                        .put("picC", sale.getString("picC")).toString())
                .put("startTime", format.format(new Date(start(started, sale))))
                .put("endTime", format.format(new Date(end(started, sale))));
    }

    /** The sku id of the goods with this spec text (GoodsServices names them), else the goods id. */
    static String sku(JSONObject goods, String spec) throws Exception {
        for (String[] sku : GoodsServices.skus(goods)) {
            if (sku[2].equals(spec)) {
                return sku[0];
            }
        }
        return goods.getString("id");
    }

    /** The cart's amount, of one store's goods or (storeId null) of all. */
    static double storeTotal(Server s, JSONArray cart, String storeId) throws Exception {
        double total = 0;
        for (int i = 0; i < cart.length(); i++) {
            JSONObject goods = s.find(s.seed.getJSONArray("goods"), cart.getJSONObject(i).getString("goodsId"));
            if (storeId == null || storeId.equals(goods.getString("storeId"))) {
                total += cart.getJSONObject(i).optDouble("price", goods.getDouble("price")) * cart.getJSONObject(i).getInt("count");
            }
        }
        return total;
    }

    static JSONObject result(String success, String info) throws Exception {
        return new JSONObject().put("object", new JSONObject().put("success", success).put("info", info));
    }
}
