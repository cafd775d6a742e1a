package com.gallevio.imagelib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallevio.imagelib.callback.FilterCallback;
import com.gallevio.imagelib.filter.filterinfo.CloudFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageBigEyeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEffectFaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFacePointsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFaceRectFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageThinFaceFilter;
import jp.co.cyberagent.android.gpuimage.face.FaceLiquify;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Keeps the live preview's filter settings and builds its filter group from them: the colour
 * filter, then the face shaping of the chosen level (1: big eyes and thin face, 2: big eyes and
 * the liquify face), then the landmark marks when they are shown, then the dark corner.
 * A cloud filter is the chain of its pack's files: "lookup" a colour table, "acv" a tone curve,
 * "normal" a texture blended in by the intensity, "screen" and "overlay" textures blended so. A
 * built-in filter is a plain colour adjustment at the intensity; the original has none.
 */
public class CameraFilterManager {
    private final Context context;
    private int filterType;
    private IFilterInfo filterInfo;
    private boolean livePreview;
    private boolean highResolution;
    private boolean faceDetectionEnabled;
    private boolean faceShapingEnabled;
    private boolean facePointsVisible;
    private boolean darkCornerEnabled;
    private boolean frozen;
    private FilterCallback callback;
    private Rotation rotation = Rotation.NORMAL;
    private boolean flipHorizontal, flipVertical;
    private int faceShapingLevel;
    private int intensity = 100;
    private float bigEyeScale;
    private float thinFaceScale;
    private List<FaceLiquify> faceLiquifyList;

    public CameraFilterManager(Context context) {
        this.context = context;
    }

    public void setFilterType(int type) {
        filterType = type;
    }

    public void setFilterInfo(IFilterInfo info) {
        filterInfo = info;
    }

    public IFilterInfo getFilterInfo() {
        return filterInfo;
    }

    public IFilterInfo getCurrentFilterItem() {
        return filterInfo;
    }

    /** The options a new filter is built with: the intensity, 0..100. */
    public int getFilterOptions() {
        return intensity;
    }

    public void setLivePreview(boolean live) {
        livePreview = live;
    }

    public void setHighResolution(boolean high) {
        highResolution = high;
    }

    public void setFaceDetectionEnabled(boolean enabled) {
        faceDetectionEnabled = enabled;
    }

    public void setFaceShapingEnabled(boolean enabled) {
        faceShapingEnabled = enabled;
    }

    /** Shows the face landmarks and boxes over the preview. */
    public void setNeedsReload(boolean visible) {
        facePointsVisible = visible;
    }

    public boolean isFacePointsVisible() {
        return facePointsVisible;
    }

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public FilterCallback getCallback() {
        return callback;
    }

    /** Orientation (degrees) and flips of the camera frame, which the filter textures follow. */
    public void setRotation(int degrees, boolean flipHorizontal, boolean flipVertical) {
        rotation = Rotation.fromInt(degrees);
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
    }

    /** A frozen preview (a still being taken) gets no face shaping. */
    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public boolean isDarkCornerEnabled() {
        return darkCornerEnabled;
    }

    public void setDarkCornerEnabled(boolean enabled) {
        darkCornerEnabled = enabled;
    }

    public int getFaceShapingLevel() {
        return faceShapingLevel;
    }

