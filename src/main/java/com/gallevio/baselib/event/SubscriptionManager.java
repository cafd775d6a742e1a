package com.gallevio.baselib.event;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public final class SubscriptionManager {
    private static CompositeSubscription subscriptions;
    
    static {
        SubscriptionManager.subscriptions = new CompositeSubscription();
    }
    
    /**
     * Null subscriptions are ignored.
     */
    public static void addSubscription(final Subscription subscription) {
        if (subscription != null) {
            SubscriptionManager.subscriptions.add(subscription);
        }
    }

    /**
     * Takes the subscription out and unsubscribes it, so the manager keeps no reference to it.
     */
    public static void removeSubscription(final Subscription subscription) {
        if (subscription != null) {
            SubscriptionManager.subscriptions.remove(subscription);
        }
    }
}
