package com.gallevio.cloudlib;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * A handler on the main thread of the given context that hands each message to onHandleMessage.
 */
public abstract class CloudHandler extends Handler {
    public CloudHandler(Context context) {
        super(context.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        onHandleMessage(msg);
    }

    public abstract void onHandleMessage(Message msg);
}
