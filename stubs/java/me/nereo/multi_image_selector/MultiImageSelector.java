// Stand-in for lovetuzitong's MultiImageSelector (me.nereo.multi_image_selector): picks images with
// the system picker, copies them to the cache folder and returns their paths to the activity's
// onActivityResult as the "select_result" string list.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MultiImageSelector {
	public static final String EXTRA_RESULT = "select_result";

	private boolean single;

	public static MultiImageSelector create() {
		return new MultiImageSelector();
	}

	/** The system picker has no camera tile, so only false is honoured. */
	public MultiImageSelector showCamera(boolean show) {
		return this;
	}

	public MultiImageSelector single() {
		single = true;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Bundle args = new Bundle();
		args.putInt("requestCode", requestCode);
		args.putBoolean("multiple", !single);
		PickFragment fragment = new PickFragment();
		fragment.setArguments(args);
		activity.getFragmentManager().beginTransaction().add(fragment, "multi_image_selector").commit();
	}

	/** Runs the system picker for the activity and hands the copied files to the activity's onActivityResult. */
	public static class PickFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
				// Nothing caps how many images come back here, unlike the library, whose selector
				// stops at nine by default.
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getArguments().getBoolean("multiple"));
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, final Intent data) {
			final Activity activity = getActivity();
			final int resultTo = getArguments().getInt("requestCode");
			getFragmentManager().beginTransaction().remove(this).commit();
			if (resultCode != Activity.RESULT_OK || data == null) {
				deliver(activity, resultTo, Activity.RESULT_CANCELED, null);
				return;
			}
			final Handler main = new Handler(Looper.getMainLooper());
			new Thread(new Runnable() {
				@Override
				public void run() {
					List<Uri> uris = new ArrayList<Uri>();
					ClipData clip = data.getClipData();
					if (clip != null) {
						for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
					} else if (data.getData() != null) {
						uris.add(data.getData());
					}
					final ArrayList<String> paths = new ArrayList<String>();
					for (Uri uri : uris) {
						try {
							paths.add(copy(activity, uri).getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							deliver(activity, resultTo, paths.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
									new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
						}
					});
				}
			}).start();
		}

		private static File copy(Context context, Uri uri) throws Exception {
			// Each picked image becomes a new cache file that this stub never deletes, whereas the
			// library returns the images' own paths.
			File file = File.createTempFile("picked", ".img", context.getCacheDir());
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
			} finally {
				in.close();
				out.close();
			}
			return file;
		}

		private static void deliver(Activity activity, int requestCode, int resultCode, Intent data) {
			try {
				// onActivityResult is protected; the activity's own override receives the call.
				Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
				onActivityResult.setAccessible(true);
				onActivityResult.invoke(activity, requestCode, resultCode, data);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
