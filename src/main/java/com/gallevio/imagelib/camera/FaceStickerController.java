/*
 * Turns UI-level sticker, filter and beauty choices into calls on a CameraController and records
 * the choices in the static FilterSelection fields. bindRenderer has to run first, because almost
 * every other method dereferences the renderer. applySticker resolves a StickerConfig by id and
 * hands it to applyStickerConfig. That method sets the frozen state, the 2D and 3D sticker
 * switches and the face mode, then posts StickerCallback on the UI thread. The beauty setters map
 * levels onto the renderer's big-eye and thin-face scales.
 */
package com.gallevio.imagelib.camera;

import android.app.Activity;
import android.text.TextUtils;

import com.gallevio.imagelib.filter.FilterStyles;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;
import com.gallevio.imagelib.filter.filterinfo.LocalFilterInfo;
import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;
import com.gallevio.imagelib.resources.facesticker.FreeCropStickerCache;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.face.DefaultFaceStickerHelper;
import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.FaceLiquify;
import jp.co.cyberagent.android.gpuimage.face.StickerConfig;

public final class FaceStickerController {

    private int screenWidth;
    private int screenHeight;
    /**
     * Last mode passed to setFaceShaping (0, 1 or 2, chosen in applyStickerConfig); the callback
     * reads it.
     */
    int faceMode;
    private IFilterInfo filter;

    public StickerSlot stickerHolder = null;
    private Activity activity;
    private CameraController renderer;

    public FaceStickerController(Activity activity) {
        this.activity = activity;
        this.screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Installs a LocalFilterInfo(0) as the starting filter with mode 0.
     */
    public final void bindRenderer(CameraController target, int groupId) {
        renderer = target;
        filter = new LocalFilterInfo(0);
        renderer.setFilter(filter, 0);
    }

    public final void setIntensity(int intensity) {
        renderer.setAlpha(intensity);
    }

    public final void applySticker(int id, StickerCallback cb, boolean needSuggest) {
        StickerConfig config;
        // Ids of 10000 and up come from the free-crop cache and take the sticker's logoUrl as the
        // last filter name, leaving it unchanged on a cache miss. Lower ids clear the name.
        if (id >= 10000) {
            FaceStickerInfo sticker = FreeCropStickerCache.getInstance().getById(id);
            config = FaceLayer.getFreeCropStickerConfig(id);
            if (sticker != null) {
                FilterSelection.lastFilterName = sticker.logoUrl;
            }
        } else {
            config = FaceLayer.getStickerConfig(id);
            FilterSelection.lastFilterName = "";
        }

        applyStickerConfig(id, config, cb, needSuggest);
    }

    public final void applyStickerConfig(int id, final StickerConfig config, final StickerCallback cb, final boolean needSuggest) {
        // Base name: the config's type when it is non-empty, otherwise its style; "default" when
        // there is no config.
        String baseFileName = "default";
        if (config != null) {
            if (!TextUtils.isEmpty(config.getType())) {
                baseFileName = config.getType();
            } else {
                baseFileName = config.getStyle();
            }
            config.getBackFilterName();
        }

        if (renderer != null) {
            // The renderer is frozen exactly when FilterStyles supports the base name; the same
            // test decides whether lastStickerConfig is kept.
            renderer.setFrozen(FilterStyles.isSupported(baseFileName));
        }

        FilterSelection.filterSource = baseFileName;

        // Null when there is no config.
        FilterSelection.pendingFilterName = config != null ? config.getBackFilterName() : null;
        if (FilterStyles.isSupported(baseFileName)) {
            FilterSelection.lastStickerConfig = config;
        } else {
            FilterSelection.lastStickerConfig = null;
        }

        renderer.setFaceLevel(id);
        // 2D stickers stay on unless the config is missing or flagged as having no 2D sticker.
        renderer.setSticker2dEnabled(config != null && !config.isNo2DSticker());
        // 3D stickers are enabled with their count only when the config has them and the device is
        // not on the helper's blacklist.
        if (config != null && config.getHas3DSticker() && !DefaultFaceStickerHelper.isDeviceMatchBlackList()) {
            renderer.setFilterEnabled(true, config.get3DStickerCount());
        } else {
            renderer.setFilterEnabled(false, 0);
        }

        // Face liquify always selects mode 2. Otherwise id 0, a 3D sticker or a frozen renderer
        // gives 0, and the rest gives 0 or 1 by CameraManager feature 3: id 5, no 3D, not frozen,
        // no liquify, feature unsupported gives 1.
        if (id == 0 || (config != null && config.getHas3DSticker()) || renderer.isFrozen()) {
            if (config != null && config.hasFaceLiquify()) {
                setFaceMode(2);
            } else {
                setFaceMode(0);
            }
        } else {
            if (config != null && config.hasFaceLiquify()) {
                setFaceMode(2);
            } else {
                if (CameraManager.getInstance().supportsFeature(3)) {
                    setFaceMode(0);
                } else {
                    setFaceMode(1);
                }
            }
        }

        if (cb != null && activity != null) {
            // The callback reads faceMode when it runs on the UI thread, not when it is posted.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.onStickerApplied(config, needSuggest, faceMode);
                }
            });
        }
    }

    public final void reapplyFilter() {
        renderer.setFilter(filter, 0);
    }

    public final void setFilter(IFilterInfo filter) {
        int arm2lastmode;
        this.filter = filter;
        // Mode 1 when FilterSelection marks the front camera, otherwise 0.
        arm2lastmode = FilterSelection.isFrontCamera ? 1 : 0;

        renderer.setFilter(filter, arm2lastmode);
        this.filter = filter;
    }

    public final void setFaceVisible(boolean visible) {
        renderer.setDarkCorner(visible);
    }

    private void setFaceMode(int mode) {
        renderer.setFaceShaping(mode);
        faceMode = mode;
    }

    /**
     * Same renderer call as setIntensity and setMaskLevel.
     */
    public final void setOverlay(int alpha) {
        renderer.setAlpha(alpha);
    }

    public final void setMaskLevel(int level) {
        renderer.setAlpha(level);
    }

    public final void setBeautyLevel(int level) {
        // Maps the level onto 0.8 of its hundredth: 50 gives 0.4 and 100 gives 0.8, applied to
        // both the big-eye and thin-face scales.
        float progressf = (float) level / 100.0f * 0.8f;
        setAlpha(progressf);
        setSmoothness(progressf);
    }

    /**
     * Sets the renderer's big-eye scale.
     */
    public final void setAlpha(float alpha) {
        renderer.setBigEyeScale(alpha);
    }

    /**
     * Clears any liquify list, while setFaceLiquify zeroes the thin-face scale, so whichever of
     * the two runs last wins.
     */
    public final void setSmoothness(float smoothness) {
        renderer.setThinFaceScale(smoothness);
        renderer.setFaceLiquifyEffect(null);
    }

    public final void setFaceLiquify(List<FaceLiquify> list) {
        renderer.setFaceLiquifyEffect(list);
        renderer.setThinFaceScale(0.0f);
    }

    public final IFilterInfo getFilter() {
        return this.filter;
    }

    public final int getFilterType() {
        // 0 when no filter is set.
        return filter != null ? filter.getType() : 0;
    }
}
