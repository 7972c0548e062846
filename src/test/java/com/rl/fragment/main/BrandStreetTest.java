package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.rl.fragment.mall.MallTestBase;
import com.rl.fragment.mengdian.MengDianActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Map;

public class BrandStreetTest extends MallTestBase {

    @Test
    public void brandStreetShowsBrandsWithTheirShopAndBestSellers() throws Exception {
        Activity street = open(BrandStreetFragment.class);
        final ListView brands = (ListView) street.findViewById(R.id.brand_street_lv);
        waitFor(() -> rows(brands).getCount() == 3);
        assertEquals("Bloom", row(brands, 0, "title0"));
        assertEquals("碎花连衣裙", ((JSONObject) row(brands, 0, "item2")).getString("title"));
        assertEquals("修身风衣", ((JSONObject) row(brands, 0, "item3")).getString("title"));
        assertEquals("Apex", row(brands, 1, "title0"));
        assertEquals(2, ((ViewPager) field(street, "mViewPager")).getAdapter().getCount());

        View bloom = rows(brands).getView(0, null, brands);
        bloom.findViewById(R.id.item_brand_street_ll_title).performClick();
        Intent shop = shadowOf(street).getNextStartedActivity();
        assertEquals(MengDianActivity.class.getName(), shop.getStringExtra("fragment"));
        assertEquals("s1", ((Map<?, ?>) shop.getSerializableExtra("shop_info")).get("id"));
    }
}
