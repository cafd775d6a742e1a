/*
 * The constructor starts a FileDownloader on a new thread right away. The downloader reports
 * through DownloadResultRelay to a DownloadHandler, which calls the listener and, after a success
 * or an error, cancels the downloader and clears this field.
 */
package com.gallevio.baselib.ui;

/**
 * Downloads a file on a background thread as soon as it is created.
 * 
 */
public final class FileDownloadTask {

	private final String url;
	private final String savePath;
	private final String decompressPath;
	private DownloadHandler handler = null;
	/**
	 * This field is package-visible so that DownloadHandler can cancel it and set it to null.
	 */
	com.gallevio.baselib.http.FileDownloader downloader;

	public FileDownloadTask(String url, String savePath, String decompressPath, DownloadListener listener) {
		this.url = url;
		this.savePath = savePath;
		this.decompressPath = decompressPath;

		handler = new DownloadHandler(this, listener);
		downloader = new com.gallevio.baselib.http.FileDownloader(url, this.savePath, this.decompressPath, new DownloadResultRelay(handler));
		downloader.setConnectTimeout(20000);
		downloader.setReadTimeout(20000);
		new Thread(downloader, "DownLoader").start();
	}
}
