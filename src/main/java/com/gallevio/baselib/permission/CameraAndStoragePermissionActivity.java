/*
 * A concrete page that asks for camera and external-storage write together. The launch helpers
 * start it for a result, and the two setup hooks fill the shared views with camera artwork and
 * texts. The rationale button runs the system request again, while the denied button opens
 * settings with code 20480, which BasePermissionActivity.onActivityResult checks for. Every
 * PermissionEvent.reportByType call here passes page type 2.
 */
package com.gallevio.baselib.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallevio.baselib.R;
import com.gallevio.baselib.stats.PermissionEvent;

public class CameraAndStoragePermissionActivity extends BasePermissionActivity {

    /**
     * The extras given here come back in the result intent when both permissions end up granted.
     */
    public static void launchWithExtras(final Activity activity, final int requestCode, final Bundle extras) {
        final Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(activity, CameraAndStoragePermissionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(final Activity activity, final int requestCode) {
        final Intent intent = new Intent();
        intent.setClass(activity, CameraAndStoragePermissionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected final String[] getPermissions() {
        // Both entries must be granted for result 10, and one round ends after two answers.
        return new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    @Override
    protected final void setupRationaleView() {
        this.iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.img_permission_camera));
        this.detailText.setText(R.string.permission_camera_denied_page_detail);
        this.actionButton.setText(R.string.permission_detail_page_btn);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                PermissionEvent.reportByType((byte)2, (byte)6);
                CameraAndStoragePermissionActivity.this.requestPermissions();
            }
        });
        // Reported each time the rationale view is set up, which is after each round that ends
        // without full grants while a rationale is still offered.
        PermissionEvent.reportByType((byte)2, (byte)5);
    }

    @Override
    protected final void setupDeniedView() {
        this.iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.img_permission_camera));
        this.detailText.setText(R.string.permission_camera_never_ask_page_detail);
        this.actionButton.setText(R.string.permission_detail_page_btn);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                PermissionEvent.reportByType((byte)2, (byte)8);
                // This code must match the one BasePermissionActivity.onActivityResult checks;
                // otherwise returning from settings does not check the grants again.
                PermissionUtils.openSettings(CameraAndStoragePermissionActivity.this, 20480);
            }
        });
        PermissionEvent.reportByType((byte)2, (byte)7);
    }
}
