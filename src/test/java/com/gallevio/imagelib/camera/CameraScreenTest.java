/*
 * Drives the camera screen end to end under Robolectric, along the path a user takes to reach it.
 * The path is: start the launcher activity, tap the camera entry, answer the permission screen,
 * then give the preview a surface. Setup resets the camera manager singleton and the settings that
 * outlive a test, and registers cameras, GL ES 2 support and an accelerometer. Tests click real
 * views or send touch, key and sensor events, advance the main looper, wait on the render thread,
 * and check views, toasts, dialogs, reflected fields and saved files. Sticker and music tests
 * serve catalogue files from a local folder, editing them on disk so that downloads succeed or
 * fail.
 */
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
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallevio.ad.AdTests;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.gallevio.imagelib.freecrop.ClipActivity;
import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.music.MusicUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import server.LocalServers;
import java.util.concurrent.TimeUnit;

/** The camera screen as a user reaches it from the launcher, one test a job. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {
    /**
     * Kept so that tests can pause and resume the same activity.
     */
    ActivityController<CameraActivity> controller;
    CameraActivity activity;
    /**
     * The activity's camera fragment, taken once the permission answer has let it resume.
     */
    CameraPreivewFragment screen;

    @Before
    public void openFromTheLauncher() {
        CameraFixture.giveCameras();
        // Drops the camera manager singleton so each test opens its camera from scratch, not one
        // left open by an earlier test.
        org.robolectric.util.ReflectionHelpers.setStaticField(CameraManager.class, "instance", null);
        CameraFixture.giveGlEs2(RuntimeEnvironment.getApplication());
        // The settings store outlives a test in this JVM; each test starts as a fresh install.
        AppConfig.putInt("volume_key_shutter_promotion_show_count", 0);
        AppConfig.getInstance().putCameraSetting("shutter_timer_state", 0);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // All three permissions are granted up front; photosNeedNoMicrophone takes the microphone
        // back later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // Finds the activity the package exposes to the launcher, the same entry a user taps.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // Gives page a value before the try; the launcher activity built inside the try replaces
        // it.
        Activity page = Robolectric.buildActivity(Activity.class).get();
        try {
            page = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class)).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // The camera entry starts an activity, and that started intent is what CameraActivity is
        // built with.
        page.findViewById(R.id.entry_camera).performClick();
        Intent camera = shadowOf(page).getNextStartedActivity();
        controller = Robolectric.buildActivity(CameraActivity.class, camera).setup();
        activity = controller.get();
        // The camera screen first asks CameraAndStoragePermissionActivity for a result. Answering
        // it with code 10 and idling the looper lets the fragment be created and resume.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraAndStoragePermissionActivity.class.getName(), asked.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(asked.intent, 10, null);
        ShadowLooper.idleMainLooper();
        screen = activity.fragment;
        assertNotNull(screen);
        assertTrue(screen.isResumed());
        // Every test starts with the preview surface already in place.
        showSurface();
    }

    /** What Android does when the preview's surface appears, 360 x 640 to keep pictures small. */
    void showSurface() {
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

    /** Waits for the screen to report the saved file of the shot. */
    static void awaitSaved(String extension) throws Exception {
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Saved")
                && ShadowToast.getTextOfLatestToast().endsWith(extension));
    }

    /** Draws the shutter ring and the record bar, as each frame on a device does. */
    void drawShutter() {
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        // The ring and the record bar work out elapsed time when drawn, so tests that advance the
        // clock call this before reading the record time.
        screen.shutterButton.draw(canvas);
        screen.recordBar.draw(canvas);
    }

    static MotionEvent touch(int action, float x, float y) {
        // A single-pointer event with the current uptime as both down time and event time, and no
        // meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void tapFocusesWithTheRingAndSwipeTakesTheNextFilter() {
        // The filter strip is opened first so the tap can show that it also closes the panel.
        activity.findViewById(R.id.camera_filters).performClick();
        assertEquals(View.VISIBLE, screen.filterListView.getVisibility());
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 400));
        // the tap closes the open panel and focuses there
        assertEquals(View.GONE, screen.filterListView.getVisibility());
        assertEquals(View.VISIBLE, screen.focusView.getVisibility());
        // The focus ring hides again within 300 ms of the tap.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, screen.focusView.getVisibility());

        // A drag from x 100 to 400 counts as a swipe, not a tap: it changes the filter and shows
        // its name instead of focusing.
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 400));
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 400));
        assertEquals(View.VISIBLE, screen.filterNameText.getVisibility());
        assertEquals("Rosy gold", screen.filterNameText.getText().toString());
        // a swipe steps from the filter picked in the strip
        screen.filterListView.selectFilter(3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 400));
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 400));
        assertEquals("Pink", screen.filterNameText.getText().toString());
        // The filter name hides again within 1.5 s.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, screen.filterNameText.getVisibility());
    }

    /** Taps near the top right of the preview and answers the focus area the camera was given. */
    android.graphics.Rect focusAreaOfATap() {
        // Down and up at the same spot make a tap. The camera is then read from the manager's
        // private field to get the focus area it was given.
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 100));
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 100));
        android.hardware.Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
        return camera.getParameters().getFocusAreas().get(0).rect;
    }

    @Test
    public void tapFocusesTheTappedSpotMirroredOnlyOnTheFrontCamera() {
        android.graphics.Rect front = focusAreaOfATap();
        activity.findViewById(R.id.camera_switch).performClick();
        // taps 2 s apart on the wall clock both focus
        screen.lastFocusTime -= 2001;
        // The clock does not move between the two taps, so the last focus time is moved back by
        // just over two seconds before this tap.
        android.graphics.Rect back = focusAreaOfATap();
        // the top of the portrait view is the start of the back camera's sensor; the front one is mirrored
        assertTrue(back.left < 0);
        // Same tap, opposite x centre: the front camera's area is the back one's mirrored about
        // zero.
        assertEquals(-back.centerX(), front.centerX());
    }

    @Test
    public void everyControlOfTheBarsIsOnTheScreen() {
        // The window is 320 px wide in this run, so every control must fit between 0 and 320.
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        assertEquals(320, screenWidth);
        for (int id : new int[]{R.id.camera_exit, R.id.camera_switch, R.id.camera_timer, R.id.camera_music, R.id.camera_touch_shoot,
                R.id.camera_filters, R.id.camera_filter_switch, R.id.camera_shutter, R.id.camera_record, R.id.camera_stickers}) {
            View control = activity.findViewById(id);
            int[] at = new int[2];
            control.getLocationOnScreen(at);
            // The resource entry name is the failure message, so a failing control is named. Each
            // control must be shown, clickable, non-empty and inside the screen horizontally.
            assertTrue(activity.getResources().getResourceEntryName(id), control.isShown() && control.isClickable()
                    && control.getWidth() > 0 && at[0] >= 0 && at[0] + control.getWidth() <= screenWidth);
        }
    }

    @Test
    public void tapShootsWhenTapToShootIsOn() throws Exception {
        ((android.widget.CompoundButton) activity.findViewById(R.id.camera_touch_shoot)).setChecked(true);
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 400));
        assertEquals(View.GONE, screen.focusView.getVisibility());
        awaitSaved(".jpg");
    }

    @Test
    public void photosNeedNoMicrophone() throws Exception {
        // the user takes the microphone back in the settings and returns
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(RECORD_AUDIO);
        // Pause and resume let the screen see the changed permission; after resume the preview
        // needs its surface again.
        controller.pause().resume();
        showSurface();
        // The plain shutter takes a photo, which must still save without the microphone.
        screen.shutterButton.performClick();
        awaitSaved(".jpg");
    }

    @Test
    public void filterPickedInTheStripKeepsItsStrength() {
        activity.findViewById(R.id.camera_filters).performClick();
        screen.filterListView.selectFilter(2);
        assertEquals(View.VISIBLE, screen.filterStrengthBar.getVisibility());
        // Index 2 opens the strength bar at its default of 60, turns the filter switch on and
        // gives the renderer filter type 53.
        assertEquals(60, screen.filterStrengthBar.getSeekBarProgress());
        assertTrue(screen.filterSwitch.isChecked());
        assertEquals(53, screen.cameraRenderer.getFilterType());
    }

    @Test
    public void timedShotCountsDownThenSavesAPicture() throws Exception {
        // One click on the timer moves from the disabled mode set in setup to 3 s.
        activity.findViewById(R.id.camera_timer).performClick();
        screen.shutterButton.performClick();
        ShadowLooper.idleMainLooper();
        // Right after start the countdown shows 3, and after two more seconds it shows 1. After
        // four seconds it is hidden and the shot has been taken.
        assertEquals("3", screen.countdownText.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("1", screen.countdownText.getText().toString());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, screen.countdownText.getVisibility());
        awaitSaved(".jpg");
        // The file the activity returns as its result must exist on disk.
        assertTrue(new File(shadowOf(activity).getResultIntent().getData().getPath()).isFile());
    }

    @Test
    public void recordingStopsAndIsSavedAtTheUnpaidLimit() throws Exception {
        // The record button starts recording; the elapsed time text changes only when the shutter
        // and the bar are drawn.
        activity.findViewById(R.id.camera_record).performClick();
        assertEquals(View.VISIBLE, screen.recordBar.getVisibility());
        drawShutter();
        assertEquals("0:00", screen.recordTimeText.getText().toString());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        drawShutter();
        assertEquals("0:20", screen.recordTimeText.getText().toString());
        // 31 s is past the 30 s unpaid limit, so the next draw stops the recording, saves an mp4
        // and hides the bar.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        drawShutter();
        awaitSaved(".mp4");
        assertEquals(View.INVISIBLE, screen.recordBar.getVisibility());
        assertTrue(new File(shadowOf(activity).getResultIntent().getData().getPath()).isFile());
    }

    @Test
    @Config(shadows = AdTests.PaidBilling.class)
    public void payingUsersRecordingRunsToThePaidLimit() throws Exception {
        // The PaidBilling shadow is active for this test, and this flag makes it report a paying
        // user.
        AdTests.PaidBilling.paying = true;
        activity.findViewById(R.id.camera_record).performClick();
        // At 40 s, beyond the unpaid limit, recording still runs; by 61 s it has stopped and been
        // saved.
        ShadowLooper.idleMainLooper(40, TimeUnit.SECONDS);
        drawShutter();
        assertEquals("0:40", screen.recordTimeText.getText().toString());
        assertEquals(View.VISIBLE, screen.recordBar.getVisibility());
        ShadowLooper.idleMainLooper(21, TimeUnit.SECONDS);
        drawShutter();
        awaitSaved(".mp4");
    }

    /** Idles the main looper until the condition holds, for up to five seconds. */
    static void idleUntil(LocalServers.Condition condition) throws Exception {
        // waitFor repeats the check for up to five seconds, and each try first runs what is queued
        // on the main looper so posted results can arrive.
        assertTrue(LocalServers.waitFor(5, () -> {
            ShadowLooper.idleMainLooper();
            return condition.holds();
        }));
    }

    static void serveStickerTabs(boolean online) throws Exception {
        // The tab file is deleted first, so in the offline case none is served and the panel's
        // request fails.
        File folder = CatalogueFixtures.serve();
        File tabs = new File(folder, "camera_stickers.json");
        tabs.delete();
        if (online) {
            // One group with id 12 holding sticker 102, whose model points at s102.zip with a
            // declared zip_size of 300.
            Files.write(tabs.toPath(), ("{\"dataResponse\":{\"cameraStickerGroupList\":[{\"id\":\"12\",\"StickerList\":[{\"identifier\":102}]}],"
                    + "\"cameraStickerModelList\":[{\"identifier\":\"102\",\"path\":\"{base}/s102.zip\",\"zip_size\":\"300\",\"name\":{\"default\":\"Fool\"}}]}}").getBytes("UTF-8"));
            // a sticker of the "fool" kind, whose first choice shows a tip
            Files.write(new File(folder, "s102.zip").toPath(), CatalogueFixtures.zip("sticker.json",
                    "{\"type\":\"fool\",\"itemList\":[{\"folderName\":\"hat\",\"frameCount\":1}]}", "hat/", "", "hat/0.png", "0"));
        }
    }

    @Test
    public void stickerChosenInThePanelIsDownloadedAndApplied() throws Exception {
        // Clearing the flag makes the fool sticker's tip count as not yet shown.
        AppConfig.putString("fools_day_sticker_toast_shown", "");
        serveStickerTabs(true);
        activity.findViewById(R.id.camera_stickers).performClick();
        assertTrue(screen.isPanelShown("FACE_LIST_VIEW"));
        // The bottom bar is hidden while the sticker panel is open.
        assertEquals(View.INVISIBLE, screen.bottomBar.getVisibility());
        FaceListView panel = screen.faceListView;
        idleUntil(() -> panel.recyclerViews != null && panel.recyclerViews[0].getChildCount() > 0);
        assertEquals(12, panel.groupAdapter.getItemId(0));
        View cell = panel.recyclerViews[0].getChildAt(0);
        // A sticker not yet on the device shows the download icon.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.gallevio_imagelib_faceSticker_download_ico).getVisibility());

        // Tapping the cell starts the download and shows its spinner.
        cell.performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.download_progressbar).getVisibility());
        idleUntil(() -> screen.currentStickerInfo != null);
        assertEquals("102", screen.currentStickerInfo.id);
        // Once the sticker is applied, 102 becomes the selection's config version and the
        // adapter's selected id, and the tip flag records it.
        assertEquals(102, FilterSelection.configVersion);
        assertEquals(102, panel.stickerAdapters[0].selectedId);
        assertEquals("102", AppConfig.getString("fools_day_sticker_toast_shown", ""));
        // the sticker controller hands the sticker to the renderer
        syncRenderThread();
        // The renderer is read from the preview view's private field after syncing; its last face
        // id and the screen's applied flag confirm the handover.
        CameraRenderThread renderer = ReflectionHelpers.getField(screen.previewView, "renderer");
        assertEquals(102, renderer.lastFaceId);
        assertTrue(screen.stickerApplied);

        // The close button hides the panel and brings the bottom bar back.
        screen.closeButton.performClick();
        assertFalse(screen.isPanelShown("FACE_LIST_VIEW"));
        assertEquals(View.VISIBLE, screen.bottomBar.getVisibility());
    }

    @Test
    public void stickerPanelFallsBackToTheOfflineTabsWhenTheServerFails() throws Exception {
        // With no tab file served, the panel falls back to two tabs, with ids 14 and 1.
        serveStickerTabs(false);
        activity.findViewById(R.id.camera_stickers).performClick();
        FaceListView panel = screen.faceListView;
        idleUntil(() -> panel.groupAdapter != null);
        assertEquals(2, panel.groupAdapter.getItemCount());
        assertEquals(14, panel.groupAdapter.getItemId(0));
        assertEquals(1, panel.groupAdapter.getItemId(1));
        // the tab row shows both tabs, and a tap on one opens its page
        ShadowLooper.idleMainLooper();
        // Both tabs show in the row, and tapping the second moves the pager to page 1.
        assertEquals(2, panel.groupList.getChildCount());
        panel.groupList.getChildAt(1).performClick();
        assertEquals(1, panel.viewPager.getCurrentItem());
    }

    @Test
    public void stickerThatFailsToDownloadStopsSpinningAndSaysSo() throws Exception {
        serveStickerTabs(true);
        // The zip is removed after the catalogue is written, so the download of 102 fails.
        new File(LocalServers.resourceFolder(), "s102.zip").delete();
        activity.findViewById(R.id.camera_stickers).performClick();
        FaceListView panel = screen.faceListView;
        idleUntil(() -> panel.recyclerViews != null && panel.recyclerViews[0].getChildCount() > 0);
        panel.recyclerViews[0].getChildAt(0).performClick();
        idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // 100 ms after the failure toast, the cell's spinner must be hidden.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, panel.recyclerViews[0].getChildAt(0).findViewById(R.id.download_progressbar).getVisibility());
    }

    @Test
    public void stickersWaitingBehindAFailedDownloadStopSpinningToo() throws Exception {
        serveStickerTabs(true);
        File tabs = new File(LocalServers.resourceFolder(), "camera_stickers.json");
        // Adds sticker 103 to group 12 and its model to the end of the model list, both served
        // from the same folder. Only s102.zip is then removed.
        Files.write(tabs.toPath(), new String(Files.readAllBytes(tabs.toPath()), "UTF-8").replace("[{\"identifier\":102}]", "[{\"identifier\":102},{\"identifier\":103}]")
                .replace("]}}", ",{\"identifier\":\"103\",\"path\":\"{base}/s103.zip\",\"zip_size\":\"300\",\"name\":{\"default\":\"Hat\"}}]}}").getBytes("UTF-8"));
        new File(LocalServers.resourceFolder(), "s102.zip").delete();
        activity.findViewById(R.id.camera_stickers).performClick();
        FaceListView panel = screen.faceListView;
        idleUntil(() -> panel.recyclerViews != null && panel.recyclerViews[0].getChildCount() > 1);
        // the second is tapped while the first still downloads, so it waits behind it
        panel.recyclerViews[0].getChildAt(0).performClick();
        panel.recyclerViews[0].getChildAt(1).performClick();
        idleUntil(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The second cell, tapped while the first was downloading, must stop spinning too.
        assertEquals(View.GONE, panel.recyclerViews[0].getChildAt(1).findViewById(R.id.download_progressbar).getVisibility());
    }

    static MotionEvent twoFingers(int action, float distance) {
        // Builds a two-pointer event with ids 0 and 1, both at y 400: the first at x 200, the
        // second the given distance further right.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + i * distance;
            coords[i].y = 400;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, no meta or button state, precision 1 on both axes, device 0, no edge
        // flags, source 0 and no flags.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsTheCamera() {
        screen.previewView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 400));
        // The second pointer goes down as pointer index 1, shifted into the action's index bits;
        // the start of a pinch shows the zoom controls.
        screen.previewView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 100));
        assertEquals(View.VISIBLE, screen.zoomLayout.getVisibility());
        screen.previewView.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 200));
        // twice the distance: two steps of a tenth of the largest zoom (30)
        assertEquals(6, screen.cameraController.getZoom());
        assertEquals(6, screen.zoomSeekBar.getProgress());
    }

    @Test
    public void musicItemChosenInThePickerPlaysAndEntryZeroStops() throws Exception {
        // The catalogue folder is served with no sticker tabs; it still holds rain.zip, which is
        // read below.
        serveStickerTabs(false);
        View music = activity.findViewById(R.id.camera_music);
        music.performClick();
        assertTrue(screen.isPanelShown("MUSIC_LIST_VIEW"));
        // the first open shows the list kept on the device and asks the server; the next shows its answer
        idleUntil(() -> {
            // The panel is closed and reopened until the list shows two entries.
            screen.closeButton.performClick();
            music.performClick();
            return screen.musicListView.musicList != null && screen.musicListView.musicList.size() == 2;
        });
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.musicListView.findViewById(R.id.music_list)).getChildAt(0);
        // Entry 0 is the "No music" row.
        assertEquals("No music", ((TextView) row.getChildAt(0).findViewById(R.id.music_name)).getText().toString());
        // with its archive missing, the download dialog says so and offers a retry, which fetches it once it is back
        File archive = new File(LocalServers.resourceFolder(), "rain.zip");
        // The archive's bytes are kept so the file can be put back for the retry.
        byte[] zip = Files.readAllBytes(archive.toPath());
        archive.delete();
        row.getChildAt(1).performClick();
        // The dialog's title is read through the AlertDialog's internal mAlert field and its
        // mTitle.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && "Download failed".equals(String.valueOf((Object) ReflectionHelpers.getField(
                ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mAlert"), "mTitle"))));
        Files.write(archive.toPath(), zip);
        ShadowDialog.getLatestDialog().findViewById(R.id.download_refresh).performClick();
        // After the retry, the player's source is the downloaded file for rain.
        idleUntil(() -> new File(MusicUtils.getMusicPath("rain")).equals(ReflectionHelpers.getField(screen.musicPlayer, "sourceFile")));

        // Entry 0 clears the player's source.
        row.getChildAt(0).performClick();
        idleUntil(() -> ReflectionHelpers.getField(screen.musicPlayer, "sourceFile") == null);
    }

    @Test
    public void filterStrengthIsRememberedByCategoryWithItsDefaults() {
        // A kept strength of 8 for category 53, which is the filter at index 2.
        AppConfig.getInstance().putCameraSetting("53", 8);
        activity.findViewById(R.id.camera_filters).performClick();
        screen.filterListView.selectFilter(2);
        // a kept strength of 10 or less counts as none
        assertEquals(0, screen.filterStrengthBar.getSeekBarProgress());
        screen.filterListView.selectFilter(3);
        assertEquals(60, screen.filterStrengthBar.getSeekBarProgress());

        SeekBar bar = screen.filterStrengthBar.findViewById(R.id.gallevio_imagelib_seek_bar);
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        // A drag is simulated by start tracking, set progress, then stop tracking.
        bar.setProgress(80);
        // the value shows over the thumb while it is dragged
        assertEquals("80", ((TextView) screen.filterStrengthBar.findViewById(R.id.seekbar_text_tip)).getText().toString());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Going to index 2 and back reloads index 3's strength: the dragged 80, which is also kept
        // under camera_54.
        screen.filterListView.selectFilter(2);
        screen.filterListView.selectFilter(3);
        assertEquals(80, screen.filterStrengthBar.getSeekBarProgress());
        assertEquals(80, AppConfig.getInt("camera_54", 0));
    }

    @Test
    public void strengthSliderChangesTheLookTheRendererApplies() {
        activity.findViewById(R.id.camera_filters).performClick();
        // Index 2 is Pink. Its strength is set to 50, and the render thread catches up before its
        // filter is read.
        screen.filterListView.selectFilter(2);
        ((SeekBar) screen.filterStrengthBar.findViewById(R.id.gallevio_imagelib_seek_bar)).setProgress(50);
        syncRenderThread();
        CameraRenderThread renderer = ReflectionHelpers.getField(screen.previewView, "renderer");
        // pink at half strength: half way from the picture as it is (1) to the full look's red (1.1)
        assertEquals(1.05f, ReflectionHelpers.<Float>getField(renderer.activeFilter.getFilters().get(0), "red"), 0.001f);
    }

    @Test
    public void volumeKeyPromotionTurnsTheVolumeKeyIntoAShutter() throws Exception {
        // Because setup reset the show count to 0, the promotion dialog is up when the screen
        // opens, and the sticker hint stays hidden.
        assertTrue(screen.volumeKeyPromotionDialog.isShowing());
        assertEquals(View.GONE, screen.stickerHintView.getVisibility());
        // Pressing volume down in the dialog closes it and moves the show count to 2.
        screen.volumeKeyPromotionDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.volumeKeyPromotionDialog.isShowing());
        assertEquals(2, AppConfig.getInt("volume_key_shutter_promotion_show_count", 0));

        // From then on the activity consumes volume down and takes a photo.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        awaitSaved(".jpg");
    }

    @Test
    public void turningThePhoneTurnsTheOrientation() {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A reading of 9.8 on y gives Deg90; -9.8 on x with 1 on y gives Deg180.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{0f, 9.8f, 0f}).build());
        assertEquals(Rotation2.Deg90, OrientationDetector.orientation);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{-9.8f, 1f, 0f}).build());
        assertEquals(Rotation2.Deg180, OrientationDetector.orientation);
        // Pausing removes the detector's listener from the sensor manager.
        controller.pause();
        assertFalse(shadowOf(sensors).hasListener(ReflectionHelpers.getField(screen.orientationDetector, "listener")));
    }

    @Test
    public void faceFoundShowsTheIndicator() {
        // A face count of 1 in arg1 shows the indicator, and the no-face message hides it.
        screen.handler.obtainMessage(CameraPreivewFragment.MSG_FACE_COUNT, 1, 0).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, screen.indicatorView.getVisibility());
        screen.handler.obtainMessage(CameraPreivewFragment.MSG_NO_FACE).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, screen.indicatorView.getVisibility());
    }

    @Test
    public void aFreshInstallReachesTheClipScreenFromTheClipTab() throws Exception {
        serveStickerTabs(true);
        Path tabs = new File(LocalServers.resourceFolder(), "camera_stickers.json").toPath();
        // Puts a group with id 14 and no sticker list ahead of group 12, so it becomes the first
        // tab.
        Files.write(tabs, new String(Files.readAllBytes(tabs), "UTF-8").replace("[{\"id\":\"12\"", "[{\"id\":\"14\"},{\"id\":\"12\"").getBytes("UTF-8"));
        activity.findViewById(R.id.camera_stickers).performClick();
        FaceListView panel = screen.faceListView;
        idleUntil(() -> panel.recyclerViews != null && panel.recyclerViews[0].getChildCount() > 0);
        // The first cell of that tab starts ClipActivity.
        panel.recyclerViews[0].getChildAt(0).performClick();
        assertEquals(ClipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionOffersTheAppSettings() {
        // Calls the callback's denial directly instead of going through a real permission request.
        new CameraPermissionCallback(screen).onDenied();
        AlertDialog dialog = (AlertDialog) screen.permissionDialog;
        assertTrue(dialog.isShowing());
        // Earlier started activities are cleared, so the next one read is the settings page.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraThatFailsToOpenIsReportedAndTheScreenCloses() {
        // A camera error becomes a toast that puts the message after "Camera error: ", and the
        // activity finishes.
        screen.onError(new java.io.IOException("camera in use"), "camera in use");
        ShadowLooper.idleMainLooper();
        assertEquals("Camera error: camera in use", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitGoesThroughTheExitDialog() {
        // The negative button keeps the screen open; the second attempt checks the message and
        // confirms with the positive button.
        activity.findViewById(R.id.camera_exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.camera_exit).performClick();
        assertEquals("Leave the camera?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraThatCannotBeOpenedSaysSoReadably() {
        // With every camera removed before the reopen, the next open fails, and the toast carries
        // the screen's own readable message.
        org.robolectric.shadows.ShadowCamera.clearCameraInfo();
        controller.pause().resume();
        showSurface();
        ShadowLooper.idleMainLooper();
        assertEquals("Camera error: The camera cannot be used now.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
