/*
 * Checks that EventBus.observe filters posts by type: a TimestampedEvent subscriber gets a Saved
 * instance but not a plain string, and gets it before post returns.
 */
package com.gallevio.baselib.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBusTest {
    /**
     * An empty subclass, so the test shows that subtypes of the observed class are delivered.
     */
    static class Saved extends TimestampedEvent {
    }

    @Test
    public void observersGetOnlyTheirEventType() {
        List<Object> got = new ArrayList<Object>();
        EventBus.getInstance().observe(TimestampedEvent.class).subscribe(got::add);
        Saved saved = new Saved();
        EventBus.getInstance().post("not an event");
        EventBus.getInstance().post(saved);
        assertEquals(1, got.size());
        assertEquals(saved, got.get(0));
    }
}
