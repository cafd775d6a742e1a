package com.gallevio.photogrid.backup.sender;

import android.content.Context;
import android.util.Log;

import com.gallevio.photogrid.backup.BackupStorage;
import com.gallevio.photogrid.backup.config.ConfigBuilderImpl;
import com.google.gson.JsonParser;

/**
 * Stand-in for the upload of the saved edit data: the code names no destination, so this logs what
 * would be sent instead of sending it.
 */
public class ConfigSender {
    private static final String TAG = "ConfigSender";

    public void send(Context context, int timeOut) {
        Log.i(TAG, "send within " + timeOut + " ms: " + BackupStorage.readBackup(ConfigBuilderImpl.SOURCE_INDEX, new JsonParser()));
    }
}
