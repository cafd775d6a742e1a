/*
 * Checks three filter-panel behaviours in Robolectric. The pack list adapter must show the right
 * badge per row and hide a row's red dot once it is cleared. The strength bar must turn a touch
 * position into a 0–100 value, reported between start and stop callbacks. A panel whose
 * touchEnabled is false must swallow touches before its filter list sees them.
 */
package com.gallevio.imagelib.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.gallevio.imagelib.R;
import com.gallevio.imagelib.resources.CatalogueFixtures;
import com.gallevio.imagelib.resources.filter.FilterDownloadManager;
import com.gallevio.imagelib.resources.filter.FilterGroupInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/** The filter panels' rules: the pack rows' badges, the strength bar's value, no touches while a filter is built. */
@RunWith(RobolectricTestRunner.class)
public class FilterPanelsTest {
    /**
     * One set-up FragmentActivity per test instance, used as the context for every view the tests
     * build.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Builds a cloud pack from JSON, with the same type 4 that the fixtures give their free pack;
     * only is_new varies between calls.
     */
    private static FilterGroupInfo cloud(String name, int isNew) throws Exception {
        return FilterGroupInfo.parseJsonForFilterGroupInfo(new JSONObject().put("id", name.hashCode()).put("name", name)
                .put("pkgName", name).put("version", 1).put("type", 4).put("is_new", isNew), null, false);
    }

    @Test
    public void rowsMarkNewAndUndownloadedPacksAndTheRedDotGoesOnceTheGroupIsPicked() throws Exception {
        // Four rows: a new cloud pack, a cloud pack that is not new, a built-in group, and the
        // store entry that the two-argument constructor with -1 builds.
        List<FilterGroupInfo> groups = new ArrayList<>(Arrays.asList(cloud("fresh", 1), cloud("later", 0),
                new FilterGroupInfo(R.string.cloud_supplies, R.drawable.icon_new, 0, null, 2), new FilterGroupInfo(-1, R.string.cloud_supplies)));
        FilterGroupAdapter adapter = new FilterGroupAdapter(groups, activity);
        FrameLayout parent = new FrameLayout(activity);
        // Neither cloud pack has been downloaded, so both rows are expected to show the hat badge
        // whatever their is_new flag says.
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.gallevio_imagelib_filter_hat).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.gallevio_imagelib_filter_hat).getVisibility());
        // The built-in row is kept so it can be passed back as convertView below.
        View local = adapter.getView(2, null, parent);
        assertEquals(View.GONE, local.findViewById(R.id.gallevio_imagelib_filter_hat).getVisibility());
        assertEquals(View.VISIBLE, local.findViewById(R.id.filter_red_point).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(3, null, parent).findViewById(R.id.store_layout).getVisibility());

        // The 2 here matches the built-in group's last constructor argument.
        FilterStateUtil.clearRedDot(2);
        // Reusing the earlier row as convertView checks that a recycled view is refreshed and not
        // left with its old red dot.
        assertEquals(View.GONE, adapter.getView(2, local, parent).findViewById(R.id.filter_red_point).getVisibility());
    }

    @Test
    public void theStrengthBarReportsTheValueUnderTheFingerBetweenAStartAndAStop() {
        // The layout gives the bar a width of 436, since Robolectric runs no measure pass.
        RangeSeekBar bar = new RangeSeekBar(0, 100, activity);
        bar.layout(0, 0, 436, 60);
        List<String> calls = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void onProgressChanged(RangeSeekBar seekBar, int value) {
                calls.add(String.valueOf(value));
            }

            @Override
            public void onStartTracking() {
                calls.add("start");
            }

            @Override
            public void onStopTracking() {
                calls.add("stop");
            }
        });
        float padding = 18; // half the thumb picture's width
        // (436 - 2 * 18) / 4 = 100, so quarter = 18 + 100 = 118, the x one quarter along the
        // track. On a 0..100 range that should read 25.
        float quarter = padding + (bar.getWidth() - 2 * padding) / 4f;
        long now = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, quarter, 30, 0));
        bar.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, quarter, 30, 0));
        // The bar is expected to report the value on the down, then stop tracking, then report the
        // value once more on the up.
        assertEquals(Arrays.asList("start", "25", "stop", "25"), calls);
    }

    @Test
    public void aBusyPanelTakesNoTouches() throws Exception {
        CatalogueFixtures.reset(FilterDownloadManager.class);
        ConfigurationInfo gl = new ConfigurationInfo();
        // Reports OpenGL ES 2.0 (major version in the upper 16 bits), so the GPUImageView in the
        // panel can be created.
        gl.reqGlEsVersion = 0x20000;
        Shadows.shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        FilterProcessPanel panel = new FilterProcessPanel(activity, new GPUImageView(activity), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        boolean[] touched = {false};
        panel.filterList.setOnTouchListener((v, event) -> touched[0] = true);
        long now = SystemClock.uptimeMillis();
        panel.touchEnabled = false;
        // True means the panel's view consumed the down event itself, so it never reached the
        // filter list's listener.
        assertTrue(panel.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        assertFalse(touched[0]);
        // Releases the panel's GL view and bitmap work so later tests start clean.
        panel.release();
    }
}
