package com.rl.fragment.home;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import java.lang.reflect.Field;

/** What the goods screens' tests share: the screen's fragment, its fields (views of its pop-up windows) and list rows. */
public abstract class GoodsTestBase extends ShopTestBase {

    /** A field of the screen's fragment, such as a view inside one of its pop-up windows. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Activity activity, String name) throws Exception {
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(fragment);
    }

    /** The data adapter of a list or grid (inside XListView's header and footer). */
    protected static Adapter rows(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The value of a key of the row at the position. */
    @SuppressWarnings("unchecked")
    protected static Object row(AdapterView<?> view, int position, String key) {
        return ((java.util.Map<String, Object>) rows(view).getItem(position)).get(key);
    }
}
