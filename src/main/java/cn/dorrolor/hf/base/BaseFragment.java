package cn.dorrolor.hf.base;

import android.app.Activity;
import android.os.Build;

import com.google.inject.Inject;

import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.utils.FontManager;
import cn.dorrolor.hf.utils.ToastManager;
import roboguice.fragment.RoboFragment;

/**
 * Base of the fragments of both programs (a support-library fragment).
 */
public class BaseFragment extends RoboFragment implements MyHandlerOwner {
	@Inject
	protected ToastManager toastManager;

	protected FoxApplication foxApplication;
	protected Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// activity is kept for getFontManager and stays set after detach.
		this.activity = activity;
		// foxApplication stays null when the application is some other class, so subclasses must
		// check it before use.
		if (activity.getApplication() instanceof FoxApplication) {
			foxApplication = (FoxApplication) activity.getApplication();
		}
	}

	/**
	 * Both toasts go through the injected ToastManager, which is set by RoboGuice, not in
	 * onAttach.
	 */
	protected void toast(int resId) {
		toastManager.toast(resId);
	}

	protected void toast(String text) {
		toastManager.toast(text);
	}

	protected FontManager getFontManager() {
		return FontManager.getInstance(activity);
	}

	/**
	 * True on API 21 and up.
	 */
	protected boolean isSupportLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public String getPageName() {
		return getClass().getSimpleName();
	}

	/**
	 * Called by the hosting activity when a login started from this page succeeded.
	 */
	public void onLoginSuccess() {
	}

	/**
	 * Called by the hosting activity when a login failed; state is the failure broadcast.
	 */
	public void onLoginFail(String state) {
	}
}
