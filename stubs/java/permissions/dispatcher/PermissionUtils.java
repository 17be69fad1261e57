// Stand-in for PermissionsDispatcher (permissions.dispatcher): the checks its generated
// *PermissionsDispatcher classes make, on the framework's permission calls.
package permissions.dispatcher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.ActivityCompat;

public final class PermissionUtils {

	private PermissionUtils() {
	}

	/** True when every grant result is PERMISSION_GRANTED; an empty (interrupted) result is false. */
	public static boolean verifyPermissions(int... grantResults) {
		if (grantResults.length == 0) return false;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) return false;
		}
		return true;
	}

	public static boolean hasSelfPermissions(Context context, String... permissions) {
		for (String permission : permissions) {
			if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) return true;
		}
		return false;
	}

	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}
}
