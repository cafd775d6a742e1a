/*
 * Store-screen analytics event. The public constructors chain down to the private one, defaulting
 * tag to TAG_UNKNOWN (999) and net_yn to offline (0). The static report sets page to 1, act to 0
 * and material to 0, and passes net_yn through.
 */
package com.gallevio.baselib.stats;

public final class StoreEvent extends InfocEvent {

    private final byte source;

    private final byte tab;

    private final byte page;

    private final byte act;

    private final long material;

    private final int tag;

    private final byte netYn;

    public StoreEvent(byte source, byte tab, byte page, byte act, long material) {
        this(source, tab, page, act, material, TAG_UNKNOWN);
    }

    public StoreEvent(byte source, byte tab, byte page, byte act, long material, int tag) {
        this(source, tab, page, act, material, tag, NET_YN_OFFLINE);
    }

    private StoreEvent(byte source, byte tab, byte page, byte act, long material, int tag, byte netYn) {
        this.source = source;
        this.tab = tab;
        this.page = page;
        this.act = act;
        this.material = material;
        this.tag = tag;
        this.netYn = netYn;
    }

    /**
     * The only path where the caller sets netYn; tabAction is stored in the tab field.
     */
    public static void report(byte source, byte tabAction, byte netYn) {
        new StoreEvent(source, tabAction, (byte) 1, (byte) 0, 0l, TAG_UNKNOWN, netYn).report();
    }

    @Override
    public String toString() {
        return "source=" + source + "&tab=" + tab + "&page=" + page + "&act=" + act + "&material=" + material
            + "&tag=" + tag + "&net_yn=" + netYn;
    }

    @Override
    public String getEventName() {
        return "gridlite_store_android";
    }

    /**
     * Written as the tag when no tag is supplied.
     */
    public static final int TAG_UNKNOWN = 999;

    private static final byte NET_YN_OFFLINE = 0;
}
