/*
 * Holds a list of WeatherToday.WeatherTodayData entries. The list starts empty, so callers can add
 * or iterate without a null check.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.net.BaseResult;

import java.util.ArrayList;
import java.util.List;

public class WeatherList extends BaseResult {
    private static final long serialVersionUID = -5163887188324152829L;
    public static final String TAG = WeatherList.class.getSimpleName();
    
    public List<WeatherToday.WeatherTodayData> weathers = new ArrayList<WeatherToday.WeatherTodayData>();
}
