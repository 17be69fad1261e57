/*
 * Card fragment base that, on attach, stores the host Activity in a protected field for subclasses
 * and fetches the shared FontManager for it.
 */
package cn.dorrolor.hf.base;

import android.app.Activity;
import android.support.wearable.view.CardFragment;

import cn.dorrolor.hf.utils.FontManager;

public class BaseCardFragment extends CardFragment {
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
