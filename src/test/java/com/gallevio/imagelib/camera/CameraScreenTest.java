package com.gallevio.imagelib.camera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.gallevio.baselib.config.AppConfig;
import com.gallevio.baselib.permission.CameraAndStoragePermissionActivity;
import com.photogrid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The camera screen as a user reaches it from the launcher, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    CameraActivity activity;
    CameraPreivewFragment screen;

    @Before
    public void openFromTheLauncher() {
        CameraFixture.giveCameras();
        org.robolectric.util.ReflectionHelpers.setStaticField(CameraManager.class, "instance", null);
        CameraFixture.giveGlEs2(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        Activity page = Robolectric.buildActivity(Activity.class).get();
        try {
            page = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        page.findViewById(R.id.entry_camera).performClick();
        Intent camera = shadowOf(page).getNextStartedActivity();
        activity = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraAndStoragePermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked.intent, 10, null);
        ShadowLooper.idleMainLooper();
        screen = activity.fragment;
        assertNotNull(screen);
        assertTrue(screen.isResumed());
        // What Android does when the preview's surface appears, 360 x 640 to keep pictures small.
        CameraGLView preview = (CameraGLView) screen.previewView;
        preview.surfaceCreated(preview.getHolder());
        preview.surfaceChanged(preview.getHolder(), 0, 360, 640);
        syncRenderThread();
    }

    /** Waits until the render thread has handled everything sent to it so far. */
    void syncRenderThread() {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        ((CameraGLView) screen.previewView).renderHandler.post(done::countDown);
        try {
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    void drawShutter() {
        screen.shutterButton.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    static MotionEvent touch(int action, float x, float y) {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void tapFocusesWithTheRingAndSwipeTakesTheNextFilter() {
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 400));
        assertEquals(View.VISIBLE, screen.focusView.getVisibility());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, screen.focusView.getVisibility());

        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 400));
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 400));
        assertEquals(View.VISIBLE, screen.filterNameText.getVisibility());
        assertEquals("Rosy gold", screen.filterNameText.getText().toString());
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, screen.filterNameText.getVisibility());
    }

    @Test
    public void filterPickedInTheStripKeepsItsStrength() {
        activity.findViewById(R.id.camera_filters).performClick();
        screen.filterListView.selectFilter(2);
        assertEquals(View.VISIBLE, screen.filterStrengthBar.getVisibility());
        assertEquals(60, screen.filterStrengthBar.getSeekBarProgress());
        assertTrue(screen.filterSwitch.isChecked());
        assertEquals(53, screen.cameraRenderer.getFilterType());
    }

    @Test
    public void timedShotCountsDownThenSavesAPicture() {
        activity.findViewById(R.id.camera_timer).performClick();
        screen.shutterButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("3", screen.countdownText.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1", screen.countdownText.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, screen.countdownText.getVisibility());
        syncRenderThread();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Saved"));
    }

    @Test
    public void recordingStopsAndIsSavedAtTheUnpaidLimit() {
        activity.findViewById(R.id.camera_record).performClick();
        drawShutter();
        assertEquals("0:00", screen.recordTimeText.getText().toString());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        drawShutter();
        assertEquals("0:20", screen.recordTimeText.getText().toString());
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        drawShutter();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(".mp4"));
    }
}
