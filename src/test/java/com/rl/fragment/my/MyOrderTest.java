/*
 * Drives the order list through several flows: paging through all orders, reloading on a payment
 * broadcast, filtering by status tab, starting payment for an unpaid order, and delaying,
 * confirming and deleting shipped orders. Orders are made through the OrderTestBase helpers. Every
 * step waits on the ExpandableListView's group count because each load is asynchronous.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;

import com.bradetra.mjie.R;
import com.rl.OrderTestBase;
import com.rl.business.Business;
import com.rl.fragment.good.PayAct;
import com.rl.view.PullToRefreshView;

import org.junit.Test;

import java.util.Map;

public class MyOrderTest extends OrderTestBase {

    @Test
    public void ordersByStatusTabPageByPageAndAnUnpaidOneGoesToPayment() throws Exception {
        buyer();
        // Eleven unpaid g1 orders plus one paid g2 order make 12. That is more than the 10 that
        // fill the first page, so the next page adds exactly two.
        for (int i = 0; i < 11; i++) {
            placeOrder("g1", 1);
        }
        paidAndShipped(placeOrder("g2", 1), null);
        Activity a = open(MyOrderFragment.class);
        ExpandableListView list = a.findViewById(R.id.order_con_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);
        ((PullToRefreshView) a.findViewById(R.id.pull)).getChildAt(1).performClick(); // 上拉加载：下一页
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 12);
        // a payment result (as a refund or return sends on success) reloads the first page afresh, not appended (22)
        a.sendBroadcast(new Intent("com.rl.fragment.good.PayResultFragment"));
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);

        click(a, R.id.mLL_payed);
        // Only the g2 order, paid with no tracking number, is waiting to ship, so this tab shows
        // one group.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("待发货", ((Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get("state"));
        click(a, R.id.mLL_unpay);
        // The eleven unpaid orders still fill a single page of 10.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 10);

        idle();
        textView(list, R.id.to_pay, "立即付款").performClick();
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PayAct.class.getName(), pay.getComponent().getClassName());
        // The amount is g1's 199.00 plus 10.00 freight, so 209.00.
        assertEquals("209.00", ((Map<?, ?>) pay.getSerializableExtra("order")).get("amount"));
    }

    @Test
    public void confirmReceiptDelayItAndDeleteAFinishedOrder() throws Exception {
        buyer();
        String first = placeOrder("g1", 1);
        paidAndShipped(first, "SF1001");
        String second = placeOrder("g2", 1);
        paidAndShipped(second, "SF1002");
        // With the "beShipped" param the list opens on the shipped tab, which holds both paid and
        // shipped orders.
        Activity a = open(MyOrderFragment.class, "params", "beShipped");
        ExpandableListView list = a.findViewById(R.id.order_con_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);

        idle();
        textView(list, R.id.delay_to_take_shop, "顺延收货").performClick(); // the newest order first
        waitFor(() -> "1".equals(((Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get("isDelay")));

        idle();
        textView(list, R.id.affrim_take_shop, "确认收货").performClick();
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        // The confirmed order leaves the shipped tab, and the server moves it to state signIn.
        assertEquals("signIn", order(second).getString("state"));

        // no button of the list deletes; the request as the screen makes it
        Business.deleteOrder(a, second, buyer.getString("id"));
        // Deletion is checked on the server record, since the list is not reloaded by this call.
        waitFor(() -> order(second).getBoolean("deleted"));
        click(a, R.id.mLL_signIn);
        // The only signed-in order was the one deleted, so the signIn tab comes back empty.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 0);
    }
}
