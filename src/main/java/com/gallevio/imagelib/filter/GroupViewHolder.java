/*
 * Caches the views of one FilterGroupAdapter row; the adapter creates it on inflate, stores it as
 * the row tag and reads it back when the row is recycled.
 */
package com.gallevio.imagelib.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

final class GroupViewHolder {
    RoundedImageView iconView;
    TextView nameView;
    ImageView hatView;
    View redPointView;
    View iconLayout;
    ImageView selectView;
    View storeLayout;

    private GroupViewHolder() {
    }

    GroupViewHolder(byte b) {
        this();
    }
}
