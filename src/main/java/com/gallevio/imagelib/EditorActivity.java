/*
 * Shows a photo chosen by file path and lets the user try filters, face effects and a circle or
 * band focus on it. onCreate decodes the photo once and hands that bitmap to the plain image, the
 * GPU view, the filter panel and the face-effect dialog. Both focus views report their area
 * through onFocusParamsChanged into focusParams, which showFocus and saveFocus read later.
 * saveFocus does nothing useful until a focus view has reported at least once.
 */
package com.gallevio.imagelib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.gallevio.imagelib.filter.FilterProcessPanel;
import com.gallevio.imagelib.focus.CircleFocusMaskView;
import com.gallevio.imagelib.focus.FocusCallback;
import com.gallevio.imagelib.focus.FocusParams;
import com.gallevio.imagelib.focus.LinearFocusMaskView;
import com.gallevio.imagelib.resources.facesticker.FaceStickerPaths;

import jp.co.cyberagent.android.gpuimage.GPUImageCutFaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDragonFlyEyeFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageRetouchBigEyeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The photo editor's plainest host: a photo from the given path, the filter panel under it, and a
 * circle or band of focus that is saved as a blurred copy of the photo, and the face effects.
 */
public class EditorActivity extends AppCompatActivity implements FocusCallback {
    /**
     * Intent extra key holding the photo's file path; start and onCreate must use the same key.
     */
    public static final String EXTRA_PHOTO = "photo";

    private String photoPath;
    private FilterProcessPanel panel;
    private CircleFocusMaskView circleFocus;
    private LinearFocusMaskView linearFocus;
    /**
     * The latest area reported by either focus view; its mode is 1 for the circle and 2 for the
     * band, as showFocus checks.
     */
    FocusParams focusParams;

    public static void start(Context context, String photoPath) {
        context.startActivity(new Intent(context, EditorActivity.class).putExtra(EXTRA_PHOTO, photoPath));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagelib_editor);
        // A missing extra or an unreadable file makes decodeFile return null, so the screen
        // explains and closes; the return keeps the rest of setup from running with no photo.
        photoPath = getIntent().getStringExtra(EXTRA_PHOTO);
        Bitmap photo = BitmapFactory.decodeFile(photoPath);
        if (photo == null) {
            Toast.makeText(this, getString(R.string.imagelib_no_photo, photoPath), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.gallevio_imagelib_imageFocusPhoto)).setImageBitmap(photo);
        GPUImageView filtered = findViewById(R.id.editor_filtered);
        filtered.setImage(photo);
        // The panel is only created past the null check, which is why onDestroy must allow it to
        // be null.
        panel = new FilterProcessPanel(this, filtered, photo);
        ((android.view.ViewGroup) findViewById(R.id.editor_panel)).addView(panel.getView());

