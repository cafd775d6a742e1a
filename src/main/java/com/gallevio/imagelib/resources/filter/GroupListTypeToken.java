/*
 * Gson type token for LinkedList<FilterGroupInfo>, holding the FilterDownloadManager it was
 * created with.
 */
package com.gallevio.imagelib.resources.filter;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedList;

final class GroupListTypeToken extends TypeToken<LinkedList<FilterGroupInfo>> {

    final FilterDownloadManager manager;

    GroupListTypeToken(FilterDownloadManager manager) {
        this.manager = manager;
    }
}
