/*
 * Handler that routes template messages on its own thread. Loading results go to the listener, and
 * download requests go to the DownloadManager. Download events update TemplateManager before the
 * listener hears of them. Each download is given weak references to the application context and to
 * this handler, so tasks can post back without holding either. The listener is read again from its
 * weak reference for every message. Once release is called, every message except the two cancel
 * codes is dropped.
 */
package com.gallevio.cloudlib.template.task;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.gallevio.baselib.common.AnalyticsTracker;
import com.gallevio.baselib.common.AppContext;
import com.gallevio.baselib.common.ToastUtils;
import com.gallevio.cloudlib.CloudHandler;
import com.gallevio.cloudlib.R;
import com.gallevio.cloudlib.template.TemplateInfo;
import com.gallevio.cloudlib.template.TemplateManager;

import java.lang.ref.WeakReference;

public final class TemplateHandler extends CloudHandler {
    /**
     * The weak reference means the handler does not keep the listener alive. The strong listener
     * field only holds the value last read from it.
     */
    protected WeakReference<TemplateListener> listenerRef = null;
    private TemplateListener listener = null;
    private DownloadManager controller = null;
    private WeakReference<Context> contextRef = null;
    private WeakReference<TemplateHandler> handlerRef = null;
    private WeakReference<Activity> activityRef = null;
    /**
     * Set only by release and never cleared, so a released handler stays released.
     */
    private boolean released = false;

    public TemplateHandler(TemplateListener listener) {
        super(AppContext.getAppContext());
        // Only the application context is stored here. An Activity is held separately, and weakly,
        // through setActivity.
        this.contextRef = new WeakReference<>(AppContext.getAppContext().getApplicationContext());
        this.handlerRef = new WeakReference<>(this);
        this.listenerRef = new WeakReference<>(listener);
        this.controller = new DownloadManager();
    }

    public final void setActivity(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public final Activity getActivity() {
        return (this.activityRef != null) ? this.activityRef.get() : null;
    }

    /**
     * Clears the strong listener copy. The weak reference stays, but onHandleMessage checks
     * released before calling the listener.
     */
    public final void release() {
        if (!this.released) {
            this.released = true;
            this.listener = null;
        }
    }

    public final boolean isReleased() {
        return this.released;
    }

    /**
     * The handler is busy for as long as the DownloadManager reports tasks.
     */
    public final boolean isBusy() {
        return this.controller.hasTasks();
    }

    /**
     * Handle the edit or download action.
     */
    @Override
    public final void onHandleMessage(Message msg) {
        // Codes 8999 and 8998 are checked first. They run even after release or after the listener
        // is collected, so downloads can still be cancelled.
        if (msg.what != 8999) {
            if (msg.what != 8998) {
                // The strong copy is refreshed on each message. If the listener is gone or the
                // handler is released, the message is discarded in the else branch.
                this.listener = listenerRef.get();
                if (listener != null && !released) {
                    switch (msg.what) {
                        case 8978:
                            if (msg.obj instanceof TemplateEvent) {
                                TemplateEvent message = (TemplateEvent) msg.obj;
                                switch (message.type) {
                                    case 176:
                                        // A successful 176 event carrying a template updates that
                                        // template in TemplateManager and notifies the listener
                                        // silently.
                                        if (message.success && message.data instanceof TemplateInfo) {
                                            TemplateManager.getInstance().updateTemplate(
                                                    (TemplateInfo) message.data);
                                            listener.onDataChanged(true);
                                        }
                                        break;
                                    case 177:
                                        // the template could not be loaded
                                        if (!message.success && message.data instanceof TemplateInfo) {
                                            ToastUtils.showToast(AppContext.getAppContext(), R.string.cloud_template_load_error);
                                            TemplateManager.getInstance()
                                                    .updateTemplate((TemplateInfo) message.data);
                                            // After a failed load, the stored entry is updated
                                            // from the event's copy and the current template is
                                            // cleared.
                                            TemplateManager.getInstance().setCurrentTemplate(null);
                                            listener.onDataChanged(true);
                                        }
                                        break;
                                    case 178:
                                        // download finished
                                        if (!message.success) {
                                            ToastUtils.showToast(AppContext.getAppContext(), R.string.base_download_failed);
                                        } else if (message.data instanceof TemplateInfo) {
                                            TemplateInfo template = (TemplateInfo) message.data;
                                            //update download time
                                            template.downLoadTime = System.currentTimeMillis();
                                            // The stamped template is stored as downloaded before
                                            // the listener refreshes.
                                            TemplateManager.getInstance().addDownloadedTemplate(template);
                                            listener.onDataChanged(true);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Every TemplateEvent reaches onTemplateEvent after its
                                // type-specific step. This includes failures and types matched by
                                // no case.
                                listener.onTemplateEvent((TemplateEvent) msg.obj);
                            }
                            break;
                        case 8961:
                            if (msg.obj instanceof TemplateResult) {
                                listener.onTemplatesLoaded((TemplateResult) msg.obj);
                            }
                            break;
                        case 8960:
                            if (msg.obj instanceof TemplateRequest) {
                                // Bundle requests and single downloads both go to the same
                                // controller, with the same weak references.
                                controller.downloadBundle(this.contextRef, this.handlerRef, (TemplateRequest) msg.obj);
                            }
                            break;
                        case 8977:
                            if (msg.obj instanceof TemplateActionResult) {
                                // For result code 177, the template is made current before its
                                // download starts.
                                if (((TemplateActionResult) msg.obj).code == 177) {
                                    TemplateManager.getInstance().setCurrentTemplate(((TemplateActionResult) msg.obj).template);
                                }
                                controller.download(this.contextRef, this.handlerRef, (TemplateActionResult) msg.obj);
                            }
                            break;
                        case 9218:
                            if (msg.obj instanceof TemplateInfo) {
                                AnalyticsTracker.trackTemplateSelected();
                                listener.onTemplateSelected((TemplateInfo) msg.obj);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    // With no listener or after release, queued messages with the same code are
                    // removed, and obj is cleared so the payload is no longer referenced.
                    removeMessages(msg.what);
                    msg.obj = null;
                }
            } else {
                controller.cancelBundleDownloads();
            }
        } else {
            controller.cancelDownloads();
        }
    }
}
