/*
 * Downloads an archive through FileDownloadTask and reports the outcome to a ResourceCallback. The
 * task gets a directory built from the archive's parent folder and
 * FileUtils.toFileName(unzipPath). A non-null directory is reported as success with the original
 * path, a null one as error code 104, and progress is passed straight through.
 */
package com.gallevio.baselib.resources;

import com.gallevio.baselib.io.FileUtils;
import com.gallevio.baselib.ui.DownloadListener;
import com.gallevio.baselib.ui.FileDownloadTask;

import java.io.File;

public final class ResourceUnzipper {

    public static void decompress(String url, final String path, String unzipPath, final ResourceCallback<String> callback) {
        String targetDir = new File(path).getParent() + File.separator + FileUtils.toFileName(unzipPath);
        new FileDownloadTask(url, targetDir, path, new DownloadListener() {
            @Override
            public void onSuccess(String directory) {
                if (directory != null) {
                    callback.onSuccess(path);
                } else {
                    callback.onError(104, new Exception("decompress exception"));
                }
            }

            @Override
            public void onProgress(int progress) {
                callback.onProgress(progress);
            }
        });
    }

}
