// Stand-in for lovetuzitong's MultiImageSelector (me.nereo.multi_image_selector): picks images with
// the system picker, copies them to the cache folder and returns their paths to the activity's
// onActivityResult as the "select_result" string list.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.app.Fragment;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
		int flags = PendingIntent.FLAG_ONE_SHOT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
		Bundle args = new Bundle();
		args.putParcelable("result", activity.createPendingResult(requestCode, new Intent(), flags));
		args.putBoolean("multiple", !single);
		PickFragment fragment = new PickFragment();
		fragment.setArguments(args);
		activity.getFragmentManager().beginTransaction().add(fragment, "multi_image_selector").commit();
	}

	/** Runs the system picker for the activity and hands the copied files back through the pending result. */
	public static class PickFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			if (savedInstanceState == null) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
				intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getArguments().getBoolean("multiple"));
				startActivityForResult(intent, 1);
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, final Intent data) {
			final PendingIntent result = getArguments().getParcelable("result");
			final Context context = getActivity().getApplicationContext();
			getFragmentManager().beginTransaction().remove(this).commit();
			if (resultCode != Activity.RESULT_OK || data == null) {
				send(result, context, Activity.RESULT_CANCELED, null);
				return;
			}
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
					ArrayList<String> paths = new ArrayList<String>();
					for (Uri uri : uris) {
						try {
							paths.add(copy(context, uri).getPath());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					send(result, context, paths.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
							new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
				}
			}).start();
		}

		private static File copy(Context context, Uri uri) throws Exception {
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

		private static void send(PendingIntent result, Context context, int code, Intent data) {
			try {
				result.send(context, code, data);
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
	}
}
