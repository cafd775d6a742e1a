/*
 * Four right-angle rotations, each carrying its quarter-turn count from 0 to 3.
 */
package com.gallevio.imagelib.camera;

public enum Rotation2 {

    Deg0(0), Deg90(1), Deg180(2), Deg270(3);

    private int value;

    private Rotation2(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
