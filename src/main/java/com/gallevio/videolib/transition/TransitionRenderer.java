/*
 * Builds a layered filter chain for video playback and animates it over time. Setters collect the
 * previous, current, next, extra and pinned layers along with timing settings. prepareFrame turns
 * them into render lists, four layer groups and keyframe tracks. renderAtTime then picks the group
 * for a given time and updates the tracks. Time is split into equal segments, with a transition
 * window around each boundary shaped by the transition type and a closing window at the end that
 * drives the next layer. Setters must run before prepareFrame, and prepareFrame before
 * renderAtTime or resize; release nulls the tracks so they are rebuilt on the next prepareFrame.
 */
package com.gallevio.videolib.transition;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.gallevio.videolib.gl.FrameProvider;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

public class TransitionRenderer {
    /**
     * Tone-curve filter loaded by setFrameSource; buildRenderList appends it after all layers, and
     * buildOverlayList makes it the only entry of overlayList.
     */
    protected GPUImageToneCurveFilter overlay;

    protected GPUImageFilter previousLayer;

    protected GPUImageFilter currentLayer;

    protected GPUImageFilter nextLayer;

    /**
     * Filled by setExtraLayers; only element 0 is ever put into lists or attached to a track.
     */
    protected List<GPUImageFilter> extraLayers = new ArrayList<GPUImageFilter>();

    protected LayerGroup renderer;

    /**
     * Every non-null layer in the order previous, first extra, current, next, then the overlay;
     * prepareFrame and resize hand it to the renderer.
     */
    protected List<GPUImageFilter> renderList = new ArrayList<GPUImageFilter>();

    protected List<GPUImageFilter> overlayList = new ArrayList<GPUImageFilter>();

    protected Context context;

    protected List<String> resourcePaths = new ArrayList<String>();

    /**
     * Layers that reorderPinnedLayers moves to the end of every list, ahead only of nextLayer
     * inside the groups.
     */
    protected List<GPUImageFilter> pinnedLayers = new ArrayList<GPUImageFilter>();

    /**
     * The group renderAtTime last handed to the renderer; null until the first call with a type
     * other than ONE_LOVE.
     */
    protected List<GPUImageFilter> selectedLayers = null;

    /**
     * Four lists rebuilt by buildLayerGroups and read by position in renderAtTime.
     */
    protected List<List<GPUImageFilter>> layerGroups = new ArrayList<List<GPUImageFilter>>();

    protected int width = 640;

    /**
     * Read only for the ONE_LOVE type, where buildTracks copies them unchanged into the front
     * track, so they must be non-null then.
     */
    Keyframe[] keyframes = null;

    /**
     * When non-empty, getSegmentStartTime and getSegmentIndex look segments up here instead of
     * dividing time by segmentDuration.
     */
    Renderer[] timeSegments = null;

    /**
     * Drives extraLayers element 0 across each boundary.
     */
    protected Track backTrack = null;

    /**
     * Drives currentLayer; being non-null also marks the tracks as built, so buildTracks returns
     * early until release nulls it.
     */
    protected Track frontTrack = null;

    /**
     * Drives nextLayer from 0 to 1 over the last transitionDuration of totalDuration.
     */
    protected Track overlayTrack = null;

    /**
     * Length of the closing window; it is also taken off the time split into segments when a next
     * layer exists.
     */
    protected long transitionDuration = 1000;

    protected long totalDuration = 0;

    private TransitionType transitionType = TransitionType.OFF;

    /**
     * Recomputed in buildTracks as the split time divided by segmentCount; the 5000 default stays
     * when segmentCount is 0.
     */
    private long segmentDuration = 5000;

    private int segmentCount = 0;

    /**
     * One window per boundary, searched by renderAtTime to decide whether a time falls inside a
     * transition.
     */
    private List<TimeRange> transitionRanges = new ArrayList<TimeRange>();

    /**
     * Fixed per-boundary types for SHUFFLE; boundaries beyond its length get a random type
     * instead.
     */
    private TransitionType[] shuffleTypes = null;;

    /**
     * The type actually chosen for each boundary on the last buildTracks run.
     */
    private TransitionType[] transitionTypes = null;

    protected FrameProvider frameSource;

    protected Renderer[] segments = null;

