/*
 * Decides whether `UberSettingsActivity.preCheck()` can run now or must wait for location and
 * phone-call permissions. `preCheckWithCheck` runs `preCheck` at once if every permission is held.
 * Otherwise it either shows the activity's rationale or asks the system directly, using request
 * code 0. The activity must pass its permission results to `onRequestPermissionsResult`, which
 * calls `preCheck` when the grants succeed.
 */
package cn.dorrolor.hf;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UberSettingsActivityPermissionsDispatcher {
  private static final int REQUEST_PRECHECK = 0;
  private static final String[] PERMISSION_PRECHECK = new String[] {
          "android.permission.ACCESS_COARSE_LOCATION",
          "android.permission.ACCESS_FINE_LOCATION",
          "android.permission.CALL_PHONE" };

  private UberSettingsActivityPermissionsDispatcher() {
  }

  static void preCheckWithCheck(UberSettingsActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PRECHECK)) {
      target.preCheck();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_PRECHECK)) {
        target.showLocationApplyDes(new PreCheckPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_PRECHECK, REQUEST_PRECHECK);
      }
    }
  }

  static void onRequestPermissionsResult(UberSettingsActivity target, int requestCode,
                                         int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PRECHECK:
        // For target SDK below 23 the grant array is not relied on; if the permissions are still
        // not held, nothing runs.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_PRECHECK)) {
          return;
        }

        // `preCheck` runs only when every entry in `grantResults` is a grant; a partial grant does
        // nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.preCheck();
        }
        break;
      default:
        break;
    }
  }

  private static final class PreCheckPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale dialog doesn't keep the activity from being collected;
     * `proceed` does nothing once it is gone.
     */
    private final WeakReference<UberSettingsActivity> weakTarget;

    private PreCheckPermissionRequest(UberSettingsActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      UberSettingsActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_PRECHECK, REQUEST_PRECHECK);
    }

    @Override
    public void cancel() {
    }
  }
}
