/*
 * Tests the editor activity that the launcher's photo editor entry starts. open() serves the
 * catalogue fixtures and reports OpenGL ES 2.0 for GPUImage. It writes an installed filter pack
 * "soft", version 2, whose plugin JSON names one filter "Warm" using l.png as both lookup and
 * normal picture, and registers the pack with FilterDownloadManager. It then saves a 64x48 photo,
 * enters its path on the launcher and builds EditorActivity from the Intent the page started;
 * close() destroys it. The tests pick filters through FilterListView, drive the focus mask views
 * with built touch events, replace Android's face detector with a shadow, and read private state
 * through reflection.
 */
package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.imagelib.EditorActivity;
import com.gallevio.imagelib.filter.FilterListView;
import com.gallevio.imagelib.focus.CircleFocusMaskView;
import com.gallevio.imagelib.focus.LinearFocusMaskView;
import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;
import com.gallevio.imagelib.resources.filter.FilterUtils;
import com.photogrid.lite.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageRetouchBigEyeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import server.LocalServers;

/** The launcher's photo editor: a downloaded pack's filter applied through GPUImage, a circle of focus placed, and a face effect. */
@RunWith(RobolectricTestRunner.class)
public class PhotoEditorEntryTest {
    /**
     * Built in open() and kept so that close() can destroy it and the cache test can recreate it.
     */
    private org.robolectric.android.controller.ActivityController<EditorActivity> controller;
    /**
     * The cache test replaces this with the recreated activity.
     */
    private EditorActivity editor;

    @Before
    public void open() throws Exception {
        CatalogueFixtures.serve();
        // The device reports OpenGL ES 2.0, which GPUImage asks for.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // The pack directory FilterUtils gives for package "soft" and version 2, the same package
        // and version as the FilterGroupInfo registered below.
        File dir = new File(FilterUtils.getDirPath("soft", 2));
        FileUtils.writeFile("{\"infos\":[{\"icon\":\"i.png\",\"name\":{\"default\":\"Warm\"},\"extra\":{\"lookup\":\"l.png\",\"normal\":\"l.png\"}}]}", new File(dir, "plugin"), "UTF-8");
        FileUtils.writeFile("i", new File(dir, "i.png"), "UTF-8");
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        // The same 64x48 bitmap, filled with rgb(200, 120, 40), serves as the pack's lookup
        // picture here and as the photo below.
        save(photo, new File(dir, "l.png"));
        FilterGroupInfo soft = FilterGroupInfo.parseJsonForFilterGroupInfo(new JSONObject()
                .put("id", 1).put("name", "Soft").put("pkgName", "soft").put("version", 2).put("type", 4), null, false);
        // Registering the pack makes it the first row of the editor's pack list, ahead of the
        // store entry.
        FilterDownloadManager.getInstance().addItem(soft);

        File photoFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        save(photo, photoFile);
        MainPage page = (MainPage) Start.launch();
        MainPageTest.enter(page, R.id.entry_photo_editor, photoFile.getPath());
        // The entry starts EditorActivity with an Intent, so the test builds the activity from the
        // recorded Intent and runs setup() to bring it to resumed.
        controller = Robolectric.buildActivity(EditorActivity.class, Shadows.shadowOf(page).getNextStartedActivity()).setup();
        editor = controller.get();
    }

    @org.junit.After
    public void close() {
        controller.destroy();
    }

