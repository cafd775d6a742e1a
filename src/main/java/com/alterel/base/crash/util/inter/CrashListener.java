/*
 * Single-method callback that receives a source string, a throwable and a message.
 */
package com.alterel.base.crash.util.inter;

public interface CrashListener {
	void onCrash(String from, Throwable throwable, String msg);
}
