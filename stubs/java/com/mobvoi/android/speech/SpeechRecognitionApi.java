// Stand-in for the Mobvoi speech API (com.mobvoi.android.speech): runs the system speech
// recogniser and returns its best text to the activity's onActivityResult as the "speech_content"
// extra, or no data when nothing was recognised.
package com.mobvoi.android.speech;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.lang.reflect.Method;
import java.util.List;

public class SpeechRecognitionApi {

	public static void startRecognition(Activity activity, int requestCode) {
		Bundle args = new Bundle();
		args.putInt("requestCode", requestCode);
		RecognitionFragment fragment = new RecognitionFragment();
		fragment.setArguments(args);
		activity.getFragmentManager().beginTransaction().add(fragment, "speech_recognition").commit();
	}

	/** Runs the recogniser for the activity and hands the text to the activity's onActivityResult. */
	public static class RecognitionFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			List<String> texts = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			Intent result = null;
			if (resultCode == Activity.RESULT_OK && texts != null && !texts.isEmpty()) {
				result = new Intent().putExtra("speech_content", texts.get(0));
			}
			getFragmentManager().beginTransaction().remove(this).commit();
			try {
				// onActivityResult is protected; the activity's own override receives the call.
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				onActivityResult.invoke(getActivity(), getArguments().getInt("requestCode"), resultCode, result);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
