/*
 * Drives the main screen's tab bar through all five tabs. tab reads MainActivity's private mTabs
 * array by reflection to reach each tab's fragment view, and the test checks that view's content.
 * It also checks that the cart tab sends a logged-out user to the login screen without switching
 * tabs, and that a home shortcut switches to the sales tab. Finally, back must finish the screen
 * with nothing else started.
 */
package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.activity.MainActivity;
import com.rl.fragment.login.LoginFragment;
import com.ui.views.TabHostView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TabBarTest extends ShopTestBase {

    /** Each tab opens from the tab bar with its content; the cart first asks a logged-out user to log in; a home shortcut switches tab; back leaves. */
    @Test
    public void tabs() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TabHostView bar = (TabHostView) main.findViewById(R.id.tabHostView);
        // The bar starts on home, tab 0.
        assertEquals(0, bar.getCurrentTab());
        waitFor(() -> ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter() != null);

        bar.getChildAt(1).performClick();
        final View brands = tab(main, 1);
        final ListView brandList = (ListView) brands.findViewById(R.id.brand_list);
        // Four seeded brands plus the refresh header.
        waitFor(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() == 4 + 1);
        assertEquals("品牌库", ((TextView) brands.findViewById(R.id.title_text)).getText().toString());

        bar.getChildAt(2).performClick();
        final View sales = tab(main, 2);
        waitFor(() -> ((LinearLayout) sales.findViewById(R.id.sell_choose)).getChildCount() == 4);
        // Switching tabs hides the previous tab's view.
        assertEquals(View.GONE, brands.getVisibility());

        // the cart needs a login: the login screen opens, the tab stays
        bar.getChildAt(3).performClick();
        // The cart click starts the login screen, naming it in the fragment extra.
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("fragment"));
        // The bar stays on tab 2, since the cart was refused.
        assertEquals(2, bar.getCurrentTab());
        // After logging in and seeding one cart line, a second click opens the cart with one store
        // group.
        JSONObject user = loggedIn("13900000011", "secret1");
        user.getJSONArray("cart").put(new JSONObject().put("id", "l1").put("goodsId", "g5").put("spec", "尺码:M").put("count", 1));
        bar.getChildAt(3).performClick();
        final View cart = tab(main, 3);
        waitFor(() -> ((ExpandableListView) cart.findViewById(R.id.mExpandableListView_cart_list)).getExpandableListAdapter().getGroupCount() == 1);

        bar.getChildAt(4).performClick();
        final View mine = tab(main, 4);
        waitFor(() -> "13900000011".equals(((TextView) mine.findViewById(R.id.tab5_tv_userName)).getText().toString()));

        // home: the limit-sale shortcut switches to tab 2
        bar.getChildAt(0).performClick();
        tab(main, 0).findViewById(R.id.service03).performClick();
        assertEquals(2, bar.getCurrentTab());
        assertEquals(View.VISIBLE, sales.getVisibility());

        // The tab switches have started nothing apart from the login screen, which was already
        // taken above.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.onBackPressed();
        // Back from tab 2 finishes the main screen instead of going back to an earlier tab.
        assertTrue(main.isFinishing());
    }

    /**
     * Returns the root view of the fragment at index in MainActivity's private mTabs array, which
     * is made accessible by reflection.
     */
    private static View tab(MainActivity main, int index) throws Exception {
        java.lang.reflect.Field tabs = MainActivity.class.getDeclaredField("mTabs");
        tabs.setAccessible(true);
        return ((TabContentFragment[]) tabs.get(main))[index].getView();
    }
}
