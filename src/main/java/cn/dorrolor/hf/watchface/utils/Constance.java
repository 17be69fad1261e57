package cn.dorrolor.hf.watchface.utils;

/**
 * Switches shared by the phone and watch programs.
 */
public class Constance {
	/* Whether the settings screen offers to export the databases */
	public static boolean IS_ENABLE_LOG_COLLECTION = false;
	/* Whether clicks play their animation */
	public static boolean ENABLE_CLICK_ANIMATIONS = true;
	public static boolean IS_UBER_ENABLE = true;
	public static boolean IS_WATCHFACE_VISIBLE = false;
	public static boolean IS_IN_AMBIENT_MODE = false;
	/* How long forced rendering lasts, in ms */
	public static long FORCE_RENDER_TIME = 0;
	/* Frame interval while forced rendering, in ms */
	public static long MAX_FRAME_RATE_FORCE_RENDER = 67;
}
