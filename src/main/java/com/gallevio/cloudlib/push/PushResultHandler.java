/*
 * Reports notification outcomes as SnNotificationEvent. Code 12 reads the way and type extras
 * PushNotifier put on its intents, and other codes report the numeric action.
 */
package com.gallevio.cloudlib.push;

import android.content.Intent;
import android.text.TextUtils;

import com.gallevio.baselib.stats.SnNotificationEvent;

public final class PushResultHandler {
	/**
	 * For code 12, a missing extra falls back to way 0 and type 2, the same starting values
	 * PushNotifier uses.
	 */
	public static void handleResult(final Intent intent, final String action, final int result_code) {
		if (result_code == 12) {
			final byte result_way = intent.getByteExtra("del_gcm_notification_result_way", (byte) 0);
			final byte result_type = intent.getByteExtra("del_gcm_notification_result_type", (byte) 2);
			new SnNotificationEvent(result_way, result_type, (byte) 2).report();
		} else {
			reportResult(result_code, action, (byte) 2);
		}
	}

	/**
	 * An empty, null or non-numeric action, such as an intent's own action, counts as 0, and
	 * negative numbers are made positive.
	 */
	public static void reportResult(final int result_code, final String intentAction, final byte pushType) {
		if (result_code != 12) {
			int action = 0;
			// Limiting the match to nine digits keeps Integer.valueOf within int range, so "-42"
			// gives 42 and a ten-digit string counts as 0.
			if (!TextUtils.isEmpty(intentAction) && intentAction.matches("-?\\d{1,9}")) {
				action = Math.abs(Integer.valueOf(intentAction).intValue());
			}
			new SnNotificationEvent((byte) 6, pushType, action).report();
		}
	}

}
