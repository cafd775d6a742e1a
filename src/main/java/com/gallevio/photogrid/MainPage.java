/*
 * Wires each button on the launcher screen to one feature to try by hand; most ask for text
 * through askText and pass it on, split as that feature needs. Shared state is kept small: the
 * handler, the updater that posts the GL renderer name to it, and the home-key listener that
 * onDestroy removes. On first creation it shows the consent dialog when consent is missing, and
 * every resume posts the page-update message.
 */
package com.gallevio.photogrid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevio.ad.loader.UnityAdsHelper;
import com.gallevio.ad.provider.AdCallback;
import com.gallevio.ad.provider.AdConfigCache;
import com.gallevio.ad.provider.AdDisplayController;
import com.gallevio.baselib.app.GdprHelper;
import com.gallevio.baselib.app.ImagePrefetcher;
import com.gallevio.baselib.app.PeakValueTracker;
import com.gallevio.baselib.broadcast.HomeKeyListener;
import com.gallevio.baselib.broadcast.HomeKeyWatcher;
import com.gallevio.baselib.permission.CameraAndStoragePermissionActivity;
import com.gallevio.baselib.permission.StoragePermissionActivity;
import com.gallevio.baselib.sns.DiskCache;
import com.gallevio.baselib.tenor.TenorManager;
import com.gallevio.baselib.tenor.TenorResultListener;
import com.gallevio.baselib.tenor.model.SearchResult;
import com.gallevio.baselib.tenor.model.media.GifFormat;
import com.gallevio.baselib.watermark.WatermarkItem;
import com.gallevio.baselib.watermark.WatermarkManager;
import com.gallevio.baselib.view.ViewsActivity;
import com.gallevio.cloudlib.sns.activity.FeedActivity;
import com.gallevio.cloudlib.template.ui.TemplateActivity;
import com.gallevio.imagelib.EditorActivity;
import com.gallevio.imagelib.camera.CameraActivity;
import com.gallevio.imagelib.camera.CameraManager;
import com.gallevio.photogrid.backup.BackupEntry;
import com.gallevio.photogrid.store.StoreActivity;
import com.gallevio.videolib.SlideshowEntry;
import com.alterel.base.crash.MyCrashHandler;
import com.alterel.lotterysdk.ui.LotteryActivity;
import com.photogrid.lite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The launcher screen. Its handler runs message 566 (page update) and 4656 (GL renderer name to cache).
 */
public class MainPage extends AppCompatActivity {
    public static final int MSG_UPDATE = 566;
    public static final int MSG_GL_CACHE = 4656;
    /**
     * One request code serves both permission screens, so onActivityResult reports either result
     * the same way.
     */
    static final int REQUEST_PERMISSION = 1;

    public interface Updater {
        void update();
    }

    interface TextCallback {
        void onText(String text);
    }

