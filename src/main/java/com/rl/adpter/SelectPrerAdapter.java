/*
 * Expandable list for picking coupons: groups are coupon kinds, and each child is one coupon whose
 * selected state lives in its map under isSelect. Tapping a child's icon flips the icon's selected
 * state, writes the new Boolean back into that map and, when the coupon becomes selected, calls
 * the registered OnChangeStateListener. setData copies only the outer lists, so the coupon maps
 * are shared with the caller, who can read the choices from them.
 */
package com.rl.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradetra.mjie.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 选择优惠券：组为券的种类（name），子项为券（cpnName、endDate、cpnModel、isSelect）；点勾选切换 isSelect
 */
public class SelectPrerAdapter extends BaseExpandableListAdapter {
    private ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
    /**
     * childList.get(g) holds the coupons of group g, so it needs one entry per group.
     */
    private ArrayList<ArrayList<Map<String, Object>>> childList = new ArrayList<ArrayList<Map<String, Object>>>();
    private LayoutInflater inflater;
    private OnChangeStateListener changeStateListener;

    public SelectPrerAdapter(Context context, ArrayList<Map<String, Object>> groupList,
                             ArrayList<ArrayList<Map<String, Object>>> childList) {
        inflater = LayoutInflater.from(context);
        setData(groupList, childList);
    }

    public void setChangeStateListener(OnChangeStateListener changeStateListener) {
        this.changeStateListener = changeStateListener;
    }

    public void setData(ArrayList<Map<String, Object>> groupList, ArrayList<ArrayList<Map<String, Object>>> childList) {
        // Shallow copies: later adds or removes on the caller's outer lists do not reach the
        // adapter, but edits to a coupon map do; null arguments throw NullPointerException.
        this.groupList = new ArrayList<Map<String, Object>>(groupList);
        this.childList = new ArrayList<ArrayList<Map<String, Object>>>(childList);
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows show the kind's name, which must be present since toString is called on it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prefer, null);
        }
        ((TextView) convertView.findViewById(R.id.mTextView_prefer_type)).setText(groupList.get(groupPosition).get("name").toString());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prefer_item, null);
        }
        // cpnName, cpnModel, endDate and isSelect must all be present, since each is read with
        // toString.
        final Map<String, Object> child = childList.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.mTextView_youhui_name)).setText(child.get("cpnName").toString());
        ((TextView) convertView.findViewById(R.id.mTextView_youhui_model)).setText(child.get("cpnModel").toString());
        ((TextView) convertView.findViewById(R.id.mTextView_youhui_time)).setText(child.get("endDate").toString());
        ImageView icon = (ImageView) convertView.findViewById(R.id.mImageView_icon);
        // parseBoolean accepts both the String "true" and the Boolean a tap stores, since its
        // toString is "true"; case is ignored, and anything else shows as unselected.
        icon.setSelected(Boolean.parseBoolean(child.get("isSelect").toString()));
        // A new listener is set on every bind so a recycled icon always writes to the coupon it
        // now shows.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = !v.isSelected();
                v.setSelected(select);
                // The map must be mutable; the value stored is a Boolean, not a String.
                child.put("isSelect", select);
                // The listener hears only selections; deselecting updates the map without a
                // callback.
                if (select && changeStateListener != null) {
                    changeStateListener.changeState();
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Called after the map is updated, so the listener can read the current isSelect values.
     */
    public interface OnChangeStateListener {
        void changeState();
    }
}
