/*
 * Robolectric tests that walk the mall screens against the seeded test server: the mall list
 * reached from the main activity, a mall's home with its floor count, hot goods and shop rows, the
 * floor map, the details page, and the shops and goods pages with their sort, filter, search and
 * paging. Screens open either from a class with an extra or from an intent the previous screen
 * started. Checks read view text, adapter rows and the intents each click starts. Started intents
 * are popped newest first, so where two clicks are made the later click's intent is read first.
 */
package com.rl.fragment.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.act.map.MapAct;
import com.rl.activity.MainActivity;
import com.rl.fragment.mengdian.MengDianActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

public class MallTest extends ShopTestBase {

    /**
     * Opens the home of mall m1 and returns only once the floor label reads 楼层(2), the two floors
     * the seed gives this mall, so callers can click views that depend on loaded data.
     */
    private Activity openHome() throws Exception {
        HashMap<String, Object> mall = new HashMap<String, Object>();
        mall.put("id", "m1");
        final Activity home = open(MallHomeFragment.class, "mall", mall);
        waitFor(() -> "楼层(2)".equals(text(home, R.id.floorNum)));
        return home;
    }

    /** Home → 商场: the malls nearest first; a street opens the map there, a mall its home, floor map and details. */
    @Test
    public void mallsFromHomeOpenTheMapAndTheMallHome() throws Exception {
        // setup() runs the main activity through create, start and resume; the service04 entry
        // starts the mall list screen, which openNext builds from that started intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.service04);
        final Activity list = openNext(main);
        final ListView malls = (ListView) list.findViewById(R.id.mListView_mall);
        // The rows arrive after a request, so the test waits for both seeded malls before reading
        // them.
        waitFor(() -> malls.getChildCount() == 2);
        // Rows come in order of the distance shown, so 7230KM comes before 7238KM.
        assertEquals("城西广场 城西路8号 7230KM", mallRow(malls.getChildAt(0)));
        assertEquals("城东购物中心 城东路1号 7238KM", mallRow(malls.getChildAt(1)));

        // Tapping the address of the first row starts the map screen with that mall's name, lat
        // and lng as string extras, not the mall home.
        malls.getChildAt(0).findViewById(R.id.address).performClick();
        Intent where = shadowOf(list).getNextStartedActivity();
        assertEquals(MapAct.class.getName(), where.getComponent().getClassName());
        assertEquals("城西广场 39.92 116.3", where.getStringExtra("name") + " " + where.getStringExtra("lat") + " " + where.getStringExtra("lng"));

        // A click on the row itself, here position 1, opens the home of that second mall, 城东购物中心.
        malls.performItemClick(malls.getChildAt(1), 1, 0);
        final Activity home = openNext(list);
        waitFor(() -> "楼层(2)".equals(text(home, R.id.floorNum)));
        assertEquals("城东购物中心", text(home, R.id.mallname));
        // The mall home's pager holds two pages, and the hot goods strip holds two entries, the
        // first being 智能手机 X1.
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        LinearLayout hot = (LinearLayout) home.findViewById(R.id.rexiaoLin);
        assertEquals(2, hot.getChildCount());
        assertEquals("智能手机 X1", ((TextView) hot.getChildAt(0).findViewById(R.id.mTextView_name)).getText().toString());
        LinearLayout shops = (LinearLayout) home.findViewById(R.id.haodianLin);
        // The shop strip's rows hold pictures side by side. pic2 of the first row opens the store
        // screen for shop s2, passing the store screen's class name as the fragment extra and the
        // shop map as shop_info.
        shops.getChildAt(0).findViewById(R.id.pic2).performClick();
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(MengDianActivity.class.getName(), shop.getStringExtra("fragment"));
        assertEquals("s2", ((Map<?, ?>) shop.getSerializableExtra("shop_info")).get("id"));

        // ss3 starts the floor map and ss4 the details page; because ss4 is clicked second, its
        // intent is popped first.
        click(home, R.id.ss3);
        click(home, R.id.ss4);
        Intent details = shadowOf(home).getNextStartedActivity(); // the latest first
        Intent floorMap = shadowOf(home).getNextStartedActivity();

        Activity map = open(floorMap);
        // There is one choice per floor, in floor order. The shop area first shows the first
        // floor's shops, and clicking the second choice replaces them with that floor's shops.
        LinearLayout floors = (LinearLayout) map.findViewById(R.id.sell_choose);
        assertEquals(2, floors.getChildCount());
        assertEquals("1F女装", ((TextView) floors.getChildAt(0).findViewById(R.id.choose_name)).getText().toString());
        LinearLayout floorShops = (LinearLayout) map.findViewById(R.id.dianpu_content);
        assertEquals("Bloom 女装店", ((TextView) floorShops.getChildAt(0).findViewById(R.id.one)).getText().toString());
        floors.getChildAt(1).findViewById(R.id.choose_name).performClick();
        assertEquals("Apex 数码店", ((TextView) floorShops.getChildAt(0).findViewById(R.id.one)).getText().toString());

        // The details page repeats the mall's name and address and adds its hours, business scope
        // and a two-page pager.
        Activity info = open(details);
        assertEquals("城东购物中心", text(info, R.id.name1));
        assertEquals("城东路1号", text(info, R.id.adss));
        assertEquals("09:30-22:00", text(info, R.id.time2));
        assertEquals("女装、数码", text(info, R.id.fanwei));
        assertEquals(2, ((ViewPager) info.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void mallShopsAndGoodsSortFilterAndPage() throws Exception {
        Activity home = openHome();
        // ss2 starts the shops page and ss1 the goods page, so the goods intent is popped before
        // the shops one.
        click(home, R.id.ss2);
        click(home, R.id.ss1);
        Intent goodsPage = shadowOf(home).getNextStartedActivity(); // the latest first
        Intent shopsPage = shadowOf(home).getNextStartedActivity();

        final Activity dp = open(shopsPage);
        final ListView shops = (ListView) dp.findViewById(R.id.listView1);
        // Shops show two to a row, so the two seeded shops fill one row.
        waitFor(() -> rows(shops).getCount() == 1);
        assertEquals("Bloom 女装店|Apex 数码店", shopRow(shops));
        // the end of the list asks for the next page, which is empty
        final LoadMoreView more = field(dp, "mLoadMoreView1");
        // onScroll with first 0, 2 visible and 2 in total reports the end of the list, which
        // starts the request for page 2. settled then waits for that empty answer to switch paging
        // off.
        more.onScroll(shops, 0, 2, 2);
        settled(more);
        assertNotNull(lastLog("page=2"));
        // lei5 and lei6 flip the sort between the two orders. Each reload pages again, so settled
        // waits for it to end before the next click.
        click(dp, R.id.lei5);
        waitFor(() -> "Apex 数码店|Bloom 女装店".equals(shopRow(shops)));
        settled(more);
        click(dp, R.id.lei6);
        waitFor(() -> "Bloom 女装店|Apex 数码店".equals(shopRow(shops)));
        settled(more);
        // lei4 shows the floating option list; picking row 1, 数码, leaves only the digital shop.
        click(dp, R.id.lei4);
        ListView options = (ListView) dp.findViewById(R.id.fucengList);
        assertEquals("数码", row(options, 1, "name"));
        options.performItemClick(null, 1, 1);
        waitFor(() -> "Apex 数码店".equals(shopRow(shops)));
        click(dp, R.id.hei_search); // a search without hits empties the list
        // The search screen is started for a result, and the test returns it with an input extra
        // as that screen's answer.
        Intent search = shadowOf(dp).getNextStartedActivityForResult().intent;
        shadowOf(dp).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("input", "不存在的店"));
        waitFor(() -> rows(shops).getCount() == 0);

        final Activity sp = open(goodsPage);
        final ListView goods = (ListView) sp.findViewById(R.id.listView1);
        // Goods also show two to a row, so the three goods fill two rows.
        waitFor(() -> rows(goods).getCount() == 2);
        assertEquals("碎花连衣裙", row(goods, 0, "title1"));
        settled((LoadMoreView) field(sp, "mLoadMoreView1"));
        // lei1 opens the goods sort options. Row 1 is 销量, and choosing it puts 智能手机 X1 and 无线耳机 in
        // the first row ahead of 碎花连衣裙.
        click(sp, R.id.lei1);
        options = (ListView) sp.findViewById(R.id.fucengList);
        assertEquals("销量", row(options, 1, "name"));
        options.performItemClick(null, 1, 1);
        waitFor(() -> "智能手机 X1".equals(row(goods, 0, "title1")));
        assertEquals("无线耳机", row(goods, 0, "title2"));
        assertEquals("碎花连衣裙", row(goods, 1, "title1"));
        final LoadMoreView goodsMore = field(sp, "mLoadMoreView1");
        // Scrolling to the end again asks for page 2 of getGoodsList; its answer adds no rows, so
        // the count stays at 2.
        goodsMore.onScroll(goods, 0, 3, 3);
        settled(goodsMore);
        assertEquals(2, rows(goods).getCount());
        assertTrue(lastLog("getGoodsList").contains("page=2"));
    }

    /** The mall's ads fail to load: the floors still show and the progress goes away. */
    @Test
    public void floorsShowWhenTheAdsFail() throws Exception {
        // With no mallAds in the seed, the ads request answers 500 and a toast shows. The floors
        // still fill floorContent, and the progress dialog held in mProgress must be hidden
        // afterwards.
        server.seed.remove("mallAds");
        HashMap<String, Object> mall = new HashMap<String, Object>();
        mall.put("id", "m1");
        final Activity home = open(MallHomeFragment.class, "mall", mall);
        awaitToast();
        assertTrue(lastLog("mallAdvertisement").endsWith("-> 500"));
        waitFor(() -> "楼层(2)".equals(text(home, R.id.floorNum)));
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.floorContent)).getChildCount());
        assertFalse(((AlertDialog) field(home, "mProgress")).isShowing());
    }

    /** A floor lists only its own shops: 1F (f1) leaves out the shop on 12F (f12). */
    @Test
    public void aFloorListsOnlyItsOwnShops() throws Exception {
        // Adds a third floor, f12, to the first seeded mall and a shop, s12, on it, so the floor
        // label then counts 3.
        server.seed.getJSONArray("malls").getJSONObject(0).getJSONArray("floors").put(new JSONObject().put("id", "f12")
                .put("floorName", "12F").put("floorAliasName", "美食").put("floorCategory", "美食"));
        server.seed.getJSONArray("stores").put(new JSONObject().put("id", "s12").put("name", "Lotus 餐厅").put("mallId", "m1")
                .put("floorId", "f12").put("logoUrl", "img/s12.png"));
        HashMap<String, Object> mall = new HashMap<String, Object>();
        mall.put("id", "m1");
        final Activity home = open(MallHomeFragment.class, "mall", mall);
        waitFor(() -> "楼层(3)".equals(text(home, R.id.floorNum)));
        click(home, R.id.ss3);
        Activity map = openNext(home);
        LinearLayout floors = (LinearLayout) map.findViewById(R.id.sell_choose);
        LinearLayout floorShops = (LinearLayout) map.findViewById(R.id.dianpu_content);
        assertEquals("Bloom 女装店", ((TextView) floorShops.getChildAt(0).findViewById(R.id.one)).getText().toString());
        // 1F's only shop sits in the left slot and the right slot stays blank, so the 12F shop was
        // not placed on 1F.
        assertEquals("", ((TextView) floorShops.getChildAt(0).findViewById(R.id.two)).getText().toString());
        // Choice index 2 is the added 12F floor, whose list starts with its own shop.
        floors.getChildAt(2).findViewById(R.id.choose_name).performClick();
        assertEquals("Lotus 餐厅", ((TextView) floorShops.getChildAt(0).findViewById(R.id.one)).getText().toString());
    }

    private static String mallRow(View row) {
        // Joins the name, address and distance text of one mall row with single spaces, for
        // example 城西广场 城西路8号 7230KM.
        return ((TextView) row.findViewById(R.id.mallname)).getText() + " " + ((TextView) row.findViewById(R.id.address)).getText()
                + " " + ((TextView) row.findViewById(R.id.distance)).getText();
    }

    /** Waits until the list has asked for its pages to the end (an empty page ends paging). */
    private void settled(final LoadMoreView more) throws Exception {
        // Paging is over when the view allows no more loads and none is running; checking both
        // keeps the wait from passing while a request is still in flight.
        waitFor(() -> !more.getMoreAble() && !more.isloading());
    }

    /** The shop names of the first row, "left|right". */
    private static String shopRow(ListView shops) throws Exception {
        // Each row is a map whose info1 holds a shop as a JSON string, and whose info2 holds a
        // second shop when the row is full. A row without info2 yields one name; a full one yields
        // left|right, such as Bloom 女装店|Apex 数码店.
        Map<?, ?> row = (Map<?, ?>) rows(shops).getItem(0);
        String names = new JSONObject((String) row.get("info1")).getString("shpName");
        return row.containsKey("info2") ? names + "|" + new JSONObject((String) row.get("info2")).getString("shpName") : names;
    }
}
