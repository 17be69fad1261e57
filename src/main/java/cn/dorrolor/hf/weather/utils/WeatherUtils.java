/*
 * Turns weather descriptions into display assets for an Android app. Chinese condition text, or
 * string codes when the source is HeFeng, become drawable resource ids, theme image file names,
 * loaded Drawables, or short watch-face codes; air-quality index values become background resource
 * ids. The dispatcher methods compare the data source with HE_FENG_WEATHER and pick the code table
 * on a match, otherwise the text table. Every Drawable-returning method goes through loadResource,
 * which tries a theme image by file name and falls back to a bundled resource. One shared
 * instance, obtained through getInstance, holds the Context and Resources from the first call, so
 * it must be created before any lookup.
 */
package cn.dorrolor.hf.weather.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import cn.dorrolor.foxutils.tool.BitmapUtils;
import cn.dorrolor.hf.config.R;

import java.io.FileNotFoundException;

/**
 * Apart from the singleton reference, the only state is the Context and Resources captured at
 * construction. Every lookup is a chain of exact equals tests with the literal on the left, so a
 * null argument never throws and simply matches nothing.
 */
public class WeatherUtils { 
	/**
	 * Dispatchers compare the dataSource argument with this value by exact, case-sensitive equals.
	 * Any other value, including null, selects the Chinese-text tables.
	 */
	public final static String HE_FENG_WEATHER = "HeFeng";
	/**
	 * Created lazily by getInstance and never reset, so the instance and its Context live as long
	 * as the class stays loaded.
	 */
	private static WeatherUtils weatherUtils = null;
	/**
	 * Used by loadResource to read theme bitmaps, and by the background methods to fetch fallback
	 * drawables through context.getResources().
	 */
	private Context context;
    /**
     * Cached once from the constructor's Context. loadWeatherIcon reads its fallback badges
     * through this field, while the background methods call context.getResources(), so both paths
     * resolve against the same Context.
     */
    private Resources resources;
	
	/**
	 * Private, so getInstance is the only way to build one. A null Context would throw
	 * NullPointerException at the getResources call.
	 */
	private WeatherUtils(Context context){
		this.context=context;
        resources = context.getResources();
	}
	
	/**
	 * Lazy singleton. Only the first call's Context is kept, and later calls return the same
	 * instance whatever Context they pass. For example, a second call from another screen still
	 * loads bitmaps with the first Context.
	 */
	public static WeatherUtils getInstance(Context context){
		// The instance is created only while the field is still null, so construction happens once
		// in the normal single-caller case.
		if (weatherUtils == null) {
			weatherUtils = new WeatherUtils(context);
		}
		return weatherUtils;
	}
	
