/*
 * Drives a level-meter image from a MediaRecorder's amplitude while counting elapsed recording
 * ticks. The constructor starts a background thread that polls about every 256 ms while
 * isRecording holds. The thread posts the chosen picture to the Handler created with this object,
 * so the ImageView is updated on that thread's looper. stopRecording clears the flag, which ends
 * the polling loop.
 */
package cn.dorrolor.foxutils.media;

import android.media.MediaRecorder;
import android.os.Handler;
import android.widget.ImageView;

import cn.dorrolor.foxutils.tool.PhoneUtils;

import java.io.IOException;

public class VoiceRecorder {
	public static final String TAG = "FoxUI-VoiceRecorder";
	
	private int[] effectPicResIds;
	
	private ImageView ivEffect;
	private MediaRecorder mediaRecorder;
	private RecordThread recordThread;
	
	private int recordDuration = 0;			// 录音时长
	
	private boolean isRecording = false;
	private int counter = 0;
	
	private int currentVoicePicIndex = 0;
	
	private Handler handler = new Handler();
	
	private Runnable recordEffectRunnable = new Runnable() {

		@Override
		public void run() {
			ivEffect.setImageResource(effectPicResIds[currentVoicePicIndex]);
		}
	};

	public VoiceRecorder(MediaRecorder mediaRecorder, ImageView ivEffect, int[] effectPicResIds) {
		this.mediaRecorder = mediaRecorder;
		this.ivEffect = ivEffect;
		this.effectPicResIds = effectPicResIds;
		recordThread = new RecordThread();
		isRecording = true;
		recordThread.start();
	}
	
	public void startRecording() throws IllegalStateException, IOException, RuntimeException {
		this.isRecording = true;
		PhoneUtils.startRecording(mediaRecorder);
	}
	
	public void stopRecording() throws IllegalStateException {
		this.isRecording = false;
		PhoneUtils.stopRecording(mediaRecorder);
	}
	
	public int getRecordDuration() {
		return recordDuration;
	}

	/**
	 * 录音线程
	 */
	final class RecordThread extends Thread {
		@Override
		public void run() {
			while (isRecording) {
				if (mediaRecorder == null) {
					break;
				}
				// Five passes make one unit of recordDuration: counter runs from 0 to 4, then it
				// resets and the duration goes up by one.
				if (counter < 4) {
					counter++;
				} else {
					counter = 0;
					recordDuration++;
				}
				int x = mediaRecorder.getMaxAmplitude();
				if (x != 0) {
					final int MAX_VU_SIZE = effectPicResIds.length;
					// Uses integer division, then 20·log10 of the ratio. For example, amplitude
					// 6000 gives ratio 10, then 20 dB, then picture index 5, capped at the last
					// picture. Ratios of 1 or less give index 0.
					int ratio = x / 600;
					int db = 0; // 分贝
					if (ratio > 1) {
						db = (int) (20 * Math.log10(ratio));
					}

					int vuSize = db / 4;
					if (vuSize >= MAX_VU_SIZE) {
						vuSize = MAX_VU_SIZE - 1;
					}
					currentVoicePicIndex = vuSize;
					handler.post(recordEffectRunnable);
				}
				try {
					Thread.sleep(256);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
