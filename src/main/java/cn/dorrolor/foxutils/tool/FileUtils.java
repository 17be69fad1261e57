package cn.dorrolor.foxutils.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: copying streams and files into place, deleting, names and sizes.
 */
public class FileUtils {

	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * File.delete removes a directory only when it is empty, and its result is ignored.
	 */
	public static void deleteFile(File file) {
		if (file != null) {
			file.delete();
		}
	}

	/** Deletes everything inside the directory and keeps the directory. */
	public static void clearDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
	}

	/** Deletes the directory (or file) with everything inside it. */
	public static void deleteDir(File dir) {
		// The contents go first because a directory must be empty before it can be deleted. On a
		// plain file, listFiles gives null, so only the file is deleted.
		clearDir(dir);
		deleteFile(dir);
	}

	/** Writes the stream to dir/name, making the directory if needed, and closes the stream. */
	public static void persistFileToSdcard(String dir, String name, InputStream in) {
		persist(new File(dir, name), in);
	}

	/** Copies the file to dir/name, making the directory if needed. */
	public static void persistFileToSdcard(String dir, String name, File src) {
		try {
			// When src is missing, the error is printed and nothing is written.
			persist(new File(dir, name), new FileInputStream(src));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/** Copies the file to the app's database of that name, e.g. a bundled prefilled database. */
	public static void persistDB(String name, File src, Context context) {
		// Lands in the directory of the database path, under the same name.
		persistFileToSdcard(context.getDatabasePath(name).getParent(), name, src);
	}

	/** Writes the stream to the file, replacing it, and closes the stream. */
	public static void persist(File file, InputStream in) {
		// file must have a parent, because a bare name gives null here.
		file.getParentFile().mkdirs();
		// Taking in into the try closes the caller's stream as well.
		try (InputStream is = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Drops the partly written file so no truncated copy stays behind.
			file.delete();
		}
	}

	public static void writeString(File file, String content) throws IOException {
		try (OutputStream out = new FileOutputStream(file)) {
			// Replaces the file's contents, and throws instead of printing.
			out.write(content.getBytes("UTF-8"));
		}
	}

	/** The extension without its dot, e.g. "png"; "" when the name has none. */
	public static String getExt(String name) {
		int dot = name.lastIndexOf('.');
		// A dot before the last slash belongs to a directory, so "a.b/c" gives "". Case is kept:
		// "x.PNG" gives "PNG", and "x." gives "".
		return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
	}

	public static String getFileName(File file) {
		return file.getName();
	}

	/** A size for people, e.g. 512B, 1.5KB, 2.3MB. */
	public static String formatFileSize(long size) {
		// Example: 1536 gives "1.5KB". Locale.US keeps "." as the decimal mark. Negative sizes
		// fall into the bytes case.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format(Locale.US, "%.1fKB", size / 1024f);
		} else if (size < 1024 * 1024 * 1024) {
			return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
		}
		return String.format(Locale.US, "%.1fGB", size / 1024f / 1024f / 1024f);
	}
}
