/*
 * Checks the brand street screen, a list of brands in which each row has a shop title and two
 * best-selling goods, together with an ad pager above it. It waits until both the list and the
 * pager hold their seeded counts, because both fill in after the screen opens. It then taps a
 * row's title to open the shop screen, and taps the first ad to open a goods search for that ad's
 * brand.
 */
package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.mengdian.MengDianActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class BrandStreetTest extends ShopTestBase {

    @Test
    public void brandStreetShowsBrandsWithTheirShopAndBestSellers() throws Exception {
        Activity street = open(BrandStreetFragment.class);
        final ListView brands = (ListView) street.findViewById(R.id.brand_street_lv);
        final ViewPager ads = field(street, "mViewPager");
        // The pager's adapter is null until its data arrives, so it is null-checked before the
        // count of two ads is read.
        waitFor(() -> rows(brands).getCount() == 3 && ads.getAdapter() != null && ads.getAdapter().getCount() == 2);
        assertEquals("Bloom", row(brands, 0, "title0"));
        // The item2 and item3 keys of a row hold JSON goods objects rather than strings, so each
        // title is read from its object.
        assertEquals("碎花连衣裙", ((JSONObject) row(brands, 0, "item2")).getString("title"));
        assertEquals("修身风衣", ((JSONObject) row(brands, 0, "item3")).getString("title"));
        assertEquals("Apex", row(brands, 1, "title0"));

        View bloom = rows(brands).getView(0, null, brands);
        bloom.findViewById(R.id.item_brand_street_ll_title).performClick();
        Intent shop = shadowOf(street).getNextStartedActivity();
        // The started intent names the shop screen in its fragment extra and carries the brand's
        // shop as a serializable map, whose id is checked below.
        assertEquals(MengDianActivity.class.getName(), shop.getStringExtra("fragment"));
        assertEquals("s1", ((Map<?, ?>) shop.getSerializableExtra("shop_info")).get("id"));

        // the first ad searches its brand (Bloom)
        ((ViewGroup) ads.getChildAt(0)).getChildAt(0).performClick();
        // The search opens as the next screen and fills asynchronously, so the test waits for its
        // two matching goods.
        final Activity search = openNext(street);
        final AdapterView<?> goods = (AdapterView<?>) search.findViewById(R.id.gridview);
        waitFor(() -> rows(goods) != null && rows(goods).getCount() == 2);
        assertEquals("碎花连衣裙", row(goods, 0, "title"));
    }
}
