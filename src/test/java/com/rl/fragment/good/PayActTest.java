/*
 * Opens the payment screen directly with the order map an order commit passes, then pays through
 * each of two payment paths. The outcome is decided by the PaidAlipay and PaidWechat switches.
 * They are reset to unpaid after every test, so one test's success cannot carry into the next. The
 * stored order state shows whether the server recorded the payment.
 */
package com.rl.fragment.good;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PaidAlipay;
import com.bradetra.mjie.R;
import com.rl.OrderTestBase;
import com.tencent.mm.sdk.openapi.PaidWechat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

public class PayActTest extends OrderTestBase {

    @After
    public void unpaid() {
        PaidAlipay.set(false);
        PaidWechat.set(false);
    }

    @Test
    public void alipayStaysUnpaidUnlessTheTestSwitchPays() throws Exception {
        buyer();
        String id = placeOrder("g1", 1);
        Activity pay = payScreen(id);
        click(pay, R.id.mTextView_pay);
        // With no payment method chosen, tapping pay only prompts for one.
        assertEquals("请选择支付方式", awaitToast());

        click(pay, R.id.mLL_zhifubao);
        click(pay, R.id.mTextView_pay);
        assertEquals("支付失败", awaitToast());
        assertEquals("unpay", order(id).getString("state"));

        PaidAlipay.set(true);
        click(pay, R.id.mTextView_pay);
        assertEquals("支付成功", awaitToast());
        assertEquals("payed", order(id).getString("state"));
        Activity result = openNext(pay);
        assertEquals(order(id).getString("orderNo"), ((TextView) result.findViewById(R.id.order_number)).getText().toString());
        // The amount shows as a float followed by 元: one g1 at 199 plus 10 freight is 209.0.
        assertEquals("209.0元", ((TextView) result.findViewById(R.id.order_all_price)).getText().toString());
    }

    @Test
    public void wechatStaysUnpaidUnlessTheTestSwitchPays() throws Exception {
        buyer();
        String id = placeOrder("g2", 1);
        Activity pay = payScreen(id);
        click(pay, R.id.mLL_weixin);
        click(pay, R.id.mTextView_pay);
        paying(pay);
        // A prepay record is stored on the server even while the switch leaves the order unpaid.
        assertEquals(1, server.table("wxPrepays").length());
        assertEquals("unpay", order(id).getString("state"));

        PaidWechat.set(true);
        click(pay, R.id.mTextView_pay);
        paying(pay);
        assertEquals("payed", order(id).getString("state"));
        assertEquals("微信支付", order(id).getString("payMethod"));
    }

    /** Waits until the pay screen's progress layer is gone: WeChat has been asked (the app's request answered). */
    private void paying(Activity pay) throws Exception {
        // The progress overlay's container vanishing marks the round trip as finished.
        waitFor(() -> pay.findViewById(com.galnevan.framework.R.id.sv_outmost_container) == null);
    }

    /** PayAct as the order screen opens it after a commit. */
    private Activity payScreen(String id) throws Exception {
        JSONObject order = order(id);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("orderId", id);
        map.put("orderNum", order.getString("orderNo"));
        map.put("goodNum", "1");
        // The amount goes into the map as a float.
        map.put("amount", (float) order.getDouble("amount"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayAct.class).putExtra("order", map);
        return Robolectric.buildActivity(PayAct.class, intent).setup().get();
    }
}
