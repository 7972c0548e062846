/*
 * Shows a category list that highlights one selected row and reports clicks to a listener. The
 * adapter is also its own item-click handler: a click stores the position, requests a redraw so
 * only that row has red text and a visible line, then passes the clicked ClassfyList to the
 * listener. The grid view and grid adapter given to the constructor are only stored in public
 * fields.
 */
package com.rl.adpter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.rl.model.ClassfyList;
import com.bradetra.mjie.R;

import java.util.ArrayList;

public class AllClassfyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public GridviewAdapter mGridviewAdapter;
    public ListView listQiangGou;
    public GridView mGridView;


    private ArrayList<ClassfyList> datas = new ArrayList<ClassfyList>();
    /**
     * Index of the highlighted row. It starts at 0, so the first row is highlighted before any
     * click.
     */
    private int pos = 0;
    boolean firstFlag = true;
    private LeftItemCilckListener leftItemCilck;

    public AllClassfyAdapter(Context c, GridView gridView,
                             GridviewAdapter gridviewAdapter, LeftItemCilckListener mClick) {
        mLayoutInflater = LayoutInflater.from(c);
        mContext = c;
        mGridView = gridView;
        mGridviewAdapter = gridviewAdapter;
        leftItemCilck = mClick;
    }


    /**
     * Keeps the caller's own list object, so later addData or clear calls also change the caller's
     * list.
     */
    public void setData(ArrayList<ClassfyList> allDatas) {
        datas = allDatas;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which after setData is the caller's list.
     */
    public void addData(ArrayList<ClassfyList> allDatas) {
        datas.addAll(allDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    @Override
    public ClassfyList getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldChild holder;
        View v = convertView;
        // Any exception during binding is printed and swallowed, and the possibly half-bound view
        // is still returned.
        try {
            if (v == null) {
                holder = new HoldChild();
                v = mLayoutInflater.inflate(R.layout.list_item_all_classfy,
                        null);
                holder.name = (TextView) v.findViewById(R.id.name);
                holder.line = (TextView) v.findViewById(R.id.line);
                v.setTag(holder);
            } else {
                holder = (HoldChild) v.getTag();
            }


            final ClassfyList item = getItem(position);
            holder.name.setText(item.name);

            // The selected row gets red text, no background and a visible line. Other rows get
            // black text, the white rounded background, zero padding and an invisible line that
            // still keeps its space.
            if (pos == position) {
                holder.name.setTextColor(mContext.getResources().getColor(R.color.red));
                holder.name.setBackground(null);
                holder.line.setVisibility(View.VISIBLE);
            } else {
                holder.name.setTextColor(mContext.getResources().getColor(R.color.black));
                holder.name.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.round_white_bg));
                holder.name.setPadding(0, 0, 0, 0);
                holder.line.setVisibility(View.INVISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * The highlight moves even if the listener later throws, because pos is set and the redraw
     * requested first. A null listener throws here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        final ClassfyList item = getItem(position);
        pos = position;
        notifyDataSetChanged();
        leftItemCilck.disposeItemRequest(item);
    }

    private class HoldChild {
        TextView name;
        TextView line;

    }

    public interface LeftItemCilckListener {
        void disposeItemRequest(ClassfyList item);
    }

}