        // Both focus views draw over this veil, and its parent frame is the view resized below.
        View veil = findViewById(R.id.editor_focus_veil);
        ((View) veil.getParent()).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View frame, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // The focus is measured against the view's width alone, so the views take the photo's shape.
                frame.removeOnLayoutChangeListener(this);
                // Fits the photo inside the frame without changing its aspect ratio, for example a
                // 1080x1500 frame and a 4000x3000 photo give min(0.27, 0.5) = 0.27 and a 1080x810
                // frame.
                float scale = Math.min((float) (r - l) / photo.getWidth(), (float) (b - t) / photo.getHeight());
                LinearLayout.LayoutParams shape = new LinearLayout.LayoutParams(Math.round(photo.getWidth() * scale), Math.round(photo.getHeight() * scale));
                shape.gravity = Gravity.CENTER_HORIZONTAL;
                // The new size is posted rather than set inside the layout callback; the listener
                // was removed first, so the relayout it causes does not run this again.
                frame.post(() -> frame.setLayoutParams(shape));
            }
        });
        circleFocus = findViewById(R.id.editor_circle_focus);
        linearFocus = findViewById(R.id.editor_linear_focus);
        circleFocus.setTargetView(veil);
        linearFocus.setTargetView(veil);
        circleFocus.setFocusAreaListener(this);
        linearFocus.setFocusAreaListener(this);
        findViewById(R.id.editor_circle).setOnClickListener(v -> showFocus(true));
        findViewById(R.id.editor_linear).setOnClickListener(v -> showFocus(false));
        findViewById(R.id.editor_save_focus).setOnClickListener(v -> saveFocus());
        findViewById(R.id.editor_face_effects).setOnClickListener(v -> new AlertDialog.Builder(this)
                .setItems(R.array.imagelib_face_effects, (dialog, which) -> applyFaceEffect(photo, filtered, which)).show());
    }

    /** Finds the photo's face as the face tracker does (eye midpoint and distance) and shows it through the chosen effect. */
    private void applyFaceEffect(Bitmap photo, GPUImageView filtered, int effect) {
        // Android's FaceDetector takes only RGB_565 bitmaps of even width, so an odd width is cut
        // by one pixel (1001 becomes 1000) and the photo is copied into this frame.
        Bitmap frame = Bitmap.createBitmap(photo.getWidth() & ~1, photo.getHeight(), Bitmap.Config.RGB_565);
        new Canvas(frame).drawBitmap(photo, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        // Asks for at most one face; a result of 0 means none was found, and the filter is left as
        // it was.
        if (new FaceDetector(frame.getWidth(), frame.getHeight(), 1).findFaces(frame, faces) == 0) {
            Toast.makeText(this, R.string.imagelib_no_face, Toast.LENGTH_SHORT).show();
            return;
        }
        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        // Converts the detector's pixel midpoint and eye distance into 0..1 texture coordinates;
        // with w=1000, h=800, mid (500,400) and eyes 100, the big-eye radius is 0.05 and the eyes
        // sit at (0.45,0.5) and (0.55,0.5).
        float eyes = faces[0].eyesDistance(), w = photo.getWidth(), h = photo.getHeight();
        GPUImageFilter chosen;
        // The dialog's item index picks the effect; 0 and 1 are matched, every other index falls
        // to the last branch.
        if (effect == 0) {
            chosen = new GPUImageRetouchBigEyeFilter(eyes / 2 / w, 0.2f,
                    new PointF((mid.x - eyes / 2) / w, mid.y / h), new PointF((mid.x + eyes / 2) / w, mid.y / h));
        } else if (effect == 1) {
            // a back-camera frame at its default angle: the shader mirrors the centre's y
            GPUImageCutFaceFilter cut = new GPUImageCutFaceFilter(false);
            cut.setCenter(new PointF(mid.x / w, 1 - mid.y / h));
            cut.setRadius(eyes);
            cut.setRadiusRight(eyes);
            cut.setMaskFilePath(FaceStickerPaths.getMaskPath());
            chosen = cut;
        } else {
            chosen = new GPUImageDragonFlyEyeFilterGroup(this, R.drawable.imagelib_dragonfly_eye);
        }
        // The GPU view is made visible because a face effect may be applied while it is still
        // hidden.
        filtered.setVisibility(View.VISIBLE);
        filtered.setFilter(chosen);
    }

    @Override
    protected void onDestroy() {
        if (panel != null) {
            panel.release();
        }
        super.onDestroy();
    }

    /**
     * Only one focus style is shown at a time, and it gets the saved area back only when that area
     * was made in its own mode, otherwise null.
     */
    private void showFocus(boolean circle) {
        circleFocus.setVisibility(circle ? View.VISIBLE : View.GONE);
        linearFocus.setVisibility(circle ? View.GONE : View.VISIBLE);
        if (circle) {
            circleFocus.applyFocusArea(focusParams != null && focusParams.getMode() == 1 ? focusParams : null);
        } else {
            linearFocus.applyFocusArea(focusParams != null && focusParams.getMode() == 2 ? focusParams : null);
        }
    }

    private void saveFocus() {
        if (focusParams == null) {
            Toast.makeText(this, R.string.imagelib_no_focus, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null Uri means the scaled copy could not be written, which picks the failure message.
        Uri saved = focusParams.loadScaledUri(photoPath);
        Toast.makeText(this, saved == null ? getString(R.string.imagelib_focus_failed)
                : getString(R.string.imagelib_focus_saved, saved.getPath()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFocusParamsChanged(FocusParams params) {
        // Each report replaces the last, so saving uses whichever focus view moved most recently.
        focusParams = params;
    }

    @Override
    public void onFocusEnded() {
    }

    @Override
    public void hide() {
    }
}
