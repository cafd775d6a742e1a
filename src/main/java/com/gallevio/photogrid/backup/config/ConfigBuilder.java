/*
 * An interface for building a snapshot of the edit state step by step: each put method takes the
 * section's key, a Gson that turns values into JSON and the container to read from, and returns a
 * builder so that calls can chain until commit ends the chain.
 */
package com.gallevio.photogrid.backup.config;

import com.gallevio.photogrid.release.ImageContainer;
import com.google.gson.Gson;

/**
 * Writes a snapshot of the edit state, one section of the container at a time, for the readers in
 * com.gallevio.photogrid.serial.
 */
public interface ConfigBuilder {
    /**
     * Takes no key, since the mode goes under a fixed name that ModeParser checks before a restore
     * reads any section.
     */
    ConfigBuilder setMode(int mode);

    ConfigBuilder putSectionA(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionB(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionC(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionD(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionE(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionF(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionG(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionH(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionI(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionJ(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionK(String key, Gson gson, ImageContainer container);

    ConfigBuilder putSectionL(String key, Gson gson, ImageContainer container);

    ConfigBuilder putType(int type, Gson gson, ImageContainer container);

    /**
     * The puts before this only build the snapshot in memory; nothing is stored until commit runs.
     */
    void commit();
}
