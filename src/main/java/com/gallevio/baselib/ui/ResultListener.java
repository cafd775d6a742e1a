/*
 * A callback, typed on a BaseResourcesInfo subtype, that reports a result together with a path and
 * signals completion.
 */
package com.gallevio.baselib.ui;

import com.gallevio.baselib.resources.BaseResourcesInfo;

public interface ResultListener<T extends BaseResourcesInfo> {
	void onResult(T resourcesInfo, String path);

	void onComplete(T resourcesInfo);
}