    /**
     * Position of currentLayer inside the selected group, set by renderAtTime when pinned layers
     * exist and read by frameProvider.
     */
    int currentIndex = 0;

    /**
     * Exposes the renderer's texture at currentIndex, or -1 when there is no renderer or the index
     * is negative; the other members report no frames or images.
     */
    private FrameProvider frameProvider = new FrameProvider() {

        @Override
        public final int createFrameTexture() {
            if (renderer != null && currentIndex >= 0) {
                return renderer.getTexture(currentIndex);
            }
            return -1;
        }

        @Override
        public final int getFrameCount(int i) {
            return 0;
        }

        @Override
        public final ByteBuffer[] getFrameImages() {
            return null;
        }

        @Override
        public final int[] getFrameSizes() {
            return null;
        }

        @Override
        public final boolean isFromBitmap() {
            return false;
        }
    };

    /**
     * Half-width of each boundary window: 0 when transitions are OFF, otherwise an eighth of
     * segmentDuration above 400 or a quarter at or below it.
     */
    private long overlap = 0;

    public TransitionRenderer(Context context) {
        this.context = context;
    }

    public final void setCurrentLayer(GPUImageFilter currentLayer) {
        this.currentLayer = currentLayer;
    }

    /**
     * layers must hold at least two entries or the loop throws; only the first two are kept.
     */
    public final void setExtraLayers(GPUImageFilter... layers) {
        this.extraLayers.clear();
        for (int i = 0; i < 2; i++) {
            this.extraLayers.add(layers[i]);
        }
    }

    public final void setPreviousLayer(GPUImageFilter previousLayer) {
        this.previousLayer = previousLayer;
    }

    public final void setNextLayer(GPUImageFilter nextLayer) {
        this.nextLayer = nextLayer;
    }

    /**
     * Groups are rebuilt on every call, so indices 0 to 3 follow the current layers. Index 1 is
     * used in the closing transition, 2 inside a transition range, and 3 otherwise.
     */
    protected void buildLayerGroups() {
        layerGroups.clear();
        List<GPUImageFilter> group1 = new ArrayList<GPUImageFilter>();
        if (previousLayer != null)
            group1.add(previousLayer);
        if (extraLayers.size() != 0)
            group1.add(extraLayers.get(0));
        if (currentLayer != null)
            group1.add(currentLayer);
        if (nextLayer != null)
            group1.add(nextLayer);
        List<GPUImageFilter> group2 = new ArrayList<GPUImageFilter>();
        if (previousLayer != null)
            group2.add(previousLayer);
        if (currentLayer != null)
            group2.add(currentLayer);
        if (nextLayer != null)
            group2.add(nextLayer);
        List<GPUImageFilter> group3 = new ArrayList<GPUImageFilter>();
        if (previousLayer != null)
            group3.add(previousLayer);
        if (extraLayers.size() != 0)
            group3.add(extraLayers.get(0));
        if (currentLayer != null)
            group3.add(currentLayer);
        List<GPUImageFilter> group4 = new ArrayList<GPUImageFilter>();
        if (previousLayer != null)
            group4.add(previousLayer);
        if (currentLayer != null)
            group4.add(currentLayer);
        // The add order fixes the positions renderAtTime uses: group1 is 0, group2 is 1, group3 is
        // 2 and group4 is 3.
        layerGroups.add(group1);
        layerGroups.add(group2);
        layerGroups.add(group3);
        layerGroups.add(group4);

    }

    /**
     * overlay is added even when null, whereas buildRenderList skips a null overlay.
     */
    protected void buildOverlayList() {
        overlayList.clear();
        overlayList.add(overlay);
    }

    protected void buildRenderList() {
        renderList.clear();
        if (previousLayer != null)
            renderList.add(previousLayer);
        if (extraLayers.size() != 0)
            renderList.add(extraLayers.get(0));
        if (currentLayer != null)
            renderList.add(currentLayer);
        if (nextLayer != null)
            renderList.add(nextLayer);
        if (overlay != null) {
            renderList.add(overlay);
        }
    }