    public void setFaceShapingLevel(int level) {
        faceShapingLevel = level;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setBigEyeScale(float scale) {
        bigEyeScale = scale;
    }

    public void setThinFaceScale(float scale) {
        thinFaceScale = scale;
    }

    public float getThinFaceScale() {
        return thinFaceScale;
    }

    public void setFaceLiquifyList(List<FaceLiquify> list) {
        faceLiquifyList = list;
    }

    public List<FaceLiquify> getFaceLiquifyList() {
        return faceLiquifyList;
    }

    public CameraFilterGroup createFilter(CloudFilterInfo info, int width, int height, int intensity, boolean forCapture) {
        CameraFilterGroup group = new CameraFilterGroup();
        for (HashMap<String, String> entry : info.entries) {
            for (Map.Entry<String, String> file : entry.entrySet()) {
                GPUImageFilter filter = createChainFilter(info, file.getKey(), file.getValue(), intensity);
                if (filter != null) {
                    group.addPreviewFilter(filter);
                }
            }
        }
        addFaceFilters(group, forCapture);
        return group;
    }

    public CameraFilterGroup createFilter(IFilterInfo info, int width, int height, int intensity, boolean forCapture) {
        if (info instanceof CloudFilterInfo) {
            return createFilter((CloudFilterInfo) info, width, height, intensity, forCapture);
        }
        CameraFilterGroup group = new CameraFilterGroup();
        GPUImageFilter look = info == null ? null : createBuiltInLook(info.getType(), intensity / 100.0f);
        if (look != null) {
            group.addPreviewFilter(look);
        }
        addFaceFilters(group, forCapture);
        return group;
    }

    private static float at(float full, float strength) {
        return 1 + (full - 1) * strength;
    }

    /**
     * The built-in filters' looks, by type (FilterCatalog), at the strength (0..1); 0, the original,
     * has none. Each factor goes from 1 (the picture as it is) toward the full look's by the strength,
     * which equals the full look blended over the picture by the strength.
     */
    private static GPUImageFilter createBuiltInLook(int type, float strength) {
        switch (type) {
            case 52: // rosy gold
                return new GPUImageRGBFilter(at(1.1f, strength), at(0.95f, strength), at(0.85f, strength));
            case 53: // pink
                return new GPUImageRGBFilter(at(1.1f, strength), at(0.9f, strength), 1.0f);
            case 54: // bliss
                return new GPUImageRGBFilter(at(1.05f, strength), at(1.05f, strength), at(1.1f, strength));
            case 55: // city
                return new GPUImageContrastFilter(at(1.3f, strength));
            case 56: // vivid
                return new GPUImageSaturationFilter(at(1.5f, strength));
            default:
                return null;
        }
    }

    /** One file of a cloud filter as its GPUImage filter; the editor's filters are built here too. */
    GPUImageFilter createChainFilter(CloudFilterInfo info, String key, String fileName, int intensity) {
        if ("acv".equals(key)) {
            InputStream in = info.openFile(fileName);
            if (in == null) {
                return null;
            }
            GPUImageToneCurveFilter curve = new GPUImageToneCurveFilter();
            try {
                curve.setFromCurveFileInputStream(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return curve;
        }
        GPUImageTwoInputFilter filter;
        if ("lookup".equals(key)) {
            filter = new GPUImageLookupFilter();
        } else if ("normal".equals(key)) {
            filter = new GPUImageAlphaBlendFilter(intensity / 100.0f);
        } else if ("screen".equals(key)) {
            filter = new GPUImageScreenBlendFilter();
        } else if ("overlay".equals(key)) {
            filter = new GPUImageOverlayBlendFilter();
        } else {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(info.resolvePath(fileName));
        if (bitmap == null) {
            return null;
        }
        filter.setBitmap(bitmap);
        filter.setRotation(rotation, flipHorizontal, flipVertical);
        return filter;
    }

    private void addFaceFilters(CameraFilterGroup group, boolean forCapture) {
        if (faceShapingLevel != 0 && faceShapingEnabled && faceDetectionEnabled && !frozen) {
            GPUImageBigEyeFilter bigEye = new GPUImageBigEyeFilter();
            bigEye.setScale(bigEyeScale);
            group.addPreviewFilter(bigEye);
            if (faceShapingLevel == 2) {
                GPUImageEffectFaceFilter effectFace = new GPUImageEffectFaceFilter();
                effectFace.setFaceLiquifyList(faceLiquifyList);
                group.addPreviewFilter(effectFace);
            } else {
                GPUImageThinFaceFilter thinFace = new GPUImageThinFaceFilter();
                thinFace.setScale(true, thinFaceScale);
                group.addPreviewFilter(thinFace);
            }
        }
        if (facePointsVisible && !forCapture) {
            group.addPreviewFilter(new GPUImageFacePointsFilter());
            group.addPreviewFilter(new GPUImageFaceRectFilter());
        }
    }
}
