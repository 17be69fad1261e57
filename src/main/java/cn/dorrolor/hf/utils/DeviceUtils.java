package cn.dorrolor.hf.utils;

import cn.dorrolor.hf.config.ThemeConfig;

/**
 * Device helpers for the watch-face engines.
 */
public class DeviceUtils {

	/**
	 * The watch battery icon for a level in percent: one icon per 5%, from 5% to 100%.
	 */
	public static String getWatchBatteryIconName(int battery) {
		int index = Math.max(0, Math.min(ThemeConfig.WATCH_BATTERY_ICONS.length - 1, battery / 5 - 1));
		return ThemeConfig.WATCH_BATTERY_ICONS[index];
	}
}
