/*
 * Base activity that injects the toolbar, input manager and toast helper, turns the start intent's
 * extras into a non-null bundle, and adds a swipe-back gesture. Every touch goes first to
 * SwipeBackLayout in dispatchTouchEvent; when it reports a finished swipe, the activity closes and
 * the event is consumed. Subclasses can turn the gesture off by overriding isSwipeBackEnable,
 * which onCreate reads once.
 */
package cn.dorrolor.hf.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.inject.Inject;

import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.utils.ToastManager;
import roboguice.activity.RoboActionBarActivity;
import roboguice.inject.InjectView;

/**
 * Base of the activities with a toolbar.
 */
public class BaseActionBarActivity extends RoboActionBarActivity implements MyHandlerOwner {
	@InjectView(R.id.toolbar)
	protected Toolbar toolbar;
	@Inject
	protected InputMethodManager imm;
	@Inject
	protected ToastManager toastManager;

	/* Extras of the starting intent, never null */
	protected Bundle bundle;
	protected FoxApplication foxApplication;
	protected SwipeBackLayout swipeBackLayout = new SwipeBackLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the watch program (WearApplication) opens SettingsActivity too
		if (getApplication() instanceof FoxApplication) {
			foxApplication = (FoxApplication) getApplication();
		}
		// A start intent without extras gets an empty bundle, so subclasses can read from bundle
		// without a null check.
		bundle = getIntent().getExtras();
		if (bundle == null) {
			bundle = new Bundle();
		}
		swipeBackLayout.setEnable(isSwipeBackEnable());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (swipeBackLayout.onTouch(ev)) {
			finishActivity();
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void toast(int resId) {
		toastManager.toast(resId);
	}

	protected void toast(String text) {
		toastManager.toast(text);
	}

	protected boolean isSupportLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * Lets the content reach under a translucent status bar on Lollipop and later.
	 */
	protected void initStatusBar() {
		if (isSupportLollipop()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	protected int getStatusBarHeight() {
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		// The platform's status_bar_height dimension is looked up by name; if it is absent, the
		// identifier is 0 and the height returned is 0.
		return resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
	}

	protected void finishActivity() {
		if (isSupportLollipop()) {
			// finishAfterTransition needs Lollipop; older systems use a plain finish.
			finishAfterTransition();
		} else {
			finish();
		}
	}

	protected void hideKeyboard() {
		View view = getCurrentFocus();
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	protected int getDimensionPixelSize(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	protected boolean isSwipeBackEnable() {
		return true;
	}

	public String getPageName() {
		return getClass().getSimpleName();
	}

	/**
	 * Swipe back: a drag from the left edge over a third of the window's width closes the
	 * activity while enabled.
	 */
	protected class SwipeBackLayout {
		private boolean enable;
		private float downX = -1;

		public void setEnable(boolean enable) {
			this.enable = enable;
			downX = -1;
		}

		/**
		 * Example with a 1080 px wide window: a down at x 40 (below 54) is kept, and an up at x
		 * 500 is 460 px right of it, more than 360, so a swipe is reported; a down at x 100 stores
		 * -1 and its up is ignored. Move events are not looked at, and a width of 0 before layout
		 * turns the check off.
		 */
		boolean onTouch(MotionEvent ev) {
			int width = getWindow().getDecorView().getWidth();
			if (!enable || width == 0) {
				return false;
			}
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				downX = ev.getX() < width / 20f ? ev.getX() : -1;
			} else if (ev.getAction() == MotionEvent.ACTION_UP && downX >= 0) {
				boolean swiped = ev.getX() - downX > width / 3f;
				// downX is reset after each up, so the next swipe needs a new down near the edge.
				downX = -1;
				return swiped;
			}
			return false;
		}
	}
}
