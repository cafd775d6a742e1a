/*
 * Callbacks a focus mask uses to report new focus parameters, the end of focusing and a request to
 * hide.
 */
package com.gallevio.imagelib.focus;

public interface FocusCallback {
    void onFocusParamsChanged(FocusParams params);
    void onFocusEnded();
    void hide();
}
