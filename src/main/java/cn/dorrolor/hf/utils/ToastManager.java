package cn.dorrolor.hf.utils;

import android.content.Context;
import android.widget.Toast;

import com.google.inject.Inject;

/**
 * Shows toasts; a new one replaces the one still on screen.
 */
public class ToastManager {
	private Context context;
	private Toast toast;

	@Inject
	public ToastManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public void toast(int resId) {
		show(context.getString(resId), Toast.LENGTH_SHORT);
	}

	public void toast(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public void toast(int resId, Object... args) {
		show(context.getString(resId, args), Toast.LENGTH_SHORT);
	}

	public void toastLong(int resId) {
		show(context.getString(resId), Toast.LENGTH_LONG);
	}

	private void show(String text, int duration) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context, text, duration);
		toast.show();
	}
}
