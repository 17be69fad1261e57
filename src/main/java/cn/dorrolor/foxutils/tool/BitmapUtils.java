package cn.dorrolor.foxutils.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap loading, scaling and saving.
 */
public class BitmapUtils {

	/** Loads an image from the app's private files directory (where theme images are kept). */
	public static Bitmap loadBitmap(Context context, String name) throws FileNotFoundException {
		// name is a plain file name, since openFileInput rejects path separators.
		try (InputStream in = context.openFileInput(name)) {
			// Null when the bytes are no image.
			return BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			// FileNotFoundException is an IOException, so it is caught first and passed on; other
			// read errors give null.
			throw e;
		} catch (IOException e) {
			return null;
		}
	}

	/** The decoded image, or null when the file is missing or no image. */
	public static Bitmap loadBitmapFromSdCard(File file) {
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** The bitmap scaled to the given size. */
	public static Bitmap zoom(Bitmap bitmap, int width, int height) {
		// With filter set to true the result is smoothed. width and height must be above 0.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void persistImageToSdCard(String dir, String name, Bitmap bitmap) {
		persistImageToSdCard(dir, name, bitmap, 100);
	}

	/** Saves the bitmap as a PNG file dir/name, making the directory if needed. */
	public static void persistImageToSdCard(String dir, String name, Bitmap bitmap, int quality) {
		// The result of mkdirs is ignored, so an existing directory is fine.
		new File(dir).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name))) {
			// PNG is lossless, so quality has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
