/*
 * Exercises the favorites screen in three ways: collected shops and goods are listed and then
 * removed in edit mode, replies for the two tabs are kept apart when they race, and a failed
 * pull-to-refresh ends cleanly. Favorites are created first through the same server requests the
 * app posts. The screen is then driven by clicks, and its LZBaseAdapters are polled with waitFor
 * because every list fills from an asynchronous reply.
 */
package com.rl.fragment.my;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.lib.LZBaseAdapter;
import com.rl.ShopTestBase;
import com.rl.business.ResultCodes;

import shop.Server;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class MyCollectTest extends ShopTestBase {

    @Test
    public void collectedShopsAndGoodsListedAndUncollected() throws Exception {
        JSONObject user = loggedIn("13800000037", "secret7");
        String uid = user.getString("id");
        post("ShopFavorite", "shopId", "s2", "userId", uid);
        post("goodCollection", "commodityName", "g1", "userId", uid);
        post("goodCollection", "commodityName", "g5", "userId", uid);

        Activity activity = open(MyCollectFragment.class);
        final LZBaseAdapter shops = rows(activity, R.id.my_collect_view_store_lv);
        waitFor(() -> shops.getCount() == 1);
        assertEquals("Apex 数码店", ((Map<?, ?>) shops.getItem(0)).get("shpName"));
        // The shop entry carries a nested "list", which is expected to hold two entries for shop
        // s2.
        assertEquals(2, ((java.util.List<?>) ((Map<?, ?>) shops.getItem(0)).get("list")).size());

        // 编辑, pick the shop, 删除
        activity.findViewById(R.id.my_collect_tv_editing).performClick();
        // In edit mode a row's state view selects that row, and the delete button then removes
        // what is selected.
        shops.getView(0, null, (ListView) activity.findViewById(R.id.my_collect_view_store_lv))
                .findViewById(R.id.item_store_v_brand_state).performClick();
        activity.findViewById(R.id.my_collect_tv_del).performClick();
        waitFor(() -> shops.getCount() == 0);

        activity.findViewById(R.id.my_collect_ll_title_goods).performClick();
        GridView grid = (GridView) activity.findViewById(R.id.my_collect_gv_goods);
        // The goods grid uses an LZBaseAdapter as well, so the same count polling works on it.
        final LZBaseAdapter goods = (LZBaseAdapter) grid.getAdapter();
        waitFor(() -> goods.getCount() == 2);
        assertEquals("商务衬衫", ((Map<?, ?>) goods.getItem(0)).get("remark"));
        assertEquals("碎花连衣裙", ((Map<?, ?>) goods.getItem(1)).get("remark"));
        // Row 1 is the dress; after it is selected and deleted, only the shirt should remain.
        goods.getView(1, null, grid).findViewById(R.id.list_item_collect_goods_state).performClick();
        activity.findViewById(R.id.my_collect_tv_del).performClick();
        waitFor(() -> goods.getCount() == 1);
        assertEquals("商务衬衫", ((Map<?, ?>) goods.getItem(0)).get("remark"));
        // After both deletions the user's record keeps a single favorite, goods g5. This shows
        // that removing the shop and removing g1 (the dress row) both reached the server.
        assertEquals("[{\"type\":\"goods\",\"id\":\"g5\"}]", user.getJSONArray("favorites").toString());
    }

    /** The goods tab tapped before the shops have come: each reply still fills its own list. */
    @Test
    @SuppressWarnings("unchecked")
    public void shopsComingAfterTheGoodsTabIsTappedStillList() throws Exception {
        String uid = loggedIn("13800000037", "secret7").getString("id");
        post("ShopFavorite", "shopId", "s2", "userId", uid);
        post("goodCollection", "commodityName", "g1", "userId", uid);
        // The server's private services map is read by reflection to get the current favoriteList
        // handler, so the wrapper below can delegate to it.
        Field services = Server.class.getDeclaredField("services");
        services.setAccessible(true);
        final Server.Service list = ((Map<String, Server.Service>) services.get(server)).get("favoriteList");
        final CountDownLatch tapped = new CountDownLatch(1);
        // Only the shop-type request blocks on the latch, so the goods reply can come back while
        // the shop reply is still held.
        server.add("favoriteList", p -> {
            if ("shop".equals(p.get("type"))) {
                tapped.await();
            }
            return list.handle(p);
        });

        Activity activity = open(MyCollectFragment.class);
        activity.findViewById(R.id.my_collect_ll_title_goods).performClick();
        // The latch is opened only after the goods tab is tapped, so the shop reply lands after
        // the switch; each list must still end with exactly one row.
        tapped.countDown();
        final LZBaseAdapter shops = rows(activity, R.id.my_collect_view_store_lv);
        final LZBaseAdapter goods = (LZBaseAdapter) ((GridView) activity.findViewById(R.id.my_collect_gv_goods)).getAdapter();
        waitFor(() -> shops.getCount() == 1 && goods.getCount() == 1);
    }

    /** A pull to refresh that fails says so and ends, so the list can be pulled again. */
    @Test
    public void aFailedRefreshEnds() throws Exception {
        String uid = loggedIn("13800000037", "secret7").getString("id");
        post("ShopFavorite", "shopId", "s2", "userId", uid);
        Activity activity = open(MyCollectFragment.class);
        final LZBaseAdapter shops = rows(activity, R.id.my_collect_view_store_lv);
        waitFor(() -> shops.getCount() == 1);

        // With the server stopped, the refresh request cannot connect and has to fail.
        server.stop();
        View list = activity.findViewById(R.id.my_collect_view_store_lv);
        long t = SystemClock.uptimeMillis();
        // A down event at y=10, a move to y=300 and an up event, all with one timestamp, make the
        // pull gesture that starts a refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals(ResultCodes.getText(ResultCodes.NETWORK_UNAVAILABLE), awaitToast());
        // The header being hidden again shows the refresh state was reset, so a later pull can
        // start another refresh.
        assertEquals(View.GONE, list.findViewById(R.id.xlistview_header_content).getVisibility());
    }
}
