/*
 * Runs work for the main page on the handler's thread, chosen by message code. The page is held
 * weakly, and messages that arrive after it is collected or while it is finishing are dropped.
 */
package com.gallevio.photogrid;

import android.os.Handler;
import android.os.Message;

import com.gallevio.baselib.gl.GlCacheManager;

import java.lang.ref.WeakReference;

public final class MainPageHandler extends Handler {
    private final WeakReference<MainPage> pageRef;

    public MainPageHandler(MainPage page) {
        this.pageRef = new WeakReference<>(page);
    }

    public final void handleMessage(Message msg) {
        MainPage curr = this.pageRef.get();
        if (curr != null && !curr.isFinishing()) {
            switch (msg.what) {
                case 566:
                    if (curr.updater != null) {
                        curr.updater.update();
                        return;
                    }
                    return;
                case 4656:
                    // msg.obj must be a String or null here, or the cast throws; loading runs
                    // before apply.
                    GlCacheManager.getInstance().load(curr.getApplicationContext(), (String) msg.obj);
                    GlCacheManager.apply(curr);
                    return;
                default:
                    return;
            }
        }
    }
}
