// Stand-in for the Wearable Support Library's WatchFaceStyle: how the system draws around a watch
// face. Here only acceptsTapEvents has an effect (WatchFaceService.Engine turns touches into taps).
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {

	public static final int PEEK_MODE_SHORT = 1;
	public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;

	private final boolean acceptsTapEvents;

	private WatchFaceStyle(boolean acceptsTapEvents) {
		this.acceptsTapEvents = acceptsTapEvents;
	}

	public boolean getAcceptsTapEvents() {
		return acceptsTapEvents;
	}

	public static class Builder {
		private boolean acceptsTapEvents;

		public Builder(Service service) {
		}

		/**
		 * These setters store nothing, while in the library they shape the system UI.
		 */
		public Builder setCardPeekMode(int peekMode) {
			return this;
		}

		public Builder setBackgroundVisibility(int backgroundVisibility) {
			return this;
		}

		public Builder setShowSystemUiTime(boolean showSystemUiTime) {
			return this;
		}

		public Builder setStatusBarGravity(int statusBarGravity) {
			return this;
		}

		public Builder setAcceptsTapEvents(boolean acceptsTapEvents) {
			this.acceptsTapEvents = acceptsTapEvents;
			return this;
		}

		public WatchFaceStyle build() {
			return new WatchFaceStyle(acceptsTapEvents);
		}
	}
}
