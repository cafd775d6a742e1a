/*
 * Tests the lottery screen under Robolectric: the main page's entry opens LotteryActivity, whose
 * wheel plays its rich show once and leaves the pointer drawn. The same test checks that the
 * bottom icon animates while the screen is visible and is hidden and reset on pause. Two smaller
 * tests show a wheel directly and give the icon a GIF path that cannot be read.
 */
package com.alterel.lotterysdk.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alterel.lotterysdk.ui.LotteryActivity;
import com.gallevio.photogrid.MainPage;
import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LotteryTest {

    @Test
    public void lotteryEntryPlaysTheWheelShowAndTheIconUntilLeft() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        page.findViewById(R.id.main_lottery).performClick();
        // The click only records the started activity, so the test builds LotteryActivity itself
        // from that intent.
        Intent intent = shadowOf(page).getNextStartedActivity();
        ActivityController<LotteryActivity> controller = Robolectric.buildActivity(LotteryActivity.class, intent).create();
        LotteryActivity lottery = controller.get();
        LotteryEntranceView wheel = lottery.findViewById(R.id.lottery_wheel);
        List<String> shown = new ArrayList<>();
        // Registered after create but before start, so both the start and the stop of the show are
        // recorded.
        wheel.setOnVisualShowListener(new LotteryEntranceView.OnVisualShowListener() {
            @Override
            public void onStarted() {
                shown.add("started");
            }

            @Override
            public void onStopped() {
                shown.add("stopped");
            }
        });
        controller.start().resume().visible();
        // Idling runs the animations to their end: the 8.5 s rich show, the icon's intro.
        ShadowLooper.idleMainLooper();

        // Exactly one show ran, once started and once stopped, in that order.
        assertEquals(Arrays.asList("started", "stopped"), shown);
        assertEquals(LotteryEntranceView.STYLE_RICH_SHOW, wheel.getStyle());
        assertTrue(wheel.isStopped());
        // After the show, the pointer part is still flagged for drawing.
        assertTrue(wheel.mDrawModule.get(LotteryPartKind.POINTER.ordinal()));
        View bottom = lottery.findViewById(R.id.iv_bottom);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        // A nonzero rotation shows the icon's intro animation has turned it.
        assertNotEquals(0f, bottom.getRotation());
        assertEquals(View.GONE, lottery.findViewById(R.id.iv_gifview).getVisibility());

        // Pausing hides the icon and puts its rotation back to 0.
        controller.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(0f, bottom.getRotation(), 0f);
    }

    @Test
    public void simpleShowOnANewWheelDrawsTheWheel() {
        // A wheel made in code instead of from the layout, to check show on a view that has never
        // been shown.
        LotteryEntranceView wheel = new LotteryEntranceView(Robolectric.buildActivity(LotteryActivity.class).create().get());
        wheel.show(LotteryEntranceView.STYLE_SIMPLE_SHOW);
        assertTrue(wheel.mDrawModule.get(LotteryPartKind.SECTOR.ordinal()));
        assertTrue(wheel.mDrawModule.get(LotteryPartKind.POINTER.ordinal()));
        // The simple show leaves the wheel at its full scale of 1.
        assertEquals(1f, wheel.mLocalScale, 0f);
    }

    @Test
    public void iconWithAnUnreadableGifPlaysItsOwnAnimation() {
        ActivityController<LotteryActivity> controller = Robolectric.buildActivity(LotteryActivity.class).create();
        LotteryActivity lottery = controller.get();
        LotteryEnterView icon = lottery.findViewById(R.id.lottery_icon);
        // No file exists at this path. The icon then shows its own pointer view instead of the GIF
        // view.
        icon.setGifImage("/no/such.gif");
        icon.start();
        controller.visible();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, lottery.findViewById(R.id.iv_pointer).getVisibility());
        assertEquals(View.GONE, lottery.findViewById(R.id.iv_gifview).getVisibility());
    }
}
