/*
 * Robolectric tests for the store screen and the store list, run against the seeded test server.
 * The store test reads the goods adapter, the header texts, and the grid and top picture clicks.
 * It then toggles collect while watching the logged-in user's favorites array on the server. The
 * list test checks two sort orders and a class filter picked on a second screen and returned as an
 * activity result.
 */
package com.rl.fragment.mengdian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.lib.LZBaseAdapter;
import com.rl.ShopTestBase;
import com.rl.activity.StubActivity;
import com.rl.fragment.good.GoodInfoFragment;
import com.rl.fragment.login.LoginFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class StoreTest extends ShopTestBase {

    @Test
    public void storeOpensWithAdsGoodsAndCollect() throws Exception {
        HashMap<String, Object> shop = new HashMap<String, Object>();
        shop.put("id", "s1");
        Activity store = open(MengDianActivity.class, "shop_info", shop);
        // The goods adapter is read from the screen's private field and filled by a request, so
        // the test waits for both goods.
        final LZBaseAdapter goods = field(store, "adapter");
        waitFor(() -> goods.getCount() == 2);
        assertEquals("碎花连衣裙", ((Map<?, ?>) goods.getItem(0)).get("fullTitle"));
        assertEquals("地址:城东购物中心1F-101", text(store, "mendian_tv_address"));
        assertEquals("经营范围：服装", text(store, "mTextView_region"));

        // a goods of the grid (after the header row's two places) and the top ad open their goods
        HeaderGridView grid = field(store, "mengdian_gridview");
        // Position 3 less the header's two places is goods index 1, which is g2; the goods map
        // travels as the goodInfo extra.
        grid.performItemClick(null, 3, 3);
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals(GoodInfoFragment.class.getName(), next.getStringExtra("fragment"));
        assertEquals("g2", ((Map<?, ?>) next.getSerializableExtra("goodInfo")).get("entityName"));
        final ImageView top = field(store, "mengdian_top_pic");
        // The top picture gets a JSONObject tag only once the ads load, so the click waits for it;
        // the tagged ad opens g1.
        waitFor(() -> top.getTag() instanceof JSONObject);
        top.performClick();
        next = shadowOf(store).getNextStartedActivity();
        assertEquals("g1", ((Map<?, ?>) next.getSerializableExtra("goodInfo")).get("entityName"));

        // collect: logged out it asks to log in; logged in it toggles
        final TextView collect = field(store, "mTextView_shop_collection");
        collect.performClick();
        assertEquals(LoginFragment.class.getName(), shadowOf(store).getNextStartedActivity().getStringExtra("fragment"));
        // loggedIn returns the user's server record, so its favorites array shows each collect and
        // cancel directly: first one shop entry for s1, then none.
        JSONObject user = loggedIn("13800000091", "secret9");
        collect.performClick();
        assertEquals("收藏成功", awaitToast());
        assertEquals("已收藏", collect.getText().toString());
        assertEquals("[{\"type\":\"shop\",\"id\":\"s1\"}]", user.getJSONArray("favorites").toString());
        collect.performClick();
        assertEquals("取消收藏", awaitToast());
        assertEquals("收藏", collect.getText().toString());
        assertEquals(0, user.getJSONArray("favorites").length());
    }

    @Test
    public void storeListSortsBySalesAndFavouritesAndFiltersByClass() throws Exception {
        Activity list = open(MengDianListActivity.class);
        final ListView shops = (ListView) list.findViewById(R.id.mengdian_listView);
        waitFor(() -> rows(shops).getCount() == 3);
        assertEquals("Apex 数码店|Bloom 女装店|Meadow 男装店", names(shops));
        // Sorting by service attitude turns the default order of the three shops around.
        click(list, R.id.mengdian_ll_service_attitude);
        waitFor(() -> "Meadow 男装店|Bloom 女装店|Apex 数码店".equals(names(shops)));

        // shaixuan starts the class picker. The test builds the picker from that intent, picks a
        // label and hands the picker's result intent back to the list.
        click(list, R.id.shaixuan);
        Intent pick = shadowOf(list).getNextStartedActivity();
        Activity classes = Robolectric.buildActivity(StubActivity.class, pick).setup().get();
        final ListView labels = (ListView) classes.findViewById(R.id.mengdian_classify_lv);
        waitFor(() -> rows(labels).getCount() == 2);
        assertEquals("服装", row(labels, 0, "label"));
        // Position 1 gives the 服装 filter, the label read at row 0. The list then keeps Meadow and
        // Bloom and writes the label into searchInput.
        labels.performItemClick(null, 1, 1);
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(classes).getResultIntent());
        waitFor(() -> "Meadow 男装店|Bloom 女装店".equals(names(shops)));
        assertEquals("服装", text(list, R.id.searchInput));
    }

    private static String names(ListView shops) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows(shops).getCount(); i++) {
            // Joins the names of all rows with |, with no separator before the first.
            names.append(i == 0 ? "" : "|").append(row(shops, i, "shpName"));
        }
        return names.toString();
    }
}
