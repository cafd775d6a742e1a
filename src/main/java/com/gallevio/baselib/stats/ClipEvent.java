/*
 * Reports clip-screen analytics: report builds an event from page type, page and operation and
 * sends it immediately as a query-style string.
 */
package com.gallevio.baselib.stats;

public final class ClipEvent extends InfocEvent {

    private final byte pageType;

    private final byte page;

    private final byte operation;

    /**
     * Private, so events can only be created through report, which sends each one right away.
     */
    private ClipEvent(byte pageType, byte page, byte operation) {
        this.pageType = pageType;
        this.page = page;
        this.operation = operation;
    }

    public static void report(byte pageType, byte page, byte operation) {
        ClipEvent event = new ClipEvent(pageType, page, operation);
        event.report();
    }

    @Override
    public String getEventName() {
        return "gridlite_clip_android";
    }

    public String toString() {
        return "pagetype=" + pageType + "&page=" + page + "&operation=" + operation;
    }
}
