/*
 * Contract for cloud config lookups by id, group and key with caller defaults, plus
 * request-country resolution.
 */
package com.gallevio.baselib.proxy;

public interface CloudConfigService {

    String getCloudConfigStringValue(Integer id, String group, String key, String defValue);

    boolean getCloudConfigBooleanValue(Integer id, String group, String key, boolean defValue);

    String getRequestCountry(boolean preferRemote, String unknownRetValue);
}
