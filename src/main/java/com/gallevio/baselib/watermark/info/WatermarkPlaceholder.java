/*
 * Declares an empty public class with no fields or methods.
 */
package com.gallevio.baselib.watermark.info;

public class WatermarkPlaceholder {
}
