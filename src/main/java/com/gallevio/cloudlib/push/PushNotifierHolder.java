/*
 * Holds one shared PushNotifier, created when this class is first used.
 */
package com.gallevio.cloudlib.push;

final class PushNotifierHolder {
	static final PushNotifier notifier = new PushNotifier();
}
