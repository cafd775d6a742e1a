package com.gallevio.baselib.event;

import rx.y;

public final class SubscriptionManager {
    private static rx.i.b_2 subscriptions;
    
    static {
        SubscriptionManager.subscriptions = new rx.i.b_2();
    }
    
    /**
     * Null subscriptions are ignored.
     */
    public static void addSubscription(final y subscription) {
        if (subscription != null) {
            SubscriptionManager.subscriptions.b(subscription);
        }
    }
}
