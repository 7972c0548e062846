/*
 * Shows a title-less dialog that lists option maps by their "modeLabel" and passes the tapped map
 * to an optional listener. The constructor inflates the layout and copies the given list, dropping
 * any entry whose "modeName" repeats an earlier one. It then binds that list to the ListView
 * through an inner adapter. A tap reads the map back from the adapter's data at the clicked
 * position.
 */
package com.rl.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.Map;

public class SelectDialog extends Dialog {
    private ListView mListView;
    private MyAdapter adapter;
    private Context context;
    private ArrayList<Map<String, Object>> list;
    /**
     * Optional; taps are ignored while it is null.
     */
    private OnItemClickSendListener clickSendListener;

    public void setClickSendListener(OnItemClickSendListener clickSendListener) {
        this.clickSendListener = clickSendListener;
    }

    public SelectDialog(Context context, int theme, ArrayList<Map<String, Object>> list) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_send);
        this.context = context;

        // setData must run before init, because init hands this.list to the adapter.
        setData(list);
        init();
    }

    // Copies the entries, skipping any whose "modeName" is already present
    private void setData(ArrayList<Map<String, Object>> list) {
        // A null input yields an empty list.
        if (list == null) {
            this.list = new ArrayList<Map<String, Object>>();
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (this.list == null) {
                    this.list = new ArrayList<Map<String, Object>>();
                }

                boolean isAdd = true;
                for (int j = 0; j < this.list.size(); j++) {
                    // The first occurrence wins: with modeNames A, B, A, the third entry is
                    // dropped.
                    if (list.get(i).get("modeName").toString().equals(this.list.get(j).get("modeName").toString())) {
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    this.list.add(list.get(i));
                }

            }
        }
    }

    protected void init() {
        mListView = (ListView) findViewById(R.id.mListView);
        adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        // getView reads the dialog's own list, while clicks read adapter.getData(); both are fed
        // the same list here.
        adapter.setData(list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the deduplicated list, so the listener gets the map shown
                // in that row.
                Map<String, Object> map = adapter.getData().get(position);
                if (clickSendListener != null) {
                    clickSendListener.selectItem(map);
                }
            }
        });
    }

    private class MyAdapter extends LZBaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; the holder cached as
                // its tag saves repeated findViewById calls.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_send_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Map<String, Object> map = list.get(position);
            // A row's label comes from "modeLabel", while deduplication keys on "modeName".
            viewHolder.mTextView_send_name.setText(map.get("modeLabel").toString());
            return convertView;
        }
    }

    private class ViewHolder {
        private TextView mTextView_send_name;

        public ViewHolder(View v) {
            mTextView_send_name = (TextView) v.findViewById(R.id.mTextView_send_name);
        }
    }

    /**
     * Callers implement this to receive the tapped entry's map.
     */
    public interface OnItemClickSendListener {
        void selectItem(Map<String, Object> map);
    }
}
