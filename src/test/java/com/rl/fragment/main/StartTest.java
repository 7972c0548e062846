/*
 * Follows the start-up path: after a second of looper time the launcher screen hands off to
 * MainActivity. The home tab then loads from the server its ad pager, sale strip, announcement
 * flipper, goods block and a second horizontal strip. The test checks that the sale countdown
 * ticks and that a pager ad opens a filtered search. A pull-down gesture on the home list must
 * reload the blocks, so that an announcement seeded afterwards appears.
 */
package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.activity.FirstActivity;
import com.rl.activity.MainActivity;
import com.rl.view.HorizontalListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends ShopTestBase {

    /** Launcher → main screen → home tab from the server: pager ads, ad blocks, announcements, the sale countdown; pull to refresh reloads. */
    @Test
    public void appStarts() throws Exception {
        ActivityController<FirstActivity> first = Robolectric.buildActivity(FirstActivity.class).setup();
        // Moves the main looper on one second so that the launcher's hand-off, which does not
        // happen at once, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        // The started intent must target MainActivity itself.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.get().isFinishing());

        // The main screen is built from that same intent, so it starts the way the launcher asked.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        final HorizontalListView sales = (HorizontalListView) main.findViewById(R.id.mListView_three);
        final ViewFlipper news = (ViewFlipper) main.findViewById(R.id.flipper);
        final LinearLayout goods = (LinearLayout) main.findViewById(R.id.laEight);
        // Expected counts: 3 ads, 3 sales, 2 announcements, 3 goods and 5 items in the fourth
        // strip.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 && sales.getAdapter().getCount() == 3
                && news.getChildCount() == 2 && goods.getChildCount() == 3
                && ((HorizontalListView) main.findViewById(R.id.mListView_four)).getAdapter().getCount() == 5);
        assertEquals("城东购物中心周末满199减20", ((TextView) news.getChildAt(0).findViewById(R.id.ViewFlipperText)).getText().toString());
        assertEquals("碎花连衣裙", ((TextView) goods.getChildAt(0).findViewById(R.id.mTextView_name)).getText().toString());
        // Lets the main looper lay out the sale strip before its children are read.
        idle();
        assertEquals("Bloom 女装专场", ((TextView) sales.getChildAt(0).findViewById(R.id.mTextView_title)).getText().toString());
        assertEquals("8.5折", ((TextView) sales.getChildAt(0).findViewById(R.id.mTextVIew_discount)).getText().toString());
        assertEquals("距结束", ((TextView) sales.getChildAt(0).findViewById(R.id.mTv_text)).getText().toString());
        // The second sale's clock before two seconds of looper time must differ from its clock
        // after, which shows that the countdown ticks.
        String before = clock(sales.getChildAt(1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals(before, clock(sales.getChildAt(1)));

        // the first pager ad searches by its filter (女装)
        pager.getChildAt(0).findViewById(R.id.page).performClick();
        final AdapterView<?> found = openNext(main).findViewById(R.id.gridview);
        waitFor(() -> rows(found) != null && rows(found).getCount() == 2);

        // pull the list down and let go: the blocks are asked again and show what is new
        server.seed.getJSONArray("announces").put(new JSONObject().put("id", "n3").put("title", "新公告").put("daysAgo", 0));
        View list = main.findViewById(R.id.listView);
        // All the events share one timestamp; only their positions differ.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        // Moves from y=10 through 60, 110 and on to 460 in 50-pixel steps, a 450-pixel drag that
        // must be far enough to start a refresh.
        for (int y = 60; y <= 460; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
        // Two announcements becoming three shows that the reload happened.
        waitFor(() -> news.getChildCount() == 3);
    }

    /**
     * Joins the hour, minute and second texts as h:m:s, so that two snapshots can be compared.
     */
    private static String clock(View item) {
        return ((TextView) item.findViewById(R.id.one_hour)).getText() + ":" + ((TextView) item.findViewById(R.id.one_minute)).getText()
                + ":" + ((TextView) item.findViewById(R.id.one_sec)).getText();
    }
}
