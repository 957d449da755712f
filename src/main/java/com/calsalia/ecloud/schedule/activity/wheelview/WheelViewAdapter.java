package com.calsalia.ecloud.schedule.activity.wheelview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {
	
	/**
	 * Get an item view
	 * @return the item view or null
	 */
    View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     * Gets count of items
     * 
     * @return the count of wheel items
     */
    int getItemsCount();
    
    /**
     * Get a View that displays an empty wheel item placed before the first or after the last one
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item view or null
     */
    View getEmptyItem(View convertView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
