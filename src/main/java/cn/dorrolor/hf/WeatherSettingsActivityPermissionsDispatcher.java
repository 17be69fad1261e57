/*
 * Sends the weather settings screen's location request through a runtime permission check for
 * coarse and fine location. If both are already held, the location request runs at once; if a
 * rationale is due, the activity explains first; otherwise the system is asked under request code
 * 3. The activity must pass its onRequestPermissionsResult here so that requestLocation runs once
 * the grant arrives.
 */
package cn.dorrolor.hf;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class WeatherSettingsActivityPermissionsDispatcher {
    /**
     * Request code that onRequestPermissionsResult matches to send the result back to
     * requestLocation.
     */
    private static final int REQUEST_REQUESTLOCATION = 3;
    private static final String[] PERMISSION_REQUESTLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"};

    private WeatherSettingsActivityPermissionsDispatcher() {
    }

    /**
     * Runs requestLocation at once when both permissions are held, lets the activity explain
     * through showLocationApplyDes when a rationale is due, and otherwise asks the system
     * directly.
     */
    static void requestLocationWithCheck(WeatherSettingsActivity target) {
        if(PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATION)) {
            target.requestLocation();
        } else if(PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_REQUESTLOCATION)) {
            target.showLocationApplyDes(new WeatherSettingsActivityPermissionsDispatcher.RequestLocationPermissionRequest(target));
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_REQUESTLOCATION, REQUEST_REQUESTLOCATION);
        }

    }

    static void onRequestPermissionsResult(WeatherSettingsActivity target, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case REQUEST_REQUESTLOCATION:
                // Below target SDK 23 the grant results are not used; if the permissions are not
                // actually held, nothing happens.
                if(PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_REQUESTLOCATION)) {
                    break;
                }

                // requestLocation runs only when every grant result is granted; any other request
                // code falls through to break.
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    target.requestLocation();
                }
            default:
                break;
        }

    }

    /**
     * Given to the rationale UI. It holds the activity weakly, so a pending rationale does not
     * keep a destroyed activity alive, and proceed does nothing once the activity is gone.
     */
    private static final class RequestLocationPermissionRequest implements PermissionRequest {
        private final WeakReference<WeatherSettingsActivity> weakTarget;

        private RequestLocationPermissionRequest(WeatherSettingsActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        public void proceed() {
            WeatherSettingsActivity target = this.weakTarget.get();
            if(target != null) {
                ActivityCompat.requestPermissions(target, WeatherSettingsActivityPermissionsDispatcher.PERMISSION_REQUESTLOCATION, WeatherSettingsActivityPermissionsDispatcher.REQUEST_REQUESTLOCATION);
            }

        }

        /**
         * Declining the rationale does nothing, so requestLocation is never called.
         */
        public void cancel() {
        }
    }
}
