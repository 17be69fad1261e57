package cn.dorrolor.hf.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Gives BaseActivity, BaseActionBarActivity and BaseFragment one shared MyHandler, reachable by
 * its simple name from their subclasses.
 */
public interface MyHandlerOwner {

	/**
	 * A Handler that holds its owner weakly, so a pending message does not keep a finished
	 * activity or fragment alive.
	 */
	class MyHandler<T> extends Handler {
		/**
		 * Read with self.get(), which returns null once the owner is collected, so handlers must
		 * check before use.
		 */
		protected WeakReference<T> self;

		public MyHandler(T owner) {
			this.self = new WeakReference<T>(owner);
		}
	}
}
