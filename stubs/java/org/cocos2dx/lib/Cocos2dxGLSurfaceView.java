// Stand-in for the customised cocos2d-x engine (org.cocos2dx.lib): the engine's surface view.
// There is no native engine to draw, so no GL thread is started; queued events run in order on
// the engine's own thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static final ExecutorService ENGINE_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "Cocos2dxGLThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	private static Cocos2dxGLSurfaceView instance;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		instance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return instance;
	}

	public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
	}

	@Override
	public void queueEvent(Runnable r) {
		ENGINE_THREAD.execute(r);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}
}
