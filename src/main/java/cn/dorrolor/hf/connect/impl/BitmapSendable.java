/*
 * Wraps a bitmap as a Wearable Asset sent on "/dida/image", and decodes bitmaps back out of
 * received assets. The constructors get the bitmap from a resource id, from a file in assets or
 * directly, and they choose PNG or JPEG compression. getAsset compresses the bitmap once and
 * caches the resulting Asset. The static parseFromAsset overloads read the asset through
 * BaseSendable's getInputStream and decode it, either on the calling thread or in an AsyncTask
 * that reports to a listener.
 */
package cn.dorrolor.hf.connect.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.hf.connect.BaseSendable;
import cn.dorrolor.hf.connect.OnAssetParseListener;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 发送图片,可以直接通过Bitmap发送
 * 但必须实现parseFromAsset方法
 * 用于从Asset中构造图片
 */
public class BitmapSendable extends BaseSendable {

	/**
	 * Filled by the first getAsset call and returned as is after that, so the bitmap is compressed
	 * only once.
	 */
	private Asset asset;
	private Bitmap bitmap;
	/**
	 * PNG unless a constructor sets another format; setBitmapFormat changes it only for "png" or
	 * "jpg".
	 */
	private Bitmap.CompressFormat bmpFormat = Bitmap.CompressFormat.PNG;

	public BitmapSendable(int resId, Context context) {
		// A negative resId skips decoding and leaves bitmap null.
		if (resId >= 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
	}

	public BitmapSendable(int resId, Context context, Bitmap.CompressFormat format) {
		this.bmpFormat = format;
		if (resId >= 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
	}

	public BitmapSendable(Bitmap bitmap, String ext, Context context) {
		this.bitmap = bitmap;
		setBitmapFormat(ext);
	}

	/** 从assets中读图时使用 */
	public BitmapSendable(String bitmapName, Context context) {
		// The compression format follows the file name's extension, so a ".jpg" asset is sent as
		// JPEG and any other extension keeps PNG.
		setBitmapFormat(FileUtils.getExt(bitmapName));

		try {
			bitmap = BitmapFactory .decodeStream(context.getAssets().open(bitmapName));
		} catch (IOException e) {
			// If the asset cannot be opened, bitmap stays null.
			e.printStackTrace();
		}
	}

	private void setBitmapFormat(String ext) {
		if ("png".equalsIgnoreCase(ext)) {
			bmpFormat = Bitmap.CompressFormat.PNG;
		} else if ("jpg".equalsIgnoreCase(ext)) {
			bmpFormat = Bitmap.CompressFormat.JPEG;
		}
	}

	@Override
	public Asset getAsset() {
		if (null != asset) {
			return asset;
		}

		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			// Quality 100 is the highest JPEG quality, and PNG ignores the value because it is
			// lossless.
			bitmap.compress(this.bmpFormat, 100, bos);
			asset = Asset.createFromBytes(bos.toByteArray());
		} finally {
			if (null != bos) {
				try {
					bos.close();
				} catch (IOException e) { e.printStackTrace(); }
			}
		}

		return asset;
	}

	@Override
	public String getPath() {
		return "/dida/image";
	}

	public static Bitmap parseFromAsset(Asset asset, GoogleApiClient apiClient) {
		InputStream in = null;
		try {
			in = getInputStream(asset, apiClient);
			// decodeStream returns null for data it cannot decode, and that null makes the async
			// path call onFail.
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws.
			try { if (null != in) {in.close();} } catch (IOException e) { e.printStackTrace(); }
		}
	}

	public static void parseFromAsset(Asset asset, GoogleApiClient apiClient, OnAssetParseListener<Bitmap> listener) {
		// Each call makes a new task because an AsyncTask instance can be executed only once.
		new BitmapParseTask().with(apiClient, listener).execute(asset);
	}

	private static class BitmapParseTask extends AsyncTask<Asset, Void, Bitmap> {

		private GoogleApiClient mGoogleApiClient;
		private OnAssetParseListener<Bitmap> listener;

		public BitmapParseTask with(GoogleApiClient mGoogleApiClient, OnAssetParseListener<Bitmap> listener) {
			this.mGoogleApiClient = mGoogleApiClient;
			this.listener = listener;
			return this;
		}

		@Override
		protected Bitmap doInBackground(Asset... params) {
			Bitmap bmp = null;
			// Only the first asset is decoded; with no asset the result is null.
			if (params.length > 0) {
				Asset asset = params[0];
				bmp = BitmapSendable.parseFromAsset(asset, mGoogleApiClient);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap out) {
			// Runs on the UI thread: a null bitmap calls onFail, any other result calls onSuccess,
			// and nothing is called when listener is null.
			if (null == out && null != listener) {
				listener.onFail();
			} else if (null != listener) {
				listener.onSuccess(out);
			}
		}
	}
}
