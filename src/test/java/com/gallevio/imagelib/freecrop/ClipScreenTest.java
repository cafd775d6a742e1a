/*
 * Drives the clip screen from start to finish. startClip is expected to launch ClipActivity, which
 * at once asks for content; the test answers with a saved red 200×150 PNG. A lasso drawn in image
 * coordinates is mapped to screen points and fed to the crop view as touches. Pressing done must
 * save a cropped bitmap as free-crop sticker 10000, which the face layer can then load. The cache
 * singleton is reset before and after, so the lookup at the end starts from a new instance.
 */
package com.gallevio.imagelib.freecrop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.gallevio.imagelib.ImageLibrary;
import com.gallevio.imagelib.R;
import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.facesticker.FreeCropStickerCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.FreeCropFaceStickerHandler;

/** The clip screen that startClip opens: a lasso round part of a photo becomes a free-crop face sticker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipScreenTest {

    @Test
    public void aClosedOutlineIsCutOutAndKeptAsTheNextFreeCropSticker() throws Exception {
        // Drops any free-crop cache left over from an earlier test's app, so the saved sticker
        // gets the first id.
        CatalogueFixtures.reset(FreeCropStickerCache.class);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageLibrary.getInstance().startClip(host, null);
        Intent started = Shadows.shadowOf(host).getNextStartedActivity();
        ClipActivity clip = Robolectric.buildActivity(ClipActivity.class, started).setup().get();
        // ClipActivity is expected to start a content picker for a result as soon as it is set up.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands the file back as if the user had picked it, which loads the photo into the crop
        // view.
        Shadows.shadowOf(clip).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        FreeCropView view = clip.findViewById(R.id.clip_crop);
        // The inner image node is private, so it is read by reflection to reach its display matrix
        // and closed state.
        FreeCropView2 node = (FreeCropView2) field(view, "imageNode");
        // Image-space pairs trace the rectangle from (50,40) to (150,110). The last point (52,42)
        // lands near the first, so the outline can close.
        float[] loop = {50, 40, 100, 40, 150, 40, 150, 75, 150, 110, 100, 110, 50, 110, 50, 75, 52, 42};
        // Converts the points in place from bitmap coordinates to view coordinates, which is what
        // touch events carry.
        node.getDisplayMatrix().mapPoints(loop);
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, loop[0], loop[1], 0));
        for (int i = 2; i < loop.length; i += 2) {
            // Each move gets a later event time (now + i), so the points arrive in order.
            view.onTouchEvent(MotionEvent.obtain(now, now + i, MotionEvent.ACTION_MOVE, loop[i], loop[i + 1], 0));
        }
        // The finger lifts at the last point, (52,42) in image space.
        view.onTouchEvent(MotionEvent.obtain(now, now + 99, MotionEvent.ACTION_UP, loop[16], loop[17], 0));
        assertTrue(node.isClosed());
        clip.findViewById(R.id.clip_done).performClick();

        assertTrue(clip.isFinishing());
        FaceStickerInfo sticker = FreeCropStickerCache.getInstance().getById(10000);
        Bitmap cut;
        try (java.io.FileInputStream in = new java.io.FileInputStream(sticker.logoUrl)) {
            cut = BitmapFactory.decodeStream(in);
        }
        // The rectangle spans 150 - 50 = 100 by 110 - 40 = 70 pixels; 2 pixels of slack allow for
        // the stroke edge.
        assertEquals(100, cut.getWidth(), 2);
        assertEquals(70, cut.getHeight(), 2);
        // (50, 35) is the middle of the cut-out, inside the red photo.
        assertEquals(Color.RED, cut.getPixel(50, 35));

        // A fresh cache instance for the face-layer checks, so they cannot reuse the instance that
        // saved the sticker.
        CatalogueFixtures.reset(FreeCropStickerCache.class);
        assertEquals("free crop", FreeCropFaceStickerHandler.TYPE, FaceLayer.getFreeCropStickerConfig(10000).getType());
        new FreeCropFaceStickerHandler().selectFaceBean(10000);
        assertEquals("the camera draws the cut-out over the forehead", 1, FreeCropFaceStickerHandler.getSelectedFB().itemList.size());
    }

    /**
     * Reads a private field declared on the owner's own class; getDeclaredField does not search
     * superclasses.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
