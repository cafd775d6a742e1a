/*
 * Turns result, status and error codes from popup flows into act numbers and reports each under
 * one of three popup types. Each reporter maps its input with a switch. When the code is not
 * listed, act stays 0 and nothing is sent. The three act ranges do not overlap (status 2–5, error
 * 11–14, callback 21–30), so the act alone identifies the case.
 */
package com.gallevio.baselib.stats;

public final class PopupEvent extends InfocEvent {
    private final byte popupType;
    private final byte act;

    private PopupEvent(byte popupType, byte act) {
        this.popupType = popupType;
        this.act = act;
    }

    /**
     * Maps callback results to acts 21 to 30. For example, -100 gives 21, 0 gives 23, 1 gives 25,
     * 2 gives 24 and 102 gives 28.
     */
    public static void reportCallbackPopup(int actionId, int result) {
        byte act = 0;
        switch (result) {
            default:
                break;

            case -100:
                act = 21;
                break;

            case -1:
                act = 22;
                break;

            case 0:
                act = 23;
                break;

            case 2:
                act = 24;
                break;

            case 1:
                act = 25;
                break;

            case 3:
                act = 26;
                break;

            case 100:
                act = 27;
                break;

            case 102:
                act = 28;
                break;

            case 4:
                act = 29;
                break;

            case 101:
                act = 30;
                break;
        }
        if (act != 0) {
            new PopupEvent(TYPE_CALLBACK, act).report();
        }
    }

    /**
     * Statuses -100, -102, -101 and -103 map to acts 2, 3, 4 and 5. The same -100 gives act 11 in
     * reportErrorPopup, so the reporter that is called decides what a code means.
     */
    public static void reportStatusPopup(int status) {
        byte act = 0;
        switch (status) {
            default:
                break;

            case -100:
                act = 2;
                break;

            case -102:
                act = 3;
                break;

            case -101:
                act = 4;
                break;

            case -103:
                act = 5;
                break;
        }
        if (act != 0) {
            new PopupEvent(TYPE_STATUS, act).report();
        }
    }

    /**
     * Error codes -100, -104, -105 and -103 map to acts 11, 12, 13 and 14 in that order.
     */
    public static void reportErrorPopup(int errorCode) {
        byte act = 0;
        switch (errorCode) {
            default:
                break;

            case -100:
                act = 11;
                break;

            case -104:
                act = 12;
                break;

            case -105:
                act = 13;
                break;

            case -103:
                act = 14;
                break;
        }
        if (act != 0) {
            new PopupEvent(TYPE_ERROR, act).report();
        }
    }

    @Override
    public String getEventName() {
        return "gridlite_popup_android";
    }

    @Override
    public String toString() {
        return "popuptype=" + popupType + "&act=" + act;
    }

    /**
     * Written as popuptype; each reporter always uses exactly one of these.
     */
    public final static byte TYPE_STATUS = 1;
    public final static byte TYPE_ERROR = 2;
    public final static byte TYPE_CALLBACK = 3;
}
