package com.rl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import shop.OrderServices;

/** What the order tests share: a buyer with an address and cart lines, orders placed and moved on through the server. */
public abstract class OrderTestBase extends ShopTestBase {

    protected JSONObject buyer;

    protected JSONObject buyer() throws Exception {
        buyer = loggedIn("13900000005", "secret1");
        buyer.put("addresses", new JSONArray().put(new JSONObject().put("id", "a1").put("firstName", "王小明")
                .put("mobile", "13900000005").put("districtLabel", "北京市 东城区").put("districtId", "d110101")
                .put("email", "").put("street", "长安街1号").put("defaultAddress", true)));
        return buyer;
    }

    /** A line put into the buyer's cart; its id. */
    protected String cartLine(String goodsId, String spec, int count) throws Exception {
        String id = server.nextId();
        buyer.getJSONArray("cart").put(new JSONObject().put("id", id).put("goodsId", goodsId).put("spec", spec)
                .put("count", count).put("selected", true));
        return id;
    }

    /** An order placed through the server's order services (the order screen's requests); its id. */
    protected String placeOrder(String goodsId, int count) throws Exception {
        String line = cartLine(goodsId, "默认", count);
        String draft = new JSONObject(post("getOrderGoodInfo", "userId", buyer.getString("id"), "orderItemId", line))
                .getJSONObject("order").getString("id");
        return new JSONObject(post("commitOrder", "userId", buyer.getString("id"), "orderId", draft, "orderItemIds", line))
                .getJSONObject("order").getString("orderId");
    }

    /** Paid by Alipay's notice, then shipped by the shop (what happens away from the app). */
    protected void paidAndShipped(String orderId, String expressNumber) throws Exception {
        JSONObject order = order(orderId);
        post("aliNotify", "out_trade_no", order.getString("orderNo"), "total_fee", String.valueOf(order.getDouble("amount")),
                "trade_status", "TRADE_SUCCESS");
        if (expressNumber != null) {
            OrderServices.ship(server, orderId, "顺丰", expressNumber);
        }
    }

    protected JSONObject order(String id) {
        return server.find(server.table("orders"), id);
    }

    /** The first view under root with the id whose text is the given one (rows of lists repeat ids). */
    protected static TextView textView(View root, int id, String text) {
        if (root.getId() == id && root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