    /**
     * Creates any missing parent directories, then writes the bitmap as PNG. PNG is lossless, so
     * the quality argument of 100 has no effect.
     */
    private static void save(Bitmap bitmap, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aDownloadedPacksFilterIsAppliedToThePhoto() {
        FilterListView packs = find(editor.findViewById(R.id.editor_panel), FilterListView.class);
        // Waits until the pack list has loaded two rows: the installed pack and the store entry.
        ResourceStoreEntryTest.waitFor(() -> packs.getAdapter().getCount() == 2);
        FilterGroupInfo first = (FilterGroupInfo) packs.getAdapter().getItem(0);
        assertEquals("soft", first.packageName);
        assertTrue("the store comes last", ((FilterGroupInfo) packs.getAdapter().getItem(1)).isStoreEntry());
        // Row 1, the store entry, starts the store activity instead of listing filters; row 0 then
        // opens the soft pack.
        packs.performItemClick(null, 1, 1);
        assertEquals(com.gallevio.photogrid.store.StoreActivity.class.getName(), Shadows.shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        packs.performItemClick(null, 0, 0);

        // The filter list is the second child of the pack list's parent. Row 0 is "Original" and
        // row 1 is the pack's "Warm" filter.
        ListView filters = (ListView) ((ViewGroup) packs.getParent()).getChildAt(1);
        assertEquals("Original", filters.getAdapter().getItem(0));
        assertEquals("Warm", filters.getAdapter().getItem(1));
        filters.performItemClick(null, 1, 1);
        GPUImageView filtered = editor.findViewById(R.id.editor_filtered);
        // The filter is applied asynchronously, so the test waits until the view holds a filter
        // group.
        ResourceStoreEntryTest.waitFor(() -> filtered.getFilter() instanceof GPUImageFilterGroup);
        java.util.Set<String> steps = new java.util.TreeSet<>();
        // The outer group's first member is the pack's own group. Its steps go by simple class
        // name into a TreeSet, so the comparison ignores their order.
        for (GPUImageFilter step : ((GPUImageFilterGroup) ((GPUImageFilterGroup) filtered.getFilter()).getFilters().get(0)).getFilters()) {
            steps.add(step.getClass().getSimpleName());
        }
        // the pack's files are built as the camera builds them: a "normal" picture is blended in by the strength
        assertEquals("[GPUImageAlphaBlendFilter, GPUImageLookupFilter]", steps.toString());
        assertEquals(View.VISIBLE, filtered.getVisibility());
    }

    @Test
    public void aPacksFilterAtHalfStrengthIsWeakenedOnce() {
        FilterListView packs = find(editor.findViewById(R.id.editor_panel), FilterListView.class);
        ResourceStoreEntryTest.waitFor(() -> packs.getAdapter().getCount() == 2);
        com.gallevio.imagelib.filter.RangeSeekBar bar = find(editor.findViewById(R.id.editor_panel), com.gallevio.imagelib.filter.RangeSeekBar.class);
        // Calls the seek bar's private listener directly to set the strength to 50, before any
        // filter is chosen, so the filter chosen next is built at that strength.
        ReflectionHelpers.<com.gallevio.imagelib.filter.SeekBarChangeListener>getField(bar, "listener").onProgressChanged(bar, 50);
        packs.performItemClick(null, 0, 0);
        ((ListView) ((ViewGroup) packs.getParent()).getChildAt(1)).performItemClick(null, 1, 1);
        GPUImageView filtered = editor.findViewById(R.id.editor_filtered);
        ResourceStoreEntryTest.waitFor(() -> filtered.getFilter() instanceof GPUImageFilterGroup);
        // Index 0 is the pack's own group; index 1 is the step that blends the whole look over the
        // photo.
        java.util.List<GPUImageFilter> steps = ((GPUImageFilterGroup) filtered.getFilter()).getFilters();
        // the pack's picture is blended in whole, then the whole look half over the photo
        GPUImageFilter picture = null;
        for (GPUImageFilter step : ((GPUImageFilterGroup) steps.get(0)).getFilters()) {
            if (step instanceof GPUImageAlphaBlendFilter) {
                picture = step;
            }
        }
        // Both mix values are read reflectively: 1 for the blend inside the pack, and 0.5 only at
        // the outer step. If the strength had been applied at both steps, both would read 0.5.
        assertEquals(1f, (float) ReflectionHelpers.getField(picture, "mix"), 1e-6);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(steps.get(1), "mix"), 1e-6);
    }

    @Test
    public void withTheCatalogueGoneFromTheServerThePacksComeFromTheCache() throws Exception {
        // Deleting filter.json from the local resource folder makes the catalogue unavailable.
        // Recreating the activity reloads the packs, and "soft" still appears, this time from the
        // cache.
        new File(LocalServers.resourceFolder(), "filter.json").delete();
        editor = controller.recreate().get();
        FilterListView packs = find(editor.findViewById(R.id.editor_panel), FilterListView.class);
        ResourceStoreEntryTest.waitFor(() -> packs.getAdapter().getCount() == 2);
        assertEquals("soft", ((FilterGroupInfo) packs.getAdapter().getItem(0)).packageName);
    }

    @Test
    public void aTouchPlacesTheCircleOfFocus() {
        editor.findViewById(R.id.editor_circle).performClick();
        CircleFocusMaskView circle = editor.findViewById(R.id.editor_circle_focus);
        ShadowLooper.idleMainLooper();
        // The view's aspect ratio must match the photo's 64/48 ≈ 1.333, within 0.05.
        assertEquals("the focus lies over the photo alone", 64f / 48, (float) circle.getWidth() / circle.getHeight(), 0.05f);
        long now = SystemClock.uptimeMillis();
        // A drag in the view: down at (100, 100), a move to (120, 120), then up there.
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 120, 120, 0));
        circle.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 120, 120, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, focusParams().getMode());
        assertTrue(focusParams().getRadius() > 0);

        // Saving reports the file path in a toast. Formatting the message with an empty argument
        // gives the prefix, and the rest of the toast must be the path of a non-empty file.
        editor.findViewById(R.id.editor_save_focus).performClick();
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        String prefix = editor.getString(R.string.imagelib_focus_saved, "");
        assertTrue(toast, toast.startsWith(prefix) && new java.io.File(toast.substring(prefix.length())).length() > 0);
    }

    @Test
    public void aSecondFingerKeepsTheDragOfTheLinearFocus() {
        editor.findViewById(R.id.editor_linear).performClick();
        LinearFocusMaskView linear = editor.findViewById(R.id.editor_linear_focus);
        ShadowLooper.idleMainLooper();
        // The centre before the drag. Afterwards the mode must be 2 and the centre 40 pixels
        // lower, within 1.
        float startY = focusParams().getCenterY();
        // x is a quarter of the width, so finger 1, placed at 3x by twoFingers, sits at three
        // quarters of the width and stays inside the view.
        float x = linear.getWidth() / 4f;
        float y = linear.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        linear.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        linear.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        // A second finger goes down and both rest before lifting.
        linear.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y + 40));
        linear.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_MOVE, x, y + 40));
        linear.dispatchTouchEvent(twoFingers(now, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y + 40));
        linear.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + 40, 0));
        assertEquals(2, focusParams().getMode());
        // Every event after the first move keeps finger 0 at y + 40, so the second finger must not
        // shift the drag: the centre moves by exactly 40.
        assertEquals(startY + 40, focusParams().getCenterY(), 1f);
    }

    /** Finger 0 at (x, y), finger 1 two widths of x to its right. */
    private static MotionEvent twoFingers(long downTime, int action, float x, float y) {
        // Builds a two-pointer event with ids 0 and 1, at time downTime + 100. The trailing
        // arguments are meta state, button state, x and y precision of 1, device, edge flags,
        // source and flags, all of them 0.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * 2 * x;
            coords[i].y = y;
        }
        return MotionEvent.obtain(downTime, downTime + 100, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Android's face detector, finding one face at the given eye midpoint, 16 pixels between the eyes; none while it is null. */
    @Implements(FaceDetector.class)
    public static class ShadowFaceFound {
        /**
         * Static so that a test can set it before a detection; while it is null no face is found.
         */
        static PointF eyes;

        @Implementation
        protected int fft_detect(Bitmap frame) {
            return eyes == null ? 0 : 1;
        }

        @Implementation
        protected void fft_get_face(FaceDetector.Face face, int i) {
            ReflectionHelpers.setField(face, "mMidPointX", eyes.x);
            ReflectionHelpers.setField(face, "mMidPointY", eyes.y);
            ReflectionHelpers.setField(face, "mEyesDist", 16f);
        }
    }

    /**
     * Opens the face-effects list and picks the row at index which.
     */
    private void chooseFaceEffect(int which) {
        editor.findViewById(R.id.editor_face_effects).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
    }

    @Test
    @Config(shadows = ShadowFaceFound.class)
    public void theChosenFaceEffectIsAppliedAtTheFaceFound() {
        GPUImageView filtered = editor.findViewById(R.id.editor_filtered);
        chooseFaceEffect(0);
        // With eyes still null no face is found, so a toast says so and the filtered view stays
        // gone.
        assertEquals(editor.getString(R.string.imagelib_no_face), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, filtered.getVisibility());

        // The eye midpoint is at the photo's centre, (32, 24). With 16 pixels between the eyes
        // they sit at x 24 and 40, which divided by the width 64 give 0.375 and 0.625; y is 24 /
        // 48 = 0.5.
        ShadowFaceFound.eyes = new PointF(32, 24);
        chooseFaceEffect(0);
        GPUImageRetouchBigEyeFilter bigEyes = (GPUImageRetouchBigEyeFilter) filtered.getFilter();
        assertEquals(new PointF(24 / 64f, 0.5f), ReflectionHelpers.getField(bigEyes, "mLeftEyeCenter"));
        assertEquals(new PointF(40 / 64f, 0.5f), ReflectionHelpers.getField(bigEyes, "mRightEyeCenter"));
        assertEquals(View.VISIBLE, filtered.getVisibility());
    }

    /**
     * Reads the activity's private focusParams by reflection. A reflection failure is rethrown as
     * an AssertionError, so the test fails without having to declare a checked exception.
     */
    private com.gallevio.imagelib.focus.FocusParams focusParams() {
        try {
            java.lang.reflect.Field field = EditorActivity.class.getDeclaredField("focusParams");
            field.setAccessible(true);
            return (com.gallevio.imagelib.focus.FocusParams) field.get(editor);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
