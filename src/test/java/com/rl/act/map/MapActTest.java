/*
 * Walks from a mall's home screen to its details and on to the map screen. It checks that the map
 * is launched with the mall's lat and lng as string extras, shows the mall's name and address, and
 * closes on its back button.
 */
package com.rl.act.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.mall.MallHomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class MapActTest extends ShopTestBase {

    @Test
    public void mapOpensForTheMallAddress() throws Exception {
        HashMap<String, Object> mall = new HashMap<String, Object>();
        mall.put("id", "m1");
        final Activity home = open(MallHomeFragment.class, "mall", mall);
        // The floor count text is waited on as the sign that the mall's data has arrived before
        // the tap.
        waitFor(() -> "楼层(2)".equals(text(home, R.id.floorNum)));
        click(home, R.id.ss4);
        Activity details = openNext(home);
        click(details, R.id.adss);

        Intent where = shadowOf(details).getNextStartedActivity();
        assertEquals(MapAct.class.getName(), where.getComponent().getClassName());
        assertEquals("39.9", where.getStringExtra("lat"));
        assertEquals("116.4", where.getStringExtra("lng"));
        // The captured intent is fed into a real MapAct, so the extras are read as the map screen
        // itself reads them.
        Activity map = Robolectric.buildActivity(MapAct.class, where).setup().get();
        assertEquals("城东购物中心", text(map, R.id.title_text));
        assertEquals("城东路1号", text(map, R.id.addr));
        click(map, R.id.title_back);
        assertEquals(true, map.isFinishing());
    }
}
