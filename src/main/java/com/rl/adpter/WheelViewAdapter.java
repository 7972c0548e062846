package com.rl.adpter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Returns view for an item in wheel
     * @param index the item index
     * @param cachedView the cached view
     * @param parent the parent view
     * @return the view for specified wheel item
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * Empty item view, used to fill the gaps around items in wheel.
     * @return cached empty view
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notifications
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister observer that is called when changes happen to the data used by this adapter.
     * @param observer the object to unregister
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
}
