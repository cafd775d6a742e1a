/*
 * Analytics event holding a rid string and an act code. A null rid is written as the text null by
 * string concatenation.
 */
package com.gallevio.baselib.stats;

public final class GdprEvent extends InfocEvent {

    private final String rid;

    private final byte act;

    public GdprEvent(String rid, byte act){
        this.rid = rid;
        this.act = act;
    }

    @Override
    public String getEventName() {
        return "gridlite_gdpr_android";
    }

    public String toString() {
        return "rid=" + rid + "&act=" + act;
    }
}