    public final MainPageHandler handler = new MainPageHandler(this);
    public Updater updater;
    /**
     * Kept in a field so the very instance registered by the home-key button can be unregistered
     * in onDestroy.
     */
    private final HomeKeyListener homeKeyListener = reason -> toast(getString(R.string.entry_home_key_pressed, reason));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_page);
        // Posts the renderer name as the message object, so whatever calls update hands the name
        // to the handler instead of using it directly.
        updater = () -> handler.obtainMessage(MSG_GL_CACHE, CameraManager.getInstance().getRendererName()).sendToTarget();
        // Enabled first, before the peak entry can record any value.
        PeakValueTracker.setEnabled(true);
        findViewById(R.id.entry_storage_permission).setOnClickListener(v -> StoragePermissionActivity.launch(this, REQUEST_PERMISSION));
        findViewById(R.id.entry_camera_permission).setOnClickListener(v -> CameraAndStoragePermissionActivity.launch(this, REQUEST_PERMISSION));
        findViewById(R.id.entry_home_key).setOnClickListener(v -> HomeKeyWatcher.getInstance(this).register(homeKeyListener));
        // Trimming first stops a leading space from yielding an empty first word. The set drops
        // repeats, so "a b a" prefetches a and b once each.
        findViewById(R.id.entry_prefetch).setOnClickListener(v -> askText(R.string.entry_prefetch_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                text -> ImagePrefetcher.getInstance().prefetchImages(new HashSet<>(Arrays.asList(text.trim().split("\\s+"))))));
        // Non-digits or a value past the int range, such as 9999999999, throw
        // NumberFormatException and show the invalid message instead of being recorded.
        findViewById(R.id.entry_peak).setOnClickListener(v -> askText(R.string.entry_peak_hint, InputType.TYPE_CLASS_NUMBER, text -> {
            try {
                PeakValueTracker.recordValue(Integer.parseInt(text));
                toast(getString(R.string.entry_peak_result, PeakValueTracker.getValue()));
            } catch (NumberFormatException e) {
                toast(getString(R.string.entry_peak_invalid));
            }
        }));
        findViewById(R.id.entry_resource_store).setOnClickListener(v -> startActivity(new Intent(this, StoreActivity.class)));
        // The search text goes as typed; onSuccess and onError report back through this listener.
        findViewById(R.id.entry_gif_search).setOnClickListener(v -> askText(R.string.entry_gif_search_hint, InputType.TYPE_CLASS_TEXT, text -> TenorManager.getInstance().search(text, new TenorResultListener() {
            @Override
            public void onSuccess(List<SearchResult> results) {
                // A null result list gives zero rows and an empty list dialog rather than a crash.
                String[] rows = new String[results == null ? 0 : results.size()];
                for (int i = 0; i < rows.length; i++) {
                    // Each row uses the GIF format of the result's first media entry.
                    GifFormat gif = results.get(i).getMedia().get(0).getGif();
                    rows[i] = results.get(i).getId() + "  " + gif.getWidth() + "x" + gif.getHeight() + "  " + gif.getUrl();
                }
                // Row index equals result index, so which picks the matching result. Inside this
                // anonymous listener, this is the listener itself, so trending results come back
                // through onSuccess and open another list.
                new AlertDialog.Builder(MainPage.this).setTitle(getString(R.string.entry_gif_results, rows.length))
                        .setItems(rows, (dialog, which) -> {
                            TenorManager.getInstance().registerShare(results.get(which).getId());
                            toast(getString(R.string.entry_gif_shared, results.get(which).getId()));
                        })
                        .setNeutralButton(R.string.entry_gif_trending, (dialog, which) -> TenorManager.getInstance().loadTrending(this))
                        .show();
            }

            @Override
            public void onError() {
                toast(getString(R.string.entry_gif_failed));
            }
        })));
        findViewById(R.id.entry_sns_cache).setOnClickListener(v -> askText(R.string.entry_sns_cache_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, text -> {
            // Splits at the first newline only: "k\nv1\nv2" stores the value "v1\nv2" under k, and
            // a single line just reads the key back.
            String[] keyValue = text.split("\n", 2);
            DiskCache cache = new DiskCache();
            // Opened per press and closed after the read that feeds the toast.
            cache.open();
            if (keyValue.length > 1) {
                cache.put(keyValue[0], keyValue[1]);
            }
            toast(getString(R.string.entry_sns_cache_result, keyValue[0], cache.get(keyValue[0])));
            cache.close();
        }));
        findViewById(R.id.entry_watermarks).setOnClickListener(v -> {
            WatermarkManager.resetWatermarkIds();
            List<String> rows = new ArrayList<>();
            for (WatermarkItem item : WatermarkManager.getWatermarkList(false)) {
                // Each row shows the id, the icon's resource entry name and the ratio. The title's
                // code is read with the same false argument as the list.
                rows.add(item.getWatermarkId() + "  " + getResources().getResourceEntryName(item.getIconRes()) + "  " + item.getRatio());
            }
            new AlertDialog.Builder(this).setTitle(getString(R.string.entry_watermarks_title, WatermarkManager.getWatermarkCode(false)))
                    .setItems(rows.toArray(new String[0]), null).show();
        });
        findViewById(R.id.entry_views).setOnClickListener(v -> startActivity(new Intent(this, ViewsActivity.class)));
        findViewById(R.id.main_lottery).setOnClickListener(v -> startActivity(new Intent(this, LotteryActivity.class)));
        findViewById(R.id.main_crash_logs).setOnClickListener(v -> MyCrashHandler.getInstance().showLastLogs());
        // The result page's ad: preloaded here, decided at each press as after a save, and preloaded again.
        AdDisplayController.showAdIfNeeded();
        findViewById(R.id.entry_result_page_ad).setOnClickListener(v -> {
            AdDisplayController ads = new AdDisplayController(this, 1);
            ads.setCallback(new AdCallback() {
                @Override
                public void onAdDisplayed() {
                    toast(getString(R.string.entry_result_page_ad_shown));
                }

                @Override
                public void onAdDismissed() {
                    toast(getString(R.string.entry_result_page_ad_dismissed));
                    AdDisplayController.showAdIfNeeded();
                }
            });
            // The callbacks are set before requestAd, so a display or dismissal during the request
            // is not missed.
            ads.requestAd();
        });
        findViewById(R.id.entry_unity_ad).setOnClickListener(v -> {
            // The same placement id is checked and shown, so no show is attempted before that
            // placement has loaded.
            if (UnityAdsHelper.isAdReady("video")) {
                UnityAdsHelper.showAd(this, "video");
            } else {
                toast(getString(R.string.entry_unity_ad_not_ready));
            }
        });
        findViewById(R.id.entry_ad_config).setOnClickListener(v -> new AlertDialog.Builder(this).setTitle(R.string.entry_ad_config)
                .setMessage(AdConfigCache.getConfigCache("")).show());
        findViewById(R.id.entry_templates).setOnClickListener(v -> startActivity(new Intent(this, TemplateActivity.class)));
        findViewById(R.id.entry_feed).setOnClickListener(v -> startActivity(new Intent(this, FeedActivity.class)));
        // Paths go one per line, with blanks around line breaks dropped: " a.jpg \n b.jpg " gives
        // a.jpg and b.jpg. The slideshow entry uses the same split.
        findViewById(R.id.entry_backup).setOnClickListener(v -> askText(R.string.entry_photos_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                text -> BackupEntry.show(this, text.trim().split("\\s*\n\\s*"))));
        findViewById(R.id.entry_slideshow).setOnClickListener(v -> askText(R.string.entry_photos_hint, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE,
                text -> SlideshowEntry.show(this, text.trim().split("\\s*\n\\s*"))));
        // Only on first creation: after a configuration change the fragment manager brings back a
        // dialog already shown, and showing it again would stack a second copy.
        if (savedInstanceState == null && !GdprHelper.isGdprAccepted()) {
            new GdprTermsUpdateDialog().show(getSupportFragmentManager(), GdprTermsUpdateDialog.TAG);
        }
        findViewById(R.id.entry_photo_editor).setOnClickListener(v -> askText(R.string.imagelib_photo_path, InputType.TYPE_CLASS_TEXT,
                text -> EditorActivity.start(this, text.trim())));
        findViewById(R.id.entry_camera).setOnClickListener(v -> startActivity(new Intent(this, CameraActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on each resume, so the page refreshes after returning from any entry screen.
        handler.sendEmptyMessage(MSG_UPDATE);
    }

    @Override
    protected void onDestroy() {
        // The listener refers to this activity through toast and getString, so it is removed
        // before the activity goes away.
        HomeKeyWatcher.getInstance(this).unregister(homeKeyListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION) {
            toast(getString(R.string.entry_permission_result, resultCode));
        }
    }

    public void showGlRenderer(String renderer) {
        TextView view = findViewById(R.id.main_gl_renderer);
        // A null renderer hides the line; any other value shows it in the formatted string.
        view.setVisibility(renderer == null ? View.GONE : View.VISIBLE);
        view.setText(getString(R.string.main_gl_renderer, renderer));
    }

    /**
     * The callback runs only when OK is pressed with some text. Empty input or dismissing the
     * dialog does nothing, so callbacks never get an empty string.
     */
    private void askText(int hintRes, int inputType, TextCallback callback) {
        EditText input = new EditText(this);
        input.setHint(hintRes);
        input.setInputType(inputType);
        new AlertDialog.Builder(this).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (input.getText().length() > 0) {
                        callback.onText(input.getText().toString());
                    }
                })
                .show();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
