/*
 * Class holding no state and defining no behavior beyond construction.
 */
package com.gallevio.imagelib.camera;

public final class StickerSlot {

    public StickerSlot() {

    }
}
