package com.gallevio.imagelib.freecrop;

import android.app.Activity;

/**
 * The clip screen: cuts a free-crop sticker out of a photo.
 */
public class ClipActivity extends Activity {
}
