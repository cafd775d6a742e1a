/*
 * Callback interface that hands a chosen MusicInfo to its implementer.
 */
package com.gallevio.imagelib.camera;

import com.gallevio.imagelib.resources.music.MusicInfo;

public interface MusicSelectionListener {
    void onMusicSelected(MusicInfo musicInfo);
}
