package cn.dorrolor.hf.base;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the watch's activities that page fragments (support-library fragments).
 */
public class BaseFragmentActivity extends FragmentActivity {

	protected void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
