package com.gallevio.baselib.hlistview;

import android.view.View;

/**
 * Stand-in for the horizontal list library's item click listener (outside code, not served).
 */
public interface ItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position);
}
