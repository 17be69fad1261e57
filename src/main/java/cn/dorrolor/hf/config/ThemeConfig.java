/*
 * Holds static constants for watch-face themes: string keys, relative folder and file names for
 * three watch-face formats, and tables that map weather and battery states to themed image file
 * names and to built-in drawable resource IDs. The tables come in index-aligned groups of a day
 * list, a night list and a default-ID list of equal length, so one index picks matching entries
 * from each. The class has no state and no methods, and because the arrays are public, any caller
 * can overwrite their elements for the whole process.
 */
package cn.dorrolor.hf.config;

/**
 * 主题配置
 *
 *
 */
public class ThemeConfig {
	
	
	
	/**
	 * The value of each key is the text that is written and looked up, so changing a value changes
	 * which entry every user of the constant reads and writes.
	 */
	public static final String WATCHFACE_ID = "watchface_id";
	public static final String WATCHFACE_NAME = "watchface_name";
	public static final String WATCHFACE_PREVIEW = "watchface_preview";
	public static final String WATCHFACE_PREVIEW_SHAPE = "watchface_preview_shape";
	public static final String WATCHFACE_PREVIEW_NAME = "watchface_preview_name";
	public static final String WATCHFACE_NEED_TO_PERSIST = "watchface_need_to_persist";
	public static final String WATCHFACE_PACKAGE = "watchface_package";
	public static final String WATCHFACE_PACKAGE_NAME = "watchface_package_name";
	public static final String WATCHFACE_FEATURES = "watchface_features";
	public static final String CURRENT_WATCHFACE_ID = "current_watchface_id";
	public static final String CURRENT_WATCH_FACE_FORMAT = "current_watch_face_format";

	
	
	public static final String WATCHFACE_USE_IMMEDIATELY = "watchface_use_immediately";
	
	/**
	 * 表盘格式根目录名称
	 */
	public static final String FACER_ROOT_DIR = "facer";
	public static final String WATCHMAKER_ROOT_DIR = "watchmaker";
	public static final String DIDA_ROOT_DIR = "dida";
	
	/**
	 * Folder paths join a root name with a subfolder, so DIDA_IMAGE_DIR is "dida/images", and
	 * changing DIDA_ROOT_DIR moves all three.
	 */
	public static final String DIDA_IMAGE_DIR = DIDA_ROOT_DIR+"/images";
	public static final String DIDA_FONTS_DIR = DIDA_ROOT_DIR+"/fonts";
	public static final String DIDA_SCRIPTS_DIR = DIDA_ROOT_DIR+"/scripts";
	/**
	 * Bare file names with no folder prefix, unlike the paths above, so they resolve against
	 * whatever base folder they are joined to.
	 */
	public static final String DIDA_WATCHFACE_CONFIG = "watch_config.json";
	public static final String DIDA_WATCH_JSON = "watch.json";
	
	public static final String WATCHMAKER_IMAGE_DIR = WATCHMAKER_ROOT_DIR+"/images";
	public static final String WATCHMAKER_FONTS_DIR = WATCHMAKER_ROOT_DIR+"/fonts";
	public static final String WATCHMAKER_SCRIPTS_DIR = WATCHMAKER_ROOT_DIR+"/scripts";
	public static final String WATCHMAKER_CONFIG = "watch.xml";
	
	/**
	 * Facer has image and font folders but no scripts folder.
	 */
	public static final String FACER_IMAGE_DIR = FACER_ROOT_DIR+"/images";
	public static final String FACER_FONTS_DIR = FACER_ROOT_DIR+"/fonts";
	
	public static final String FACER_DESCRIPTION = "description.json";
	public static final String FACER_WATCH_FASE = "watchface.json";

	
	
	

	
	
	/**
	 * Fifteen day weather icon file names. Index i here matches index i in WEATHER_NIGHT_ICONS and
	 * DEFAULT_WEATHER_ICON_IDS, so all three lists must keep the same length and order when a
	 * state is added.
	 */
	public static final String[] WEATHER_ICONS = new String[] {
		"theme_badge_weather_sunny_day.png",
		"theme_badge_weather_cloudy_day.png",
		"theme_badge_weather_overcast_day.png",
		"theme_badge_weather_rainny_day0.png",
		"theme_badge_weather_rainny_day1.png",
		"theme_badge_weather_rainny_day2.png",
		"theme_badge_weather_freezing_rainny_day.png",
		"theme_badge_weather_thundershower_day.png",
		"theme_badge_weather_thundershower_hail_day.png",
		"theme_badge_weather_sleet_day.png",
		"theme_badge_weather_snow_day0.png",
		"theme_badge_weather_snow_day1.png",
		"theme_badge_weather_snow_day2.png",
		"theme_badge_weather_foggy_day.png",
		"theme_badge_weather_haze_day.png"
	};
	
