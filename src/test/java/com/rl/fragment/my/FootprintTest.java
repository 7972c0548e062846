/*
 * Checks that the footprint list shows goods the user has viewed. Two details requests made
 * straight to the server record the visits. The footprint screen then lists both rows with their
 * titles, and the second row with its offer price.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class FootprintTest extends ShopTestBase {

    @Test
    public void goodsOpenedEarlierListed() throws Exception {
        JSONObject user = loggedIn("13800000047", "secret7");
        // the goods details screen opened twice (its request records the visit)
        post("getGoodDetails", "entityName", "g3", "userId", user.getString("id"));
        post("getGoodDetails", "entityName", "g1", "userId", user.getString("id"));

        Activity activity = open(MineHistoryFootprintFragment.class);
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // The adapter is set only after the list's request, so the test waits for it before
        // reading rows.
        waitFor(() -> list.getAdapter() != null);
        ListAdapter rows = list.getAdapter();
        assertEquals(2, rows.getCount());
        assertEquals("碎花连衣裙", ((Map<?, ?>) rows.getItem(0)).get("title"));
        assertEquals("智能手机 X1", ((Map<?, ?>) rows.getItem(1)).get("title"));
        assertEquals("2999.00", ((Map<?, ?>) rows.getItem(1)).get("offerPrice"));
    }
}