    /**
     * Moves pinned layers to the end of every list while keeping nextLayer last in each group that
     * held it.
     */
    protected void reorderPinnedLayers() {
        if (pinnedLayers.size() > 0) {
            overlayList.removeAll(pinnedLayers);
            overlayList.addAll(pinnedLayers);
            renderList.removeAll(pinnedLayers);
            renderList.addAll(pinnedLayers);
            for (int i = 0; i < layerGroups.size(); i++) {
                // remove reports whether nextLayer was present, so it is re-added only to the
                // groups that had it.
                boolean flag = layerGroups.get(i).remove(nextLayer);
                layerGroups.get(i).removeAll(pinnedLayers);
                layerGroups.get(i).addAll(pinnedLayers);
                if (flag)
                    layerGroups.get(i).add(nextLayer);
            }
        }
    }

    /**
     * Builds the layer lists and tracks and sets up the renderer.
     */
    public void prepareFrame() {
        // The lists must exist before reorderPinnedLayers moves the pinned layers; groups are
        // rebuilt on each call, but tracks are built only once.
        buildOverlayList();
        buildRenderList();
        buildTracks();
        buildLayerGroups();
        reorderPinnedLayers();
        if (renderer == null) {
            // Created once and reused; release nulls it so the next call makes a fresh one.
            renderer = new LayerGroup();
        }
        // Initialization is requested while only the overlay list is set; the full render list
        // then replaces it.
        renderer.setFilters(overlayList);
        renderer.ifNeedInit();
        renderer.setFilters(renderList);
    }

