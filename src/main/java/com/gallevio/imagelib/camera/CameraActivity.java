/*
 * Checks camera and storage permission first, then hosts the camera preview fragment and closes
 * itself when the camera fails or the user leaves. The permission screen's answer and the sticker
 * store's answer both come back through onActivityResult, the first creating the fragment and the
 * second passed on to it.
 */
package com.gallevio.imagelib.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.gallevio.baselib.permission.CameraAndStoragePermissionActivity;
import com.photogrid.lite.R;

import java.io.File;

/**
 * Hosts the camera screen once the camera and storage permission screen has let it through. The
 * store that the sticker picker opens answers here, and the answer goes on to the screen.
 */
public class CameraActivity extends AppCompatActivity implements CameraPreivewFragment.CameraListener {
    /**
     * Request code for the permission screen; CameraPreivewFragment.REQUEST_STORE is told apart
     * from it in onActivityResult.
     */
    static final int REQUEST_PERMISSION = 1;
    /**
     * Result code the permission screen must return for the camera to open; any other code closes
     * this screen.
     */
    static final int PERMISSION_GRANTED = 10;

    CameraPreivewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.camera_content);
        setContentView(content);
        // A fragment already in the container means the activity was recreated with it, so only
        // the listener, which is not restored, is set again instead of asking for permission once
        // more.
        fragment = (CameraPreivewFragment) getSupportFragmentManager().findFragmentById(R.id.camera_content);
        if (fragment != null) {
            fragment.setCameraListener(this);
        } else {
            CameraAndStoragePermissionActivity.launch(this, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSION) {
            if (resultCode != PERMISSION_GRANTED) {
                finish();
                return;
            }
            fragment = new CameraPreivewFragment();
            fragment.setArguments(getIntent().getExtras());
            fragment.setCameraListener(this);
            // commitNow adds the fragment at once, so later results and key presses reach an
            // attached fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.camera_content, fragment).commitNow();
        } else if (requestCode == CameraPreivewFragment.REQUEST_STORE && fragment != null) {
            // The store answer is passed on by hand, and only when the fragment exists.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees each key first; only when it is absent or returns false does the
        // default handling run.
        return fragment != null && fragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(Throwable t, String message) {
        Toast.makeText(this, getString(R.string.camera_error, message != null ? message : getString(R.string.camera_unavailable)), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onExit(boolean saved) {
        finish();
    }

    @Override
    public void onSaved(File file) {
        // Sets the saved file as this screen's result without finishing; the caller receives it
        // once onExit or onError closes the screen.
        setResult(RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }
}
