// Part of the shop server stand-in (see Server.java): order screen, orders, coupons, payment notices, express, returns and refunds.
package shop;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Order checkout, payment, my orders, express tracking, returns and refunds.
 * <ul>
 * <li>s.table("orders"): {id, orderNo, userId, state, goods:[{id, goodsId, name, picUrl, price, count, spec, storeId,
 * returnedNums}], amount, goodsAmount, shippingFee, discount, coupons, remark, address, invoiceId, shpId, shpName,
 * modeName, modeLabel, selfAddress, pickCode, placedTime, payedTime, payMethod, ordPayed, isDelay, reStateName,
 * deleted, logistics:{company, number, traces:[{time, content}]}}. state: draft (the order screen before it is
 * committed: itemIds = the cart lines, sendTypes = {storeId: {modeId, selfAddress}}) → unpay → payed → beShipped →
 * signIn; or canceled. The draft's id is the "order id" the order screen sends (addSendType, modifyOrderAdd).</li>
 * <li>the seed's "sendTypes" [{modeId, modeName, modeLabel, fee}]; oneself picks up at the store or its mall.</li>
 * <li>coupons: the account's "coupons" {id, name, couponType ("1" cash, "2" coupon), amount, minAmount, startDate,
 * endDate, used}, given from the seed's "coupons" (those without a "code"; a "code" one is redeemed by getCpn).</li>
 * <li>s.table("returns") {id, userId, orderId, billNumber, placedTime, returnAmount, reason, status, items, pics},
 * s.table("refunds") {id, userId, orderId, billNumber, billTime, amount, remark, status}; status "0" = 待审核.</li>
 * <li>payment: toPay gives the merchant parameters; Alipay's notice (aliNotify) or WeChat's gateway
 * (wxUnifiedOrder, then wxNotify) marks the order paid. Until then it stays unpay.</li>
 * </ul>
 */
public class OrderServices {

    static final String[][] STATES = { { "draft", "" }, { "unpay", "待付款" }, { "payed", "待发货" },
            { "beShipped", "待收货" }, { "signIn", "已完成" }, { "canceled", "已取消" } };