    protected void buildTracks() {
        if (frontTrack != null) {
            return;
        }
        // Example: totalDuration 10000, transitionDuration 1000, a next layer and segmentCount 3
        // give 9000 to split. That makes segmentDuration 3000 and, with transitions on, overlap
        // 3000 / 8 = 375.
        long clipDurationTotal;
        clipDurationTotal = totalDuration;
        if (this.nextLayer != null) {
            clipDurationTotal -= transitionDuration;
        }
        if (segmentCount != 0) {
            segmentDuration = clipDurationTotal / segmentCount;
        }
        overlap = (this.transitionType == TransitionType.OFF ? 0
                : (segmentDuration / (segmentDuration > 400 ? 8 : 4)));
        if (overlayTrack == null) {
            overlayTrack = new Track();
        }
        overlayTrack.clear();
        Keyframe keyframe = new Keyframe();
        // With the example timing the closing window runs from 9000 to 10000.
        keyframe.startTime = totalDuration - transitionDuration;
        keyframe.endTime = totalDuration;
        keyframe.type = 8;
        keyframe.fromValue = 0.0f;
        keyframe.toValue = 1.0f;
        overlayTrack.addKeyframe(keyframe);
        if (frontTrack == null) {
            frontTrack = new Track();
        }
        if (backTrack == null) {
            backTrack = new Track();
        }
        frontTrack.clear();
        backTrack.clear();
        transitionRanges.clear();

        // One entry per boundary between segments, none for a segmentCount of 0.
        transitionTypes = new TransitionType[Math.max(0, segmentCount - 1)];
        if (this.transitionType == TransitionType.ONE_LOVE) {

            // ONE_LOVE uses the keyframes array as setKeyframes gives it.
            for (int i = 0; i < keyframes.length; i++) {
                frontTrack.addKeyframe(keyframes[i]);
            }

        } else {

            // Boundary i sits at segmentDuration * (i + 1); with the example timing the windows
            // are 2625 to 3375 and 5625 to 6375.
            for (int i = 0; i < segmentCount - 1; i++) {
                Keyframe front = new Keyframe();
                Keyframe back = new Keyframe();
                Keyframe preFront = new Keyframe();
                Keyframe postFront = new Keyframe();
                TransitionType transitionTypeOfTheIndex = transitionType;
                if (transitionType == TransitionType.SHUFFLE) {
                    if (shuffleTypes == null || shuffleTypes.length < i + 1) {
                        // random * 10 lies in [0, 10), so after % 6 and + 3 the truncated value is
                        // 3 to 8, matched below against ordinals before Count.
                        int value = (int) ((Math.random() * 10) % 6.0 + 3.0);
                        // falls back to the first type when no type has the picked ordinal
                        transitionTypes[i] = TransitionType.values()[0];
                        for (int j = 0; j < TransitionType.Count.ordinal(); j++) {
                            if (value == TransitionType.values()[j].ordinal()) {
                                transitionTypes[i] = TransitionType.values()[j];
                                break;
                            }
                        }
                    } else
                        transitionTypes[i] = shuffleTypes[i];
                    transitionTypeOfTheIndex = transitionTypes[i];

                } else {
                    transitionTypes[i] = this.transitionType;

                }

                // Every case but FLICK builds its window from boundary - overlap to boundary +
                // overlap; an unlisted type, OFF included, adds no keyframes and no window.
                switch (transitionTypeOfTheIndex) {
                    case POP:
                        front.startTime = segmentDuration * (i + 1) - overlap;
                        front.endTime = segmentDuration * (i + 1) + overlap;
                        front.fromValue = 0;
                        front.toValue = 1.0f;
                        front.type = 3;
                        frontTrack.addKeyframe(front);

                        preFront.startTime = segmentDuration * (i + 1) - overlap;
                        preFront.endTime = segmentDuration * (i + 1) + overlap;
                        preFront.fromValue = 0;
                        preFront.toValue = 1.0f;
                        preFront.type = 8;
                        frontTrack.addKeyframe(preFront);

                        back.startTime = segmentDuration * (i + 1) - overlap;
                        back.endTime = segmentDuration * (i + 1) + overlap;
                        back.fromValue = 1;
                        back.toValue = 0.0f;
                        back.type = 3;
                        backTrack.addKeyframe(back);

                        transitionRanges.add(new TimeRange(segmentDuration * (i + 1) - overlap,
                                segmentDuration * (i + 1) + overlap));

                        break;

                    case PUSH:

                        front.startTime = segmentDuration * (i + 1) - overlap;
                        front.endTime = segmentDuration * (i + 1) + overlap;
                        front.fromValue = 2;
                        front.toValue = 0.0f;
                        front.type = 4;
                        frontTrack.addKeyframe(front);

                        back.startTime = segmentDuration * (i + 1) - overlap;
                        back.endTime = segmentDuration * (i + 1) + overlap;
                        back.fromValue = 0;
                        back.toValue = -2.0f;
                        back.type = 4;
                        backTrack.addKeyframe(back);

                        transitionRanges.add(new TimeRange(segmentDuration * (i + 1) - overlap,
                                segmentDuration * (i + 1) + overlap));

                        break;
                    case FLOP:

                        back.startTime = segmentDuration * (i + 1) - overlap;
                        back.endTime = segmentDuration * (i + 1) + overlap;
                        back.fromValue = 1.0f;
                        back.toValue = 0.0f;
                        back.type = 3;
                        backTrack.addKeyframe(back);

                        front.startTime = segmentDuration * (i + 1) - overlap;
                        front.endTime = segmentDuration * (i + 1) + overlap;
                        front.fromValue = 2.0f;
                        front.toValue = 0.0f;
                        front.type = 4;
                        frontTrack.addKeyframe(front);

                        transitionRanges.add(new TimeRange(segmentDuration * (i + 1) - overlap,
                                segmentDuration * (i + 1) + overlap));

                        break;
                    case COVER:

                        back.startTime = segmentDuration * (i + 1) - overlap;
                        back.endTime = segmentDuration * (i + 1) + overlap;
                        back.fromValue = 1.0f;
                        back.toValue = 0.5f;
                        back.type = 8;
                        backTrack.addKeyframe(back);

                        front.startTime = segmentDuration * (i + 1) - overlap;
                        front.endTime = segmentDuration * (i + 1) + overlap;
                        front.fromValue = 2.0f;
                        front.toValue = 0f;
                        front.type = 4;
                        frontTrack.addKeyframe(front);
                        transitionRanges.add(new TimeRange(segmentDuration * (i + 1) - overlap,
                                segmentDuration * (i + 1) + overlap));

                        break;
                    case DISSOLVE:

                        front.startTime = segmentDuration * (i + 1) - overlap;
                        front.endTime = segmentDuration * (i + 1) + overlap;
                        front.fromValue = 0;
                        front.toValue = 1.0f;
                        front.type = 8;
                        frontTrack.addKeyframe(front);

                        transitionRanges.add(new TimeRange(segmentDuration * (i + 1) - overlap,
                                segmentDuration * (i + 1) + overlap));

                        break;
                    case FLICK:

                        // Zoom alternates between 1.0 and 1.3 per segment, and scaleCue is the
                        // step left for the final overlap before each boundary: with the example
                        // timing, 0.3 / 3375 * 375 is about 0.033.
                        float scaleCue = 0.3f / (segmentDuration + overlap) * overlap;
                        if (i == 0) {
                            front.startTime = 0;
                            front.fromValue = 1.0f;
                            front.toValue = 1.3f - scaleCue;

                        } else {
                            front.startTime = segmentDuration * i - overlap;
                            front.fromValue = ((i % 2) == 0) ? 1.0f : 1.3f;
                            front.toValue = ((i % 2) == 0) ? 1.3f - scaleCue : 1.0f + scaleCue;
                        }
                        front.endTime = segmentDuration * (i + 1) - overlap;
                        front.type = 3;
                        frontTrack.addKeyframe(front);

                        back.startTime = segmentDuration * (i + 1) - overlap;
                        back.endTime = segmentDuration * (i + 1);
                        back.type = 3;
                        if (i == 0) {
                            back.fromValue = 1.3f - scaleCue;
                            back.toValue = 1.3f;
                        } else {
                            back.fromValue = ((i % 2) == 0) ? 1.3f - scaleCue : 1.0f + scaleCue;
                            back.toValue = ((i % 2) == 0) ? 1.3f : 1.0f;
                        }
                        back.type = 3;
                        backTrack.addKeyframe(back);

                        // The last boundary also gets a keyframe that runs to the end of the final
                        // segment, since no later iteration covers it.
                        if (i == segmentCount - 2) {
                            Keyframe front2 = new Keyframe();
                            front2.startTime = segmentDuration * (i + 1) - overlap;
                            front2.endTime = segmentDuration * (i + 2);
                            front2.fromValue = ((i % 2) == 0) ? 1.3f : 1.0f;
                            front2.toValue = ((i % 2) == 0) ? 1.0f : 1.3f;
                            front2.type = 3;
                            frontTrack.addKeyframe(front2);
                        }

                        preFront.startTime = segmentDuration * (i + 1) - overlap;
                        preFront.endTime = segmentDuration * (i + 1);
                        preFront.fromValue = 0f;
                        preFront.toValue = 1.0f;
                        preFront.type = 8;
                        frontTrack.addKeyframe(preFront);

                        // FLICK windows end at the boundary rather than past it, e.g. 2625 to
                        // 3000.
                        transitionRanges.add(new TimeRange(segmentDuration * (i + 1) - overlap,
                                segmentDuration * (i + 1)));

                        break;

                    default:
                        break;
                }
            }
        }

        // Each track is tied to the layer it drives; a null layer leaves its track unattached.
        if (extraLayers.size() != 0)
            backTrack.attach(extraLayers.get(0));

        if (currentLayer != null)
            frontTrack.attach(currentLayer);
        if (nextLayer != null)
            overlayTrack.attach(nextLayer);
    }

