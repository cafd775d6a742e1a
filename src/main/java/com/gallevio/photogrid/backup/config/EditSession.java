package com.gallevio.photogrid.backup.config;

import com.google.gson.JsonObject;

/**
 * The backup of one edit session: the mode and sections of the snapshot being written, kept in
 * memory until it is committed to BackupStorage.
 */
public final class EditSession {
    JsonObject snapshot = new JsonObject();
}
