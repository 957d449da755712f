package com.calsalia.ecloud.schedule.activity.wheelview;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	
	/**
	 * Gets amount of items in wheel
	 * @return the amount of items in wheel
	 */
	int getItemsCount();
	
	/**
	 * Get a wheel item by index
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * Gets maximum item length. 
	 * 
	 * @return the maximum item length
	 */
	int getMaximumLength();
}
