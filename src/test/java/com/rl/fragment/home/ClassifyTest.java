/*
 * Checks the category screen's two lists loaded from the server and that choosing a parent
 * switches the sub-categories. It also checks that a sub-category opens its goods through a
 * category filter. A second test checks how the explanation screen marks the chosen order button.
 */
package com.rl.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.model.Classfy;
import com.rl.model.ClassfyList;

import org.junit.Test;

public class ClassifyTest extends ShopTestBase {

    /**
     * Joins the grid's sub-category names with commas, giving 女装,男装 for the first parent.
     */
    private String right(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.append(i == 0 ? "" : ",").append(((Classfy) grid.getAdapter().getItem(i)).name);
        }
        return names.toString();
    }

    @Test
    public void categoriesAndSubCategoriesComeFromTheServerAndASubCategoryOpensItsGoods() throws Exception {
        final Activity a = open(ClassfyFragment.class);
        final ListView left = (ListView) a.findViewById(R.id.listAllClassfy);
        final GridView grid = (GridView) a.findViewById(R.id.GridView);
        waitFor(() -> left.getAdapter() != null && grid.getAdapter() != null);
        assertEquals("服装", ((ClassfyList) left.getAdapter().getItem(0)).name);
        assertEquals("数码", ((ClassfyList) left.getAdapter().getItem(1)).name);
        assertEquals("女装,男装", right(grid));

        // Choosing the second parent reloads the grid, so the test waits until it reads 手机,耳机.
        left.performItemClick(left.getChildAt(1), 1, 1);
        waitFor(() -> right(grid).equals("手机,耳机"));

        grid.performItemClick(null, 0, 0);
        // The sub-category id c21 is passed as the fq extra in the form category:id, and the goods
        // screen then lists the one matching phone.
        assertEquals("category:c21", shadowOf(a).peekNextStartedActivity().getStringExtra("fq"));
        final Activity goods = openNext(a);
        final AdapterView<?> result = (AdapterView<?>) goods.findViewById(R.id.gridview);
        waitFor(() -> rows(result).getCount() == 1);
        assertEquals("智能手机 X1", row(result, 0, "title"));
    }

    @Test
    public void theExplainScreenMarksTheChosenOrder() throws Exception {
        Activity a = open(com.rl.fragment.my.ClassiftyExplain.class);
        click(a, R.id.classifty_btn_two);
        // The chosen button turns red, and its marker shows while the first button's marker is
        // hidden.
        assertEquals(a.getResources().getColor(R.color.red), ((android.widget.Button) a.findViewById(R.id.classifty_btn_two)).getCurrentTextColor());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.classifty_img_two).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.classifty_img_one).getVisibility());
    }
}
