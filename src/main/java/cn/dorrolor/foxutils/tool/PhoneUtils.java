package cn.dorrolor.foxutils.tool;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Screen size and recorder helpers.
 */
public class PhoneUtils {

	public static int getWindowWidth(Context context) {
		// In pixels for the current orientation, so width and height swap on rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/** Prepares and starts a recorder whose source, format and output the caller has set. */
	public static void startRecording(MediaRecorder mediaRecorder) throws IOException {
		// prepare must come before start; if it throws, start is not reached.
		mediaRecorder.prepare();
		mediaRecorder.start();
	}

	public static void stopRecording(MediaRecorder mediaRecorder) {
		// MediaRecorder.stop throws a RuntimeException when nothing valid was recorded.
		mediaRecorder.stop();
	}
}
