/*
 * Saves the current editing state as config sections when the mode changes, and sends the saved
 * config on request. A single EditSession, created on first use, backs every builder, and one
 * ConfigSender is reused for all sends. Which sections go in depends on GlobalConfig.currentMode,
 * read at call time.
 */
package com.gallevio.photogrid.backup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gallevio.photogrid.backup.config.ConfigBuilder;
import com.gallevio.photogrid.backup.config.ConfigBuilderImpl;
import com.gallevio.photogrid.backup.config.EditSession;
import com.gallevio.photogrid.backup.sender.ConfigSender;
import com.gallevio.photogrid.common.GlobalConfig;
import com.gallevio.photogrid.release.ImageContainer;

public final class BackupManager implements BackupListener {
    private EditSession backupStore;
    private ConfigSender configSender;

    @Override
    public final void onModeChanged(int modeFrom) {
        if (backupStore == null) {
            backupStore = new EditSession();
        }
        EditSession store = backupStore;
        // Modes 9 and 10 return before any builder is made, so nothing is written.
        switch (GlobalConfig.currentMode) {
            case 9:
            case 10:
                return;
            default:
                break;
        }

        ImageContainer container = ImageContainer.getInstance();
        Gson gson = new GsonBuilder().serializeNulls().create();
        ConfigBuilder builder = new ConfigBuilderImpl(store);
        // Sections b, c, l and a are added for every mode that gets this far, before any
        // mode-specific ones.
        builder.setMode(GlobalConfig.currentMode).putSectionB("b", gson, container).putSectionC("c", gson, container).putSectionL("l", gson, container).putSectionA("a", gson, container);


        switch (GlobalConfig.currentMode) {
            case 0:
            case 5:
                builder.putSectionD("d", gson, container).putSectionG("g", gson, container).putSectionH("h", gson, container);
                if (container.getGridMode() == 4) {
                    builder.putSectionJ("j", gson, container);
                }
                break;
            case 1:
                builder.putSectionE("e", gson, container).putSectionF("f", gson, container).putSectionG("g", gson, container).putSectionH("h", gson, container);
                break;
            case 2:
            case 3:
                // Modes 2 and 3 commit just the common sections, without the putType call the
                // other saved modes get.
                builder.commit();
                return;
            case 4:
                builder.putSectionD("d", gson, container).putSectionI("i", gson, container).putSectionG("g", gson, container).putSectionH("h", gson, container);
                break;
            case 6:
                builder.putSectionK("k", gson, container);
                break;
            // Any other mode returns without commit, so the sections built above are not saved.
            default:
                return;
        }
        builder.putType(1, gson, container).commit();
    }

    @Override
    public final void onSendRequested(Context context, int timeOut) {
        if (configSender == null) {
            configSender = new ConfigSender();
        }
        // The sender is still created when sending is disabled; the flag only skips the send call.
        if (!GlobalConfig.senderDisabled) {
            configSender.send(context, timeOut);
        }
    }
}
