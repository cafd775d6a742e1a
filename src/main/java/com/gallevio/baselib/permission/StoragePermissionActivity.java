/*
 * A concrete page for external-storage write on its own, with photo artwork and storage texts. The
 * rationale button repeats the system request, while the denied button opens settings with code
 * 20480 so that BasePermissionActivity re-checks the grant on return. Every
 * PermissionEvent.reportByType call here passes page type 1.
 */
package com.gallevio.baselib.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallevio.baselib.R;
import com.gallevio.baselib.stats.PermissionEvent;

public class StoragePermissionActivity extends BasePermissionActivity {
    /**
     * Launched without extras, so a successful result carries no data intent.
     */
    public static void launch(final Activity activity, final int requestCode) {
        final Intent intent = new Intent();
        intent.setClass(activity, StoragePermissionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchWithExtras(final Activity activity, final int requestCode, final Bundle extras) {
        final Intent intent = new Intent();
        intent.putExtras(extras);
        intent.setClass(activity, StoragePermissionActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected final String[] getPermissions() {
        // With a single entry, the round ends on the first answer (responseCount reaches 1).
        return new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    @Override
    protected final void setupRationaleView() {
        this.iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.img_permission_photo));
        this.detailText.setText(R.string.permission_stroage_denied_page_detail);
        this.actionButton.setText(R.string.permission_detail_page_btn);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                PermissionEvent.reportByType((byte)1, (byte)6);
                StoragePermissionActivity.this.requestPermissions();
            }
        });
        // Reported each time the rationale view is set up after a denied round.
        PermissionEvent.reportByType((byte)1, (byte)5);
    }

    @Override
    protected final void setupDeniedView() {
        this.iconView.setImageDrawable(this.getResources().getDrawable(R.drawable.img_permission_photo));
        this.detailText.setText(R.string.permission_stroage_never_ask_page_detail);
        this.actionButton.setText(R.string.permission_detail_page_btn);
        this.actionButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                PermissionEvent.reportByType((byte)1, (byte)8);
                // Returning from settings with this code makes onActivityResult check the grant
                // again.
                PermissionUtils.openSettings(StoragePermissionActivity.this, 20480);
            }
        });
        PermissionEvent.reportByType((byte)1, (byte)7);
    }
}
