package cn.dorrolor.hf.base;

import android.widget.Toast;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the watch's activities that page fragments (support-library fragments, which inject
 * through RoboGuice and so need a RoboGuice activity).
 */
public class BaseFragmentActivity extends RoboFragmentActivity {

	/**
	 * Short toasts shown straight from this activity, not through a ToastManager.
	 */
	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
