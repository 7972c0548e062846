/*
 * Checks that the coupon screen splits a user's coupons into a usable tab and an expired tab,
 * shows the count in both tab titles, and renders each usable row's name, value, condition and
 * validity. The test copies the first four seeded coupons into the logged-in user's record and
 * marks the second one used. It then opens the screen, waits for both titles, and reads the list
 * adapter before and after tapping the expired tab.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.lib.LZBaseAdapter;
import com.rl.ShopTestBase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class MineCouponTest extends ShopTestBase {

    @Test
    public void usableAndExpiredCoupons() throws Exception {
        JSONObject user = loggedIn("13800000017", "secret7");
        // the seed's coupons as the server gives them to the user (cp4 ended in 2025), cp2 used since
        JSONArray coupons = new JSONArray();
        JSONArray seed = server.seed.getJSONArray("coupons");
        for (int i = 0; i < 4; i++) {
            // Each seed coupon is copied through its JSON text, so setting "used" leaves the seed
            // itself unchanged; only index 1 (cp2) gets used=true.
            coupons.put(new JSONObject(seed.getJSONObject(i).toString()).put("used", i == 1));
        }
        user.put("coupons", coupons).put("couponsGiven", true);

        final Activity activity = open(MineCouponFragment.class);
        final TextView left = (TextView) activity.findViewById(R.id.mine_coupon_tv_title_left);
        final TextView right = (TextView) activity.findViewById(R.id.mine_coupon_tv_title_right);
        // Both titles are polled together because the counts arrive asynchronously; cp2 (used) and
        // cp4 make the two expired coupons, which leaves two usable ones.
        waitFor(() -> left.getText().toString().equals("可用优惠劵(2)") && right.getText().toString().equals("已失效优惠卷(2)"));
        LZBaseAdapter rows = rows(activity, R.id.mine_coupon_lv);
        assertEquals(2, rows.getCount());
        View row = rows.getView(0, null, (ListView) activity.findViewById(R.id.mine_coupon_lv));
        assertEquals("满100减20优惠券", text(row, R.id.item_coupon_name));
        assertEquals("￥20.00", text(row, R.id.item_coupon_value));
        assertEquals("满100.00元可用", text(row, R.id.item_coupon_conditions));
        assertEquals("有效期: 2026-01-01 -- 2027-12-31", text(row, R.id.item_coupon_date));
        assertEquals("cp3", ((Map<?, ?>) rows.getItem(1)).get("id"));

        // The same adapter reference still serves after the tab switch, so the counts and items
        // below are read from the rows already in hand.
        right.performClick();
        assertEquals(2, rows.getCount());
        assertEquals("cp2", ((Map<?, ?>) rows.getItem(0)).get("id"));
        assertEquals("cp4", ((Map<?, ?>) rows.getItem(1)).get("id"));
    }

    /**
     * Reads a child TextView of a list row by its id and returns its text as a plain String.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
