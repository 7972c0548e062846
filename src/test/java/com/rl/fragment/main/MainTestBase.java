package com.rl.fragment.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rl.ShopTestBase;

import java.util.ArrayList;
import java.util.List;

/** What the start issue's tests share: finding shown texts in a view tree. */
public abstract class MainTestBase extends ShopTestBase {

    /** The shown views (of the id, 0 for any) whose text is the given one, in tree order. */
    protected static List<TextView> texts(View root, int id, String text) {
        List<TextView> found = new ArrayList<TextView>();
        collect(root, id, text, found);
        return found;
    }

    private static void collect(View v, int id, String text, List<TextView> found) {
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
    protected static View rowOf(View v, ViewGroup list) {
        while (v.getParent() != list) {
            v = (View) v.getParent();
        }
        return v;
    }
}
