package cn.dorrolor.hf.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads font files once and keeps them by path.
 */
public class FontManager {
	private static FontManager instance;
	private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	public static synchronized FontManager getInstance(Context context) {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	public Typeface getTypeface(String path) {
		Typeface typeface = typefaces.get(path);
		if (typeface == null) {
			typeface = Typeface.createFromFile(path);
			typefaces.put(path, typeface);
		}
		return typeface;
	}

	/**
	 * Gives every TextView in the group the light face of the watch's weather cards.
	 */
	public void change(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				change((ViewGroup) child);
			} else if (child instanceof TextView) {
				((TextView) child).setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			}
		}
	}
}
