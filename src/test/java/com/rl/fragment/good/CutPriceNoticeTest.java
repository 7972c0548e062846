/*
 * Opens the price-drop notice form from a goods page and checks its input rules against the
 * server's notices table. The logged-in user's phone is prefilled, and a bare-point price or an
 * empty phone is refused with a prompt. A malformed phone is refused with a failure toast, and
 * nothing is stored in either case.
 */
package com.rl.fragment.good;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;

public class CutPriceNoticeTest extends ShopTestBase {

    /** Opens the notice from the goods page, which stays beneath it. */
    private Activity notice() throws Exception {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("entityName", "g1");
        info.put("sku", "g1-0-0");
        final Activity goods = open(GoodInfoFragment.class, "goodInfo", info);
        // A non-null selectorWindow is taken as the goods page having loaded, so the notice button
        // in the first pager view can be found.
        waitFor(() -> field(goods, "selectorWindow") != null);
        ((List<View>) field(goods, "viewList")).get(0).findViewById(R.id.jiangjiatongzhi).performClick();
        final Activity a = openOver(goods);
        // The phone box fills from the user's data asynchronously, so waiting on it avoids reading
        // an empty field.
        waitFor(() -> ((TextView) a.findViewById(R.id.phone)).getText().length() > 0);
        return a;
    }

    @Test
    public void theUsersPhoneIsOfferedAndTheNoticeIsStored() throws Exception {
        loggedIn("13800000051", "secret1");
        Activity a = notice();
        assertEquals(0, server.table("notices").length()); // the goods page beneath sent none
        assertEquals("13800000051", ((TextView) a.findViewById(R.id.phone)).getText().toString());
        type(a, R.id.price, "."); // a lone point is no price
        click(a, R.id.ensure);
        assertEquals("请输入期望价格", awaitToast());
        assertEquals(0, server.table("notices").length());
        type(a, R.id.price, "150");
        click(a, R.id.ensure);
        assertEquals("通知成功", awaitToast());
        assertEquals(1, server.table("notices").length());
        assertEquals("13800000051", server.table("notices").getJSONObject(0).getString("phone"));
        assertEquals("150", server.table("notices").getJSONObject(0).getString("price"));
    }

    @Test
    public void anEmptyOrMalformedPhoneIsRefused() throws Exception {
        loggedIn("13800000052", "secret1");
        Activity a = notice();
        type(a, R.id.price, "150");
        type(a, R.id.phone, "");
        click(a, R.id.ensure);
        assertEquals("请输入手机号码", awaitToast());
        type(a, R.id.phone, "12345");
        click(a, R.id.ensure);
        // Unlike the empty phone, 12345 gets past the local prompt and is refused with a failure
        // toast, still leaving the table empty.
        assertEquals("通知失败", awaitToast());
        assertEquals(0, server.table("notices").length());
    }
}
