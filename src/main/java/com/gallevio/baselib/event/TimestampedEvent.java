/*
 * Base for events, stamping wall-clock creation time in milliseconds at construction.
 */
package com.gallevio.baselib.event;

public abstract class TimestampedEvent {
    public long createdAt;
    
    public TimestampedEvent() {
        this.createdAt = System.currentTimeMillis();
    }
}
