/*
 * Base for analytics events: report sends the subclass's event name and toString payload to
 * InfocReporter.
 */
package com.gallevio.baselib.stats;

import com.gallevio.photogrid.infoc.InfocReporter;

public abstract class InfocEvent {
    public abstract String getEventName();

    public abstract String toString();

    public final void report() {
        InfocReporter.report(getEventName(), toString());
    }
}
