/*
 * One process-wide instance, created eagerly, holding a single shape string that stays null until
 * setShape is first called.
 */
package com.gallevio.photogrid.release;

/**
 * The shape of the grid's cells.
 */
public final class ShapeManager {
    private static final ShapeManager instance = new ShapeManager();
    private String shape;

    public static ShapeManager getInstance() {
        return instance;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }
}
