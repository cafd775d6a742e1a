/*
 * Parses a "time/version" string into two longs and prints them back in the same form; equality
 * compares both fields.
 */
package com.gallevio.photogrid;

import android.text.TextUtils;
import android.util.Log;

/**
 * desc: 上报数据类，格式为 "上报时间/版本"
 */
final class ReportData {

    public long reportTime = -1L;
    public long version = -1L;

    public ReportData(String data) {
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split("/");
            // Anything other than two parts leaves both fields at -1, including null, empty,
            // "1/2/3", or "5/" (split drops trailing empty parts). Each part is parsed on its own,
            // so "5/x" gives reportTime 5 and version -1.
            if (split.length == 2) {
                try {
                    reportTime = Long.parseLong(split[0]);
                } catch (Exception e) {
                    Log.e("PGMainDataCollector", "[ReportData] failed to parse report time " + e.getMessage(), e);
                }
                try {
                    version = Long.parseLong(split[1]);
                } catch (Exception e) {
                    Log.e("PGMainDataCollector", "[ReportData] failed to parse version" + e.getMessage(), e);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ReportData)) {
            return false;
        }
        return reportTime == ((ReportData) obj).reportTime && version == ((ReportData) obj).version;
    }

    @Override
    public String toString() {
        return reportTime + "/" + version;
    }

}
