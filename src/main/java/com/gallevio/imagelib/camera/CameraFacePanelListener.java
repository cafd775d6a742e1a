/*
 * Reacts to the sticker face panel opening and closing inside CameraPreivewFragment by toggling
 * the fragment's shutter, side button, bottom bar and panel views and by reporting analytics
 * events. The panel view is created on the first open and given a CameraStickerSelectListener
 * built from this object, so sticker picks reach the fragment through this instance's fragment
 * field. onOpen sets faceListShowing to true and onClose sets it back to false. onReportState
 * reports whether a sticker is applied.
 */
package com.gallevio.imagelib.camera;

import android.text.TextUtils;
import android.view.View;

import com.gallevio.baselib.common.AnalyticsTracker;
import com.gallevio.imagelib.camera.panel.FacePanelListener;
import com.gallevio.imagelib.resources.facesticker.FreeCropStickerCache;

final class CameraFacePanelListener implements FacePanelListener {
    final CameraPreivewFragment fragment;

    CameraFacePanelListener(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onOpen() {
        boolean basicMode = false;
        // Opening is ignored entirely while the self-timer is running, so no view or analytics
        // change happens during a countdown.
        if (!this.fragment.selfTimerRunning) {
            AnalyticsTracker.markStickerOpen();
            this.fragment.stickerShutterButton.setVisibility(View.VISIBLE);
            // The side button is hidden only when it is enabled and not locked; otherwise its
            // visibility is left as it is.
            if (!this.fragment.sideButtonLocked && this.fragment.sideButtonEnabled) {
                this.fragment.sideButton.setVisibility(View.GONE);
            }
            this.fragment.bottomBar.setVisibility(View.INVISIBLE);
            CameraPreivewFragment.setBottomPanelState(this.fragment, 1);
            // With no free-crop sticker cached and the pager on its first page, the sticker
            // shutter that was just shown is hidden again. This check runs before the creation
            // below, so on the very first open faceListView is null and the shutter stays visible.
            if (FreeCropStickerCache.getInstance().getFirst() == null && this.fragment.faceListView != null && this.fragment.faceListView.getViewPager() != null) {
                if (this.fragment.faceListView.getViewPager().getCurrentItem() == 0) {
                    this.fragment.stickerShutterButton.setVisibility(View.GONE);
                }
            }
            // The view is built once and reused on later opens; stickers are loaded right away
            // unless enterFrom is 2.
            if (this.fragment.faceListView == null) {
                this.fragment.faceListView = new FaceListView(this.fragment.getActivity(), this.fragment.selectedStickerId, this.fragment.stickerCategoryId, this.fragment.stickerOptions);
                this.fragment.faceListView.setFragment(this.fragment);
                this.fragment.faceListView.setEnterFrom(this.fragment.enterFrom);
                this.fragment.faceListView.setListener(new CameraStickerSelectListener(this));
                if (this.fragment.enterFrom != 2) {
                    this.fragment.faceListView.loadStickers();
                }
            }
            CameraPreivewFragment.showPanelView(this.fragment, this.fragment.faceListView, "FACE_LIST_VIEW");
            this.fragment.faceListContainer.setVisibility(View.VISIBLE);
            if (this.fragment.showStickerPanel) {
                basicMode = true;
            }
            // showStickerPanel alone decides between VISIBLE and GONE for the sticker panel.
            this.fragment.setStickerPanelVisibility(basicMode ? View.VISIBLE : View.GONE);
            if (this.fragment.currentStickerInfo != null) {
                try {
                    Integer.parseInt(this.fragment.currentStickerInfo.id);
                } catch (NumberFormatException e) {
                }
            }
            this.fragment.faceListShowing = true;
            int category = 0;
            // A blank category id reports event 16 without a category. Otherwise the id is parsed
            // as an int, so a non-numeric id throws NumberFormatException here. Example: "14"
            // reports event 16 with category 14 and, when no free-crop sticker is cached, also
            // event 33.
            if (TextUtils.isEmpty(this.fragment.stickerCategoryId)) {
                this.fragment.reportEvent((byte) 16);
            } else {
                category = Integer.valueOf(this.fragment.stickerCategoryId).intValue();
                this.fragment.reportEvent((byte) 16, category);
            }
            if (FreeCropStickerCache.getInstance().getFirst() == null && category == 14) {
                this.fragment.reportEvent((byte) 33, category);
            }
        }
    }

    @Override
    public final void onClose() {
        this.fragment.bottomBar.setVisibility(View.VISIBLE);
        // 8 is View.GONE.
        this.fragment.setStickerPanelVisibility(8);
        this.fragment.faceListShowing = false;
        this.fragment.onFaceListClosed();
    }

    @Override
    public final void onReportState() {
        byte b;
        // Reports event 5 with 1 when a sticker is applied, else 2.
        if (this.fragment.stickerApplied) {
            b = (byte) 1;
        } else {
            b = (byte) 2;
        }
        this.fragment.reportEvent((byte) 5, b);
    }
}
