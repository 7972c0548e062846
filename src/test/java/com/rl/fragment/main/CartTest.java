/*
 * Tests the cart screens for a logged-in user whose cart lines sit in a server-side JSON array.
 * Changes made by the plus, delete and checkout buttons are checked by reading that array
 * directly. cartOf puts two lines into a user's cart. texts finds a visible text in the expandable
 * list, and rowOf climbs from it to its row, so each click lands on the buttons of the right row.
 * The rows are found again after each change instead of keeping the earlier views.
 */
package com.rl.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.good.CartFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CartTest extends ShopTestBase {

    /**
     * Appends two selected lines, 2 of g1 and 1 of g3, then returns the user's own array, so later
     * reads see what the server changed in it.
     */
    private JSONArray cartOf(JSONObject user) throws Exception {
        JSONArray cart = user.getJSONArray("cart");
        cart.put(new JSONObject().put("id", "l1").put("goodsId", "g1").put("spec", "颜色:红 尺码:S").put("count", 2).put("selected", true));
        cart.put(new JSONObject().put("id", "l2").put("goodsId", "g3").put("spec", "内存:128G").put("count", 1).put("selected", true));
        return cart;
    }

    /** The user's cart from the server by store; a count changed and an item deleted on the server; selected items summed. */
    @Test
    public void cartTab() throws Exception {
        JSONArray cart = cartOf(loggedIn("13900000001", "secret1"));
        Activity a = open(Tab4Fragment.class);
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.mExpandableListView_cart_list);
        // Two store groups, one for the shop of each line.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        idle();
        // Each expected text must appear in exactly one visible view.
        assertEquals(1, texts(list, R.id.mTextView_shop_name, "Bloom 女装店").size());
        assertEquals(1, texts(list, R.id.mTextView_good_name, "碎花连衣裙").size());
        assertEquals(1, texts(list, R.id.mTextView_good_num, "x2").size());

        // one more of the dress: the server keeps 3
        View dress = rowOf(texts(list, R.id.mTextView_good_name, "碎花连衣裙").get(0), list);
        dress.findViewById(R.id.mImageView_select_add).performClick();
        waitFor(() -> texts(list, R.id.mTextView_good_num, "x3").size() == 1);
        // The first line in the server array now holds 3, which shows that the plus reached the
        // server and not just the screen.
        assertEquals(3, cart.getJSONObject(0).getInt("count"));

        // select it: 3 × 199
        dress = rowOf(texts(list, R.id.mTextView_good_name, "碎花连衣裙").get(0), list);
        dress.findViewById(R.id.mImageView_icon).performClick();
        // 3 × 199 = 597.0; the phone is not counted in the sum.
        assertEquals("￥597.0", ((TextView) a.findViewById(R.id.mTextView_sum_price)).getText().toString());
        // The count is of pieces rather than lines: the 3 dresses.
        assertEquals("共3件", ((TextView) a.findViewById(R.id.mTextView_sum)).getText().toString());

        // delete the phone
        View phone = rowOf(texts(list, R.id.mTextView_good_name, "智能手机 X1").get(0), list);
        phone.findViewById(R.id.mTextView_delete).performClick();
        // Deleting asks for confirmation in a dialog before anything is sent.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.mTextView_confirm).performClick();
        // Once the phone is gone its store's group goes too, leaving one.
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, cart.length());
        // The total stays the same, because the deleted phone was not in it.
        assertEquals("￥597.0", ((TextView) a.findViewById(R.id.mTextView_sum_price)).getText().toString());
    }

    /** CartFragment is the same cart as a screen of its own; an empty cart shows nothing to pay. */
    @Test
    public void cartScreenAndEmptyCart() throws Exception {
        JSONObject user = loggedIn("13900000002", "secret1");
        Activity a = open(CartFragment.class);
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.mExpandableListView_cart_list);
        // An empty cart leaves no rows to wait for, so the test waits for the progress dialog to
        // close instead.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the cart's progress, closed by its answer
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        assertEquals("共0件", ((TextView) a.findViewById(R.id.mTextView_sum)).getText().toString());

        // Lines are added to the same user after the first screen, and a new screen is opened so
        // that it loads them.
        cartOf(user);
        a = open(CartFragment.class);
        final ExpandableListView list2 = (ExpandableListView) a.findViewById(R.id.mExpandableListView_cart_list);
        waitFor(() -> list2.getExpandableListAdapter().getGroupCount() == 2);
        // Checkout is refused when nothing is selected on screen, even though the seeded lines
        // carry selected true.
        a.findViewById(R.id.mTextView_jiesuan).performClick();
        assertEquals("请选择商品", awaitToast());
    }

    /** Out of stock: the server refuses the count and the cart stays. */
    @Test
    public void countOverStock() throws Exception {
        JSONArray cart = cartOf(loggedIn("13900000003", "secret1"));
        // The line starts at 50, so one more goes past the stock.
        cart.getJSONObject(0).put("count", 50);
        Activity a = open(Tab4Fragment.class);
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.mExpandableListView_cart_list);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        idle();
        rowOf(texts(list, R.id.mTextView_good_name, "碎花连衣裙").get(0), list).findViewById(R.id.mImageView_select_add).performClick();
        assertEquals("库存不足", awaitToast());
        // After the refusal, both the server line and the shown count are still 50.
        assertEquals(50, cart.getJSONObject(0).getInt("count"));
        assertTrue(texts(list, R.id.mTextView_good_num, "x50").size() == 1);
    }

    /** The shown views (of the id, 0 for any) whose text is the given one, in tree order. */
    private static List<TextView> texts(View root, int id, String text) {
        List<TextView> found = new ArrayList<TextView>();
        collect(root, id, text, found);
        return found;
    }

    private static void collect(View v, int id, String text, List<TextView> found) {
        // A view that is not visible shuts out its whole subtree, so hidden rows or groups are
        // never matched.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && (id == 0 || v.getId() == id) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), id, text, found);
            }
        }
    }

    /** The row (a child of the list) holding the view. */
    private static View rowOf(View v, ViewGroup list) {
        // Climbs until the direct parent is the list; the view must lie inside the list for the
        // climb to stop.
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }
}
