package cn.dorrolor.hf.utils;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.toolbox.FileDownloader;

/**
 * Holds the one file downloader of the app.
 */
public class Netroid {

	private static FileDownloader fileDownloader;

	/**
	 * Downloads url into the file at savePath.
	 *
	 * @return the controller that can discard the download
	 */
	public static FileDownloader.DownloadController addFileDownload(String savePath, String url, Listener<Void> listener) {
		if (fileDownloader == null) {
			fileDownloader = new FileDownloader();
		}
		return fileDownloader.add(savePath, url, listener);
	}
}
