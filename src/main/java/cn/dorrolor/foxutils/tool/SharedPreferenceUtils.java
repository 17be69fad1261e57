package cn.dorrolor.foxutils.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.inject.Inject;

/**
 * The app's settings, kept in one preferences file that the phone and watch code share.
 */
public class SharedPreferenceUtils {

	private SharedPreferences preferences;

	@Inject
	public SharedPreferenceUtils(Context context) {
		// Named after the package, so every instance reads and writes the same file.
		preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static SharedPreferenceUtils getInstances(Context context) {
		// Makes a new wrapper each time. The system keeps one SharedPreferences per name, so all
		// of them share data.
		return new SharedPreferenceUtils(context);
	}

	/** Null when the key is absent. */
	public String getString(String key) {
		return getString(key, null);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/** 0 when the key is absent. */
	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	/**
	 * Reading a key under another type than it was stored with throws ClassCastException, e.g. put
	 * a Long and then call getInt.
	 */
	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	/**
	 * Stores an int, long or boolean under its own type; any other value (a String, an enum) as
	 * its text, so an enum is read back by its name.
	 */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// A null value removes the key. Short, Float and Double are stored as text as well.
			editor.putString(key, value == null ? null : value.toString());
		}
		// apply writes to disk in the background, but the new value reads back at once.
		editor.apply();
	}
}
