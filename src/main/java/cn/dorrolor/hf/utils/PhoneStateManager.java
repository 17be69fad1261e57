package cn.dorrolor.hf.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;

import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;

import com.google.inject.Inject;

/**
 * 手机状态管理器：统计未接来电和未读短信，存入 key_missed_call、key_unread_sms
 */
public class PhoneStateManager {
	public static final String TAG = "FoxClock-PhoneStateManager";
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	private ContentResolver resolver;

	@Inject
	public PhoneStateManager(Context context) {
		this.resolver = context.getContentResolver();
	}

	/**
	 * 通话记录或短信变化时，在此Handler上重新统计
	 */
	public void setHandler(Handler handler) {
		ContentObserver observer = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				invokeAll();
			}
		};
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
		resolver.registerContentObserver(SMS_INBOX_URI, true, observer);
	}

	/**
	 * 统计未接来电和未读短信的数量
	 */
	public void invokeAll() {
		try {
			sharedPreferenceUtils.put("key_missed_call", count(CallLog.Calls.CONTENT_URI,
					CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?", String.valueOf(CallLog.Calls.MISSED_TYPE), "1"));
			sharedPreferenceUtils.put("key_unread_sms", count(SMS_INBOX_URI, "read = ?", "0"));
		} catch (SecurityException e) {
			// 没有读取通话记录或短信的权限
			FLog.e(TAG, e.getMessage());
		}
	}

	private int count(Uri uri, String selection, String... args) {
		Cursor cursor = resolver.query(uri, null, selection, args, null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}
}