    /**
     * Sets frame source.
     * @param frameSource
     */
    public void setFrameSource(FrameProvider frameSource) {
        this.frameSource = frameSource;
        // The count for OVERLAY_CURVE is the overlay curve's raw resource id. Zero leaves the
        // current overlay as it is.
        int resId = this.frameSource.getFrameCount(FrameProvider.OVERLAY_CURVE);
        if (resId != 0) {
            overlay = new GPUImageToneCurveFilter();
            overlay.setFromCurveFileInputStream(context.getResources().openRawResource(this.frameSource.getFrameCount(FrameProvider.OVERLAY_CURVE)));
        }
    }

    /**
     * Renders the video frame at the specified time.
     * @param time
     */
    public GPUImageFilter renderAtTime(long time) {
        // Only 0 or 1; 1 marks the closing window, where the group keeps nextLayer after the
        // pinned layers.
        int index = 0;

        // ONE_LOVE keeps the filters prepareFrame set and only updates tracks. Other types need
        // prepareFrame to have run first, or layerGroups is empty.
        if (transitionType != TransitionType.ONE_LOVE) {
            // The closing window takes priority over any boundary window.
            if ((time >= totalDuration - transitionDuration && nextLayer != null)) {
                selectedLayers = layerGroups.get(1);
                index = 1;
            } else {
                boolean inOverlap = false;
                // Past the last boundary window no range can match, so the scan is skipped.
                if (transitionType != TransitionType.OFF
                        && time < (segmentCount - 1) * segmentDuration + overlap) {
                    for (TimeRange range : transitionRanges) {
                        if (time >= range.start && time < range.end) {
                            inOverlap = true;
                            break;
                        }
                    }
                }
                selectedLayers = inOverlap ? layerGroups.get(2) : layerGroups.get(3);
            }
            // Example with previous, current and one pinned layer: group 3 becomes previous,
            // current, pinned, giving 3 - 1 - 1 = 1. Group 1 becomes previous, current, pinned,
            // next, giving 4 - 1 - 2 = 1. Both land on currentLayer.
            if (pinnedLayers != null && pinnedLayers.size() > 0)
                currentIndex = selectedLayers.size() - pinnedLayers.size() - ((index == 0) ? 1 : 2);
            renderer.setFilters(selectedLayers);
        }
        // Each track is updated at time whatever the transition type.
        if (frontTrack != null)
            frontTrack.update(time);
        if (backTrack != null)
            backTrack.update(time);
        if (overlayTrack != null)
            overlayTrack.update(time);
        return renderer;
    }

