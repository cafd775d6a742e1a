/*
 * Rendition bound to the nanogif key of MediaFormats; adds nothing to its base.
 */
package com.gallevio.baselib.tenor.model.media;

public final class NanoGifFormat extends BaseMediaFormat{}
