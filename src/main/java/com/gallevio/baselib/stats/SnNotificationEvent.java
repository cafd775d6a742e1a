/*
 * Notification analytics event with two constructors. The first takes source and reserved from the
 * caller and sets gcmId to 0. The second fixes source at 6 and reserved at 0 and records the given
 * gcmId.
 */
package com.gallevio.baselib.stats;

public final class SnNotificationEvent extends InfocEvent {

    public SnNotificationEvent(byte source, byte reserved, byte operation){
        this.source = source;
        this.reserved = reserved;
        this.operation = operation;
        this.gcmId = 0;
    }

    public SnNotificationEvent(byte source, byte operation, int gcmId){
        this.source = 6;
        this.reserved = 0;
        this.operation = operation;
        this.gcmId = gcmId;
    }

    @Override
    public String getEventName() {
        return "gridlite_sn_notification2";
    }

    public String toString() {
        // source is written under the key result_way.
        return "result_way=" + source + "&operation=" + operation + "&gcm_id=" + gcmId;
    }


    private final byte source;

    private final byte reserved;

    private final byte operation;

    private final int gcmId;
}
