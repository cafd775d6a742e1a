package com.gallevio.baselib.watermark.info;

import com.gallevio.baselib.event.TimestampedEvent;

/**
 * 水印
 *
 */
public class WatermarkInfo extends TimestampedEvent {
}
