/*
 * Reports sticker analytics with act, button type, sticker count, source and promotion codes.
 * Events are sent through two helpers with fixed values or through the public constructor. A
 * static method maps a resource to a source code.
 */
package com.gallevio.baselib.stats;

import com.gallevio.baselib.resources.BaseResourcesInfo;

public final class StickerEvent extends InfocEvent {

    public StickerEvent(byte act, byte buttontype, int sticker_num, byte source, byte promotion){
        this.buttontype = buttontype;
        this.act = act;
        this.sticker_num = sticker_num;
        this.source = source;
        this.promotion = promotion;
    }

    /**
     * Sends act 1 with source 4, button type 0 and count 0; promotion is 1 for free crop and 2
     * otherwise.
     */
    public static void reportSticker(boolean isFreeCrop){
        new StickerEvent((byte)1, (byte) 0, 0, (byte)4, isFreeCrop ? (byte)1 : (byte)2).report();
    }

    /**
     * Sends act 2 with button type 3, source 4 and promotion 0.
     */
    public static void reportStickerDismiss(){
        new StickerEvent((byte)2, (byte) 3, 0, (byte)4, (byte)0).report();
    }

    @Override
    public String getEventName() {
        return "gridlite_sticker_android";
    }

    public String toString() {
        return "act=" + act + "&buttontype=" + buttontype + "&sticker_num=" + sticker_num + "&source=" + source
                + "&promotion=" + promotion;
    }

    private final byte buttontype;

    private final byte act;

    private final int sticker_num;

    private final byte source;

    private final byte promotion;

    /**
     * Null gives 0. The package name freeCrop gives 2, checked before the type; type 2 gives 3,
     * and anything else gives 4.
     */
    public static byte getResourceSource(BaseResourcesInfo resourcesInfo) {
        byte source = 0;
        if (resourcesInfo == null) return source;
        if ("freeCrop".equals(resourcesInfo.packageName)) {
            source = 2;
        } else if(resourcesInfo.type == 2) {
            source = 3;
        } else {
            source = 4;
        }
        return source;
    }
}