	/**
	 * Each night name is the day name with "_night" before the extension; for example, index 0
	 * "theme_badge_weather_sunny_day.png" becomes "theme_badge_weather_sunny_day_night.png".
	 */
	public static final String[] WEATHER_NIGHT_ICONS = new String[] {
		"theme_badge_weather_sunny_day_night.png",
		"theme_badge_weather_cloudy_day_night.png",
		"theme_badge_weather_overcast_day_night.png",
		"theme_badge_weather_rainny_day0_night.png",
		"theme_badge_weather_rainny_day1_night.png",
		"theme_badge_weather_rainny_day2_night.png",
		"theme_badge_weather_freezing_rainny_day_night.png",
		"theme_badge_weather_thundershower_day_night.png",
		"theme_badge_weather_thundershower_hail_day_night.png",
		"theme_badge_weather_sleet_day_night.png",
		"theme_badge_weather_snow_day0_night.png",
		"theme_badge_weather_snow_day1_night.png",
		"theme_badge_weather_snow_day2_night.png",
		"theme_badge_weather_foggy_day_night.png",
		"theme_badge_weather_haze_day_night.png"
	};
	
	
	
	/**
	 * Built-in drawable IDs for the same fifteen slots, in WEATHER_ICONS order; indexes 3 to 5
	 * pair with the three rainy-day files.
	 */
	public static final int[] DEFAULT_WEATHER_ICON_IDS = {
		R.drawable.ic_weather_sunny_day,
		R.drawable.ic_weather_cloudy_day,
		R.drawable.ic_weather_overcast_day,
		R.drawable.ic_weather_rainny_day0,
		R.drawable.ic_weather_rainny_day1,
		R.drawable.ic_weather_rainny_day2,
		R.drawable.ic_weather_freezing_rainny_day,
		R.drawable.ic_weather_thundershower,
		R.drawable.ic_weather_thundershower_hail_day,
		R.drawable.ic_weather_sleet_day,
		R.drawable.ic_weather_snow_day0,
		R.drawable.ic_weather_snow_day1,
		R.drawable.ic_weather_snow_day2,
		R.drawable.ic_weather_foggy_day,
		R.drawable.ic_weather_haze_day
	};
	
	/**
	 * Backgrounds use their own eleven-slot order, not the fifteen icon slots. Rainy has one entry
	 * instead of three, so index 4 here is thundershower while index 4 in WEATHER_ICONS is
	 * rainny_day1, and an icon index cannot be reused here directly.
	 */
	public static final String[] WEATHER_BGS = new String[] {
		"theme_weather_bg_sunny_day.png",
		"theme_weather_bg_cloudy_day.png",
		"theme_weather_bg_overcast_day.png",
		"theme_weather_bg_rainny_day.png",
		"theme_weather_bg_thundershower_day.png",
		"theme_weather_bg_hail_day.png",
		"theme_weather_bg_sleet_day.png",
		"theme_weather_bg_snow_day.png",
		"theme_weather_bg_snow_day1.png",
		"theme_weather_bg_foggy_day.png",
		"theme_weather_bg_haze_day.png",
	};
	
	public static final String[] WEATHER_NIGHT_BGS = new String[] {
		"theme_weather_bg_sunny_day_night.png",
		"theme_weather_bg_cloudy_day_night.png",
		"theme_weather_bg_overcast_day_night.png",
		"theme_weather_bg_rainny_day_night.png",
		"theme_weather_bg_thundershower_day_night.png",
		"theme_weather_bg_hail_day_night.png",
		"theme_weather_bg_sleet_day_night.png",
		"theme_weather_bg_snow_day_night.png",
		"theme_weather_bg_snow_day1_night.png",
		"theme_weather_bg_foggy_day_night.png",
		"theme_weather_bg_haze_day_night.png",
	};
	
