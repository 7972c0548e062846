package com.rl.fragment.mall;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.rl.ShopTestBase;

import java.lang.reflect.Field;
import java.util.Map;

/** What the mall, store, time sale and map tests share: the screen's fragment fields, list rows and texts. */
public abstract class MallTestBase extends ShopTestBase {

    /** A field of the screen's fragment (views of list headers, adapters). */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Activity activity, String name) throws Exception {
        Object fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Field field = fragment.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(fragment);
    }

    protected static String text(Activity activity, String fieldName) throws Exception {
        return ((TextView) field(activity, fieldName)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The data adapter of a list or grid (inside its header and footer). */
    protected static Adapter rows(AdapterView<?> view) {
        Adapter adapter = view.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    protected static Object row(AdapterView<?> view, int position, String key) {
        return ((Map<?, ?>) rows(view).getItem(position)).get(key);
    }
}
