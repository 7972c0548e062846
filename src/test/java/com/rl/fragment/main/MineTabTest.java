/*
 * Tests the mine tab. When it opens logged out, it only prompts for login. When logged in, it
 * shows the user's name, order counts by state taken from the server's orders table, and a
 * usable-coupon count that matches the coupon screen. Logging out must clear the stored login and
 * the shown name, and must start the login screen.
 */
package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.login.LoginFragment;
import com.rl.storage.AccountShare;

import org.json.JSONObject;
import org.junit.Test;

public class MineTabTest extends ShopTestBase {

    /** Logged out: the login prompt. */
    @Test
    public void loggedOut() throws Exception {
        open(Tab5Fragment.class);
        assertEquals("请先登录", awaitToast());
    }

    /** Logged in: the name and the order counts from the server; logging out clears the login and opens the login screen. */
    @Test
    public void summaryAndLogout() throws Exception {
        JSONObject user = loggedIn("13900000009", "secret1");
        // Two unpaid orders and one in signIn state: 3 in all, 2 to pay and 1 to evaluate.
        for (String state : new String[] { "unpay", "unpay", "signIn" }) {
            server.table("orders").put(new JSONObject().put("id", server.nextId()).put("userId", user.getString("id")).put("state", state));
        }
        final Activity a = open(Tab5Fragment.class);
        // The counts are read only after the name shows up, which the test takes as the summary
        // having loaded.
        waitFor(() -> "13900000009".equals(((TextView) a.findViewById(R.id.tab5_tv_userName)).getText().toString()));
        assertEquals("3", ((TextView) a.findViewById(R.id.my_order)).getText().toString());
        assertEquals("2", ((TextView) a.findViewById(R.id.tab5_tv_pay_num)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.tab5_tv_evaluate_num)).getText().toString());
        // No order is waiting to ship, so that badge is hidden rather than showing 0.
        assertEquals(View.GONE, a.findViewById(R.id.tab5_tv_seng_carg_num).getVisibility());
        // the usable coupons, as the coupon screen counts them (the seed's cp4 has ended)
        assertEquals("3", ((TextView) a.findViewById(R.id.tab5_tv_totalCou)).getText().toString());
        click(a, R.id.tab5_ll_mine_coupon);
        Activity coupons = openOver(a);
        // The coupon screen's title must show the same 3 as the tab.
        waitFor(() -> ((TextView) coupons.findViewById(R.id.mine_coupon_tv_title_left)).getText().toString().equals("可用优惠劵(3)"));

        click(a, R.id.loginOut);
        assertFalse(AccountShare.getIsLogin(a));
        // Logging out also blanks the shown name, not only the stored login.
        assertEquals("", ((TextView) a.findViewById(R.id.tab5_tv_userName)).getText().toString());
        assertEquals(LoginFragment.class.getName(), shadowOf(a).getNextStartedActivity().getStringExtra("fragment"));
    }
}
