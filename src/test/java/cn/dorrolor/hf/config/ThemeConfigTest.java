/*
 * Checks that ThemeConfig's theme file-name tables line up, index by index, with the built-in
 * fallback drawables, and that every fallback resource loads.
 */
package cn.dorrolor.hf.config;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ThemeConfigTest {

	/**
	 * Each theme image has the built-in drawable at its own index that DidaEngin falls back to;
	 * backgrounds by the same weather name.
	 */
	@Test
	public void everyThemeImageHasItsFallbackAtTheSameIndex() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals(ThemeConfig.WEATHER_BGS.length, ThemeConfig.DEFAULT_WEATHER_BG_IDS.length);
		for (int i = 0; i < ThemeConfig.WEATHER_BGS.length; i++) {
			// Turns a theme file name into its weather name: theme_weather_bg_X1.png becomes
			// X1.png, then X.png, then X, so the fallback must be named bg_weather_X. A name with
			// no 1 before .png keeps its stem unchanged.
			String weather = ThemeConfig.WEATHER_BGS[i].replace("theme_weather_bg_", "").replace("1.png", ".png")
					.replace(".png", "");
			assertEquals("bg_weather_" + weather, res.getResourceEntryName(ThemeConfig.DEFAULT_WEATHER_BG_IDS[i]));
			// Night names insert _night before the extension, so X1.png pairs with X1_night.png.
			assertEquals(ThemeConfig.WEATHER_BGS[i].replace(".png", "_night.png"), ThemeConfig.WEATHER_NIGHT_BGS[i]);
			assertNotNull(res.getDrawable(ThemeConfig.DEFAULT_WEATHER_BG_IDS[i], null));
		}
		assertEquals(ThemeConfig.WEATHER_ICONS.length, ThemeConfig.DEFAULT_WEATHER_ICON_IDS.length);
		// Day and night icon tables share the one fallback table, so both must match its length.
		assertEquals(ThemeConfig.WEATHER_NIGHT_ICONS.length, ThemeConfig.DEFAULT_WEATHER_ICON_IDS.length);
		for (int id : ThemeConfig.DEFAULT_WEATHER_ICON_IDS) {
			assertNotNull(res.getDrawable(id, null));
		}
		assertEquals(ThemeConfig.WATCH_BATTERY_ICONS.length, ThemeConfig.DEFAULT_BATTERY_ICON_IDS.length);
		// The watch and phone battery tables likewise share one fallback table.
		assertEquals(ThemeConfig.PHONE_BATTERY_ICONS.length, ThemeConfig.DEFAULT_BATTERY_ICON_IDS.length);
		for (int id : ThemeConfig.DEFAULT_BATTERY_ICON_IDS) {
			assertNotNull(res.getDrawable(id, null));
		}
	}
}
