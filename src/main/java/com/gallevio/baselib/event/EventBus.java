/*
 * Event bus on RxJava 1: post pushes any object into one subject, and observe hands back only the
 * posted objects that are instances of the given class, subclasses included. Because the subject
 * is a PublishSubject, a subscriber sees only events posted after it subscribed. getInstance
 * lazily builds one shared bus with double-checked locking on a volatile field, though the public
 * constructor can still make separate buses.
 */
package com.gallevio.baselib.event;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {
    private final Subject<Object, Object> bus;
    private final Map<Class<?>, Object> stickyCache;
    private static volatile EventBus instance;
    
    public EventBus() {
        // Wrapping the PublishSubject serializes onNext calls made from several threads at once.
        this.bus = new SerializedSubject<Object, Object>(PublishSubject.create());
        this.stickyCache = new ConcurrentHashMap<Class<?>, Object>();
    }
    
    public static EventBus getInstance() {
        if (EventBus.instance == null) {
            synchronized (EventBus.class) {
                if (EventBus.instance == null) {
                    EventBus.instance = new EventBus();
                }
            }
        }
        return EventBus.instance;
    }
    
    public final void post(final Object o) {
        this.bus.onNext(o);
    }
    
    public final <T> Observable<T> observe(final Class<T> clazz) {
        return this.bus.ofType(clazz);
    }
}
