package cn.dorrolor.hf.base;

import android.os.Bundle;
import android.widget.Toast;

import roboguice.activity.RoboFragmentActivity;

/**
 * Base of the full-screen activities without an action bar (a fragment activity: the watch's Uber
 * screen hosts support-library fragments).
 */
public class BaseActivity extends RoboFragmentActivity implements MyHandlerOwner {
	/* Extras of the starting intent, never null */
	protected Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are replaced by an empty Bundle when the intent has none, so subclasses can read
		// bundle without a null check.
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
	}

	protected boolean isSwipeBackEnable() {
		return true;
	}

	public void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The simple class name, so each subclass reports its own name without overriding this.
	 */
	public String getPageName() {
		return getClass().getSimpleName();
	}
}
