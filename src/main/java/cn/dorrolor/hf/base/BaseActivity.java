package cn.dorrolor.hf.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import roboguice.activity.RoboActivity;

/**
 * Base of the full-screen activities without an action bar.
 */
public class BaseActivity extends RoboActivity implements MyHandlerOwner {
	/* Extras of the starting intent, never null */
	protected Bundle bundle;
	protected Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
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

	public String getPageName() {
		return getClass().getSimpleName();
	}
}
