/*
 * Support fragment base that, on attach, stores the host Activity for subclasses and fetches the
 * shared FontManager for that Activity.
 */
package cn.dorrolor.hf.base;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.dorrolor.hf.utils.FontManager;

public class BaseSupportFragment extends Fragment {
	/* Context */
	protected Activity activity;

	private FontManager fontManager;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		this.activity = activity;
		this.fontManager = FontManager.getInstance(this.activity);
	}
}
