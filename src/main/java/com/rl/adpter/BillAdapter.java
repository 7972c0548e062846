/*
 * Binds invoice item maps to rows that show a title, a personal or unit type and a default marker.
 * Rows are recycled through a ViewHolder kept in the view's tag. Each bind attaches new click
 * listeners to the radio, edit and delete views, and each listener hands the row's map to the one
 * OnMyEventListener passed at construction.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.LZBaseAdapter;
import com.bradetra.mjie.R;

import java.util.Map;

public class BillAdapter extends LZBaseAdapter {

    private Context context;
    private OnMyEventListener onMyEventListener;

    /**
     * This constructor sets no listener, so any of the three row taps throws a
     * NullPointerException.
     */
    public BillAdapter(Context m_Context) {
        this.context = m_Context;
    }

    public BillAdapter(Context m_Context, OnMyEventListener onMyEventListener) {
        this.context = m_Context;
        this.onMyEventListener = onMyEventListener;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_bill, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> mItem = (Map<String, Object>) getItem(position);
        // "invoiceType" must be an Integer. A value of 0 shows 个人 (personal), and any other value
        // shows 单位 (unit).
        int invoiceType = (int) mItem.get("invoiceType");
        String is_default = (String) mItem.get("is_default");

        // A missing title sets null text, which a TextView shows as empty.
        viewHolder.bill_head.setText((String) mItem.get("title"));
        if (invoiceType == 0) {
            viewHolder.bill_type.setText("个人");
        } else {
            viewHolder.bill_type.setText("单位");
        }

        // Only "0" and "1" change the marker. Any other value, or null, leaves the radio and the
        // label as the recycled row last had them.
        if ("0".equals(is_default)) {
            viewHolder.radio_default.setSelected(false);
            viewHolder.is_default_show.setVisibility(View.INVISIBLE);
        } else if ("1".equals(is_default)) {
            viewHolder.radio_default.setSelected(true);
            viewHolder.is_default_show.setVisibility(View.VISIBLE);
        }
        // Listeners are replaced on every bind, so each tap reports the map of the item the row
        // now shows.
        viewHolder.radio_default.setOnClickListener(new OnChoiceDefaultListener(mItem));
        viewHolder.bill_edit.setOnClickListener(new OnEditBtnListener(mItem));
        viewHolder.bill_delete.setOnClickListener(new OnDeleteBtnListener(mItem));
        return convertView;
    }

    private class ViewHolder {

        private LinearLayout mLL_item;
        private TextView bill_type, bill_head, bill_edit, bill_delete, is_default_show;
        private ImageView radio_default;

        public ViewHolder(View v) {
            mLL_item = (LinearLayout) v.findViewById(R.id.mLL_item);
            bill_type = (TextView) v.findViewById(R.id.bill_type);
            bill_head = (TextView) v.findViewById(R.id.bill_head);
            bill_edit = (TextView) v.findViewById(R.id.bill_edit);
            bill_delete = (TextView) v.findViewById(R.id.bill_delete);
            radio_default = (ImageView) v.findViewById(R.id.radio_default);
            is_default_show = (TextView) v.findViewById(R.id.is_default_show);
        }
    }

    /**
     * Holds the map captured at bind time for the edit callback.
     */
    private class OnEditBtnListener implements View.OnClickListener {

        private Map<String, Object> mItem;

        public OnEditBtnListener(Map<String, Object> mItem) {
            this.mItem = mItem;
        }

        @Override
        public void onClick(View v) {
            onMyEventListener.editListener(mItem);
        }
    }

    private class OnDeleteBtnListener implements View.OnClickListener {

        private Map<String, Object> mItem;

        public OnDeleteBtnListener(Map<String, Object> mItem) {
            this.mItem = mItem;
        }

        @Override
        public void onClick(View v) {
            onMyEventListener.deleteListener(mItem);
        }
    }


    /**
     * Forwards the radio tap. The adapter changes no state itself, so the listener decides what
     * becoming the default means.
     */
    private class OnChoiceDefaultListener implements View.OnClickListener {

        private Map<String, Object> mItem;

        public OnChoiceDefaultListener(Map<String, Object> mItem) {
            this.mItem = mItem;
        }

        @Override
        public void onClick(View v) {
            onMyEventListener.setDefaultListener(mItem);
        }
    }

    /**
     * The same three callbacks as the address adapter's listener, declared in another order; each
     * receives the tapped row's map.
     */
    public interface OnMyEventListener {
        void deleteListener(Map<String, Object> mItem);

        void editListener(Map<String, Object> mItem);

        void setDefaultListener(Map<String, Object> mItem);

    }
}
