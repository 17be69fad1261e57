// Stand-in for the customised cocos2d-x engine (org.cocos2dx.lib): the renderer of a surface the
// native engine would draw on; there is no native engine here, so it draws nothing.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

	public void setScreenWidthAndHeight(int width, int height) {
	}

	/** Asks for frames to be drawn; without a native engine there are none. */
	public void notifyMethod() {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
