/*
 * Applies a sticker picked in the face panel to the camera preview. It builds a StickerConfig from
 * the numeric sticker id and sets the fragment's sticker mode. For id 0 it also clears the hint
 * views. It passes the config to the renderer only when the sticker has changed, then records the
 * sticker on the fragment and the panel. The fragment is reached through the parent
 * CameraFacePanelListener.
 */
package com.gallevio.imagelib.camera;

import android.view.View;

import com.gallevio.imagelib.resources.facesticker.FaceStickerInfo;

import jp.co.cyberagent.android.gpuimage.face.FaceLayer;
import jp.co.cyberagent.android.gpuimage.face.StickerConfig;

final class CameraStickerSelectListener implements FaceStickerSelectListener {
    final CameraFacePanelListener parent;

    CameraStickerSelectListener(CameraFacePanelListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onStickerSelected(FaceStickerInfo info) {
        StickerConfig stickerConfig;
        // The id must be numeric; a non-numeric id throws NumberFormatException before anything
        // changes.
        int newID = Integer.valueOf(info.id).intValue();
        if (info.hasFreeCrop) {
            stickerConfig = FaceLayer.getFreeCropStickerConfig(newID);
            FilterSelection.lastFilterName = info.logoUrl;
        } else {
            stickerConfig = FaceLayer.getStickerConfig(newID);
            FilterSelection.lastFilterName = "";
        }
        // A hasDigFace sticker is not applied while CameraManager reports state 2. Its config is
        // parked in FilterSelection.lastStickerConfig, the switch camera button is clicked, and
        // currentStickerInfo is left unchanged.
        if (!info.hasDigFace) {
            CameraPreivewFragment.setNormalStickerMode(this.parent.fragment, true);
        } else if (CameraManager.getInstance().getState() == 2) {
            FilterSelection.lastStickerConfig = stickerConfig;
            this.parent.fragment.switchCameraButton.performClick();
            return;
        } else {
            CameraPreivewFragment.setNormalStickerMode(this.parent.fragment, false);
        }
        // Id 0 hides the hint and tip views and closes the extra panel if it is enabled and
        // visible.
        if (newID == 0) {
            this.parent.fragment.stickerHintView.setVisibility(View.GONE);
            this.parent.fragment.stickerTipView.setVisibility(View.GONE);
            if (this.parent.fragment.extraPanelEnabled && this.parent.fragment.extraPanel != null && this.parent.fragment.extraPanel.getVisibility() == View.VISIBLE) {
                this.parent.fragment.closeExtraPanel();
            }
        }
        // Selecting the current sticker again skips the renderer call but still refreshes the
        // stored info and the flags below.
        if (this.parent.fragment.currentStickerInfo == null || !this.parent.fragment.currentStickerInfo.id.equals(info.id)) {
            this.parent.fragment.cameraRenderer.applyStickerConfig(newID, stickerConfig, this.parent.fragment, true);
        }
        this.parent.fragment.currentStickerInfo = info;
        this.parent.fragment.faceListView.setCurrentFaceStickerInfo(this.parent.fragment.currentStickerInfo);
        this.parent.fragment.stickerFlag = this.parent.fragment.lastStickerFlag = CameraPreivewFragment.resolveStickerFlag(this.parent.fragment, false);
    }
}
