package com.rl.fragment.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import org.junit.Test;

import java.util.HashMap;

public class MallShopSearchTest extends ShopTestBase {

    /** The mall's shops, then a search without hits: the list empties. */
    @Test
    public void aSearchWithoutHitsEmptiesTheShops() throws Exception {
        HashMap<String, Object> mall = new HashMap<String, Object>();
        mall.put("id", "m1");
        final Activity home = open(MallHomeFragment.class, "mall", mall);
        waitFor(() -> "楼层(2)".equals(text(home, R.id.floorNum)));
        click(home, R.id.ss2);
        final Activity dp = openNext(home);
        final ListView shops = (ListView) dp.findViewById(R.id.listView1);
        waitFor(() -> rows(shops).getCount() == 1);

        click(dp, R.id.hei_search);
        Intent search = shadowOf(dp).getNextStartedActivityForResult().intent;
        shadowOf(dp).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("input", "不存在的店"));
        waitFor(() -> rows(shops).getCount() == 0);
    }
}
