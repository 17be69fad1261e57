// Stand-in for Netroid's file downloader (com.duowan.mobile.netroid.toolbox): downloads a URL to a
// file over okhttp on a background thread and reports progress, success, error or cancel on the
// main thread.
package com.duowan.mobile.netroid.toolbox;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Starts each download at once through okhttp, with no queue or parallel-task limit of its own,
 * unlike Netroid's FileDownloader, which takes a request queue and a parallel count. Each download
 * writes the file again from its first byte.
 */
public class FileDownloader {
	private static final long PROGRESS_INTERVAL_MS = 200;

	private final OkHttpClient client = new OkHttpClient();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** Starts downloading url into storeFilePath at once; the controller can discard it. */
	public DownloadController add(String storeFilePath, String url, Listener<Void> listener) {
		DownloadController controller = new DownloadController(storeFilePath, listener);
		controller.call = client.newCall(new Request.Builder().url(url).get().build());
		controller.call.enqueue(controller);
		return controller;
	}

	public class DownloadController implements Callback {
		private final String storeFilePath;
		private final Listener<Void> listener;
		private Call call;
		private volatile boolean discarded;

		DownloadController(String storeFilePath, Listener<Void> listener) {
			this.storeFilePath = storeFilePath;
			this.listener = listener;
		}

		/** Stops the download; the listener hears onCancel once, and nothing after it. */
		public void discard() {
			if (discarded) return;
			discarded = true;
			call.cancel();
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onCancel();
				}
			});
		}

		@Override
		public void onFailure(Call call, IOException e) {
			deliverError(new NetroidError(e));
		}

		@Override
		public void onResponse(Call call, Response response) {
			try {
				if (!response.isSuccessful()) {
					deliverError(new NetroidError("HTTP " + response.code()));
					return;
				}
				final long fileSize = response.body().contentLength();
				InputStream in = response.body().byteStream();
				OutputStream out = new FileOutputStream(storeFilePath);
				long downloaded = 0;
				long lastReport = 0;
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						downloaded += n;
						long now = SystemClock.uptimeMillis();
						if (fileSize > 0 && (now - lastReport >= PROGRESS_INTERVAL_MS || downloaded == fileSize)) {
							lastReport = now;
							deliverProgress(fileSize, downloaded);
						}
					}
				} finally {
					out.close();
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!discarded) listener.onSuccess(null);
					}
				});
			} catch (IOException e) {
				deliverError(new NetroidError(e));
			} finally {
				response.close();
			}
		}

		private void deliverProgress(final long fileSize, final long downloaded) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!discarded) listener.onProgressChange(fileSize, downloaded);
				}
			});
		}

		private void deliverError(final NetroidError error) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!discarded) listener.onError(error);
				}
			});
		}
	}
}
