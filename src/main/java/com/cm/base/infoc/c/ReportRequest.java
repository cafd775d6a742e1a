/*
 * Mutable holder for a report request; its sequence starts at -1.
 */
package com.cm.base.infoc.c;

import java.util.List;

public final class ReportRequest {

    public int sequence = -1;

    public String key;

    public String kind;

    public List<String> entries;
}
