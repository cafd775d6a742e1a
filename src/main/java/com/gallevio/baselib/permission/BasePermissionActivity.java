/*
 * Hosts a full-screen permission page. On create it reads the permission list a subclass supplies,
 * snapshots which permissions are already granted, and then either asks the system straight away
 * or shows the subclass's denied page. requestPermissions clears flags set through PermissionUtils
 * and subscribes to one RxPermissions answer per permission. Once every answer has arrived it
 * either finishes with result 10 or shows the rationale or denied page with result 11. Coming back
 * from the settings screen with request code 20480 checks every permission again. PermissionEvent
 * reports are sent only for names held in the creation snapshot.
 */
package com.gallevio.baselib.permission;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevio.baselib.R;
import com.gallevio.baselib.stats.PermissionEvent;
import com.tbruyelle.rxpermissions.Permission;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.functions.Action1;

public abstract class BasePermissionActivity extends AppCompatActivity {
    private RxPermissions rxPermissions;
    /**
     * Grant state as it was at creation, filled only when PermissionUtils.isRuntimePermission() is
     * true; if the map stays empty, no per-permission events are reported.
     */
    ArrayMap<String, Boolean> permissionGranted = new ArrayMap();
    String[] permissions;
    /**
     * allGranted and responseCount build up over one round of answers; responseCount goes back to
     * 0 once it reaches permissions.length.
     */
    boolean allGranted = true;
    int responseCount = 0;
    /**
     * Extras from the launching intent, which finishWithResult copies into the result intent.
     */
    private Bundle extras;
    protected TextView detailText;
    protected TextView actionButton;
    protected ImageView iconView;
    protected View backButton;

    /**
     * May return null or an empty array; hasNoPermissions treats both the same.
     */
    protected abstract String[] getPermissions();

    protected abstract void setupRationaleView();

