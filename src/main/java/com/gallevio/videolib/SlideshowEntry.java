/*
 * Offers a picker of transition types and, for the chosen one, builds a TransitionRenderer over
 * five LayerFilter layers, samples it over the whole slideshow and lists what it finds in a second
 * dialog. show only builds the picker. play wires the layers, registers a PlaybackEngine with
 * EngineReleaser, then prepares and sizes the renderer before reading any time from it. It
 * releases the engine before the rows are shown.
 */
package com.gallevio.videolib;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.gallevio.videolib.core.playback.PlaybackEngine;
import com.gallevio.videolib.engine.EngineReleaser;
import com.gallevio.videolib.transition.LayerFilter;
import com.gallevio.videolib.transition.LayerGroup;
import com.gallevio.videolib.transition.TransitionRenderer;
import com.gallevio.videolib.transition.TransitionType;
import com.photogrid.lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The launcher's slideshow entry: one segment a photo, under the transition the user picks, then a
 * closing second that fades the ending layer in. It lists the segments and, at times a quarter
 * segment apart, the photo shown and the layers of the group drawn (scale, x, alpha). The engine
 * set for playing is released at the end.
 */
public final class SlideshowEntry {
    /**
     * Milliseconds each photo gets; with the closing second, four photos give 4 × 3000 + 1000 =
     * 13000 ms in all.
     */
    static final long PHOTO_DURATION = 3000;
    static final long CLOSING_DURATION = 1000;
    /** ONE_LOVE takes its keyframes from a theme that the first commit does not hold. */
    static final TransitionType[] TYPES = {TransitionType.OFF, TransitionType.SHUFFLE, TransitionType.POP,
            TransitionType.PUSH, TransitionType.FLOP, TransitionType.COVER, TransitionType.DISSOLVE, TransitionType.FLICK};

    public static void show(final Activity activity, final String[] photos) {
        // Names are built in TYPES order, so the index the dialog reports is also an index into
        // TYPES.
        String[] names = new String[TYPES.length];
        for (int i = 0; i < TYPES.length; i++) {
            names[i] = TYPES[i].name();
        }
        new AlertDialog.Builder(activity).setTitle(R.string.entry_slideshow)
                .setItems(names, (dialog, which) -> play(activity, photos, TYPES[which])).show();
    }

    /**
     * The rows are plain strings, so everything read from the renderer must be taken before the
     * release.
     */
    static void play(Activity activity, String[] photos, TransitionType type) {
        List<GPUImageFilter> layers = new ArrayList<>();
        // List order matters: layerNames is indexed by a layer's position here, so the string
        // array's entries follow previous, two extras, current, next.
        for (int i = 0; i < 5; i++) {
            layers.add(new LayerFilter());
        }
        TransitionRenderer renderer = new TransitionRenderer(activity);
        renderer.setPreviousLayer(layers.get(0));
        renderer.setExtraLayers(layers.get(1), layers.get(2));
        renderer.setCurrentLayer(layers.get(3));
        renderer.setNextLayer(layers.get(4));
        renderer.setSegmentCount(photos.length);
        renderer.setTotalDuration(photos.length * PHOTO_DURATION + CLOSING_DURATION);
        renderer.setTransitionType(type);
        // EngineReleaser.release below releases this engine, which releases the renderer through
        // PlaybackEngine.release.
        EngineReleaser.setEngine(new PlaybackEngine(renderer));
        // The renderer is prepared and sized to the display before any segment or time is queried.
        renderer.prepareFrame();
        renderer.resize(activity.getResources().getDisplayMetrics().widthPixels, activity.getResources().getDisplayMetrics().heightPixels);

        String[] layerNames = activity.getResources().getStringArray(R.array.slideshow_layers);
        List<String> rows = new ArrayList<>();
        // One row per photo: its index, file name and the two start times the renderer reports for
        // the true and false flags.
        for (int i = 0; i < photos.length; i++) {
            rows.add(activity.getString(R.string.slideshow_segment, i, new File(photos[i]).getName(),
                    renderer.getSegmentStartTime(i, true), renderer.getSegmentStartTime(i, false)));
        }
        // Steps are PHOTO_DURATION / 4 = 750 ms; with 13000 ms in all the samples run 0, 750, …
        // 12750, 18 rows.
        for (long time = 0; time < photos.length * PHOTO_DURATION + CLOSING_DURATION; time += PHOTO_DURATION / 4) {
            StringBuilder group = new StringBuilder();
            // Each filter of the returned group is cast to LayerFilter and looked up in layers, so
            // the group may only hold these five layers.
            for (GPUImageFilter layer : ((LayerGroup) renderer.renderAtTime(time)).getFilters()) {
                LayerFilter shown = (LayerFilter) layer;
                group.append(String.format(Locale.US, " %s ×%.2f x%+.2f α%.2f", layerNames[layers.indexOf(layer)],
                        shown.getScale(), shown.getTranslateX(), shown.getAlpha()));
            }
            rows.add(activity.getString(R.string.slideshow_time, time, renderer.getSegmentIndex(time, true), group.toString().trim()));
        }
        // Runs after every sample has been turned into text.
        EngineReleaser.release();
        new AlertDialog.Builder(activity).setTitle(type.name()).setItems(rows.toArray(new String[0]), null).show();
    }
}
