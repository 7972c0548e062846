/*
 * Gives the seed's first comment two pictures, opens the comments of goods g1 and taps a picture.
 * It then checks that the full-screen viewer pages through both pictures.
 */
package com.rl.fragment.good;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;
import com.rl.fragment.my.ShowImgFragment;

import org.junit.Test;

import java.util.HashMap;

public class ShowImgTest extends ShopTestBase {

    @Test
    public void aCommentsPicturesOpenFullScreenAndPage() throws Exception {
        server.table("comments").getJSONObject(0).put("pics", new org.json.JSONArray().put("img/g1.png").put("img/g1b.png"));
        HashMap<String, Object> goods = new HashMap<String, Object>();
        goods.put("entityName", "g1");
        goods.put("sku", "g1");
        final Activity a = open(GoodInfoFragment.class, "goodInfo", goods);
        click(a, R.id.mLL_good_comments);
        final android.widget.ListView comments = (android.widget.ListView) a.findViewById(R.id.mXListView_comment);
        waitFor(() -> rows(comments).getCount() == 2);
        // Measuring and laying out the list gives it a size, so rows can be built for it.
        comments.measure(0, 0);
        comments.layout(0, 0, 1080, 1800);
        String name = String.valueOf(row(comments, 1, "displayName"));
        assertEquals("小美", name);
        // Position 2 is counted on the list's own adapter, not on the data rows that row reads.
        // With no view to reuse, a fresh row is built and its first picture is clicked.
        comments.getAdapter().getView(2, null, comments).findViewById(R.id.mImageView_one).performClick();

        Activity show = openNext(a);
        assertEquals(ShowImgFragment.class.getName(), show.getIntent().getStringExtra("fragment"));
        ViewPager pager = (ViewPager) show.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // idle lets the page change settle before the current item is read.
        idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
