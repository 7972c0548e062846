/*
 * Checks the order detail screen for a paid and shipped order of two g1 items, and the express
 * tracking screen opened from it. The order number is awaited first because the detail loads
 * asynchronously. The amounts work out as 2 × ￥199.00 = ￥398.00, plus ￥10.00 freight = ￥408.00.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import com.bradetra.mjie.R;
import com.rl.OrderTestBase;

import org.junit.Test;

public class MyOrderDetailTest extends OrderTestBase {

    @Test
    public void detailShowsGoodsAddressAmountsAndTheExpressTracking() throws Exception {
        buyer();
        String id = placeOrder("g1", 2);
        paidAndShipped(id, "SF2001");
        Activity a = open(MyOrderDetailFragment.class, "orderId", id);
        waitFor(() -> text(a, R.id.my_order_tv_number).equals(order(id).getString("orderNo")));
        assertEquals("王小明", text(a, R.id.my_order_tv_recipient));
        assertEquals("北京市 东城区 长安街1号", text(a, R.id.my_order_tv_addr));
        assertEquals("碎花连衣裙", text(a, R.id.my_order_tv_goods_name));
        assertEquals("2", text(a, R.id.my_order_tv_goods_allcount));
        assertEquals("￥398.00", text(a, R.id.my_order_tv_goods_allpay));
        assertEquals("￥10.00", text(a, R.id.my_order_tv_goods_freight));
        assertEquals("￥408.00", text(a, R.id.my_order_tv_pay));
        assertEquals("支付宝", text(a, R.id.my_order_tv_pay_type));
        assertEquals("待收货", text(a, R.id.my_order_tv_state));
        assertEquals("快件运输中，正发往北京市 东城区", text(a, R.id.my_order_tv_courier));

        click(a, R.id.my_order_detail_ll_exprees);
        Activity express = openNext(a);
        // The tracking container is expected to have two child views once the tracking reply has
        // been bound.
        waitFor(() -> ((LinearLayout) express.findViewById(R.id.exprees_info_ll)).getChildCount() == 2);
        assertEquals("信息来源: 顺丰快递", text(express, R.id.exprees_info_tv_source));
        assertEquals("运单编号: SF2001", text(express, R.id.express_info_tv_number));
        // On this screen the gap between the place names is U+3000, while the detail screen above
        // kept an ordinary space.
        assertEquals("快件运输中，正发往北京市\u3000东城区", text(express, R.id.express_info_tv_state)); // ToDBC: full-width
    }
}
