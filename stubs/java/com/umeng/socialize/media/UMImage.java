// Stand-in for the Umeng social SDK (com.umeng.socialize): the image of a share. The system share
// sheet that stands in for the platforms takes text and a link only, so the image is not carried.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, File file) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}

	public UMImage(Context context, int resId) {
	}
}
