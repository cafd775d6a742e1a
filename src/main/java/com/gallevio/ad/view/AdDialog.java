/*
 * Builds a dialog around the next native ad from the loader for AppIdentity.appSubId and reports
 * its display and dismissal to an optional callback. show() inflates the layout, fills in the
 * network label, media and texts, registers the content view for clicks and shows the dialog. Any
 * dismissal unregisters the ad. When a cover image is loaded, the dialog is coloured once the
 * bitmap arrives.
 */
package com.gallevio.ad.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cmcm.b.a.a_2;
import com.gallevio.ad.loader.AdManager;
import com.gallevio.ad.log.AdLog;
import com.gallevio.ad.provider.AdCallback;
import com.gallevio.ad.provider.AdNetwork;
import com.gallevio.ad.provider.AdNetworkResolver;
import com.gallevio.ad.provider.BitmapColorAnalyzer;
import com.gallevio.baselib.app.AppIdentity;
import com.photogrid.lite.R;

/**
 * Shows the result page's next native ad in a dialog: its network, image (or the network's own
 * view), title, text and call to action, on a background dimmed from the image's dominant colour.
 * Without an ad the callback hears onAdDismissed at once.
 */
public final class AdDialog {
    private static final String TAG = "AdDialog";

    private final Activity activity;
    private final int placementType;
    private AdCallback callback;

    public AdDialog(Activity activity, int placementType) {
        this.activity = activity;
        this.placementType = placementType;
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void show() {
        // Taking the ad removes it from the loader's buffer and starts a preload to refill it, so
        // each show uses up one ad.
        final a_2 ad = AdManager.getInstance().getLoader(AppIdentity.appSubId).getAd();
        // A finishing activity cannot host the dialog. Reporting a dismissal lets the caller carry
        // on as if the ad had closed.
        if (ad == null || activity.isFinishing()) {
            if (callback != null) {
                callback.onAdDismissed();
            }
            return;
        }
        AdLog.logEvent(TAG, "show " + ad.getAdTypeName() + " at placement " + placementType);
        final View root = LayoutInflater.from(activity).inflate(R.layout.ad_dialog, null);
        final View content = root.findViewById(R.id.ad_content);
        // With no resolved network the label is the ad label alone; otherwise the label, a middle
        // dot and the network's enum name follow one another.
        AdNetwork network = AdNetworkResolver.getNetwork(ad.getAdTypeName());
        ((TextView) root.findViewById(R.id.ad_source)).setText(activity.getString(R.string.ad_label)
                + (network == null ? "" : " · " + network.name()));
        final ImageView cover = root.findViewById(R.id.ad_cover);
        // An ad object that is a View goes into the media container in place of the cover.
        // Otherwise the cover is loaded by URL, and no image is shown when the URL is empty.
        if (ad.getAdObject() instanceof View) {
            cover.setVisibility(View.GONE);
            ((ViewGroup) root.findViewById(R.id.ad_media)).addView((View) ad.getAdObject());
        } else if (!TextUtils.isEmpty(ad.getAdCoverImageUrl())) {
            // Loads through the application context rather than the activity. The target sets the
            // cover and recolours the dialog when the bitmap is ready.
            Glide.with(activity.getApplicationContext()).load(ad.getAdCoverImageUrl()).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                    cover.setImageBitmap(bitmap);
                    colour(root, bitmap);
                }
            });
        }
        setText(root, R.id.ad_title, ad.getAdTitle());
        setText(root, R.id.ad_body, ad.getAdBody());
        setText(root, R.id.ad_cta, ad.getAdCallToAction());
        // A tap on the call to action is forwarded as a click on the content view, which is the
        // view registered with the ad below.
        root.findViewById(R.id.ad_cta).setOnClickListener(v -> content.performClick());

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        root.findViewById(R.id.ad_close).setOnClickListener(v -> dialog.dismiss());
        // Runs for the close button and for any other dismissal, so the ad view is unregistered
        // before the callback hears of the dismissal.
        dialog.setOnDismissListener(d -> {
            ad.unregisterView();
            if (callback != null) {
                callback.onAdDismissed();
            }
        });
        dialog.show();
        ad.registerViewForInteraction(content);
        if (callback != null) {
            callback.onAdDisplayed();
        }
    }

    /** The call to action takes the image's dominant colour, the dialog a third of its brightness. */
    static void colour(View root, Bitmap bitmap) {
        int dominant = BitmapColorAnalyzer.getDominantColor(bitmap);
        root.setBackgroundColor(BitmapColorAnalyzer.dimColor(dominant));
        root.findViewById(R.id.ad_cta).setBackgroundColor(dominant);
    }

    /**
     * Hides the view when the text is null or empty, so a missing title, body or call to action
     * takes no space.
     */
    private static void setText(View root, int id, String text) {
        TextView view = root.findViewById(id);
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