    static void register(final Server s) {
        // ---- the order screen ----
        s.add("getOrderGoodInfo", p -> orderInfo(s, draft(s, p), false));
        s.add("orderUseYouhui", p -> {
            JSONObject draft = draft(s, p);
            draft.put("coupons", p.getOrDefault("code", ""));
            return orderInfo(s, draft, true);
        });
        s.add("getAllSendType", p -> {
            s.user(p);
            JSONObject store = store(s, p.get("shpId"));
            JSONArray modes = new JSONArray();
            JSONArray types = s.seed.getJSONArray("sendTypes");
            for (int i = 0; i < types.length(); i++) {
                JSONObject t = types.getJSONObject(i);
                modes.put(new JSONObject().put("shpId", store.getString("id")).put("modeId", t.getString("modeId"))
                        .put("modeName", t.getString("modeName")).put("modeLabel", t.getString("modeLabel"))
                        .put("selfAddress", "oneself".equals(t.getString("modeName")) ? pickUpPlaces(s, store) : ""));
            }
            return new JSONObject().put("list", new JSONArray().put(modes));
        });
        s.add("addSendType", p -> {
            JSONObject draft = order(s, p, p.get("orderId"));
            String[] shops = p.getOrDefault("shpIds", "").split(",");
            String[] modes = p.getOrDefault("modeIds", "").split(",");
            String[] places = p.getOrDefault("selfAddress", "").split("\\|@\\|", -1);
            for (int i = 0; i < shops.length; i++) {
                JSONObject mode = s.find(idsAsModes(s), modes[i]);
                String place = i < places.length ? places[i] : "";
                draft.getJSONObject("sendTypes").put(shops[i], new JSONObject().put("modeId", modes[i])
                        .put("selfAddress", "oneself".equals(mode.getString("modeName")) ? place : ""));
            }
            return new JSONObject().put("object", new JSONObject().put("success", "1"));
        });
        s.add("commitOrder", p -> {
            JSONObject user = s.user(p);
            JSONObject draft = order(s, p, p.get("orderId"));
            draft.put("coupons", p.getOrDefault("code", ""));
            JSONObject sums = compute(s, draft, true);
            JSONObject address = draft.optJSONObject("address");
            if (address == null) {
                address = defaultAddress(user);
            }
            if (address == null) {
                throw new Server.Refused("请添加收货地址");
            }
            JSONArray lines = sums.getJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject g = goods(s, lines.getJSONObject(i).getString("goodsId"));
                if (g.optInt("stock") < lines.getJSONObject(i).getInt("count")) {
                    throw new Server.Refused(g.getString("name") + " 库存不足");
                }
            }
            JSONArray goods = new JSONArray();
            JSONArray cart = user.getJSONArray("cart");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                JSONObject g = goods(s, line.getString("goodsId"));
                g.put("stock", g.optInt("stock") - line.getInt("count")).put("sales", g.optInt("sales") + line.getInt("count"));
                goods.put(new JSONObject().put("id", s.nextId()).put("goodsId", g.getString("id"))
                        .put("name", g.getString("name")).put("picUrl", g.getString("picUrl"))
                        .put("price", line.optDouble("price", g.getDouble("price"))).put("count", line.getInt("count"))
                        .put("spec", line.getString("spec")).put("storeId", g.getString("storeId")).put("returnedNums", 0));
                cart.remove(indexOf(cart, line.getString("id")));
            }
            for (String code : codes(draft)) {
                s.find(coupons(s, user), code).put("used", true);
            }
            JSONObject firstShop = store(s, goods.getJSONObject(0).getString("storeId"));
            JSONObject send = draft.getJSONObject("sendTypes").optJSONObject(firstShop.getString("id"));
            JSONObject mode = s.find(idsAsModes(s), send == null ? "1" : send.getString("modeId"));
            draft.put("state", "unpay").put("orderNo", "MJ" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + draft.getString("id"))
                    .put("goods", goods).put("goodsAmount", sums.getDouble("goodsAmount"))
                    .put("shippingFee", sums.getDouble("shippingFee")).put("discount", sums.getDouble("discount"))
                    .put("amount", sums.getDouble("amount")).put("remark", p.getOrDefault("remark", ""))
                    .put("address", address).put("shpId", firstShop.getString("id")).put("shpName", firstShop.getString("name"))
                    .put("modeName", mode.getString("modeName")).put("modeLabel", mode.getString("modeLabel"))
                    .put("selfAddress", send == null ? "" : send.optString("selfAddress"))
                    .put("invoiceId", "true".equals(p.get("isNeedInvoice")) ? p.getOrDefault("invoiceId", "") : "")
                    .put("placedTime", now()).put("payedTime", "").put("payMethod", "").put("ordPayed", 0.0)
                    .put("isDelay", "0").put("reStateName", "").put("deleted", false);
            draft.remove("itemIds");
            draft.remove("sendTypes");
            return new JSONObject().put("placedResult", new JSONObject().put("success", "1").put("info", "下单成功"))
                    .put("order", new JSONObject().put("orderId", draft.getString("id"))
                            .put("orderNumber", draft.getString("orderNo")).put("ordAmount", money(draft.getDouble("amount"))));
        });

        // ---- coupons ----
        s.add("selectCoupon", p -> {
            JSONObject user = s.user(p);
            JSONObject draft = latestDraft(s, user);
            double goodsAmount = draft == null ? 0 : compute(s, draft, false).getDouble("goodsAmount");
            JSONArray usable = new JSONArray();
            JSONArray coupons = coupons(s, user);
            for (int i = 0; i < coupons.length(); i++) {
                JSONObject c = coupons.getJSONObject(i);
                if (usable(c, goodsAmount)) {
                    usable.put(new JSONObject().put("couponType", c.getString("couponType")).put("cpnCode", c.getString("id"))
                            .put("cpnName", c.getString("name")).put("endDate", c.getString("endDate"))
                            .put("cpnModel", c.getDouble("minAmount") > 0
                                    ? "满" + money(c.getDouble("minAmount")) + "元可用" : "无门槛"));
                }
            }
            return new JSONObject().put("list", new JSONArray().put(usable));
        });
        s.add("getCpn", p -> {
            JSONObject user = s.user(p);
            JSONObject seedCoupon = null;
            JSONArray all = s.seed.getJSONArray("coupons");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("code").equalsIgnoreCase(p.getOrDefault("code", "").trim())) {
                    seedCoupon = all.getJSONObject(i);
                }
            }
            String success;
            JSONObject own = seedCoupon == null ? null : s.find(coupons(s, user), seedCoupon.getString("id"));
            JSONObject draft = latestDraft(s, user);
            if (seedCoupon == null) {
                success = "0";
            } else if (own != null) {
                success = own.optBoolean("used") ? "1" : "4";
            } else if (!usable(seedCoupon, draft == null ? 0 : compute(s, draft, false).getDouble("goodsAmount"))) {
                success = "2";
            } else {
                own = new JSONObject(seedCoupon.toString());
                own.remove("code");
                coupons(s, user).put(own.put("used", false));
                success = "3";
            }
            JSONObject answer = new JSONObject().put("object", new JSONObject().put("success", success));
            if ("3".equals(success)) {
                answer.put("list", new JSONArray().put(new JSONArray().put(new JSONObject().put("code", own.getString("id"))
                        .put("label", own.getString("name")).put("endDate", own.getString("endDate")))));
            }
            return answer;
        });

        // ---- payment ----
        s.add("toPay", p -> {
            JSONObject order = order(s, p, p.get("orderId"));
            String notify = "http://127.0.0.1:" + s.port() + "/appService.slrt?service=";
            JSONArray params = new JSONArray();
            if ("AliPay".equals(p.get("payMethod"))) {
                param(params, "partner", "2088000000000000");
                param(params, "seller_email", "pay@shop.example");
                param(params, "privateKey", "stand-in-merchant-key");
                param(params, "notify_url", notify + "aliNotify");
            } else if ("WeChatAppPay".equals(p.get("payMethod"))) {
                param(params, "appid", "wx0000000000000000");
                param(params, "mch_id", "1000000000");
                param(params, "key", "stand-in-merchant-key");
                param(params, "notify_url", notify + "wxNotify");
            }
            return new JSONObject().put("orderNo", order.getString("orderNo"))
                    .put("paramenterList", new JSONObject().put("list", new JSONArray().put(params)));
        });
        // Alipay's asynchronous notice (sent by the Alipay stand-in when a payment succeeds)
        s.add("aliNotify", p -> {
            JSONObject order = byOrderNo(s, p.get("out_trade_no"));
            if (!"TRADE_SUCCESS".equals(p.get("trade_status"))) {
                throw new Server.Refused("未支付");
            }
            paid(s, order, Double.parseDouble(p.get("total_fee")), "支付宝");
            return "success";
        });
        // WeChat's unified order (the app posts the XML of the order here; the gateway keeps a prepay)
        s.add("wxUnifiedOrder", p -> {
            String xml = "";
            for (Map.Entry<String, String> e : p.entrySet()) {
                xml = e.getKey() + (e.getValue().isEmpty() ? "" : "=" + e.getValue()); // the XML body read as one form field
            }
            JSONObject order = byOrderNo(s, tag(xml, "out_trade_no"));
            String prepayId = "wx" + s.nextId();
            s.table("wxPrepays").put(new JSONObject().put("id", prepayId).put("orderNo", order.getString("orderNo"))
                    .put("fee", Integer.parseInt(tag(xml, "total_fee")) / 100.0));
            // The reply carries return_code SUCCESS and the prepay id only, and no field of the
            // request is checked. WeChat's own unified order gateway checks the request's sign and
            // answers with result_code and a sign of its own as well.
            return "<xml><return_code>SUCCESS</return_code><appid>" + tag(xml, "appid") + "</appid><mch_id>"
                    + tag(xml, "mch_id") + "</mch_id><nonce_str>" + tag(xml, "nonce_str") + "</nonce_str><prepay_id>"
                    + prepayId + "</prepay_id><trade_type>APP</trade_type></xml>";
        });
        // WeChat's notice that a prepay was paid (sent by the WeChat stand-in when a payment succeeds)
        s.add("wxNotify", p -> {
            JSONObject prepay = s.find(s.table("wxPrepays"), p.get("prepay_id"));
            if (prepay == null) {
                throw new Server.Refused("预支付单不存在");
            }
            paid(s, byOrderNo(s, prepay.getString("orderNo")), prepay.getDouble("fee"), "微信支付");
            return "<xml><return_code>SUCCESS</return_code></xml>";
        });

        // ---- my orders ----
        s.add("myOrder", p -> {
            JSONObject user = s.user(p);
            String state = p.getOrDefault("state", "");
            JSONArray mine = new JSONArray();
            JSONArray orders = s.table("orders");
            for (int i = orders.length() - 1; i >= 0; i--) {
                JSONObject o = orders.getJSONObject(i);
                if (o.getString("userId").equals(user.getString("id")) && !"draft".equals(o.getString("state"))
                        && !o.optBoolean("deleted") && (state.isEmpty() || state.equals(o.getString("state")))) {
                    mine.put(o);
                }
            }
            int page = Integer.parseInt(p.get("page"));
            int size = Integer.parseInt(p.get("pageSize"));
            JSONArray infos = new JSONArray();
            JSONArray goods = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(mine.length(), page * size); i++) {
                JSONObject o = mine.getJSONObject(i);
                infos.put(new JSONObject().put("id", o.getString("id")).put("orderId", o.getString("id"))
                        .put("deliveryNumber", o.getString("orderNo")).put("placedTime", o.getString("placedTime"))
                        .put("state", stateText(o)).put("stateName", o.getString("state")).put("isPreOrder", "0")
                        .put("shpName", o.getString("shpName")).put("shippingFee", money(o.getDouble("shippingFee")))
                        .put("contractedShippingFee", money(o.getDouble("shippingFee")))
                        .put("returnAmount", money(returned(s, o))).put("reStateName", o.getString("reStateName"))
                        .put("ordPayed", money(o.getDouble("ordPayed"))).put("contractedAmount", money(o.getDouble("amount")))
                        .put("isDelay", o.getString("isDelay")).put("modeName", o.getString("modeName")));
                JSONArray lines = o.getJSONArray("goods");
                for (int k = 0; k < lines.length(); k++) {
                    JSONObject l = lines.getJSONObject(k);
                    goods.put(new JSONObject().put("itemId", l.getString("id")).put("skuId", l.getString("goodsId"))
                            .put("picUrl", l.getString("picUrl")).put("subOrdId", o.getString("id"))
                            .put("title", l.getString("name")).put("price", money(l.getDouble("price")))
                            .put("nums", String.valueOf(l.getInt("count"))).put("cdtName", l.getString("spec"))
                            .put("skuCode", l.getString("goodsId")).put("custDel", "0")
                            .put("isComment", MineServices.comment(s, o.getString("id"), l.getString("goodsId")) != null ? "1" : "0"));
                }
            }
            return new JSONObject().put("orderInfoList", infos).put("orderGoodsList", goods);
        });
        s.add("confirmOrder", p -> {
            JSONObject order = order(s, p, p.get("id"));
            String to = p.get("state");
            if ("signIn".equals(to) && "beShipped".equals(order.getString("state"))) {
                order.put("state", "signIn").put("signTime", now());
                trace(order, "您已确认收货，感谢您的购买");
            } else if ("canceled".equals(to) && "unpay".equals(order.getString("state"))) {
                order.put("state", "canceled");
                for (String code : codes(order)) {
                    s.find(coupons(s, s.user(p)), code).put("used", false);
                }
            } else {
                throw new Server.Refused("订单状态已改变，请刷新");
            }
            return new JSONObject().put("object", new JSONObject().put("success", "1"));
        });
        s.add("delayToTakeShop", p -> {
            JSONObject order = order(s, p, p.get("id"));
            order.put("isDelay", "1");
            return new JSONObject().put("object", new JSONObject().put("success", "1"));
        });
        s.add("deleteOrder", p -> {
            JSONObject order = order(s, p, p.get("id"));
            order.put("deleted", true);
            return new JSONObject().put("object", new JSONObject().put("success", "1"));
        });
        s.add("myOrderDetail", p -> {
            JSONObject user = s.user(p);
            JSONObject o = order(s, p, p.get("orderItemIds"));
            JSONObject a = o.getJSONObject("address");
            JSONArray items = new JSONArray();
            JSONArray lines = o.getJSONArray("goods");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject l = lines.getJSONObject(i);
                items.put(new JSONObject().put("id", l.getString("id")).put("price", l.getDouble("price"))
                        .put("nums", l.getInt("count")).put("title", l.getString("name")).put("picUrl", l.getString("picUrl"))
                        .put("spec", l.getString("spec")).put("cdtName", l.getString("spec")).put("skuCode", l.getString("goodsId"))
                        .put("partNumber", l.getString("goodsId")).put("returnedNums", l.getInt("returnedNums"))
                        .put("canReturnNum", l.getInt("count") - l.getInt("returnedNums"))
                        .put("salesAmount", money(l.getDouble("price") * l.getInt("count"))));
            }
            JSONObject invoice = s.find(user.optJSONArray("invoices") == null ? new JSONArray() : user.getJSONArray("invoices"),
                    o.getString("invoiceId"));
            JSONObject logistics = o.optJSONObject("logistics");
            JSONArray logisticsList = new JSONArray();
            if (logistics != null) {
                JSONObject last = latest(logistics);
                logisticsList.put(new JSONObject().put("placedTime", last.getString("time"))
                        .put("deliveryNum", logistics.getString("number")).put("content", last.getString("content")));
            }
            return new JSONObject()
                    .put("orderInfo", new JSONArray().put(new JSONObject().put("id", o.getString("id"))
                            .put("state", stateText(o)).put("stateName", o.getString("state")).put("remark", o.getString("remark"))
                            .put("placedTime", o.getString("placedTime")).put("orderNumber", o.getString("orderNo"))
                            .put("contractedAmount", money(o.getDouble("amount")))
                            .put("contractedShippingFee", money(o.getDouble("shippingFee")))
                            .put("promotionAmount", money(o.getDouble("discount"))).put("shpName", o.getString("shpName"))
                            .put("salesAmount", money(o.getDouble("goodsAmount")))))
                    .put("addressInfo", new JSONArray().put(new JSONObject().put("firstName", a.getString("firstName"))
                            .put("mobile", a.getString("mobile")).put("districtLabel", a.getString("districtLabel"))
                            .put("street", a.optString("street"))))
                    .put("orderItemInfo", items)
                    .put("payInfo", new JSONArray().put(new JSONObject().put("paymentMethod", o.getString("payMethod"))))
                    .put("invoiceInfo", invoice == null ? new JSONArray()
                            : new JSONArray().put(new JSONObject().put("invoiceType", invoice.get("invoiceType").toString())))
                    .put("payAmount", o.getString("payedTime").isEmpty() ? new JSONArray()
                            : new JSONArray().put(new JSONObject().put("placedTime", o.getString("payedTime"))))
                    .put("delivery", new JSONArray().put(new JSONObject().put("name", o.getString("modeName"))
                            .put("logisticsNumber", "oneself".equals(o.getString("modeName")) ? o.optString("pickCode") : "")
                            .put("oneselfAddress", o.getString("selfAddress"))))
                    .put("logisticsList", logisticsList);
        });
        s.add("dlyMsg", p -> {
            JSONArray orders = s.table("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject logistics = orders.getJSONObject(i).optJSONObject("logistics");
                if (logistics != null && logistics.getString("number").equals(p.get("logisticsNumber"))) {
                    JSONArray rows = new JSONArray();
                    JSONArray traces = logistics.getJSONArray("traces");
                    for (int k = traces.length() - 1; k >= 0; k--) {
                        rows.put(new JSONObject().put("content", traces.getJSONObject(k).getString("content"))
                                .put("placedTime", traces.getJSONObject(k).getString("time"))
                                .put("expressCompany", logistics.getString("company"))
                                .put("deliveryNum", logistics.getString("number")));
                    }
                    return new JSONObject().put("list", new JSONArray().put(rows));
                }
            }
            throw new Server.Refused("没有查到该运单的物流信息");
        });

        // ---- returns and refunds ----
        s.add("applyToReturnShop", p -> {
            JSONObject user = s.user(p);
            JSONObject order = order(s, p, p.get("orderId"));
            String[] ids = p.getOrDefault("itemIds", "").split(",");
            String[] nums = p.getOrDefault("nums", "").split(",");
            String[] amounts = p.getOrDefault("amounts", "").split(",");
            if (ids[0].isEmpty() || ids.length != nums.length || ids.length != amounts.length) {
                throw new Server.Refused("请选择退货商品");
            }
            JSONArray items = new JSONArray();
            double total = 0;
            for (int i = 0; i < ids.length; i++) {
                JSONObject line = s.find(order.getJSONArray("goods"), ids[i]);
                int num = Integer.parseInt(nums[i]);
                double amount = Double.parseDouble(amounts[i]);
                if (line == null || num < 1 || num > line.getInt("count") - line.getInt("returnedNums")) {
                    throw new Server.Refused("退货数量不正确");
                }
                if (amount < 0 || amount > line.getDouble("price") * (line.getInt("count") - line.getInt("returnedNums")) + 0.005) {
                    throw new Server.Refused("退款金额不能大于最大退款金额");
                }
                items.put(new JSONObject().put("itemId", ids[i]).put("nums", num).put("amount", amount));
                total += amount;
            }
            for (int i = 0; i < items.length(); i++) {
                JSONObject line = s.find(order.getJSONArray("goods"), items.getJSONObject(i).getString("itemId"));
                line.put("returnedNums", line.getInt("returnedNums") + items.getJSONObject(i).getInt("nums"));
            }
            int pics = 0;
            for (int i = 1; i <= 3; i++) {
                if (!p.getOrDefault("pic" + i, "").isEmpty()) {
                    pics++;
                }
            }
            String id = s.nextId();
            s.table("returns").put(new JSONObject().put("id", id).put("userId", user.getString("id"))
                    .put("orderId", order.getString("id")).put("billNumber", "TH" + id).put("placedTime", now())
                    .put("returnAmount", total).put("reason", p.get("reason").trim()).put("status", "0")
                    .put("items", items).put("pics", pics));
            order.put("reStateName", "returning");
            return new JSONObject().put("object", new JSONObject().put("success", "1"));
        });
        s.add("applyToReturnMoney", p -> {
            JSONObject user = s.user(p);
            JSONObject order = order(s, p, p.get("orderId"));
            double amount = Double.parseDouble(p.get("amount"));
            String id = s.nextId();
            s.table("refunds").put(new JSONObject().put("id", id).put("userId", user.getString("id"))
                    .put("orderId", order.getString("id")).put("billNumber", "TK" + id).put("billTime", now())
                    .put("amount", amount).put("remark", p.get("reason").trim()).put("status", "0"));
            order.put("reStateName", "refunding");
            return new JSONObject().put("object", new JSONObject().put("success", "1"));
        });
        s.add("myRefundShopList", p -> bills(s, p, "refunds"));
        s.add("myReturnShopList", p -> bills(s, p, "returns"));
    }

    /** The shop ships a paid order (no screen of the app does this; the seller's side, for tests and the start). */
    public static void ship(Server s, String orderId, String company, String number) throws Exception {
        JSONObject order = s.find(s.table("orders"), orderId);
        order.put("state", "beShipped").put("logistics", new JSONObject().put("company", company).put("number", number)
                .put("traces", new JSONArray()));
        trace(order, "卖家已发货，" + company + "快递已揽收");
        trace(order, "快件运输中，正发往" + order.getJSONObject("address").getString("districtLabel"));
    }

    /** The user's coupons; the seed's coupons without a redeem code are given to each account once. */
    static JSONArray coupons(Server s, JSONObject user) throws Exception {
        JSONArray coupons = MineServices.list(user, "coupons");
        if (!user.optBoolean("couponsGiven")) {
            JSONArray seed = s.seed.getJSONArray("coupons");
            for (int i = 0; i < seed.length(); i++) {
                if (!seed.getJSONObject(i).has("code")) {
                    coupons.put(new JSONObject(seed.getJSONObject(i).toString()).put("used", false));
                }
            }
            user.put("couponsGiven", true);
        }
        return coupons;
    }

    // ---- the order screen's draft ----

    /** The draft order of the user's cart lines (orderItemId = comma-joined cart line ids), made on first use. */
    private static JSONObject draft(Server s, Map<String, String> p) throws Exception {
        JSONObject user = s.user(p);
        String[] ids = p.getOrDefault("orderItemId", "").split(",");
        Arrays.sort(ids);
        String itemIds = String.join(",", ids);
        JSONArray orders = s.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            if ("draft".equals(o.getString("state")) && o.getString("userId").equals(user.getString("id"))
                    && itemIds.equals(o.getString("itemIds"))) {
                return o;
            }
        }
        JSONObject draft = new JSONObject().put("id", s.nextId()).put("userId", user.getString("id")).put("state", "draft")
                .put("itemIds", itemIds).put("sendTypes", new JSONObject()).put("coupons", "");
        orders.put(draft);
        return draft;
    }

    private static JSONObject latestDraft(Server s, JSONObject user) throws Exception {
        JSONArray orders = s.table("orders");
        for (int i = orders.length() - 1; i >= 0; i--) {
            JSONObject o = orders.getJSONObject(i);
            if ("draft".equals(o.getString("state")) && o.getString("userId").equals(user.getString("id"))) {
                return o;
            }
        }
        return null;
    }

    /**
     * Lines (the cart lines with their goods), goodsAmount, shippingFee (per shop, of its send type; express when none
     * was chosen), discount (of the draft's coupons) and amount. Unusable coupons are refused when strict, else dropped.
     */
    private static JSONObject compute(Server s, JSONObject draft, boolean strict) throws Exception {
        JSONObject user = s.users.get(draft.getString("userId"));
        JSONArray cart = MineServices.list(user, "cart");
        JSONArray lines = new JSONArray();
        double goodsAmount = 0, shipping = 0;
        JSONObject sendTypes = draft.getJSONObject("sendTypes");
        for (String id : draft.getString("itemIds").split(",")) {
            JSONObject line = s.find(cart, id);
            if (line == null) {
                throw new Server.Refused("商品已不在购物车中");
            }
            JSONObject g = goods(s, line.getString("goodsId"));
            goodsAmount += line.optDouble("price", g.getDouble("price")) * line.getInt("count");
            if (!sendTypes.has(g.getString("storeId"))) {
                sendTypes.put(g.getString("storeId"), new JSONObject().put("modeId", "1").put("selfAddress", ""));
            }
            lines.put(line);
        }
        for (Iterator<String> it = sendTypes.keys(); it.hasNext(); ) {
            shipping += s.find(idsAsModes(s), sendTypes.getJSONObject(it.next()).getString("modeId")).getDouble("fee");
        }
        double discount = 0;
        StringBuilder kept = new StringBuilder();
        JSONArray coupons = coupons(s, user);
        for (String code : codes(draft)) {
            JSONObject c = s.find(coupons, code);
            if (c == null || !usable(c, goodsAmount)) {
                if (strict) {
                    throw new Server.Refused("该优惠券不能用于本订单");
                }
                continue;
            }
            discount += c.getDouble("amount");
            kept.append(kept.length() == 0 ? "" : ",").append(code);
        }
        draft.put("coupons", kept.toString());
        discount = Math.min(discount, goodsAmount);
        return new JSONObject().put("lines", lines).put("goodsAmount", goodsAmount).put("shippingFee", shipping)
                .put("discount", discount).put("amount", goodsAmount + shipping - discount);
    }

    /** The order screen's answer: the address, then the order with its items grouped by shop. */
    private static JSONObject orderInfo(Server s, JSONObject draft, boolean strict) throws Exception {
        JSONObject sums = compute(s, draft, strict);
        JSONObject user = s.users.get(draft.getString("userId"));
        JSONObject answer = new JSONObject();
        JSONObject address = draft.optJSONObject("address") != null ? draft.getJSONObject("address") : defaultAddress(user);
        if (address != null) {
            answer.put("firstName", address.getString("firstName")).put("mobile", address.getString("mobile"))
                    .put("districtLabel", address.getString("districtLabel") + " " + address.optString("street"));
        }
        JSONArray items = new JSONArray();
        JSONArray lines = sums.getJSONArray("lines");
        int quantity = 0;
        JSONObject feeShown = new JSONObject();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject g = goods(s, line.getString("goodsId"));
            JSONObject store = store(s, g.getString("storeId"));
            JSONObject send = draft.getJSONObject("sendTypes").getJSONObject(store.getString("id"));
            JSONObject mode = s.find(idsAsModes(s), send.getString("modeId"));
            double fee = feeShown.has(store.getString("id")) ? 0 : mode.getDouble("fee");
            feeShown.put(store.getString("id"), true);
            double price = line.optDouble("price", g.getDouble("price"));
            double lineTotal = price * line.getInt("count");
            quantity += line.getInt("count");
            items.put(new JSONObject().put("id", line.getString("id")).put("quantity", String.valueOf(line.getInt("count")))
                    .put("supplier", new JSONObject().put("id", store.getString("id")).put("name", store.getString("name")))
                    .put("sku", new JSONObject().put("picUrl", g.getString("picUrl")).put("title", g.getString("name"))
                            .put("attributes", new JSONObject().put("spec", line.getString("spec")))
                            .put("offerPrice", money(price)))
                    .put("amount", new JSONObject().put("contractedTotal", rmb(lineTotal))
                            .put("feeItems", new JSONObject().put("shippingFee", new JSONObject().put("contractedAmount", money(fee)))))
                    .put("dlyList", new JSONObject().put("modeId", mode.getString("modeId")).put("modeName", mode.getString("modeName"))
                            .put("modeLabel", mode.getString("modeLabel")).put("selfAddress", send.optString("selfAddress"))));
        }
        return answer.put("order", new JSONObject().put("id", draft.getString("id")).put("quantity", String.valueOf(quantity))
                .put("amount", new JSONObject().put("contractedTotal", rmb(sums.getDouble("amount")))
                        .put("total", rmb(sums.getDouble("goodsAmount") + sums.getDouble("shippingFee"))))
                .put("items", items));
    }

    // ---- helpers ----

    /** The user's order (or draft) with the id, refused when it is not his. */
    private static JSONObject order(Server s, Map<String, String> p, String id) throws Exception {
        JSONObject user = s.user(p);
        JSONObject order = s.find(s.table("orders"), id);
        if (order == null || !order.getString("userId").equals(user.getString("id")) || order.optBoolean("deleted")) {
            throw new Server.Refused("订单不存在");
        }
        return order;
    }

    private static JSONObject byOrderNo(Server s, String orderNo) throws Exception {
        JSONArray orders = s.table("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).optString("orderNo").equals(orderNo)) {
                return orders.getJSONObject(i);
            }
        }
        throw new Server.Refused("订单不存在");
    }

    /** A payment arrived: the order is paid when it was unpaid and the sum is what is still owed. */
    private static void paid(Server s, JSONObject order, double fee, String method) throws Exception {
        if (!"unpay".equals(order.getString("state"))) {
            throw new Server.Refused("订单已支付或已关闭");
        }
        if (Math.abs(fee - (order.getDouble("amount") - order.getDouble("ordPayed"))) > 0.005) {
            throw new Server.Refused("支付金额不符");
        }
        order.put("state", "payed").put("ordPayed", order.getDouble("amount")).put("payedTime", now()).put("payMethod", method);
        if ("oneself".equals(order.getString("modeName"))) {
            order.put("pickCode", String.format("%06d", Integer.parseInt(order.getString("id")) * 7919 % 1000000));
        }
        s.log("PAID " + order.getString("orderNo") + " " + money(fee) + " by " + method);
    }

    private static JSONObject bills(Server s, Map<String, String> p, String table) throws Exception {
        JSONObject user = s.user(p);
        String orderNum = p.getOrDefault("orderNum", "all");
        JSONArray bills = s.table(table);
        JSONArray rows = new JSONArray();
        for (int i = bills.length() - 1; i >= 0; i--) {
            JSONObject b = bills.getJSONObject(i);
            JSONObject order = s.find(s.table("orders"), b.getString("orderId"));
            if (b.getString("userId").equals(user.getString("id"))
                    && ("all".equals(orderNum) || order.getString("orderNo").equals(orderNum))) {
                JSONObject row = new JSONObject(b.toString()).put("orderNumber", order.getString("orderNo"));
                row.remove("items");
                if ("returns".equals(table)) {
                    row.put("deliveryNumber", b.getString("billNumber")).put("returnAmount", money(b.getDouble("returnAmount")));
                } else {
                    row.put("amount", money(b.getDouble("amount")));
                }
                rows.put(row);
            }
        }
        int page = Integer.parseInt(p.get("page"));
        int size = Integer.parseInt(p.get("pageSize"));
        JSONArray shown = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.length(), page * size); i++) {
            shown.put(rows.get(i));
        }
        return new JSONObject().put("list", new JSONArray().put(shown));
    }

    /** What was asked back for the order (returns and refunds). */
    private static double returned(Server s, JSONObject order) throws Exception {
        double sum = 0;
        for (String table : new String[] { "returns", "refunds" }) {
            JSONArray bills = s.table(table);
            for (int i = 0; i < bills.length(); i++) {
                JSONObject b = bills.getJSONObject(i);
                if (b.getString("orderId").equals(order.getString("id"))) {
                    sum += b.has("amount") ? b.getDouble("amount") : b.getDouble("returnAmount");
                }
            }
        }
        return sum;
    }

    private static boolean usable(JSONObject c, double goodsAmount) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return !c.optBoolean("used") && c.getString("startDate").compareTo(today) <= 0
                && c.getString("endDate").compareTo(today) >= 0 && goodsAmount >= c.getDouble("minAmount");
    }

    private static String[] codes(JSONObject order) {
        String codes = order.optString("coupons");
        return codes.isEmpty() ? new String[0] : codes.split(",");
    }

    private static JSONObject defaultAddress(JSONObject user) throws Exception {
        JSONArray addresses = user.optJSONArray("addresses");
        for (int i = 0; addresses != null && i < addresses.length(); i++) {
            if (addresses.getJSONObject(i).optBoolean("defaultAddress")) {
                return addresses.getJSONObject(i);
            }
        }
        return addresses != null && addresses.length() > 0 ? addresses.getJSONObject(0) : null;
    }

    /** The pick-up places of a store: the store itself and its mall's service desk, joined by "|||". */
    private static String pickUpPlaces(Server s, JSONObject store) throws Exception {
        JSONObject mall = s.find(s.seed.getJSONArray("malls"), store.getString("mallId"));
        return store.getString("name") + " " + store.getString("address") + "|||" + mall.getString("name") + "服务台 "
                + mall.getString("address");
    }

    private static JSONArray idsAsModes(Server s) throws Exception {
        JSONArray modes = new JSONArray();
        JSONArray types = s.seed.getJSONArray("sendTypes");
        for (int i = 0; i < types.length(); i++) {
            modes.put(new JSONObject(types.getJSONObject(i).toString()).put("id", types.getJSONObject(i).getString("modeId")));
        }
        return modes;
    }

    private static JSONObject goods(Server s, String id) throws Exception {
        return s.find(s.seed.getJSONArray("goods"), id);
    }

    private static JSONObject store(Server s, String id) throws Exception {
        JSONObject store = s.find(s.seed.getJSONArray("stores"), id);
        if (store == null) {
            throw new Server.Refused("店铺不存在");
        }
        return store;
    }

    private static String stateText(JSONObject order) throws Exception {
        for (String[] state : STATES) {
            if (state[0].equals(order.getString("state"))) {
                return state[1];
            }
        }
        return order.getString("state");
    }

    private static void trace(JSONObject order, String content) throws Exception {
        if (order.optJSONObject("logistics") == null) {
            return; // picked up at the store: nothing travels
        }
        order.getJSONObject("logistics").getJSONArray("traces").put(new JSONObject().put("time", now()).put("content", content));
    }

    private static JSONObject latest(JSONObject logistics) throws Exception {
        JSONArray traces = logistics.getJSONArray("traces");
        return traces.getJSONObject(traces.length() - 1);
    }

    private static int indexOf(JSONArray list, String id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString("id").equals(id)) {
                return i;
            }
        }
        return -1;
    }

    private static void param(JSONArray params, String name, String value) throws Exception {
        params.put(new JSONObject().put("name", name).put("value", value));
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static JSONObject rmb(double amount) throws Exception {
        return new JSONObject().put("RMB", money(amount));
    }

    static String money(double amount) {
        return String.format("%.2f", amount);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
