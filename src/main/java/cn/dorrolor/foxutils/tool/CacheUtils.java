package cn.dorrolor.foxutils.tool;

import android.content.Context;

import com.google.inject.Inject;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serialized objects cached as files in the app's private files directory, one file per key.
 */
public class CacheUtils {

	private Context context;

	/** How long a cached file stays fresh, in ms; see {@link #isCacheDataFailure(String)}. */
	private long cacheTime;

	@Inject
	public CacheUtils(Context context) {
		this.context = context;
	}

	public void setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
	}

	public boolean isExistDataCache(String key) {
		return context.getFileStreamPath(key).exists();
	}

	/** True when the cache is older than the cache time (or missing). */
	public boolean isCacheDataFailure(String key) {
		File file = context.getFileStreamPath(key);
		// With the default cacheTime of 0, any file older than the current millisecond is stale.
		// Example: with cacheTime 60000, a file 90 s old gives true.
		return !file.exists() || System.currentTimeMillis() - file.lastModified() > cacheTime;
	}

	/** The cached object, or null when there is none or it cannot be read. */
	public Object readObject(String key) {
		if (!isExistDataCache(key)) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(key))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	public void saveObject(Serializable object, String key) {
		// Overwrites any earlier file for the key.
		try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE))) {
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void removeCache(String key) {
		context.deleteFile(key);
	}
}
