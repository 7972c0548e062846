/*
 * Tests the limit-sale tab: its four choices from the server, a pager page for each, and
 * countdowns that tick on the main looper. It also checks that tapping a choice switches the page
 * and that a sale's button opens its screen. Pages are keyed by the chooseId of their first
 * TimeSell item, so the checks do not rest on the order of the pager's child views. The older tab
 * class is checked separately and must still show today's list.
 */
package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.adpter.TimeSellNewAdapter;
import com.rl.model.TimeSell;

import org.junit.Test;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class LimitSaleTabTest extends ShopTestBase {

    /** Today / last / coming / the activity: each list from the server with its countdown ticking. */
    @Test
    public void listsWithCountdowns() throws Exception {
        Activity a = open(Tab3NewFragment.class);
        final LinearLayout choices = (LinearLayout) a.findViewById(R.id.sell_choose);
        // The choice bar is built from the server answer, so its four entries only exist once that
        // answer has arrived.
        waitFor(() -> choices.getChildCount() == 4);
        String[] names = { "今日特卖", "最后疯抢", "即将上线", "周年庆" };
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) choices.getChildAt(i).findViewById(R.id.choose_name)).getText().toString());
        }
        // Runs pending main-thread work so each page's list is filled before it is read.
        idle();
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        Map<String, ListView> pages = new HashMap<String, ListView>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.listView);
            // Empty pages are skipped, as they have no first item to key them by.
            if (list.getAdapter().getCount() > 0) {
                pages.put(((TimeSell) list.getAdapter().getItem(0)).chooseId, list);
            }
        }
        assertEquals("Bloom 女装专场", name(pages.get("c0")));
        assertEquals("数码限时购", name(pages.get("c1")));
        assertEquals("男装新品预售", name(pages.get("c2")));
        assertEquals("耳机周年庆", name(pages.get("act1")));
        // Only the prefix is compared, so the seconds, which keep counting, do not affect the
        // check.
        assertTrue(time(pages.get("c2")).startsWith("距活动开始:0天2时59分"));
        assertTrue(time(pages.get("c1")).startsWith("距活动结束:0天1时29分"));

        // Three seconds of looper time must change the shown countdown of today's first sale.
        String before = time(pages.get("c0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, time(pages.get("c0")));

        // Tapping the third choice moves the pager to index 2.
        choices.getChildAt(2).findViewById(R.id.choose_name).performClick();
        assertEquals(2, pager.getCurrentItem());
        // 去抢购 on the coming sale: its page counts down to the start
        row(pages.get("c2")).findViewById(R.id.go).performClick();
        // The sale screen that opens shows the same countdown to the start.
        assertTrue(text(openNext(a), R.id.time).startsWith("距活动开始"));
    }

    /** The older version of the tab still opens by its class name, on today's sales. */
    @Test
    public void olderVersionOpens() throws Exception {
        Activity a = open(Tab3Fragment.class);
        final LinearLayout choices = (LinearLayout) a.findViewById(R.id.sell_choose);
        waitFor(() -> choices.getChildCount() == 4);
        // The older tab shows a single list, holding only today's one sale.
        ListView list = (ListView) a.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bloom 女装专场", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString());
    }

    /**
     * Builds a new view for the first item through the adapter instead of reading an on-screen
     * child, so the text is what the adapter shows right now.
     */
    private static View row(ListView list) {
        return ((TimeSellNewAdapter) list.getAdapter()).getView(0, null, list);
    }

    private static String name(ListView list) {
        return ((TextView) row(list).findViewById(R.id.name)).getText().toString();
    }

    private static String time(ListView list) {
        return ((TextView) row(list).findViewById(R.id.time)).getText().toString();
    }
}
