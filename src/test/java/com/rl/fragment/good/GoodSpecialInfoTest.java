/*
 * Opens a goods item under a limit sale, named by the applyId extra. It follows the sale price
 * from the detail screen through the spec window and the buy-now order screen to the cart, and
 * also checks adding to the cart and collecting. It reuses GoodInfoTest.pick and waits on the same
 * selectorWindow field as the sign of a loaded screen.
 */
package com.rl.fragment.good;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

public class GoodSpecialInfoTest extends ShopTestBase {

    @Test
    public void aLimitSaleGoodsShowsItsPriceAndCountdownAndGoesToTheCart() throws Exception {
        JSONObject user = loggedIn("13800000071", "secret1");
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("entityName", "g1");
        info.put("sku", "g1");
        info.put("applyId", "ls1");
        final Activity a = open(GoodSpecialInfoFragment.class, "goodInfo", info);
        waitFor(() -> field(a, "selectorWindow") != null);
        assertEquals("碎花连衣裙", ((TextView) a.findViewById(R.id.mTextView_good_name)).getText().toString());
        // 169.15 is the sale price, not the ordinary 199.00 that GoodInfoTest sees for the same
        // goods.
        assertEquals("\uffe5169.15", ((TextView) a.findViewById(R.id.mTextView_sale_price)).getText().toString());
        assertEquals("距活动结束", ((TextView) a.findViewById(R.id.mTextView_time_title)).getText().toString());

        click(a, R.id.mTextView_add_cart);
        GoodInfoTest.pick(a, "红", "S");
        assertEquals("the chosen spec shows the sale's price", "\uffe5169.15", text(a, "mTextView_select_price"));
        ((View) field(a, "mTextView_confirm")).performClick();
        assertEquals("添加购物车成功！", awaitToast());
        assertEquals("颜色:红 尺码:S", user.getJSONArray("cart").getJSONObject(0).getString("spec"));

        click(a, R.id.mLL_collection);
        // Collecting answers asynchronously here, so the selected state is waited on before
        // favorites is read.
        waitFor(() -> a.findViewById(R.id.mLL_collection).isSelected());
        assertEquals(1, user.getJSONArray("favorites").length());

        // the sale's price holds in the cart and, bought now, on the order screen (169.15 + 10 运费)
        click(a, R.id.mTextView_settlement);
        ((View) field(a, "mTextView_confirm")).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Activity order = openNext(a);
        waitFor(() -> text(order, R.id.mTextView_price_sum).equals("\uffe5179.15"));
        // The cart screen is opened on its own to confirm the stored line keeps the sale price.
        Activity cart = open(CartFragment.class);
        waitFor(() -> cart.findViewById(R.id.mTextView_good_price) != null);
        assertEquals("\uffe5169.15", text(cart, R.id.mTextView_good_price));
    }
}
