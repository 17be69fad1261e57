/*
 * Converts sp to pixels with the display metrics, so the user's font scale counts too.
 */
package cn.dorrolor.foxutils.tool;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions.
 */
public class MathUtils {

	public static float sp2px(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}
}