	/**
	 * Maps condition text to a small icon resource id. Ranged terms share the icon of their lower
	 * grade: "小到中雨" returns rainny_day1, the same as "小雨", and "中到大雨" returns rainny_day2, the
	 * same as "中雨". Rain runs through seven ids (day0 for showers, then day1 to day6 by intensity)
	 * and snow through five (day0 to day4). No branch returns ic_weather_shower_snow; only the
	 * HeFeng table uses it.
	 */
	public int getWeatherIcon(String weatherCondition) {
		
		if ("晴".equals(weatherCondition)) {
			return R.drawable.ic_weather_sunny_day;
		} else if("多云".equals(weatherCondition)){
			return R.drawable.ic_weather_cloudy_day;
		} else if("阴".equals(weatherCondition)){
			return R.drawable.ic_weather_overcast_day;
		} 
		// 雨
		else if("阵雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day0;
		} else if("小雨".equals(weatherCondition) || "小到中雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day1;
		} else if("中雨".equals(weatherCondition)|| "中到大雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day2;
		} else if("大雨".equals(weatherCondition)|| "大到暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day3;
		} else if("暴雨".equals(weatherCondition)|| "暴雨到大暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day4;
		} else if("大暴雨".equals(weatherCondition)|| "大暴雨到特大暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day5;
		} else if("特大暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day6;
		} else if("冻雨".equals(weatherCondition)){
			return R.drawable.ic_weather_freezing_rainny_day;
		} 
		// 	雷暴
		else if("雷暴".equals(weatherCondition)){
			return R.drawable.ic_weather_thunder;
		} else if("雷阵雨".equals(weatherCondition)){
			return R.drawable.ic_weather_thundershower;
		} else if("雷阵雨伴有冰雹".equals(weatherCondition)){
			return R.drawable.ic_weather_thundershower_hail_day;
		}
		//  雨夹雪
		else if("雨夹雪".equals(weatherCondition)){
			return R.drawable.ic_weather_sleet_day;
		} 
		//  雪
		else if("阵雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day0;
		} else if("小雪".equals(weatherCondition) || "小到中雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day1;
		} else if("中雪".equals(weatherCondition)|| "中到大雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day2;
		} else if("大雪".equals(weatherCondition)|| "大到暴雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day3;
		} else if("暴雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day4;
		} 
		// 特殊
		else if("雾".equals(weatherCondition)){
			return R.drawable.ic_weather_foggy_day;
		} else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
				|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
				 || "霾".equals(weatherCondition)){
			return R.drawable.ic_weather_haze_day;
		} 
		
		
		// Reached for null, empty or unlisted text, so an unknown condition shows the same icon as
		// clear weather and the caller cannot tell the two apart from the return value.
		return R.drawable.ic_weather_sunny_day;
    }
	
	/**
	 * The second argument means a HeFeng code when dataSource matches and condition text
	 * otherwise. Passing a code such as "100" with another source falls through the text table to
	 * the sunny default.
	 */
	public int getWeatherIcon(String dataSource,String weatherCode) {
		if(HE_FENG_WEATHER.equals(dataSource)){
			return getHeFengWeatherIcon
					(weatherCode);
		}else{
			return getWeatherIcon(weatherCode);
		}
	}
	
	/**
	 * Maps HeFeng codes, compared as exact strings, to the same small-icon ids the text table
	 * uses. Several codes share an id: "101", "102" and "103" all give cloudy, and "309" gives
	 * rainny_day1 like "305". A padded or numeric-looking variant such as " 100" matches nothing.
	 */
	public int getHeFengWeatherIcon(String weatherCode){
		if("100".equals(weatherCode)){
			return R.drawable.ic_weather_sunny_day;
		}else if("101".equals(weatherCode)){
			return R.drawable.ic_weather_cloudy_day;
		}else if("102".equals(weatherCode)){
			return R.drawable.ic_weather_cloudy_day;
		}else if("103".equals(weatherCode)){
			return R.drawable.ic_weather_cloudy_day;
		}else if("104".equals(weatherCode)){
			return R.drawable.ic_weather_overcast_day;
		}else if("300".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day0;
		}else if("301".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day0;
		}else if("302".equals(weatherCode)){
			return R.drawable.ic_weather_thundershower;
		}else if("303".equals(weatherCode)){
			return R.drawable.ic_weather_thunder;
		}else if("304".equals(weatherCode)){
			return R.drawable.ic_weather_thundershower_hail_day;
		}else if("305".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day1;
		}else if("306".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day2;
		}else if("307".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day3;
		}else if("308".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day4;
		}else if("309".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day1;
		}else if("310".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day5;
		}else if("311".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day6;
		}else if("312".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day6;
		}else if("313".equals(weatherCode)){
			return R.drawable.ic_weather_freezing_rainny_day;
		}else if("404".equals(weatherCode)){
			return R.drawable.ic_weather_sleet_day;
		}else if("405".equals(weatherCode)){
			return R.drawable.ic_weather_sleet_day;
		}else if("406".equals(weatherCode)){
			// "406" is the only input in either icon table that yields ic_weather_shower_snow.
			return R.drawable.ic_weather_shower_snow;
		}else if("407".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day0;
		}else if("400".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day1;
		}else if("401".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day2;
		}else if("402".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day3;
		}else if("403".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day4;
		}else if("500".equals(weatherCode)){
			return R.drawable.ic_weather_foggy_day;
		}else if("501".equals(weatherCode)){
			return R.drawable.ic_weather_foggy_day;
		}else if("502".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day;
		}else if("503".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day;
		}else if("504".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day;
		}else if("506".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day;
		}else if("507".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day;
		}else if("508".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day;
		}else if("999".equals(weatherCode)){
			return R.drawable.ic_weather_icon_default;
		}
		return R.drawable.ic_weather_sunny_day;
	}
	
	/**
	 * Same dispatch rule as getWeatherIcon(String, String), but it returns the "_new" line-style
	 * ids.
	 */
	public int getWeatherLineIcon(String dataSource,String weatherCode) {
		if(HE_FENG_WEATHER.equals(dataSource)){
			return getHeFengWeatherLineIcon
					(weatherCode);
		}else{
			return getWeatherLineIcon(weatherCode);
		}
	}

	/**
	 * Mirrors getWeatherIcon(String) branch for branch, returning each id's "_new" variant. A
	 * condition added to one table and not the other makes the two styles disagree, e.g. the added
	 * text would show its own icon in one style and sunny in the other.
	 */
	public int getWeatherLineIcon(String weatherCondition) {
		if ("晴".equals(weatherCondition)) {
			return R.drawable.ic_weather_sunny_day_new;
		} else if("多云".equals(weatherCondition)){
			return R.drawable.ic_weather_cloudy_day_new;
		} else if("阴".equals(weatherCondition)){
			return R.drawable.ic_weather_overcast_day_new;
		} 
		// 雨
		else if("阵雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day0_new;
		} else if("小雨".equals(weatherCondition) || "小到中雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day1_new;
		} else if("中雨".equals(weatherCondition)|| "中到大雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day2_new;
		} else if("大雨".equals(weatherCondition)|| "大到暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day3_new;
		} else if("暴雨".equals(weatherCondition)|| "暴雨到大暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day4_new;
		} else if("大暴雨".equals(weatherCondition)|| "大暴雨到特大暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day5_new;
		} else if("特大暴雨".equals(weatherCondition)){
			return R.drawable.ic_weather_rainny_day6_new;
		} else if("冻雨".equals(weatherCondition)){
			return R.drawable.ic_weather_freezing_rainny_day_new;
		} 
		// 	雷暴
		else if("雷暴".equals(weatherCondition)){
			return R.drawable.ic_weather_thunder_new;
		} else if("雷阵雨".equals(weatherCondition)){
			return R.drawable.ic_weather_thundershower_new;
		} else if("雷阵雨伴有冰雹".equals(weatherCondition)){
			return R.drawable.ic_weather_thundershower_hail_day_new;
		}
		//  雨夹雪
		else if("雨夹雪".equals(weatherCondition)){
			return R.drawable.ic_weather_sleet_day_new;
		} 
		//  雪
		else if("阵雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day0_new;
		} else if("小雪".equals(weatherCondition) || "小到中雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day1_new;
		} else if("中雪".equals(weatherCondition)|| "中到大雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day2_new;
		} else if("大雪".equals(weatherCondition)|| "大到暴雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day3_new;
		} else if("暴雪".equals(weatherCondition)){
			return R.drawable.ic_weather_snow_day4_new;
		} 
		// 特殊
		else if("雾".equals(weatherCondition)){
			return R.drawable.ic_weather_foggy_day_new;
		} else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
				|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
				 || "霾".equals(weatherCondition)){
			return R.drawable.ic_weather_haze_day_new;
		} 
		
		// Same sunny fallback as the filled table, in its "_new" form.
		return R.drawable.ic_weather_sunny_day_new;
	}
	 
	/**
	 * Mirrors getHeFengWeatherIcon code for code with "_new" ids, including "406" giving
	 * shower_snow and "999" giving the default icon.
	 */
	public int getHeFengWeatherLineIcon(String weatherCode){
		if("100".equals(weatherCode)){
			return R.drawable.ic_weather_sunny_day_new;
		}else if("101".equals(weatherCode)){
			return R.drawable.ic_weather_cloudy_day_new;
		}else if("102".equals(weatherCode)){
			return R.drawable.ic_weather_cloudy_day_new;
		}else if("103".equals(weatherCode)){
			return R.drawable.ic_weather_cloudy_day_new;
		}else if("104".equals(weatherCode)){
			return R.drawable.ic_weather_overcast_day_new;
		}else if("300".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day0_new;
		}else if("301".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day0_new;
		}else if("302".equals(weatherCode)){
			return R.drawable.ic_weather_thundershower_new;
		}else if("303".equals(weatherCode)){
			return R.drawable.ic_weather_thunder_new;
		}else if("304".equals(weatherCode)){
			return R.drawable.ic_weather_thundershower_hail_day_new;
		}else if("305".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day1_new;
		}else if("306".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day2_new;
		}else if("307".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day3_new;
		}else if("308".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day4_new;
		}else if("309".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day1_new;
		}else if("310".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day5_new;
		}else if("311".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day6_new;
		}else if("312".equals(weatherCode)){
			return R.drawable.ic_weather_rainny_day6_new;
		}else if("313".equals(weatherCode)){
			return R.drawable.ic_weather_freezing_rainny_day_new;
		}else if("404".equals(weatherCode)){
			return R.drawable.ic_weather_sleet_day_new;
		}else if("405".equals(weatherCode)){
			return R.drawable.ic_weather_sleet_day_new;
		}else if("406".equals(weatherCode)){
			return R.drawable.ic_weather_shower_snow_new;
		}else if("407".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day0_new;
		}else if("400".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day1_new;
		}else if("401".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day2_new;
		}else if("402".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day3_new;
		}else if("403".equals(weatherCode)){
			return R.drawable.ic_weather_snow_day4_new;
		}else if("500".equals(weatherCode)){
			return R.drawable.ic_weather_foggy_day_new;
		}else if("501".equals(weatherCode)){
			return R.drawable.ic_weather_foggy_day_new;
		}else if("502".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day_new;
		}else if("503".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day_new;
		}else if("504".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day_new;
		}else if("506".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day_new;
		}else if("507".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day_new;
		}else if("508".equals(weatherCode)){
			return R.drawable.ic_weather_haze_day_new;
		}else if("999".equals(weatherCode)){
			// As in the filled table, only "999" reaches the default line icon. Other unknown
			// codes get sunny at the end.
			return R.drawable.ic_weather_icon_default_new;
		}
		return R.drawable.ic_weather_sunny_day_new;
	}
	
	/**
	 * Returns a themed badge Drawable for condition text, using coarser buckets than
	 * getWeatherIcon: three rain levels (showers, light to moderate, heavy and above) and three
	 * snow levels. Each branch calls resources.getDrawable before loadResource runs, so the
	 * bundled fallback is inflated even when the theme file loads. Unlisted text, including "雷暴"
	 * and null, leaves the result null.
	 */
	public Drawable loadWeatherIcon(String weatherCondition) {
		Drawable drawable = null;
		if ("晴".equals(weatherCondition)) {
			// The theme file name and the fallback resource share the base name
			// "theme_badge_weather_sunny_day". parseToWeatherIcon returns these same file names,
			// so a renamed file must change in both methods.
			drawable = loadResource("theme_badge_weather_sunny_day.png", 
					resources.getDrawable(R.drawable.theme_badge_weather_sunny_day));
        } else if("多云".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_cloudy_day.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_cloudy_day));
        } else if("阴".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_overcast_day.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_overcast_day));
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_rainny_day0.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_rainny_day0));
        } else if("小雨".equals(weatherCondition) || "小到中雨".equals(weatherCondition)
        		|| "中雨".equals(weatherCondition)|| "中到大雨".equals(weatherCondition)){
        	// Example: "中到大雨" lands here and gets rainny_day1, while "大到暴雨" goes on to the next
        	// branch and gets rainny_day2.
        	drawable =  loadResource("theme_badge_weather_rainny_day1.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_rainny_day1));
        } else if("大雨".equals(weatherCondition)|| "大到暴雨".equals(weatherCondition)
        		|| "暴雨".equals(weatherCondition)|| "暴雨到大暴雨".equals(weatherCondition)
        		|| "大暴雨".equals(weatherCondition)|| "大暴雨到特大暴雨".equals(weatherCondition)
        		|| "特大暴雨".equals(weatherCondition)){
        	// Seven terms from "大雨" to "特大暴雨" collapse into one badge, unlike the six distinct
        	// rain ids in the icon tables.
        	drawable = loadResource("theme_badge_weather_rainny_day2.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_rainny_day2));
        } else if("冻雨".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_freezing_rainny_day.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_freezing_rainny_day));
        } 
        // 	雷暴
        else if("雷阵雨".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_thundershower_day.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_thundershower_day));
        } else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_thundershower_hail_day.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_thundershower_hail_day));
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_sleet_day.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_sleet_day));
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_snow_day0.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_snow_day0));
        } else if("小雪".equals(weatherCondition) || "小到中雪".equals(weatherCondition)
        		|| "中雪".equals(weatherCondition)|| "中到大雪".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_snow_day1.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_snow_day1));
        } else if("大雪".equals(weatherCondition)|| "大到暴雪".equals(weatherCondition)
        		|| "暴雪".equals(weatherCondition)){
        	// "大雪", "大到暴雪" and "暴雪" share snow_day2, while lighter snow through "中到大雪" uses
        	// snow_day1.
        	drawable = loadResource("theme_badge_weather_snow_day2.png",
        			resources.getDrawable(R.drawable.theme_badge_weather_snow_day2));
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_foggy_day.png",
        			resources.getDrawable( R.drawable.theme_badge_weather_foggy_day));
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	drawable = loadResource("theme_badge_weather_haze_day.png",
        			resources.getDrawable( R.drawable.theme_badge_weather_haze_day));
        } 
		// Null when no branch matched, so callers must check before using the Drawable.
		return drawable;
    }
	
	/**
	 * Returns only the badge file name, using the same buckets and names as loadWeatherIcon.
	 * Unmatched input, including "雷暴" and null, gets the sunny file name, so the result is never
	 * null.
	 */
	public String parseToWeatherIcon(String weatherCondition) {
		String icon = null;
		if ("晴".equals(weatherCondition)) {
			icon = "theme_badge_weather_sunny_day.png";
        } else if("多云".equals(weatherCondition)){
        	icon = "theme_badge_weather_cloudy_day.png";
        } else if("阴".equals(weatherCondition)){
        	icon = "theme_badge_weather_overcast_day.png";
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_rainny_day0.png";
        } else if("小雨".equals(weatherCondition) || "小到中雨".equals(weatherCondition)
        		|| "中雨".equals(weatherCondition)|| "中到大雨".equals(weatherCondition)){
        	// Example: "中雨" returns "theme_badge_weather_rainny_day1.png", the same file
        	// loadWeatherIcon tries for it.
        	icon =  "theme_badge_weather_rainny_day1.png";
        } else if("大雨".equals(weatherCondition)|| "大到暴雨".equals(weatherCondition)
        		|| "暴雨".equals(weatherCondition)|| "暴雨到大暴雨".equals(weatherCondition)
        		|| "大暴雨".equals(weatherCondition)|| "大暴雨到特大暴雨".equals(weatherCondition)
        		|| "特大暴雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_rainny_day2.png";
        } else if("冻雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_freezing_rainny_day.png";
        } 
        // 	雷暴
        else if("雷阵雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_thundershower_day.png";
        } else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	icon = "theme_badge_weather_thundershower_hail_day.png";
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_sleet_day.png";
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_snow_day0.png";
        } else if("小雪".equals(weatherCondition) || "小到中雪".equals(weatherCondition)
        		|| "中雪".equals(weatherCondition)|| "中到大雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_snow_day1.png";
        } else if("大雪".equals(weatherCondition)|| "大到暴雪".equals(weatherCondition)
        		|| "暴雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_snow_day2.png";
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	icon = "theme_badge_weather_foggy_day.png";
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	icon = "theme_badge_weather_haze_day.png";
        } else{
        	// This default is where the method differs from loadWeatherIcon, which returns null in
        	// the same case.
        	icon = "theme_badge_weather_sunny_day.png";
        }
		return icon;
    }
	
	/**
	 * Night counterpart of parseToWeatherIcon: same buckets, with "_night" inserted before ".png".
	 * Example: "小到中雪" returns "theme_badge_weather_snow_day1_night.png". Unmatched input gets the
	 * sunny night name, so the result is never null.
	 */
	public String parseToWeatherNightIcon(String weatherCondition) {
		String icon = null;
		if ("晴".equals(weatherCondition)) {
			icon = "theme_badge_weather_sunny_day_night.png";
        } else if("多云".equals(weatherCondition)){
        	icon = "theme_badge_weather_cloudy_day_night.png";
        } else if("阴".equals(weatherCondition)){
        	icon = "theme_badge_weather_overcast_day_night.png";
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_rainny_day0_night.png";
        } else if("小雨".equals(weatherCondition) || "小到中雨".equals(weatherCondition)
        		|| "中雨".equals(weatherCondition)|| "中到大雨".equals(weatherCondition)){
        	icon =  "theme_badge_weather_rainny_day1_night.png";
        } else if("大雨".equals(weatherCondition)|| "大到暴雨".equals(weatherCondition)
        		|| "暴雨".equals(weatherCondition)|| "暴雨到大暴雨".equals(weatherCondition)
        		|| "大暴雨".equals(weatherCondition)|| "大暴雨到特大暴雨".equals(weatherCondition)
        		|| "特大暴雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_rainny_day2_night.png";
        } else if("冻雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_freezing_rainny_day_night.png";
        } 
        // 	雷暴
        else if("雷阵雨".equals(weatherCondition)){
        	icon = "theme_badge_weather_thundershower_day_night.png";
        } else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	icon = "theme_badge_weather_thundershower_hail_day_night.png";
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_sleet_day_night.png";
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_snow_day0_night.png";
        } else if("小雪".equals(weatherCondition) || "小到中雪".equals(weatherCondition)
        		|| "中雪".equals(weatherCondition)|| "中到大雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_snow_day1_night.png";
        } else if("大雪".equals(weatherCondition)|| "大到暴雪".equals(weatherCondition)
        		|| "暴雪".equals(weatherCondition)){
        	icon = "theme_badge_weather_snow_day2_night.png";
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	icon = "theme_badge_weather_foggy_day_night.png";
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	icon = "theme_badge_weather_haze_day_night.png";
        } else{
        	// Every path assigns icon, so the initial null is never returned.
        	icon = "theme_badge_weather_sunny_day_night.png";
        }
		return icon;
    }
	
	/**
	 * The second argument is a HeFeng code when dataSource matches and condition text otherwise,
	 * as in the icon dispatchers.
	 */
	public Drawable getWeatherBg(String dataSource,String weatherCondition) {
		if(HE_FENG_WEATHER.equals(dataSource)){
			return getHeFengWeatherBg
					(weatherCondition);
		}else{
			return getWeatherBg(weatherCondition);
		}
	}
	
	/**
	 * Loads a full background for condition text with broader groups than the badges: every rain
	 * term, freezing rain included, shares one rainy background, and every snow term shares one
	 * snow background. File names use the "theme_weather_bg_" prefix with "bg_weather_" resources
	 * as fallback. Unmatched input, including "雷暴" and null, returns null.
	 */
	public Drawable getWeatherBg(String weatherCondition) {
		Drawable drawable = null;
		if ("晴".equals(weatherCondition)) {
			drawable = loadResource("theme_weather_bg_sunny_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_sunny_day));
        } else if("多云".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_cloudy_day.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_cloudy_day));
        } else if("阴".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_overcast_day.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_overcast_day));
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)  || "小雨".equals(weatherCondition) 
        		|| "中雨".equals(weatherCondition)  || "大雨".equals(weatherCondition)
        		 || "暴雨".equals(weatherCondition)  || "大暴雨".equals(weatherCondition)
        		  || "特大暴雨".equals(weatherCondition)  || "冻雨".equals(weatherCondition)
        		    || "小到中雨".equals(weatherCondition) || "中到大雨".equals(weatherCondition) 
        		    || "大到暴雨".equals(weatherCondition) 
        		|| "暴雨到大暴雨".equals(weatherCondition)  || "大暴雨到特大暴雨".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_rainny_day.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_rainny_day));
        } 
        // 雷雨
        else if("雷阵雨".equals(weatherCondition) ){
        	drawable = loadResource("theme_weather_bg_thundershower_day.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_thundershower_day));
        } 
        // 冰雹
        else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	// The hail variant has its own background, while plain "雷阵雨" uses the thundershower
        	// one.
        	drawable = loadResource("theme_weather_bg_hail_day.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_hail_day));
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_sleet_day.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_sleet_day));
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)   || "小雪".equals(weatherCondition) 
        		|| "中雪".equals(weatherCondition)  || "小到中雪".equals(weatherCondition)
        		 || "中到大雪".equals(weatherCondition)  || "大雪".equals(weatherCondition)
        		  || "暴雪".equals(weatherCondition)  || "大到暴雪".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_snow_day.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_snow_day));
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_foggy_day.png",
        			context.getResources().getDrawable( R.drawable.bg_weather_foggy_day));
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_haze_day.png",
        			context.getResources().getDrawable( R.drawable.bg_weather_haze_day));
        } 
		return drawable;
    }
	
	/**
	 * Loads a background for a HeFeng code using the same file names and fallbacks as the text
	 * version, so one theme covers both sources. "302" and "303" share the thundershower
	 * background though their icons differ, and "999" matches no branch, so it and other unknown
	 * codes return null.
	 */
	public Drawable getHeFengWeatherBg(String weatherCode) {
		Drawable drawable = null;
		if ("100".equals(weatherCode)) {
			drawable = loadResource("theme_weather_bg_sunny_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_sunny_day));
		} else if ("101".equals(weatherCode)) {
			drawable = loadResource("theme_weather_bg_cloudy_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_cloudy_day));
		} else if ("102".equals(weatherCode)) {
			drawable = loadResource("theme_weather_bg_cloudy_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_cloudy_day));
		} else if ("103".equals(weatherCode)) {
			drawable = loadResource("theme_weather_bg_cloudy_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_cloudy_day));
		} else if ("104".equals(weatherCode)) {
			drawable = loadResource("theme_weather_bg_overcast_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_overcast_day));
		}
		// 雨
		else if("300".equals(weatherCode)  || "301".equals(weatherCode) 
				|| "305".equals(weatherCode)  || "309".equals(weatherCode)
				 || "306".equals(weatherCode)  || "307".equals(weatherCode)
				  || "308".equals(weatherCode)  || "310".equals(weatherCode)
				   || "311".equals(weatherCode) || "312".equals(weatherCode)){
			drawable = loadResource("theme_weather_bg_rainny_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_rainny_day));
        } 
        // 雷雨
        else if("302".equals(weatherCode) || "303".equals(weatherCode)){
        	drawable = loadResource("theme_weather_bg_thundershower_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_thundershower_day));
        } 
        // 冰雹
        else if("304".equals(weatherCode)){
        	drawable = loadResource("theme_weather_bg_hail_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_hail_day));
        }
        //  雨夹雪
        else if("313".equals(weatherCode)){
        	drawable = loadResource("theme_weather_bg_sleet_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_sleet_day));
        } 
        //  雪
        else if("400".equals(weatherCode)   || "401".equals(weatherCode) 
        		|| "402".equals(weatherCode)  || "404".equals(weatherCode)
        		 || "405".equals(weatherCode)  || "406".equals(weatherCode)
        		  || "407".equals(weatherCode)  || "403".equals(weatherCode)){
        	drawable = loadResource("theme_weather_bg_snow_day.png",
					context.getResources().getDrawable(R.drawable.bg_weather_snow_day));
        }
        // 特殊
        else if("500".equals(weatherCode)  || "501".equals(weatherCode)){
        	drawable = loadResource("theme_weather_bg_foggy_day.png",
					context.getResources().getDrawable( R.drawable.bg_weather_foggy_day));
        } else if("502".equals(weatherCode)  || "503".equals(weatherCode) 
        		|| "504".equals(weatherCode)  || "506".equals(weatherCode)
        		 || "507".equals(weatherCode)  || "508".equals(weatherCode)){
        	drawable = loadResource("theme_weather_bg_haze_day.png",
					context.getResources().getDrawable( R.drawable.bg_weather_haze_day));
        }
        
		// Null for unlisted codes, matching the text version's behaviour on unknown input.
		return drawable;
    }
	
	/**
	 * Night backgrounds for condition text only; there is no HeFeng-code night variant. The theme
	 * file names carry "_night", but the fallbacks are the day bg_weather_ resources, so without a
	 * themed night file the day image appears. Unmatched input returns null.
	 */
	public Drawable getWeatherNightBg(String weatherCondition) {
		Drawable drawable = null;
		if ("晴".equals(weatherCondition)) {
			// Example: "晴" tries "theme_weather_bg_sunny_day_night.png" and otherwise returns
			// bg_weather_sunny_day, the same fallback the day method uses.
			drawable = loadResource("theme_weather_bg_sunny_day_night.png",
					context.getResources().getDrawable(R.drawable.bg_weather_sunny_day));
        } else if("多云".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_cloudy_day_night.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_cloudy_day));
        } else if("阴".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_overcast_day_night.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_overcast_day));
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)  || "小雨".equals(weatherCondition) 
        		|| "中雨".equals(weatherCondition)  || "大雨".equals(weatherCondition)
        		 || "暴雨".equals(weatherCondition)  || "大暴雨".equals(weatherCondition)
        		  || "特大暴雨".equals(weatherCondition)  || "冻雨".equals(weatherCondition)
        		    || "小到中雨".equals(weatherCondition) || "中到大雨".equals(weatherCondition) 
        		    || "大到暴雨".equals(weatherCondition) 
        		|| "暴雨到大暴雨".equals(weatherCondition)  || "大暴雨到特大暴雨".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_rainny_day_night.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_rainny_day));
        } 
        // 雷雨
        else if("雷阵雨".equals(weatherCondition) ){
        	drawable = loadResource("theme_weather_bg_thundershower_day_night.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_thundershower_day));
        } 
        // 冰雹
        else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_hail_day_night.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_hail_day));
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_sleet_day_night.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_sleet_day));
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)   || "小雪".equals(weatherCondition) 
        		|| "中雪".equals(weatherCondition)  || "小到中雪".equals(weatherCondition)
        		 || "中到大雪".equals(weatherCondition)  || "大雪".equals(weatherCondition)
        		  || "暴雪".equals(weatherCondition)  || "大到暴雪".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_snow_day_night.png",
        			context.getResources().getDrawable(R.drawable.bg_weather_snow_day));
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_foggy_day_night.png",
        			context.getResources().getDrawable( R.drawable.bg_weather_foggy_day));
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	drawable = loadResource("theme_weather_bg_haze_day_night.png",
        			context.getResources().getDrawable( R.drawable.bg_weather_haze_day));
        } 
		return drawable;
    }
	
	/**
	 * Returns background file names with the same text groups as getWeatherBg, with two
	 * differences. Snow splits in two: "阵雪" through "中到大雪" give "theme_weather_bg_snow_day.png",
	 * while "大雪", "暴雪" and "大到暴雪" give "theme_weather_bg_snow_day1.png". Unmatched input gets the
	 * sunny name instead of null.
	 */
	public String parseToDidaWeather(String weatherCondition) {
		String drawable = null;
		if ("晴".equals(weatherCondition)) {
			drawable = "theme_weather_bg_sunny_day.png";
        } else if("多云".equals(weatherCondition)){
        	drawable = "theme_weather_bg_cloudy_day.png";
        } else if("阴".equals(weatherCondition)){
        	drawable = "theme_weather_bg_overcast_day.png";
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)  || "小雨".equals(weatherCondition) 
        		|| "中雨".equals(weatherCondition)  || "大雨".equals(weatherCondition)
        		 || "暴雨".equals(weatherCondition)  || "大暴雨".equals(weatherCondition)
        		  || "特大暴雨".equals(weatherCondition)  || "冻雨".equals(weatherCondition)
        		    || "小到中雨".equals(weatherCondition) || "中到大雨".equals(weatherCondition) 
        		    || "大到暴雨".equals(weatherCondition) 
        		|| "暴雨到大暴雨".equals(weatherCondition)  || "大暴雨到特大暴雨".equals(weatherCondition)){
        	drawable = "theme_weather_bg_rainny_day.png";
        } 
        // 雷雨
        else if("雷阵雨".equals(weatherCondition) ){
        	drawable = "theme_weather_bg_thundershower_day.png";
        } 
        // 冰雹
        else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	drawable = "theme_weather_bg_hail_day.png";
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	drawable = "theme_weather_bg_sleet_day.png";
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)   || "小雪".equals(weatherCondition) 
        		|| "中雪".equals(weatherCondition)  || "小到中雪".equals(weatherCondition)
        		 || "中到大雪".equals(weatherCondition)){
        	drawable = "theme_weather_bg_snow_day.png";
        } else if("大雪".equals(weatherCondition)
        		  || "暴雪".equals(weatherCondition)  || "大到暴雪".equals(weatherCondition)){
        	drawable = "theme_weather_bg_snow_day1.png";
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	drawable = "theme_weather_bg_foggy_day.png";
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	drawable = "theme_weather_bg_haze_day.png";
        } else{
        	// The default means this method never returns null, unlike getWeatherBg.
        	drawable = "theme_weather_bg_sunny_day.png";
        }
		return drawable;
    }
	
	/**
	 * Night counterpart of parseToDidaWeather, with the same split of snow into two files and
	 * "_night" before ".png". Example: "暴雪" returns "theme_weather_bg_snow_day1_night.png".
	 * Unknown text gets the sunny night name.
	 */
	public String parseToDidaNightWeather(String weatherCondition) {
		String drawable = null;
		if ("晴".equals(weatherCondition)) {
			drawable = "theme_weather_bg_sunny_day_night.png";
        } else if("多云".equals(weatherCondition)){
        	drawable = "theme_weather_bg_cloudy_day_night.png";
        } else if("阴".equals(weatherCondition)){
        	drawable = "theme_weather_bg_overcast_day_night.png";
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)  || "小雨".equals(weatherCondition) 
        		|| "中雨".equals(weatherCondition)  || "大雨".equals(weatherCondition)
        		 || "暴雨".equals(weatherCondition)  || "大暴雨".equals(weatherCondition)
        		  || "特大暴雨".equals(weatherCondition)  || "冻雨".equals(weatherCondition)
        		    || "小到中雨".equals(weatherCondition) || "中到大雨".equals(weatherCondition) 
        		    || "大到暴雨".equals(weatherCondition) 
        		|| "暴雨到大暴雨".equals(weatherCondition)  || "大暴雨到特大暴雨".equals(weatherCondition)){
        	drawable = "theme_weather_bg_rainny_day_night.png";
        } 
        // 雷雨
        else if("雷阵雨".equals(weatherCondition) ){
        	drawable = "theme_weather_bg_thundershower_day_night.png";
        } 
        // 冰雹
        else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	drawable = "theme_weather_bg_hail_day_night.png";
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	drawable = "theme_weather_bg_sleet_day_night.png";
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)   || "小雪".equals(weatherCondition) 
        		|| "中雪".equals(weatherCondition)  || "小到中雪".equals(weatherCondition)
        		 || "中到大雪".equals(weatherCondition)){
        	drawable = "theme_weather_bg_snow_day_night.png";
        } else if("大雪".equals(weatherCondition)
        		  || "暴雪".equals(weatherCondition)  || "大到暴雪".equals(weatherCondition)){
        	drawable = "theme_weather_bg_snow_day1_night.png";
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	drawable = "theme_weather_bg_foggy_day_night.png";
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	drawable = "theme_weather_bg_haze_day_night.png";
        } else{
        	drawable = "theme_weather_bg_sunny_day_night.png";
        }
		return drawable;
    }
	
	/**
	 * Maps condition text to one of seven fixed three-character codes. All rain terms, freezing
	 * rain included, give "05d". Both thunder entries give "07d". Sleet and every snow term give
	 * "08d". Fog and the dust and haze terms give "09d". Every returned value ends in "d", so no
	 * night form is ever produced.
	 */
	public String parseToWatchMakerWeather(String weatherCondition) {
		String watchMakerWeather = null;
		if ("晴".equals(weatherCondition)) {
			watchMakerWeather = "01d";
        } else if("多云".equals(weatherCondition)){
        	watchMakerWeather = "02d";
        } else if("阴".equals(weatherCondition)){
        	watchMakerWeather = "03d";
        } 
        // 雨
        else if("阵雨".equals(weatherCondition)  || "小雨".equals(weatherCondition) 
        		|| "中雨".equals(weatherCondition)  || "大雨".equals(weatherCondition)
        		 || "暴雨".equals(weatherCondition)  || "大暴雨".equals(weatherCondition)
        		  || "特大暴雨".equals(weatherCondition)  || "冻雨".equals(weatherCondition)
        		    || "小到中雨".equals(weatherCondition) || "中到大雨".equals(weatherCondition) 
        		    || "大到暴雨".equals(weatherCondition) 
        		|| "暴雨到大暴雨".equals(weatherCondition)  || "大暴雨到特大暴雨".equals(weatherCondition)){
        	watchMakerWeather = "05d";
        } 
        // 雷雨
        else if("雷阵雨".equals(weatherCondition) ){
        	watchMakerWeather = "07d";
        } 
        // 冰雹
        else if("雷阵雨伴有冰雹".equals(weatherCondition)){
        	// Hail with thunder returns the same code as plain "雷阵雨".
        	watchMakerWeather = "07d";
        }
        //  雨夹雪
        else if("雨夹雪".equals(weatherCondition)){
        	watchMakerWeather = "08d";
        } 
        //  雪
        else if("阵雪".equals(weatherCondition)   || "小雪".equals(weatherCondition) 
        		|| "中雪".equals(weatherCondition)  || "小到中雪".equals(weatherCondition)
        		 || "中到大雪".equals(weatherCondition)  || "大雪".equals(weatherCondition)
        		  || "暴雪".equals(weatherCondition)  || "大到暴雪".equals(weatherCondition)){
        	watchMakerWeather = "08d";
        }
        // 特殊
        else if("雾".equals(weatherCondition)){
        	watchMakerWeather = "09d";
        } else if("沙尘暴".equals(weatherCondition) || "浮尘".equals(weatherCondition) 
        		|| "扬沙".equals(weatherCondition) || "强沙尘暴".equals(weatherCondition)
        		 || "霾".equals(weatherCondition)){
        	watchMakerWeather = "09d";
        } else{
        	// Unmatched input, including "雷暴" and null, returns "01d", the same value as "晴".
        	watchMakerWeather = "01d";
        }
		return watchMakerWeather;
    }
	
	/**
	 * Shared loader for all themed Drawables. It asks BitmapUtils.loadBitmap for the named file
	 * using the singleton's Context. If that throws FileNotFoundException or yields null,
	 * defaultDraw is returned unchanged; otherwise a new BitmapDrawable wraps the bitmap on every
	 * call, with no caching. Other exceptions from the loader propagate to the caller.
	 */
	protected Drawable loadResource(String fileName,Drawable defaultDraw) {
		 Bitmap bmp = null;
		try {
			// The Context here is the one fixed by the first getInstance call, so a theme lookup
			// always resolves against that Context.
			bmp = BitmapUtils.loadBitmap(context,fileName);
		} catch (FileNotFoundException e) {
		}
		// bmp is still null here both when the loader threw and when it returned null, so both
		// cases take the fallback.
		if(bmp != null){
			return new BitmapDrawable(bmp);
		}else{
			return defaultDraw;
		}
	}
	
	/**
	 * Picks one of six air-quality backgrounds. Upper bounds are inclusive: 50 gives l1, 51 gives
	 * l2, 100 gives l2, 101 gives l3, 150 gives l3, 200 gives l4, and 201 to 300 give l5. Anything
	 * above 300 gives l6. The l5 band spans 100 values, while the lower bands span 50 each.
	 */
	public int getAQIBg(int aqi){
		if(aqi >= 0 && aqi <=50){
			return R.drawable.bg_aqi_l1;
		}else if(aqi > 50 && aqi <= 100  ){
			return R.drawable.bg_aqi_l2;
		}else if(aqi > 100 && aqi <= 150  ){
			return R.drawable.bg_aqi_l3;
		}else if(aqi > 150 && aqi <= 200  ){
			return R.drawable.bg_aqi_l4;
		}else if(aqi > 200 && aqi <= 300 ){
			return R.drawable.bg_aqi_l5;
		}else if(aqi > 300 ){
			// No upper limit, so very large values such as 999 still give l6.
			return R.drawable.bg_aqi_l6;
		}
		// Reached only for negative input, which every range test above rejects. Example: -5
		// returns bg_aqi_l1, the same as a clean reading.
		return R.drawable.bg_aqi_l1;
	}
	
}
