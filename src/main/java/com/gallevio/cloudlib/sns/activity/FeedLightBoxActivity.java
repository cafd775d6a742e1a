/*
 * Opens the light box for a feed image, handing the base class the tapped image view and an intent
 * for this class.
 */
package com.gallevio.cloudlib.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

/**
 * The light box of a feed image.
 */
public final class FeedLightBoxActivity extends BaseLightBoxActivity {
    public static void show(Activity activity, ImageView imageView) {
        startLightBox(activity, imageView, new Intent(activity, FeedLightBoxActivity.class));
    }
}
