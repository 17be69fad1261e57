package cn.dorrolor.hf.utils;

import android.view.View;

/**
 * Click listener of the app's buttons; subclasses call super.onClick first.
 */
public class FOnClickListener implements View.OnClickListener {
	@Override
	public void onClick(View v) {
	}
}
