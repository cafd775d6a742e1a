package com.gallevio.imagelib.callback;

/**
 * Receives what a live filter reports while it runs; the camera's chameleon-eye filter sends its
 * eye offsets (event 1 absolute, 2 differences) as four floats. The base takes none of them.
 */
public class FilterCallback {
    public void onEvent(int what, Object data) {
    }
}
