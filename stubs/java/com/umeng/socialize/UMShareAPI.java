// Stand-in for the Umeng social SDK (com.umeng.socialize): sign-in answers with a local account
// per platform, kept in SharedPreferences and made on first use; nothing goes over the network.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_GET_PROFILE = 2;

	private final SharedPreferences accounts;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private UMShareAPI(Context context) {
		accounts = context.getSharedPreferences("umeng_socialize_accounts", Context.MODE_PRIVATE);
	}

	public static UMShareAPI get(Activity activity) {
		return new UMShareAPI(activity.getApplicationContext());
	}

	/**
	 * Signs in to platform with its local account and reports the user info under the keys the
	 * platforms use (Sina's as the JSON text under "result").
	 */
	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		String id = accounts.getString(platform.name(), null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			accounts.edit().putString(platform.name(), id).apply();
		}
		String name = platform.name() + " user " + id.substring(0, 6);
		final Map<String, String> info = new HashMap<String, String>();
		info.put("uid", id);
		info.put("id", id);
		info.put("screen_name", name);
		info.put("name", name);
		info.put("gender", "");
		info.put("profile_image_url", "");
		info.put("profilePictureUri", "");
		info.put("city", "");
		info.put("province", "");
		info.put("location", "");
		info.put("result", new JSONObject(info).toString());
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_GET_PROFILE, info);
			}
		});
	}

	/** Signs out of platform: its local account is forgotten. */
	public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		accounts.edit().remove(platform.name()).apply();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_DELETE, null);
			}
		});
	}

	/** Sharing goes through the system share sheet, so a platform is supported when some app takes shared text. */
	public boolean isSupport(Activity activity, SHARE_MEDIA platform) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").resolveActivity(activity.getPackageManager()) != null;
	}

	/** Sign-in and sharing start no activity of their own, so there is no result to take. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
