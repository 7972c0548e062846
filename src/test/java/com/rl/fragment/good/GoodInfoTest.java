/*
 * Exercises the goods detail screen: pictures, prices, specs, shop and paged comments, adding to
 * the cart through the spec window, buying now, collecting, sharing, and the arrival notice for
 * goods out of stock. GoodSpecialInfoTest also uses the two helpers. The goods helper opens the
 * screen the way search results do and waits for it to load, and the pick helper selects spec
 * values by label. Private fields are reached by name through field, so renaming them in the
 * fragment breaks these tests.
 */
package com.rl.fragment.good;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.login.LoginFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class GoodInfoTest extends ShopTestBase {

    /** Opens the goods as the search results do and waits for its details. */
    protected Activity goods(String entityName, String sku) throws Exception {
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put("entityName", entityName);
        info.put("sku", sku);
        final Activity a = open(GoodInfoFragment.class, "goodInfo", info);
        // The selection window is waited on as the sign that the details have arrived.
        waitFor(() -> field(a, "selectorWindow") != null);
        return a;
    }

    /** Picks a value of each spec by its label in the selection window. */
    protected static void pick(Activity a, String... labels) throws Exception {
        ArrayList<TextView> values = field(a, "mAllSelectParams");
        for (String label : labels) {
            for (TextView value : values) {
                // Only unselected values are clicked, so a value already chosen is left alone.
                // Each label is checked against every value, so a label that appears under two
                // specs would be clicked in both.
                if (value.getText().toString().equals(label) && !value.isSelected()) {
                    value.performClick();
                }
            }
        }
    }

    @Test
    public void showsPicturesPriceSpecsShopAndCommentsPageByPage() throws Exception {
        // The 25 comments are added to those the seed already holds for g1. The first page shows
        // 20, and the final 27 means the seed adds two more.
        for (int i = 0; i < 25; i++) {
            server.table("comments").put(new JSONObject().put("id", "x" + i).put("goodsId", "g1").put("userName", "用户" + i)
                    .put("content", "评价 " + i).put("time", "2026-12-01 10:00:00"));
        }
        Activity a = goods("g1", "g1-0-0");
        assertEquals("碎花连衣裙", ((TextView) a.findViewById(R.id.mTextView_good_name)).getText().toString());
        assertEquals("\uffe5199.00", ((TextView) a.findViewById(R.id.mTextView_sale_price)).getText().toString());
        assertEquals("\uffe5299.00", ((TextView) a.findViewById(R.id.mTextView_yuan_price)).getText().toString());
        assertEquals("Bloom 女装店", ((TextView) a.findViewById(R.id.mTextView_good_shop_name)).getText().toString());
        assertEquals("服务4.9↓", ((TextView) a.findViewById(R.id.mTextView_good_shop_service)).getText().toString());
        assertEquals(2, ((android.support.v4.view.ViewPager) a.findViewById(R.id.mViewPager_goods_pic)).getAdapter().getCount());
        assertEquals(4, ((ArrayList<?>) field(a, "mAllSelectParams")).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mTextView_add_cart).getVisibility());

        click(a, R.id.mLL_good_comments);
        final ListView comments = (ListView) a.findViewById(R.id.mXListView_comment);
        waitFor(() -> rows(comments).getCount() == 20);
        // The last comment added, 用户24, is shown first.
        assertEquals("用户24", row(comments, 0, "displayName"));
        // Clicking the list footer asks for the next page in place of pulling up.
        comments.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> rows(comments).getCount() == 27);
    }

    @Test
    public void addingToTheCartNeedsALoginAndPutsTheSpecAndCountInTheUsersCart() throws Exception {
        Activity a = goods("g1", "g1-0-0");
        // Without a login, confirming in the window starts the login screen, named in the fragment
        // extra, and nothing reaches the cart.
        click(a, R.id.mTextView_add_cart);
        ((View) field(a, "mTextView_confirm")).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("fragment"));

        JSONObject user = loggedIn("13800000061", "secret1");
        a = goods("g1", "g1-0-0");
        click(a, R.id.mTextView_add_cart);
        pick(a, "蓝", "M");
        ((View) field(a, "mImageView_select_add")).performClick();
        ((View) field(a, "mTextView_confirm")).performClick();
        assertEquals("添加购物车成功！", awaitToast());
        JSONArray cart = user.getJSONArray("cart");
        assertEquals(1, cart.length());
        assertEquals("g1", cart.getJSONObject(0).getString("goodsId"));
        // The spec is stored as each spec name and its chosen value, with the pairs separated by a
        // space.
        assertEquals("颜色:蓝 尺码:M", cart.getJSONObject(0).getString("spec"));
        assertEquals(2, cart.getJSONObject(0).getInt("count"));

        // 立即购买：进入提交订单
        click(a, R.id.mTextView_settlement);
        ((View) field(a, "mTextView_confirm")).performClick();
        final Activity buying = a;
        waitFor(() -> shadowOf(buying).peekNextStartedActivity() != null);
        Intent order = shadowOf(a).getNextStartedActivity();
        assertEquals(CommitOrderFragment.class.getName(), order.getStringExtra("fragment"));
        // Buying now adds a second cart line, so the line at index 1 is the id passed to the order
        // screen, with buyNow set to 1.
        assertEquals(user.getJSONArray("cart").getJSONObject(1).getString("id"), order.getStringExtra("orderId"));
        assertEquals("1", order.getStringExtra("buyNow"));
    }

    @Test
    public void collectUncollectAndShare() throws Exception {
        JSONObject user = loggedIn("13800000062", "secret1");
        Activity a = goods("g3", "g3");
        click(a, R.id.mLL_collection);
        assertEquals("收藏成功", awaitToast());
        assertTrue(a.findViewById(R.id.mLL_collection).isSelected());
        assertEquals("g3", user.getJSONArray("favorites").getJSONObject(0).getString("id"));
        a = goods("g3", "g3");
        // Opening the goods afresh shows the collected state is read back from the server.
        assertTrue("shown collected when opened again", a.findViewById(R.id.mLL_collection).isSelected());
        click(a, R.id.mLL_collection);
        assertEquals("已取消收藏", awaitToast());
        assertFalse(a.findViewById(R.id.mLL_collection).isSelected());
        assertEquals(0, user.getJSONArray("favorites").length());

        click(a, R.id.mLL_share);
        AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first share choice is answered with a toast carrying the goods title and its page
        // link with the sku.
        share.getListView().performItemClick(null, 0, 0);
        assertTrue(awaitToast().startsWith("已分享到QQ：智能手机 X1 http://www.shop.example/commodity~g3.html?sku=g3"));
    }

    @Test
    public void goodsOutOfStockOfferTheArrivalNotice() throws Exception {
        loggedIn("13800000063", "secret1");
        Activity a = goods("g6", "g6");
        // Goods g6 is out of stock in the seed, so add-to-cart is hidden, and the stored notice
        // has type "2".
        assertEquals(View.GONE, a.findViewById(R.id.mTextView_add_cart).getVisibility());
        click(a, R.id.mTextView_notice);
        assertEquals("通知成功", awaitToast());
        assertEquals("2", server.table("notices").getJSONObject(0).getString("type"));
    }
}
