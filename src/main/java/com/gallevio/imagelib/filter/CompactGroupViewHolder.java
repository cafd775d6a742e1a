/*
 * Plain holder for one group row's label, rounded icon, hat image and red-point image; callers
 * assign the fields directly.
 */
package com.gallevio.imagelib.filter;

import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

final class CompactGroupViewHolder {
    TextView label;
    RoundedImageView icon;
    ImageView hatView;
    ImageView redPointView;

    private CompactGroupViewHolder() {
    }

    CompactGroupViewHolder(byte b) {
        this();
    }
}
