/*
 * Starts a phone-state service only when the call-log and SMS permissions are both held, otherwise
 * asks for them under request code 2. The activity must forward its permission result to
 * onRequestPermissionsResult, which starts the service once the grant results verify.
 */
package cn.dorrolor.hf;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * 表盘筛选权限授权Dispatcher
 * 
 */
final class WatchFaceFilterActivityPermissionsDispatcher {
	private static final int REQUEST_STARTPHONESTATESERVICE = 2;
	private static final String[] PERMISSION_STARTPHONESTATESERVICE = new String[] { "android.permission.READ_CALL_LOG", "android.permission.READ_SMS" };

	private WatchFaceFilterActivityPermissionsDispatcher() {
	}

	static void startPhoneStateServiceWithCheck(WatchFaceFilterActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTPHONESTATESERVICE)) {
			target.startPhoneStateService();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_STARTPHONESTATESERVICE, REQUEST_STARTPHONESTATESERVICE);
		}
	}

	static void onRequestPermissionsResult(WatchFaceFilterActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
		case REQUEST_STARTPHONESTATESERVICE:
			// With a target SDK below 23, a result where the permissions are still missing ends
			// here and the service is not started.
			if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTPHONESTATESERVICE)) {
				return;
			}
			if (PermissionUtils.verifyPermissions(grantResults)) {
				target.startPhoneStateService();
			}
			break;

		default:
			break;
		}
	}

}
