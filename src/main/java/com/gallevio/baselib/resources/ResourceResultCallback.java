/*
 * Receives a JSON result with success and local-data flags and a byte count.
 */
package com.gallevio.baselib.resources;

import org.json.JSONObject;

public interface ResourceResultCallback {

    void onResult(JSONObject result, boolean isSuccessElapsed, boolean isLocalData, int bytes);
}
