package com.gallevio.cloudlib.sns;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.ToastUtils;
import com.gallevio.baselib.http.NetworkUtils;
import com.gallevio.cloudlib.R;

/**
 * Tells the user of a failed SNS request: that there is no network, or that loading failed.
 */
public final class SnsErrorHandler {
    private static final SnsErrorHandler INSTANCE = new SnsErrorHandler();

    public static SnsErrorHandler getInstance() {
        return INSTANCE;
    }

    public void handleError(int code, Exception error) {
        SnsLogger.log("SNS", "Error", code + " " + error);
        ToastUtils.showToast(AppContext.getContext(), NetworkUtils.isAnyNetworkConnected(AppContext.getContext())
                ? R.string.cloud_common_load_failed : R.string.base_no_network_connection_toast);
    }
}
