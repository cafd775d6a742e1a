/*
 * Tests TransitionRenderer's timing and the layers it hands back, using five LayerFilters named by
 * their list position in NAMES. renderer sets the layers, then the segment count, total and type,
 * and prepareFrame runs before any time is queried or rendered. group maps each filter in the
 * returned LayerGroup back to its name through indexOf.
 */
package com.gallevio.videolib.transition;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** The renderer's timing and groups: the overlap, the closing second, OFF, FLICK, SHUFFLE, ONE_LOVE. */
@RunWith(RobolectricTestRunner.class)
public class TransitionRendererTest {
    /**
     * Shared by every renderer in one test, so alpha, translate and scale values are read from
     * these same objects.
     */
    private final List<LayerFilter> layers = Arrays.asList(new LayerFilter(), new LayerFilter(), new LayerFilter(), new LayerFilter(), new LayerFilter());
    private static final List<String> NAMES = Arrays.asList("previous", "extra", "spare", "current", "next");

    private TransitionRenderer renderer(TransitionType type, int segments, long total, boolean closing) {
        TransitionRenderer renderer = new TransitionRenderer(RuntimeEnvironment.getApplication());
        renderer.setPreviousLayer(layers.get(0));
        renderer.setExtraLayers(layers.get(1), layers.get(2));
        renderer.setCurrentLayer(layers.get(3));
        if (closing) {
            // Only a closing renderer gets the next layer; without it no closing second is
            // rendered.
            renderer.setNextLayer(layers.get(4));
        }
        renderer.setSegmentCount(segments);
        renderer.setTotalDuration(total);
        renderer.setTransitionType(type);
        return renderer;
    }

    private List<String> group(TransitionRenderer renderer, long time) {
        List<String> names = new ArrayList<>();
        for (GPUImageFilter layer : ((LayerGroup) renderer.renderAtTime(time)).getFilters()) {
            names.add(NAMES.get(layers.indexOf(layer)));
        }
        return names;
    }

    @Test
    public void overlapIsAnEighthOfASegmentAQuarterUpTo400MsAndNoneForOff() {
        // POP at 10000 ms over 2 segments: segment 1 starts at 5000, and its transition starts an
        // eighth of that earlier, at 4375. At 800 ms the 400 ms segments give a quarter, 100, so
        // 300. A closing renderer of 11000 still starts segment 1 at 5000, because its last second
        // is kept off the segments.
        long[][] cases = {
                // type ordinal, segments, total, closing, start of segment 1's transition, segment 1's start
                {TransitionType.POP.ordinal(), 2, 10000, 0, 4375, 5000},
                {TransitionType.POP.ordinal(), 2, 800, 0, 300, 400},
                {TransitionType.OFF.ordinal(), 2, 10000, 0, 5000, 5000},
                {TransitionType.DISSOLVE.ordinal(), 2, 11000, 1, 4375, 5000},
        };
        for (long[] c : cases) {
            TransitionRenderer renderer = renderer(TransitionType.values()[(int) c[0]], (int) c[1], c[2], c[3] == 1);
            renderer.prepareFrame();
            assertEquals(c[4], renderer.getSegmentStartTime(1, false));
            assertEquals(c[5], renderer.getSegmentStartTime(1, true));
            // With true, the moment the transition starts already counts as segment 1.
            assertEquals(1, renderer.getSegmentIndex(c[4], true));
        }
    }

    @Test
    public void groupHoldsTheOutgoingLayerOnlyInsideATransitionAndTheNextOnlyInTheClosingSecond() {
        TransitionRenderer pop = renderer(TransitionType.POP, 2, 11000, true);
        pop.prepareFrame();
        // 4374 is 1 ms before the transition, and 5625 is past its end at 5000 plus 625; inside
        // that span the extra layer joins the group.
        assertEquals(Arrays.asList("previous", "current"), group(pop, 4374));
        assertEquals(Arrays.asList("previous", "extra", "current"), group(pop, 5000));
        assertEquals(Arrays.asList("previous", "current"), group(pop, 5625));
        // 10500 falls inside the closing second from 10000 to 11000, so the next layer is added.
        assertEquals(Arrays.asList("previous", "current", "next"), group(pop, 10500));
        // Halfway through the 1000 ms closing second gives alpha 0.5.
        assertEquals(0.5f, layers.get(4).getAlpha(), 0.001f);

        TransitionRenderer off = renderer(TransitionType.OFF, 2, 10000, false);
        off.prepareFrame();
        assertEquals(Arrays.asList("previous", "current"), group(off, 5000));

        // FLICK's transition ends at the boundary.
        TransitionRenderer flick = renderer(TransitionType.FLICK, 2, 10000, false);
        flick.prepareFrame();
        assertEquals(Arrays.asList("previous", "extra", "current"), group(flick, 4999));
        assertEquals(Arrays.asList("previous", "current"), group(flick, 5000));
    }

    @Test
    public void shuffleTakesTheGivenTypesByPositionThenConcreteRandomOnes() {
        TransitionRenderer shuffle = renderer(TransitionType.SHUFFLE, 3, 15000, false);
        shuffle.setShuffleTypes(new TransitionType[]{TransitionType.PUSH});
        shuffle.prepareFrame();
        // The first transition takes PUSH, the single given type: the outgoing layer sits at -1
        // and the current one at +1.
        group(shuffle, 5000);
        assertEquals(-1f, layers.get(1).getTranslateX(), 0.001f);
        assertEquals(1f, layers.get(3).getTranslateX(), 0.001f);
        // With 5000 ms segments, 9700 lies 300 ms before the second boundary. The transition there
        // uses a random concrete type and still shows the outgoing layer.
        assertEquals(Arrays.asList("previous", "extra", "current"), group(shuffle, 10000 - 300));
    }

    @Test
    public void oneLoveFollowsTheKeyframesItIsGivenAndNoSegmentsRenderTheCurrentLayer() {
        TransitionRenderer oneLove = renderer(TransitionType.ONE_LOVE, 2, 10000, false);
        Keyframe grow = new Keyframe();
        grow.startTime = 1000;
        grow.endTime = 2000;
        grow.type = 3;
        grow.fromValue = 1f;
        grow.toValue = 2f;
        oneLove.setKeyframes(new Keyframe[]{grow});
        oneLove.prepareFrame();
        oneLove.renderAtTime(1500);
        // Halfway between 1000 and 2000 ms, the current layer's scale is expected midway between
        // fromValue 1 and toValue 2.
        assertEquals(1.5f, layers.get(3).getScale(), 0.001f);

        TransitionRenderer none = renderer(TransitionType.POP, 0, 10000, false);
        none.prepareFrame();
        // With zero segments, rendering still returns the previous and current layers.
        assertEquals(Arrays.asList("previous", "current"), group(none, 0));
    }
}
