// Stand-in for the Wearable Support Library's WatchFaceService: a live wallpaper whose Engine also
// gets taps (the touches on it, once its style accepts tap events) and ambient mode changes (sent as
// the wallpaper command ACTION_AMBIENT with the boolean extra "ambient").
package android.support.wearable.watchface;

import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

public abstract class WatchFaceService extends WallpaperService {

	public static final int TAP_TYPE_TOUCH = 0;
	public static final int TAP_TYPE_TOUCH_CANCEL = 1;
	public static final int TAP_TYPE_TAP = 2;

	public static final String ACTION_AMBIENT = "android.support.wearable.watchface.AMBIENT";

	@Override
	public abstract Engine onCreateEngine();

	public class Engine extends WallpaperService.Engine {

		private boolean inAmbientMode;

		/**
		 * Only acceptsTapEvents takes effect; the library also applies the rest of the style to
		 * the system UI.
		 */
		public void setWatchFaceStyle(WatchFaceStyle style) {
			setTouchEventsEnabled(style.getAcceptsTapEvents());
		}

		public void onAmbientModeChanged(boolean inAmbientMode) {
		}

		public void onTapCommand(int tapType, int x, int y, long eventTime) {
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					onTapCommand(TAP_TYPE_TOUCH, x, y, event.getEventTime());
					break;
				case MotionEvent.ACTION_UP:
					onTapCommand(TAP_TYPE_TAP, x, y, event.getEventTime());
					break;
				case MotionEvent.ACTION_CANCEL:
					onTapCommand(TAP_TYPE_TOUCH_CANCEL, x, y, event.getEventTime());
					break;
				default:
					break;
			}
		}

		@Override
		public Bundle onCommand(String action, int x, int y, int z, Bundle extras, boolean resultRequested) {
			if (ACTION_AMBIENT.equals(action) && extras != null) {
				boolean ambient = extras.getBoolean("ambient");
				if (ambient != inAmbientMode) {
					inAmbientMode = ambient;
					onAmbientModeChanged(ambient);
				}
			}
			return null;
		}
	}
}
