package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.OrderTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

public class ReturnRefundTest extends OrderTestBase {

    @Test
    public void aReturnOfGoodsNeedsItsReasonAndShowsAmongTheReturns() throws Exception {
        buyer();
        String id = placeOrder("g1", 2);
        paidAndShipped(id, "SF3001");
        HashMap<String, Object> been = new HashMap<String, Object>();
        been.put("id", id);
        Activity a = open(ApplyBackShop.class, "been", been);
        LinearLayout rows = a.findViewById(R.id.shop_info);
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("2", ((TextView) row.findViewById(R.id.returnMoney04)).getText().toString());
        row.findViewById(R.id.image_circle).performClick();
        ((EditText) row.findViewById(R.id.returnMoney06)).setText("1");
        ((EditText) row.findViewById(R.id.returnMoney07)).setText("199");
        click(a, R.id.ko_to_submit);
        assertEquals("请填写退货原因!", awaitToast());

        type(a, R.id.returnMoney11, "尺码不合适");
        click(a, R.id.ko_to_submit);
        waitFor(a::isFinishing);
        JSONObject back = server.table("returns").getJSONObject(0);
        assertEquals(199.0, back.getDouble("returnAmount"), 0.001);
        assertEquals("returning", order(id).getString("reStateName"));

        Activity list = open(WaitRefundFragment.class, "params", "shop", "deliveryNumber", order(id).getString("orderNo"));
        waitFor(() -> textView(list.findViewById(R.id.data_list), R.id.return06, "尺码不合适") != null);
        assertNotNull(textView(list.findViewById(R.id.data_list), R.id.return04, "待审核"));
        assertNotNull(textView(list.findViewById(R.id.data_list), R.id.return03, "￥199.00"));
    }

    @Test
    public void aRefundOfMoneyNeedsItsReasonAndShowsAmongTheRefunds() throws Exception {
        buyer();
        String id = placeOrder("g1", 1);
        paidAndShipped(id, null);
        Activity a = open(BackMoneyFragment.class, "info", id + ",0,209.00");
        waitFor(() -> ((TextView) a.findViewById(R.id.most_back_comment)).getText().toString().equals("最多199.0元"));
        type(a, R.id.money_much, "100");
        click(a, R.id.ko_to_back);
        assertEquals("请输入退货原因!", awaitToast());

        type(a, R.id.back_shop_reason, "不想要了");
        click(a, R.id.ko_to_back);
        waitFor(a::isFinishing);
        assertEquals("refunding", order(id).getString("reStateName"));

        Activity list = open(WaitRefundFragment.class, "params", "comment", "deliveryNumber", "all");
        waitFor(() -> textView(list.findViewById(R.id.data_list), R.id.return06, "不想要了") != null);
        assertNotNull(textView(list.findViewById(R.id.data_list), R.id.return03, "￥100.00"));
        assertNotNull(textView(list.findViewById(R.id.data_list), R.id.return04, "待审核"));
    }
}