    protected abstract void setupDeniedView();

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_permissions);
        this.rxPermissions = new RxPermissions(this);
        this.permissions = this.getPermissions();
        for (final String s : this.permissions) {
            if (PermissionUtils.isRuntimePermission()) {
                this.permissionGranted.put(s, this.checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED);
            }
        }
        this.extras = this.getIntent().getExtras();
        this.detailText = (TextView) this.findViewById(R.id.detail_permission);
        this.actionButton = (TextView) this.findViewById(R.id.btn_permission);
        this.iconView = (ImageView) this.findViewById(R.id.img_permission);
        (this.backButton = this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(final View view) {
                BasePermissionActivity.this.finish();
            }
        });
        // Stays false when there is nothing to check, which leads to the denied view
        boolean allFlagged = false;
        // Only permissions that are not yet granted vote, and a single unflagged denial makes
        // allFlagged false. Example: CAMERA granted and storage denied but flagged gives true, so
        // the request runs. When everything is already granted, allFlagged also stays true, and
        // the request's answers lead to finishWithResult.
        if (PermissionUtils.isRuntimePermission() && !this.hasNoPermissions()) {
            allFlagged = true;
            for (final String s : this.permissions) {
                if (this.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    allFlagged &= PermissionUtils.isPermissionFlagged(s);
                }
            }
        }
        // The denied page appears only when the denials are not all flagged and no rationale is
        // due.
        if (!allFlagged && !this.shouldShowRationale()) {
            this.showDeniedView();
        } else {
            this.requestPermissions();
        }
    }

    /**
     * The subclass fills in content and click handling first; then all four shared views are made
     * visible.
     */
    final void showDeniedView() {
        this.setupDeniedView();
        this.detailText.setVisibility(View.VISIBLE);
        this.actionButton.setVisibility(View.VISIBLE);
        this.iconView.setVisibility(View.VISIBLE);
        this.backButton.setVisibility(View.VISIBLE);
    }

    /**
     * True only when every denied, unflagged permission still reports
     * shouldShowRequestPermissionRationale. Granted or flagged permissions are skipped, so if none
     * are left the result is true. Returns false when runtime permissions do not apply or the list
     * is empty.
     */
    final boolean shouldShowRationale() {
        if (!PermissionUtils.isRuntimePermission()) {
            return false;
        }
        if (this.hasNoPermissions()) {
            return false;
        }
        boolean show = true;
        for (final String s : this.permissions) {
            final boolean denied = this.checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED;
            final boolean permissionFlagged = PermissionUtils.isPermissionFlagged(s);
            if (denied && !permissionFlagged) {
                show &= this.shouldShowRequestPermissionRationale(s);
            }
        }
        return show;
    }

    protected final void requestPermissions() {
        // With an empty list the activity finishes without setting a result here.
        if (this.hasNoPermissions()) {
            this.finish();
            return;
        }
        // Flags are cleared before asking, so a later shouldShowRationale treats these permissions
        // as ordinary denials.
        for (final String s : this.permissions) {
            if (PermissionUtils.isPermissionFlagged(s)) {
                PermissionUtils.clearPermissionFlag(s);
            }
        }
        this.allGranted = true;
        this.rxPermissions.requestEach(this.permissions).subscribe(new Action1<Permission>() {
            @Override
            public final void call(final Permission permission) {
                // A null answer is ignored and is not counted toward the round.
                if (permission == null) {
                    return;
                }
                BasePermissionActivity.this.allGranted &= permission.granted;
                BasePermissionActivity.this.responseCount++;
                // The decision waits for as many answers as there are permissions. With two
                // permissions, the second answer triggers it.
                if (BasePermissionActivity.this.responseCount == BasePermissionActivity.this.permissions.length) {
                    BasePermissionActivity.this.responseCount = 0;
                    if (allGranted) {
                        finishWithResult();
                    }
                    else if (shouldShowRationale()) {
                        setupRationaleView();
                        BasePermissionActivity.this.detailText.setVisibility(View.VISIBLE);
                        BasePermissionActivity.this.actionButton.setVisibility(View.VISIBLE);
                        BasePermissionActivity.this.iconView.setVisibility(View.VISIBLE);
                        BasePermissionActivity.this.backButton.setVisibility(View.VISIBLE);
                        // Result 11 is set, but the page stays open so the action button can start
                        // another round.
                        BasePermissionActivity.this.setResult(11);
                    }
                    else {
                        showDeniedView();
                        BasePermissionActivity.this.setResult(11);
                    }
                }
                // Reports code 1 when the permission was not granted at creation, then code 3 if
                // it is now granted. Otherwise it reports code 2, plus code 4 when the system no
                // longer offers a rationale.
                if (BasePermissionActivity.this.permissionGranted.containsKey(permission.name)) {
                    final boolean booleanValue = BasePermissionActivity.this.permissionGranted.get(permission.name);
                    if (!booleanValue) {
                        PermissionEvent.report(permission.name, (byte)1);
                    }
                    if (permission.granted) {
                        if (!booleanValue) {
                            PermissionEvent.report(permission.name, (byte)3);
                        }
                    }
                    else {
                        PermissionEvent.report(permission.name, (byte)2);
                        if (!permission.shouldShowRequestPermissionRationale) {
                            PermissionEvent.report(permission.name, (byte)4);
                        }
                    }
                }
            }
        });
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 20480 is the request code both subclasses pass to PermissionUtils.openSettings.
        if (requestCode == 20480) {
            // Starts as true, so when runtime permissions do not apply or the list is empty the
            // page finishes with result 10.
            boolean granted = true;
            if (PermissionUtils.isRuntimePermission() && !this.hasNoPermissions()) {
                for (final String s : this.permissions) {
                    granted &= (this.checkSelfPermission(s) == PackageManager.PERMISSION_GRANTED);
                }
            }
            if (granted) {
                this.finishWithResult();
            }
            else {
                this.setResult(11);
            }
        }
    }

    /**
     * Sets result 10 and echoes the launch extras back when there are any; the caller gets the
     * same bundle keys it sent.
     */
    final void finishWithResult() {
        if (this.extras != null) {
            final Intent intent = new Intent();
            intent.putExtras(this.extras);
            this.setResult(10, intent);
        }
        else {
            this.setResult(10);
        }
        this.finish();
    }

    private boolean hasNoPermissions() {
        return this.permissions == null || this.permissions.length == 0;
    }
}
