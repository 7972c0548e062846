/*
 * Drives the order-confirmation screen over cart lines set up through OrderTestBase. It checks
 * both the totals shown and the order the server stores once confirmed. The three tests cover a
 * cart checkout with a changed delivery mode and a note, a buy-now line, and a coupon picked on a
 * second screen. Each test ends at the payment screen.
 */
package com.rl.fragment.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.rl.OrderTestBase;
import com.rl.view.SelectDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class CommitOrderTest extends OrderTestBase {

    @Test
    public void commitsTheCartsSelectedItemsWithSendTypeAndNote() throws Exception {
        buyer();
        String dress = cartLine("g1", "红 S", 1);
        String coat = cartLine("g2", "卡其 M", 2);
        String phone = cartLine("g3", "黑", 1);
        // The orderId extra carries cart line ids joined by commas. The phone line is left out so
        // the test can show later that it stays in the cart.
        Activity a = open(CommitOrderFragment.class, "orderId", dress + "," + coat);
        waitFor(() -> text(a, R.id.mTextView_price_sum).equals("￥1127.00")); // 199 + 2 × 459 + 10 运费
        assertEquals("王小明", text(a, R.id.mTextView_username));
        assertEquals("共3件", text(a, R.id.mTextView_good_sum));

        // 配送方式：到店自提（不收运费）
        textView(a.findViewById(R.id.mExpandableListView_order_list), R.id.mTextView_shop_send, "快递配送").performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SelectDialog);
        // Item index 1 in the dialog list is the pick-up entry, and the total falls by the
        // freight: 1127 − 10 = 1117.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.mListView)).performItemClick(1);
        waitFor(() -> text(a, R.id.mTextView_price_sum).equals("￥1117.00"));

        type(a, R.id.mTextView_beizhu, "请包装好");
        click(a, R.id.mTextView_confirm);
        Intent pay = paymentOpened(a);
        // The payment intent's order map carries the new order's id, which is used to read the
        // stored order back from the server.
        JSONObject order = order((String) ((Map<?, ?>) pay.getSerializableExtra("order")).get("orderId"));
        assertEquals("unpay", order.getString("state"));
        assertEquals(1117.0, order.getDouble("amount"), 0.001);
        assertEquals("oneself", order.getString("modeName"));
        assertEquals("请包装好", order.getString("remark"));
        assertEquals("王小明", order.getJSONObject("address").getString("firstName"));
        // Only the two committed lines leave the cart, so the phone line, never in the orderId
        // extra, is the one left.
        assertEquals(1, buyer.getJSONArray("cart").length());
        assertEquals(phone, buyer.getJSONArray("cart").getJSONObject(0).getString("id"));
    }

    @Test
    public void buyNowCommitsItsOwnLine() throws Exception {
        buyer();
        cartLine("g1", "红 S", 1);
        String now = cartLine("g3", "黑", 1);
        // With buyNow set to 1, only the given line is ordered, and the dress line must survive
        // the commit.
        Activity a = open(CommitOrderFragment.class, "orderId", now, "buyNow", "1");
        waitFor(() -> text(a, R.id.mTextView_price_sum).equals("￥3009.00"));
        click(a, R.id.mTextView_confirm);
        paymentOpened(a);
        assertEquals(1, buyer.getJSONArray("cart").length());
        assertEquals("g1", buyer.getJSONArray("cart").getJSONObject(0).getString("goodsId"));
    }

    @Test
    public void usableCouponsAreListedAndTheChosenOneLowersTheAmount() throws Exception {
        buyer();
        Activity a = open(CommitOrderFragment.class, "orderId", cartLine("g1", "红 S", 1));
        waitFor(() -> text(a, R.id.mTextView_price_sum).equals("￥209.00"));

        // The coupon screen is opened for a result, so its intent is captured here to be answered
        // later through receiveResult.
        click(a, R.id.mRl_youhui);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        Activity coupons = openOver(a);
        ExpandableListView list = coupons.findViewById(R.id.mExpandableListView);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        ExpandableListAdapter shown = list.getExpandableListAdapter();
        // 满100减20 and the 10元现金券; not the 满5000 one nor the expired one
        assertEquals(1, shown.getChildrenCount(0));
        assertEquals("满100减20优惠券", ((Map<?, ?>) shown.getChild(0, 0)).get("cpnName"));
        assertEquals(1, shown.getChildrenCount(1));
        assertEquals("10元现金券", ((Map<?, ?>) shown.getChild(1, 0)).get("cpnName"));

        idle();
        ((View) textView(list, R.id.mTextView_youhui_name, "满100减20优惠券").getParent().getParent())
                .findViewById(R.id.mImageView_icon).performClick();
        click(coupons, R.id.mTextView_comfirm);
        // Robolectric does not carry a result between activities on its own, so the coupon
        // screen's result intent is handed to the order screen by hand.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        // The 209 total before the coupon, less the coupon's 20, gives 189. The discount amount
        // and the coupon's name then show on the screen.
        waitFor(() -> text(a, R.id.mTextView_price_sum).equals("￥189.00"));
        assertEquals("￥20.00", text(a, R.id.has_youhui));
        assertEquals("满100减20优惠券", text(a, R.id.mTextView_type_youhui));

        click(a, R.id.mTextView_confirm);
        Intent pay = paymentOpened(a);
        JSONObject order = order((String) ((Map<?, ?>) pay.getSerializableExtra("order")).get("orderId"));
        assertEquals(20.0, order.getDouble("discount"), 0.001);
        assertEquals(true, server.find(buyer.getJSONArray("coupons"), "cp1").getBoolean("used"));
    }

    /**
     * Waits for the next started activity, since the commit answers asynchronously. It then checks
     * that this activity is PayAct with an order extra and that the orders table is no longer
     * empty. The consumed intent is returned so the caller can read the order id.
     */
    private Intent paymentOpened(Activity a) throws Exception {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayAct.class.getName(), pay.getComponent().getClassName());
        assertNotNull(pay.getSerializableExtra("order"));
        assertFalse(server.table("orders").length() == 0);
        return pay;
    }
}
