package com.rl.fragment.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.adpter.MallInfoAdapter;
import com.rl.fragment.mengdian.MengDianActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class MallTest extends ShopTestBase {

    private Activity openHome() throws Exception {
        HashMap<String, Object> mall = new HashMap<String, Object>();
        mall.put("id", "m1");
        final Activity home = open(MallHomeFragment.class, "mall", mall);
        waitFor(() -> "楼层(2)".equals(text(home, R.id.floorNum)));
        return home;
    }

    @Test
    public void mallListFromServerOpensTheMall() throws Exception {
        Activity list = open(MallListFragment.class);
        final ListView malls = (ListView) list.findViewById(R.id.mListView_mall);
        waitFor(() -> rows(malls).getCount() == 2);
        int east = "城东购物中心".equals(row(malls, 0, "malName")) ? 0 : 1;
        assertEquals("东城区", row(malls, east, "districtLabel"));
        assertEquals(" 09:30-22:00", row(malls, east, "startTime"));

        malls.performItemClick(null, east, 0);
        final Activity info = openNext(list);
        waitFor(() -> "城东购物中心".equals(text(info, "mTextView_mall_name")));
        assertEquals("营业时间: 周一至周日    夏季:09:30-22:00冬季:10:00-21:30", text(info, "mTextView_time"));
        assertEquals("经营范围: 女装、数码", text(info, "mTextView_region"));
        assertEquals(2, ((MallInfoAdapter) field(info, "infoAdapter")).getGroupCount());
    }

    @Test
    public void mallHomeShowsAdsInfoFloorsAndFloorMap() throws Exception {
        Activity home = openHome();
        assertEquals("城东购物中心", text(home, R.id.mallname));
        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        LinearLayout hot = (LinearLayout) home.findViewById(R.id.rexiaoLin);
        assertEquals(2, hot.getChildCount());
        assertEquals("智能手机 X1", ((TextView) hot.getChildAt(0).findViewById(R.id.mTextView_name)).getText().toString());
        LinearLayout shops = (LinearLayout) home.findViewById(R.id.haodianLin);
        shops.getChildAt(0).findViewById(R.id.pic2).performClick();
        Intent shop = shadowOf(home).getNextStartedActivity();
        assertEquals(MengDianActivity.class.getName(), shop.getStringExtra("fragment"));
        assertEquals("s2", ((Map<?, ?>) shop.getSerializableExtra("shop_info")).get("id"));

        click(home, R.id.ss3);
        click(home, R.id.ss4);
        Intent details = shadowOf(home).getNextStartedActivity(); // the latest first
        Intent floorMap = shadowOf(home).getNextStartedActivity();

        Activity map = open(floorMap);
        LinearLayout floors = (LinearLayout) map.findViewById(R.id.sell_choose);
        assertEquals(2, floors.getChildCount());
        assertEquals("1F女装", ((TextView) floors.getChildAt(0).findViewById(R.id.choose_name)).getText().toString());
        LinearLayout floorShops = (LinearLayout) map.findViewById(R.id.dianpu_content);
        assertEquals("Bloom 女装店", ((TextView) floorShops.getChildAt(0).findViewById(R.id.one)).getText().toString());
        floors.getChildAt(1).findViewById(R.id.choose_name).performClick();
        assertEquals("Apex 数码店", ((TextView) floorShops.getChildAt(0).findViewById(R.id.one)).getText().toString());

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
        click(home, R.id.ss2);
        click(home, R.id.ss1);
        Intent goodsPage = shadowOf(home).getNextStartedActivity(); // the latest first
        Intent shopsPage = shadowOf(home).getNextStartedActivity();

        final Activity dp = open(shopsPage);
        final ListView shops = (ListView) dp.findViewById(R.id.listView1);
        waitFor(() -> rows(shops).getCount() == 1);
        assertEquals("Bloom 女装店|Apex 数码店", shopRow(shops));
        // the end of the list asks for the next page, which is empty
        final LoadMoreView more = field(dp, "mLoadMoreView1");
        more.onScroll(shops, 0, 2, 2);
        settled(more);
        assertNotNull(lastLog("page=2"));
        click(dp, R.id.lei5);
        waitFor(() -> "Apex 数码店|Bloom 女装店".equals(shopRow(shops)));
        settled(more);
        click(dp, R.id.lei6);
        waitFor(() -> "Bloom 女装店|Apex 数码店".equals(shopRow(shops)));
        settled(more);
        click(dp, R.id.lei4);
        ListView options = (ListView) dp.findViewById(R.id.fucengList);
        assertEquals("数码", row(options, 1, "name"));
        options.performItemClick(null, 1, 1);
        waitFor(() -> "Apex 数码店".equals(shopRow(shops)));

        final Activity sp = open(goodsPage);
        final ListView goods = (ListView) sp.findViewById(R.id.listView1);
        waitFor(() -> rows(goods).getCount() == 2);
        assertEquals("碎花连衣裙", row(goods, 0, "title1"));
        settled((LoadMoreView) field(sp, "mLoadMoreView1"));
        click(sp, R.id.lei1);
        options = (ListView) sp.findViewById(R.id.fucengList);
        assertEquals("销量", row(options, 1, "name"));
        options.performItemClick(null, 1, 1);
        waitFor(() -> "智能手机 X1".equals(row(goods, 0, "title1")));
        assertEquals("无线耳机", row(goods, 0, "title2"));
        assertEquals("碎花连衣裙", row(goods, 1, "title1"));
        final LoadMoreView goodsMore = field(sp, "mLoadMoreView1");
        goodsMore.onScroll(goods, 0, 3, 3);
        settled(goodsMore);
        assertEquals(2, rows(goods).getCount());
        assertTrue(lastLog("getGoodsList").contains("page=2"));
    }

    /** Waits until the list has asked for its pages to the end (an empty page ends paging). */
    private void settled(final LoadMoreView more) throws Exception {
        waitFor(() -> !more.getMoreAble() && !more.isloading());
    }

    /** The shop names of the first row, "left|right". */
    private static String shopRow(ListView shops) throws Exception {
        Map<?, ?> row = (Map<?, ?>) rows(shops).getItem(0);
        String names = new JSONObject((String) row.get("info1")).getString("shpName");
        return row.containsKey("info2") ? names + "|" + new JSONObject((String) row.get("info2")).getString("shpName") : names;
    }
}