    // applies the render list and the output size to the renderer.
    public final void resize(int width, int height) {
        // The renderer's program is made current before the filters and output size change;
        // renderer must exist, so prepareFrame has to run first.
        GLES20.glUseProgram(renderer.getProgram());
        renderer.setFilters(renderList);
        renderer.onOutputSizeChanged(width, height);
    }

    /**
     * With timeSegments, returns the start of the entry whose index matches, or 0 if none does.
     * Otherwise, with the example timing, segmentId 2 gives 6000, or 5625 when arrivalStatus is
     * false, floored at 0.
     */
    public final long getSegmentStartTime(int segmentId, boolean arrivalStatus) {
        if (timeSegments != null && timeSegments.length > 0) {
            for (int i = 0; i < timeSegments.length; i++) {
                if (segmentId == timeSegments[i].index) {
                    return timeSegments[i].startTime;
                }
            }
            return 0;
        }
        return Math.max(0, segmentId * segmentDuration - (arrivalStatus ? 0 : overlap));
    }

    /**
     * With timeSegments, returns the matching entry's index, the last array position when time is
     * past the final end, or -1 for a time before or between entries.
     */
    public final int getSegmentIndex(long time, boolean arrivalStatus) {
        if (timeSegments != null && timeSegments.length > 0) {
            for (int i = 0; i < timeSegments.length; i++) {
                if (time >= timeSegments[i].startTime && time < timeSegments[i].endTime)
                    return timeSegments[i].index;
            }
            if (time >= timeSegments[timeSegments.length - 1].endTime)
                return timeSegments.length - 1;
            return -1;
        }

        // Adding overlap counts a time already inside the next boundary window as the next
        // segment: 5700 + 375 = 6075, and 6075 / 3000 = 2. Results past the last segment clamp to
        // segmentCount - 1.
        int index = (int) (((time + overlap)) / segmentDuration);
        return (index >= segmentCount) ? segmentCount - 1 : index;
    }


    /**
     * Nulls the tracks and renderer so the next prepareFrame rebuilds them; pinnedLayers, the
     * timing settings and transitionRanges are kept.
     */
    public void release() {
        renderList.clear();
        layerGroups.clear();

        if (renderer != null) {
            // The overlay list is set on the renderer before destroy, so destroy runs with that
            // list in place.
            renderer.setFilters(overlayList);
            renderer.destroy();
        }
        overlayList.clear();
        overlay = null;
        if (backTrack != null)
            backTrack.clear();

        if (frontTrack != null)
            frontTrack.clear();

        if (overlayTrack != null)
            overlayTrack.clear();

        backTrack = frontTrack = overlayTrack = null;

        renderer = null;
        currentLayer = null;
        extraLayers.clear();
        nextLayer = previousLayer = null;
        timeSegments = null;
        keyframes = null;
    }

    public int getFrameCount() {
        return 0;
    }

    /**
     * This and the other timing setters take effect only when buildTracks next gets past its early
     * return, that is, after release.
     */
    public final void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public final void setShuffleTypes(TransitionType[] shuffleTypes) {
        this.shuffleTypes = shuffleTypes;
    }

    public final void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public final void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    /**
     * Needed before prepareFrame when the type is ONE_LOVE.
     */
    public final void setKeyframes(Keyframe[] keyframes) {
        this.keyframes = keyframes;
    }

}
