// Stand-in for navasmdc's MaterialDesign Slider (com.gc.materialdesign.views): a seek bar over the
// range min..max.
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class Slider extends SeekBar {
	private int min;

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Set before setMax: the bar itself runs from 0 to max - min. */
	@Override
	public void setMin(int min) {
		this.min = min;
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max - min);
	}

	public void setValue(int value) {
		setProgress(value - min);
	}

	public int getValue() {
		return getProgress() + min;
	}
}
