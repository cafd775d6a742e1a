/*
 * Event carrying a resource and the name of the store file it was added to or removed from;
 * ResourceStore posts it.
 */
package com.gallevio.baselib.resources;

import com.gallevio.baselib.event.TimestampedEvent;

public class ResourceEntry extends TimestampedEvent{
    BaseResourcesInfo info;
    String key;

    public ResourceEntry(BaseResourcesInfo info, String key) {
        this.info = info;
        this.key = key;
    }

    public final BaseResourcesInfo getInfo() {
        return info;
    }

    public final String getKey() {
        return key;
    }
}
