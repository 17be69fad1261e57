package cn.dorrolor.hf.utils;

import android.widget.CompoundButton;

/**
 * Checked-change listener of the app's switches; subclasses call super first.
 */
public class FOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	}
}
