/*
 * Walks the return-of-goods form and the refund-of-money form through validation, submission and
 * listing among pending requests. Each test places and pays an order through OrderTestBase, fills
 * the form one field at a time, and checks the toast each missing or bad value raises. It then
 * confirms the server record and the rows of WaitRefundFragment. The refund test also posts a
 * return for the same order directly, to check that the list's two tabs rebind their rows.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.OrderTestBase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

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
        // The order's single goods line becomes one row once the order has loaded.
        waitFor(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        // The row shows the ordered count of 2.
        assertEquals("2", ((TextView) row.findViewById(R.id.returnMoney04)).getText().toString());
        // Tapping the circle selects this row for return.
        row.findViewById(R.id.image_circle).performClick();
        ((EditText) row.findViewById(R.id.returnMoney06)).setText("1");
        ((EditText) row.findViewById(R.id.returnMoney07)).setText("."); // a lone point, as the amount begins
        // A lone "." in the amount gives a total of 0.0 rather than an error.
        assertEquals("0.0", text(a, R.id.returnMoney10));
        // a picture: 从相册选择 → picked → cropped, the results coming back to the activity
        click(a, R.id.select01);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File picked = File.createTempFile("album", ".png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No crop screen runs, so the crop's output file is created from the album picture.
        Files.copy(picked.toPath(), new File(cropped.getPath()).toPath());
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent(cropped.toString()));
        // A drawable on the slot shows that the cropped picture came back to the form.
        assertNotNull(((ImageView) a.findViewById(R.id.select01)).getDrawable());
        click(a, R.id.ko_to_submit);
        assertEquals("请填写退货原因!", awaitToast());

        type(a, R.id.returnMoney11, "尺码不合适");
        click(a, R.id.ko_to_submit);
        // Once the reason is filled in, the "." amount is the next check to fail.
        assertEquals("请重新输入退款金额", awaitToast());
        ((EditText) row.findViewById(R.id.returnMoney07)).setText("199");
        click(a, R.id.ko_to_submit);
        waitFor(a::isFinishing);
        JSONObject back = server.table("returns").getJSONObject(0);
        // One of the two items at g1's price gives a return amount of 199.0.
        assertEquals(199.0, back.getDouble("returnAmount"), 0.001);
        // "pics" holds a count of pictures, here the one upload.
        assertEquals(1, back.getInt("pics"));
        assertEquals("returning", order(id).getString("reStateName"));

        // Filtered by the order's number, the returns list must show the reason, the pending state
        // and the amount.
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
        // The info extra is "orderId,0,209.00", yet the screen is expected to cap the refund at
        // 199.0.
        waitFor(() -> ((TextView) a.findViewById(R.id.most_back_comment)).getText().toString().equals("最多199.0元"));
        type(a, R.id.money_much, "100");
        click(a, R.id.ko_to_back);
        // With an amount entered but no reason, the reason check fails first.
        assertEquals("请输入退货原因!", awaitToast());

        type(a, R.id.back_shop_reason, "不想要了");
        type(a, R.id.money_much, ".");
        click(a, R.id.ko_to_back);
        assertEquals("请重新输入退款金额", awaitToast());
        type(a, R.id.money_much, "100");
        click(a, R.id.ko_to_back);
        waitFor(a::isFinishing);
        assertEquals("refunding", order(id).getString("reStateName"));

        Activity list = open(WaitRefundFragment.class, "params", "comment", "deliveryNumber", "all");
        waitFor(() -> textView(list.findViewById(R.id.data_list), R.id.return06, "不想要了") != null);
        assertNotNull(textView(list.findViewById(R.id.data_list), R.id.return03, "￥100.00"));
        assertNotNull(textView(list.findViewById(R.id.data_list), R.id.return04, "待审核"));

        // a return of the same order too: the tabs switch between the two lists, rows re-bound
        post("applyToReturnShop", "userId", buyer.getString("id"), "orderId", id, "itemIds",
                order(id).getJSONArray("goods").getJSONObject(0).getString("id"), "nums", "1", "amounts", "50", "reason", "颜色不对");
        // Switching to the returns tab must show the posted return's reason in place of the
        // refund's.
        click(list, R.id.return_shop_layout);
        waitFor(() -> textView(list.findViewById(R.id.data_list), R.id.return06, "颜色不对") != null);
        // Switching back must bind the refund rows again.
        click(list, R.id.return_money_layout);
        waitFor(() -> textView(list.findViewById(R.id.data_list), R.id.return06, "不想要了") != null);
    }
}
