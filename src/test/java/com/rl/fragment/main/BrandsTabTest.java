/*
 * Seeds more brands so that each letter from A to Z has one, then opens the brands tab and drives
 * its letter index with raw touch events. A touch on M must show M in the letter overlay and
 * scroll the list so that M's first brand sits on top. Releasing the touch must hide the overlay
 * again.
 */
package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;

public class BrandsTabTest extends ShopTestBase {

    /** Brands come from the server in letter order; touching a letter of the index jumps the list to its first brand. */
    @Test
    public void brandsJumpByLetter() throws Exception {
        // C to Y without M gives 22 brands; together with the 4 seeded ones, the list then holds
        // 26, one per letter.
        for (char c = 'C'; c <= 'Y'; c++) {
            if (c == 'M') {
                continue;
            }
            server.seed.getJSONArray("brands").put(new JSONObject().put("id", "x" + c).put("name", c + "-brand").put("initial", "" + c));
        }
        Activity a = open(Tab2Fragment.class);
        final ListView list = (ListView) a.findViewById(R.id.brand_list);
        // 26 brands plus the refresh header, which takes position 0.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 26 + 1);
        idle();
        // Child 1 is the first brand, because child 0 is the header.
        assertEquals("Apex", ((TextView) list.getChildAt(1).findViewById(R.id.brand_name)).getText().toString());
        assertEquals(0, list.getFirstVisiblePosition());

        View index = a.findViewById(R.id.sidebar);
        // Touches the middle of the 13th of 26 equal letter bands: 12.5/26 of the height lies
        // inside M's band, clear of both its edges.
        float y = index.getHeight() * 12.5f / 26; // M
        index.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("M", ((TextView) a.findViewById(R.id.show_letter)).getText().toString());
        // Runs the main looper so the list's jump has taken effect before its position is read.
        idle();
        // A, B, C..L come before Meadow: its row is the 13th, after the list's refresh header
        assertEquals(13, list.getFirstVisiblePosition());
        assertEquals("Meadow", ((TextView) list.getChildAt(0).findViewById(R.id.brand_name)).getText().toString());

        // The overlay must be hidden again after the finger lifts.
        index.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, y, 0));
        assertTrue(a.findViewById(R.id.show_letter).getVisibility() == View.GONE);
    }
}
