package com.gallevio.photogrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.photogrid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    @Test
    public void launcherStartsMainPageAndShowsItsScreen() throws Exception {
        MainPage page = (MainPage) Start.launch();
        TextView title = (TextView) ((ViewGroup) page.findViewById(R.id.main_entries)).getChildAt(0);
        assertEquals(page.getString(R.string.main_title), title.getText().toString());
    }

    @Test
    public void updateMessageReachesUpdaterUntilThePageFinishes() throws Exception {
        MainPage page = (MainPage) Start.launch();
        int[] updates = {0};
        page.updater = () -> updates[0]++;
        page.handler.sendEmptyMessage(MainPage.MSG_UPDATE);
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates[0]);

        page.finish();
        page.handler.sendEmptyMessage(MainPage.MSG_UPDATE);
        ShadowLooper.idleMainLooper();
        assertEquals(1, updates[0]);
    }

    @Test
    public void glRendererMessageIsCachedAndShownOnThePage() throws Exception {
        MainPage page = (MainPage) Start.launch();
        page.handler.obtainMessage(MainPage.MSG_GL_CACHE, "Test GPU").sendToTarget();
        ShadowLooper.idleMainLooper();
        TextView shown = page.findViewById(R.id.main_gl_renderer);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertTrue(shown.getText().toString().contains("Test GPU"));

        // The next start's update shows the cached name without a GL context.
        MainPage next = (MainPage) Start.launch();
        assertEquals(shown.getText(), ((TextView) next.findViewById(R.id.main_gl_renderer)).getText());
    }
}
