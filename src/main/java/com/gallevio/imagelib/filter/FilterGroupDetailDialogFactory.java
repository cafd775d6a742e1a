/*
 * Builds the argument bundle for a filter group detail dialog and instantiates that fragment by
 * class name, returning it only if it is a DialogFragment and null otherwise.
 */
package com.gallevio.imagelib.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.gallevio.imagelib.resources.filter.FilterGroupInfo;

public final class FilterGroupDetailDialogFactory {
    public static DialogFragment createDetailDialog(Context context, FilterGroupInfo filterGroupInfo, byte b) {
        Bundle bundle = new Bundle();
        // The group travels as a Parcelable under resourceInfo, alongside a fixed source byte and
        // a promotion flag set true.
        bundle.putParcelable("resourceInfo", filterGroupInfo);
        bundle.putByte("source", (byte) 7);
        bundle.putBoolean("extra_from_promotion", true);
        Fragment instantiate = Fragment.instantiate(context, "com.gallevio.photogrid.release.filter.FilterGroupDetailDialog", bundle);
        if (instantiate instanceof DialogFragment) {
            return (DialogFragment) instantiate;
        }
        return null;
    }
}
