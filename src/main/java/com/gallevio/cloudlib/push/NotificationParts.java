/*
 * Carries the avatar, thumbnail, preview and message from the background loading step to posting.
 */
package com.gallevio.cloudlib.push;

import android.graphics.Bitmap;

import java.io.Serializable;

final class NotificationParts implements Serializable {
	public Bitmap avatar;
	public Bitmap thumbnail;
	public Bitmap preview;
	public PushMessage message;
}
