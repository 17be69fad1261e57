// Stand-in for the Umeng social SDK (com.umeng.socialize): a share, handed to the system share
// sheet as title, text and link; the listener hears the result of handing it over.
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener callback;
	private String title;
	private String text;
	private String targetUrl;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public ShareAction withMedia(UMImage image) {
		// The image is ignored in this stub, unlike Umeng's ShareAction, which attaches it to the
		// share.
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, targetUrl == null ? text : text + "\n" + targetUrl);
		try {
			activity.startActivity(Intent.createChooser(send, title));
			// Success is reported as soon as the chooser opens, not when the share itself finishes
			// as in Umeng.
			if (callback != null) callback.onResult(platform);
		} catch (ActivityNotFoundException e) {
			if (callback != null) callback.onError(platform, e);
		}
	}
}
