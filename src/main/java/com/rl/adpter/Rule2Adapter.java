/*
 * Renders each row map's name as a single text row in layout item_rule2.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradetra.mjie.R;
import com.lib.LZBaseAdapter;

import java.util.Map;

/**
 * 优惠说明列表：每项显示 "name"。
 */
public class Rule2Adapter extends LZBaseAdapter {

    private Context context;

    public Rule2Adapter(Context context) {
        this.context = context;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycles convertView when given; inflating with a null parent skips the root layout
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rule2, null);
        }
        // String.valueOf turns a missing name into the text "null" instead of throwing.
        Map<String, Object> mItem = (Map<String, Object>) getItem(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(String.valueOf(mItem.get("name")));
        return convertView;
    }
}