	/**
	 * Default backgrounds in the same eleven-slot order; slots 7 and 8 both use
	 * bg_weather_snow_day, so the two snow files share one built-in image.
	 */
	public static final int[] DEFAULT_WEATHER_BG_IDS = {
		R.drawable.bg_weather_sunny_day,
		R.drawable.bg_weather_cloudy_day,
		R.drawable.bg_weather_overcast_day,
		R.drawable.bg_weather_rainny_day,
		R.drawable.bg_weather_thundershower_day,
		R.drawable.bg_weather_hail_day,
		R.drawable.bg_weather_sleet_day,
		R.drawable.bg_weather_snow_day,
		R.drawable.bg_weather_snow_day,
		R.drawable.bg_weather_foggy_day,
		R.drawable.bg_weather_haze_day,
	};

	
	/**
	 * Twenty watch battery images in 5 percent steps. Index i holds the image for (i + 1) * 5
	 * percent, so index 0 is 5 and index 19 is 100.
	 */
	public static final String[] WATCH_BATTERY_ICONS = new String[] {
		"theme_watch_battery_5.png",
		"theme_watch_battery_10.png",
		"theme_watch_battery_15.png",
		"theme_watch_battery_20.png",
		"theme_watch_battery_25.png",
		"theme_watch_battery_30.png",
		"theme_watch_battery_35.png",
		"theme_watch_battery_40.png",
		"theme_watch_battery_45.png",
		"theme_watch_battery_50.png",
		"theme_watch_battery_55.png",
		"theme_watch_battery_60.png",
		"theme_watch_battery_65.png",
		"theme_watch_battery_70.png",
		"theme_watch_battery_75.png",
		"theme_watch_battery_80.png",
		"theme_watch_battery_85.png",
		"theme_watch_battery_90.png",
		"theme_watch_battery_95.png",
		"theme_watch_battery_100.png"
	};
	
	/**
	 * Phone battery images in the same twenty-slot order as WATCH_BATTERY_ICONS.
	 */
	public static final String[] PHONE_BATTERY_ICONS = new String[] {
		"theme_phone_battery_5.png",
		"theme_phone_battery_10.png",
		"theme_phone_battery_15.png",
		"theme_phone_battery_20.png",
		"theme_phone_battery_25.png",
		"theme_phone_battery_30.png",
		"theme_phone_battery_35.png",
		"theme_phone_battery_40.png",
		"theme_phone_battery_45.png",
		"theme_phone_battery_50.png",
		"theme_phone_battery_55.png",
		"theme_phone_battery_60.png",
		"theme_phone_battery_65.png",
		"theme_phone_battery_70.png",
		"theme_phone_battery_75.png",
		"theme_phone_battery_80.png",
		"theme_phone_battery_85.png",
		"theme_phone_battery_90.png",
		"theme_phone_battery_95.png",
		"theme_phone_battery_100.png"
	};
	
	/**
	 * Default battery drawables for the twenty slots, grouping levels into six images. Slot 0 (5
	 * percent) uses theme_battery_0, slots 1 to 4 use theme_battery_1, slots 5 to 8 use
	 * theme_battery_2, slots 9 to 14 use theme_battery_3, slots 15 to 18 use theme_battery_4, and
	 * slot 19 (100 percent) uses theme_battery_5.
	 */
	public static final int[] DEFAULT_BATTERY_ICON_IDS = {
		R.drawable.theme_battery_0,
		R.drawable.theme_battery_1,
		R.drawable.theme_battery_1,
		R.drawable.theme_battery_1,
		R.drawable.theme_battery_1,
		R.drawable.theme_battery_2,
		R.drawable.theme_battery_2,
		R.drawable.theme_battery_2,
		R.drawable.theme_battery_2,
		R.drawable.theme_battery_3,
		R.drawable.theme_battery_3,
		R.drawable.theme_battery_3,
		R.drawable.theme_battery_3,
		R.drawable.theme_battery_3,
		R.drawable.theme_battery_3,
		R.drawable.theme_battery_4,
		R.drawable.theme_battery_4,
		R.drawable.theme_battery_4,
		R.drawable.theme_battery_4,
		R.drawable.theme_battery_5,
	};
	
}
