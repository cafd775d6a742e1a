package com.gallevio.baselib.view;

/**
 * listener for user select item in menu 
 */
public interface OnItemSelectedListener
{
	/**
	 * Receives the position reported by the popup menu.
	 */
	void onItemSelected(int position);
}
