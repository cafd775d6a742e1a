/*
 * Shows a short toast with text from a string resource id, on the given context.
 */
package com.gallevio.baselib.common;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showToast(Context context, int textId) {
        Toast.makeText(context, textId, Toast.LENGTH_SHORT).show();
    }
}
