/*
 * Rendition bound to the gif key of MediaFormats; adds nothing to its base.
 */
package com.gallevio.baselib.tenor.model.media;

public final class GifFormat extends BaseMediaFormat{}
