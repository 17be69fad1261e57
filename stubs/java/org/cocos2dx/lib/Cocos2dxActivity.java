// Stand-in for the customised cocos2d-x engine (org.cocos2dx.lib): the GL context attributes the
// engine asks for, and the EGL config chooser that applies them.
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class Cocos2dxActivity {
	private static final int EGL_OPENGL_ES2_BIT = 4;

	/** Red, green, blue, alpha, depth and stencil sizes. */
	public static int[] getGLContextAttrs() {
		return new int[] { 8, 8, 8, 8, 24, 8 };
	}

	public static class Cocos2dxEGLConfigChooser implements GLSurfaceView.EGLConfigChooser {
		private final int[] attrs;

		public Cocos2dxEGLConfigChooser(int[] attrs) {
			this.attrs = attrs;
		}

		@Override
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] spec = { EGL10.EGL_RED_SIZE, attrs[0], EGL10.EGL_GREEN_SIZE, attrs[1],
					EGL10.EGL_BLUE_SIZE, attrs[2], EGL10.EGL_ALPHA_SIZE, attrs[3],
					EGL10.EGL_DEPTH_SIZE, attrs[4], EGL10.EGL_STENCIL_SIZE, attrs[5],
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			egl.eglChooseConfig(display, spec, configs, 1, count);
			return count[0] > 0 ? configs[0] : null;
		}
	}
}
