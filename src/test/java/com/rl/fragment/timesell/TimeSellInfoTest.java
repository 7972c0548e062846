/*
 * Checks the limit-sale detail screen: the goods of sale ls1 loaded from the server, the sale's
 * name, and the countdown text built from the seconds left. The sale is opened with the extras the
 * limit-sale lists pass. The countdown is stepped by advancing the main looper with Robolectric's
 * idleFor.
 */
package com.rl.fragment.timesell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.adpter.TimeSellInfoAdapter;

import org.junit.Test;

import java.time.Duration;

public class TimeSellInfoTest extends ShopTestBase {

    @Test
    public void oneSaleShowsItsGoodsAndCountsDown() throws Exception {
        // as the limit-sale lists open it: the sale's id, name, pictures and seconds left
        Activity sale = open(TimeSellInfoFragment.class, "prmApplyId", "ls1", "limitedName", "Bloom 女装专场",
                "picUrl", "{\"picA\":\"img/ls1_a.png\",\"picC\":\"img/ls1_b.png\"}", "time", 3661L, "chooseId", "c1");
        final TimeSellInfoAdapter goods = (TimeSellInfoAdapter) rows((ListView) sale.findViewById(R.id.listView));
        waitFor(() -> goods.getCount() == 1);
        // Item 0 is a group whose datas list holds the sale's goods in order.
        assertEquals("碎花连衣裙", goods.getItem(0).datas.get(0).skuTitle);
        assertEquals("169.15", goods.getItem(0).datas.get(0).prmPrice);
        assertEquals("修身风衣", goods.getItem(0).datas.get(1).skuTitle);
        assertEquals("Bloom 女装专场", text(sale, R.id.name));

        // 3661 s; the countdown's first tick comes at once
        assertEquals("距活动结束:0天1时1分0秒", text(sale, R.id.time));
        // After the immediate first tick, 3660 s were left (1 h 1 min 0 s); one more second leaves
        // 3659 s, shown as 1 h 0 min 59 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("距活动结束:0天1时0分59秒", text(sale, R.id.time));
    }

    @Test
    public void theCountdownStopsAtZero() throws Exception {
        Activity sale = open(TimeSellInfoFragment.class, "prmApplyId", "ls1", "limitedName", "Bloom 女装专场",
                "picUrl", "{\"picA\":\"img/ls1_a.png\",\"picC\":\"img/ls1_b.png\"}", "time", 2L, "chooseId", "c1");
        // Five seconds of looper time on a 2-second countdown must stop it at zero rather than let
        // it go negative.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("距活动结束:0天0时0分0秒", text(sale, R.id.time));
    }
}
