/*
 * Same permission flow as the settings dispatcher, for
 * `WatchFaceActivity.startPhoneStateService()`, with request code 1. It covers call-log, SMS,
 * phone-state and external-storage permissions. If all are held the service starts at once. If a
 * rationale is due, `doStartPhoneStateService` receives a request object whose `proceed` asks the
 * system. Otherwise the system is asked directly. `WatchFaceActivity` must forward its permission
 * results to `onRequestPermissionsResult`.
 */
package cn.dorrolor.hf;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WatchFaceActivityPermissionsDispatcher {
  private static final int REQUEST_STARTPHONESTATESERVICE = 1;
  private static final String[] PERMISSION_STARTPHONESTATESERVICE = new String[] {
          "android.permission.WRITE_CALL_LOG",
          "android.permission.READ_CALL_LOG",
          "android.permission.READ_SMS",
          "android.permission.READ_PHONE_STATE",
          "android.permission.READ_SMS",
          "android.permission.WRITE_EXTERNAL_STORAGE" };

  private WatchFaceActivityPermissionsDispatcher() {
  }

  static void startPhoneStateServiceWithCheck(WatchFaceActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTPHONESTATESERVICE)) {
      target.startPhoneStateService();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTPHONESTATESERVICE)) {
        // The activity shows its rationale and later calls `proceed` or `cancel` on the object;
        // `cancel` does nothing, so the service stays unstarted.
        target.doStartPhoneStateService(new StartPhoneStateServicePermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_STARTPHONESTATESERVICE, REQUEST_STARTPHONESTATESERVICE);
      }
    }
  }

  static void onRequestPermissionsResult(WatchFaceActivity target, int requestCode,
                                         int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTPHONESTATESERVICE:
        // On target SDK below 23, a missing permission ends the callback without starting the
        // service.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTPHONESTATESERVICE)) {
          return;
        }

        // The service starts only when every grant result is granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startPhoneStateService();
        }
        break;
      default:
        break;
    }
  }

  private static final class StartPhoneStateServicePermissionRequest implements PermissionRequest {
    private final WeakReference<WatchFaceActivity> weakTarget;

    private StartPhoneStateServicePermissionRequest(WatchFaceActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      WatchFaceActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_STARTPHONESTATESERVICE, REQUEST_STARTPHONESTATESERVICE);
    }

    @Override
    public void cancel() {
    }
  }
}
