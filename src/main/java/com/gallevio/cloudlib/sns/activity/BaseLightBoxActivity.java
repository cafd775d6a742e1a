/*
 * Shows a bitmap full screen with pinch zoom. startLightBox draws the ImageView's drawable into a
 * new bitmap and stores it in a static map under a timestamp key. It puts only that key in the
 * intent and starts the activity, with a shared-element transition from API 21. onCreate looks the
 * bitmap up by key and finishes if it is absent; onDestroy recycles the bitmap and removes it.
 * Subclasses add views in onSetupView and an exit animation in onExitAnimation.
 */
package com.gallevio.cloudlib.sns.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gallevio.cloudlib.R;

import java.util.HashMap;

import uk.co.senab.photoview.OnZoomOutListener;
import uk.co.senab.photoview.ZoomOutPhotoViewAttacher;

/**
 * 图片灯箱显示的界面
 */
public abstract class BaseLightBoxActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Keyed by System.currentTimeMillis() at launch; holds the bitmap between startLightBox and
     * the activity's onCreate.
     */
    private static HashMap<Long, Bitmap> bitmapCache = new HashMap<>();

    private ImageView thumbnailView;
    private ZoomOutPhotoViewAttacher photoViewAttacher;
    private RelativeLayout container;
    private Long contentId;
    /**
     * Becomes true once the zoom attacher reports a zoom-out; onBackPressed runs the exit
     * animation only after that.
     */
    boolean zoomFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud_feed_light_box);
        contentId = getIntent().getLongExtra("key_content", -1L);
        // A missing extra reads as -1. finish() does not stop onCreate, so the views are still
        // found and the isFinishing check below ends setup.
        if (contentId == -1L || !bitmapCache.containsKey(contentId)) {
            finish();
        }

        container = (RelativeLayout) findViewById(R.id.light_box_container);
        container.setOnClickListener(this);
        thumbnailView = (ImageView) findViewById(R.id.feed_image_thumbnail);
        // Must equal the name passed to makeSceneTransitionAnimation in startLightBox, or the
        // shared-element transition has no matching view.
        ViewCompat.setTransitionName(thumbnailView, "BaseLightBoxActivity:feed_image_thumbnail");
        if (isFinishing()) {
            return;
        }

        Bitmap bitmap = bitmapCache.get(contentId);
        thumbnailView.setImageBitmap(bitmap);
        photoViewAttacher = new ZoomOutPhotoViewAttacher(thumbnailView);
        photoViewAttacher.setOnZoomOutListener(new OnZoomOutListener() {
            @Override
            public void onZoomOut() {
                zoomFinished = true;
            }
        });

        onSetupView();
    }

    /**
     * 设置UI，子类可重写
     */
    protected void onSetupView() {
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A back press asks the attacher to zoom out; the exit animation hook runs only if a
        // zoom-out was already reported, and super.onBackPressed runs either way.
        if (photoViewAttacher != null) {
            photoViewAttacher.zoomOut();
        }
        if (zoomFinished) {
            onExitAnimation();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view releases the bitmap before it is recycled, since a recycled bitmap cannot be
        // drawn.
        thumbnailView.setImageBitmap(null);
        // Removing the entry keeps the static map from holding bitmaps of closed screens.
        if (contentId != -1L && bitmapCache.containsKey(contentId)) {
            if (bitmapCache.get(contentId) != null) {
                bitmapCache.get(contentId).recycle();
            }
            bitmapCache.remove(contentId);
        }
    }

    /**
     * 子类实现退出动画
     */
    protected void onExitAnimation() {
    }

    /**
     * 显示灯箱模型
     *
     * @param activity Activity
     * @param imageView 显示Bitmap
     * @param intent Start的intent
     */
    protected static void startLightBox(
            Activity                activity,
            ImageView               imageView,
            Intent                  intent) {
        if (activity == null) {
            return;
        }

        if (imageView == null) {
            return;
        }

        // The current time in milliseconds serves as the cache key that onCreate reads back.
        long contentId = System.currentTimeMillis();
        Bitmap bitmap = drawableToBitmap(imageView.getDrawable());
        // This is null when the view has no drawable or the bitmap could not be allocated; in that
        // case nothing is cached or started.
        if (bitmap == null) {
            final String msg = "Occur error! Don't display light box mode.";
            Log.w("BaseLightBoxActivity", msg);
            return;
        }
        bitmapCache.put(contentId, bitmap);
        intent.putExtra("key_content", contentId);

        // Scene transitions need API 21; older versions start the activity plainly, and
        // overridePendingTransition(0, 0) turns off the window animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bundle bundle = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, imageView,
                            "BaseLightBoxActivity:feed_image_thumbnail")
                    .toBundle();
            ActivityCompat.startActivity(activity, intent, bundle);
        } else {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * 将Drawable转成Bitmap
     * @param drawable Drawable 图片
     * @return Bitmap 转换后的Bitmap
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            Bitmap bitmap = null;
            // Drawables without an intrinsic size report -1, so each dimension is raised to at
            // least 1; for example, a 200 by -1 drawable becomes a 200 by 1 bitmap.
            int width = drawable.getIntrinsicWidth() <= 0 ? 1 : drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The bounds fill the whole canvas so the drawable is scaled into the bitmap.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            } catch (OutOfMemoryError e) {
                String msg = "OutOfMemoryError occurs";
                Log.e("BaseLightBoxActivity", msg, e);
            }
            return bitmap;
        }
    }
}
