package com.gallevio.imagelib.filter;

/**
 * The boxed number type of a RangeSeekBar's range, so a value computed as a double goes back to
 * the caller in the type of the range.
 */
enum NumberType {
    INTEGER, LONG, FLOAT, DOUBLE;

    static NumberType fromNumber(Number value) {
        if (value instanceof Integer) {
            return INTEGER;
        } else if (value instanceof Long) {
            return LONG;
        } else if (value instanceof Float) {
            return FLOAT;
        } else if (value instanceof Double) {
            return DOUBLE;
        }
        throw new IllegalArgumentException("unsupported number type: " + value.getClass().getName());
    }

    /** The value rounded toward zero for the whole-number types. */
    Number toNumber(double value) {
        switch (this) {
            case INTEGER:
                return (int) value;
            case LONG:
                return (long) value;
            case FLOAT:
                return (float) value;
            default:
                return value;
        }
    }
}
