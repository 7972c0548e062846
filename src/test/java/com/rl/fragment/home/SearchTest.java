/*
 * Tests the search start page and the results screen: hot words and history, keyword results and
 * sort orders, brand filtering, an empty result, paging in both the grid and list layouts, and a
 * keyboard search repeated after the page is stopped and restarted. Results are read row by row
 * through the grid and titles helpers. Private fields are reached by name through field. Only the
 * last test installs the ActiveKeyboard shadow, through Config.
 */
package com.rl.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.activity.StubActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class SearchTest extends ShopTestBase {

    /** A soft keyboard attached to the focused box, as on a device (Robolectric's says it is never active). */
    @Implements(InputMethodManager.class)
    public static class ActiveKeyboard extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean isActive() {
            // Every call answers true, whatever view is asked about.
            return true;
        }
    }

    private AdapterView<?> grid(Activity a) {
        return (AdapterView<?>) a.findViewById(R.id.gridview);
    }

    /** The titles shown in the grid, in order. */
    private List<String> titles(Activity a) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < rows(grid(a)).getCount(); i++) {
            out.add(String.valueOf(row(grid(a), i, "title")));
        }
        return out;
    }

    /** Opens the results for a keyword and waits for the first answer. */
    private Activity search(String key) throws Exception {
        final Activity a = open(SearchFragment.class, "key", key);
        // The result count text is filled when the first answer arrives, so a non-empty value
        // marks the screen as loaded.
        waitFor(() -> ((TextView) field(a, "mTextView_sum")).getText().length() > 0);
        return a;
    }

    @Test
    public void hotWordsAndHistoryShowAndAKeywordFindsItsGoodsAndJoinsTheHistory() throws Exception {
        JSONObject user = loggedIn("13800000041", "secret1");
        final Activity pre = open(SearchPreFragment.class);
        // A non-null rows result is waited on as the sign that the hot words have arrived.
        waitFor(() -> rows((AdapterView<?>) pre.findViewById(R.id.hot_search)) != null);
        assertEquals("连衣裙", row((AdapterView<?>) pre.findViewById(R.id.hot_search), 0, "word"));

        type(pre, R.id.searchInput, "连衣裙");
        click(pre, R.id.shaixuan);
        final Activity result = openNext(pre);
        waitFor(() -> rows(grid(result)).getCount() > 0);
        assertEquals("[碎花连衣裙]", titles(result).toString());
        assertEquals("商品1件数", ((TextView) field(result, "mTextView_sum")).getText().toString());
        // The keyword reaches the user's history asynchronously, so the test waits for exactly one
        // entry.
        waitFor(() -> user.optJSONArray("searchHistory") != null && user.getJSONArray("searchHistory").length() == 1);

        final Activity again = open(SearchPreFragment.class);
        final ListView history = (ListView) again.findViewById(R.id.history_search);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        assertEquals("连衣裙", row(history, 0, "searchDesc"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.clear_history).getVisibility());
        history.performItemClick(null, 0, 0);
        assertEquals("连衣裙", ((TextView) again.findViewById(R.id.searchInput)).getText().toString());
    }

    @Test
    public void sortOrderAndFiltersChangeTheListAndNoMatchShowsNone() throws Exception {
        Activity a = search("数码");
        // The default order is newest first, so the earphones lead. Sorting by price puts the
        // dearer phone first.
        assertEquals("newest first", "[无线耳机, 智能手机 X1]", titles(a).toString());
        click(a, R.id.mLl_price);
        waitFor(() -> "智能手机 X1".equals(row(grid(a), 0, "title")));
        assertEquals("dearest first", "[智能手机 X1, 无线耳机]", titles(a).toString());

        // An empty keyword returns all six seeded goods.
        Activity all = search("");
        assertEquals(6, rows(grid(all)).getCount());
        // 筛选：品牌 Apex
        LinearLayout panel = field(all, "mLL_shaixuan");
        View apex = null;
        // Brand options are found among the panel's touchables by the text of their first child.
        for (View v : panel.getTouchables()) {
            if (v instanceof LinearLayout && ((TextView) ((LinearLayout) v).getChildAt(0)).getText().toString().equals("Apex")) {
                apex = v;
            }
        }
        apex.performClick();
        ((View) field(all, "mTextView_ok")).performClick();
        // Filtering by Apex leaves two goods, still in newest-first order.
        waitFor(() -> rows(grid(all)).getCount() == 2);
        assertEquals("[无线耳机, 智能手机 X1]", titles(all).toString());

        Activity none = search("不存在的商品");
        assertEquals(View.VISIBLE, none.findViewById(R.id.mTet_default).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.main_pull_refresh_view).getVisibility());
    }

    @Test
    public void theNextPageLoadsInGridAndList() throws Exception {
        // 35 copies of the third seeded goods are added before the screen opens. They are named
        // 测试机 with publish days cycling 1 to 28, so the keyword matches these copies.
        JSONArray goods = server.seed.getJSONArray("goods");
        for (int i = 0; i < 35; i++) {
            goods.put(new JSONObject(goods.getJSONObject(2).toString()).put("id", "t" + i).put("name", "测试机 " + i)
                    .put("publishDate", String.format("2025-01-%02d", i % 28 + 1)));
        }
        Activity a = search("测试机");
        // The first page holds 30, so the second page brings the remaining 5 for 35.
        assertEquals(30, rows(grid(a)).getCount());
        // 网格底部上拉（点底部提示）加载第 2 页
        LinearLayout pull = (LinearLayout) a.findViewById(R.id.main_pull_refresh_view);
        pull.getChildAt(pull.getChildCount() - 1).performClick();
        waitFor(() -> rows(grid(a)).getCount() == 35);

        // 列表方式：重新按价格排序后点“查看更多”
        ((View) field(a, "mLl_small")).performClick();
        ListView list = (ListView) a.findViewById(R.id.mXlistView_goods);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list layout shows the same 35 rows already loaded in the grid.
        assertEquals(35, rows(list).getCount());
        click(a, R.id.mLl_sale);
        // Changing the sort starts again from page one, so the list drops back to 30 before its
        // footer loads the other 5.
        waitFor(() -> rows(list).getCount() == 30);
        list.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> rows(list).getCount() == 35);
        assertTrue(String.valueOf(row(list, 34, "title")).startsWith("测试机"));
    }

    @Test
    @Config(shadows = ActiveKeyboard.class)
    public void theKeyboardSearchesAgainAfterComingBackFromTheResults() throws Exception {
        // The activity is built through its own controller, so the test can drive the lifecycle by
        // hand.
        ActivityController<StubActivity> screen = Robolectric.buildActivity(StubActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StubActivity.class)
                        .putExtra("fragment", SearchPreFragment.class.getName())).setup();
        Activity pre = screen.get();
        TextView input = (TextView) pre.findViewById(R.id.searchInput);
        type(pre, R.id.searchInput, "连衣裙");
        // Sending the search action starts the results screen with the typed keyword in the key
        // extra.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent first = shadowOf(pre).getNextStartedActivity();
        assertNotNull("no results screen", first);
        assertEquals(SearchFragment.class.getName(), first.getStringExtra("fragment"));
        assertEquals("连衣裙", first.getStringExtra("key"));

        // the results cover the page; back closes them and the page shows again
        screen.pause().stop();
        screen.restart().start().resume();
        // idle runs work posted during resume before typing again.
        idle();
        type(pre, R.id.searchInput, "耳机");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent second = shadowOf(pre).getNextStartedActivity();
        assertNotNull("the keyboard search did nothing the second time", second);
        assertEquals(SearchFragment.class.getName(), second.getStringExtra("fragment"));
        assertEquals("耳机", second.getStringExtra("key"));
        // The screen built here is destroyed at the end of the test.
        screen.pause().stop().destroy();
    }
}
