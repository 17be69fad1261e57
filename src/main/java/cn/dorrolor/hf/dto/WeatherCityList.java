/*
 * Holds a list of city search results. Each result exposes its id, city, province and country
 * through the WeatherCitySuggestionTransform accessors and can build a display title.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.entity.weather.WeatherCitySuggestionTransform;

import java.util.ArrayList;
import java.util.List;

public class WeatherCityList extends BaseResult {

	private static final long serialVersionUID = 2719142092579954456L;

	/**
	 * Starts empty rather than null, so callers can add or iterate without a check.
	 */
	public List<WeatherCity> data = new ArrayList<WeatherCity>();

	public static class WeatherCity implements BaseData, WeatherCitySuggestionTransform {
		public boolean isRecommend = false;
		public String id;
		public String city;
		public String province;
		public String country;
		public double latitude;
		public double longitude;
        /**
         * Joins city, province and country in that order with ", ", skipping an empty province or
         * country. For example, "Paris" with an empty province and country "France" gives "Paris,
         * France". The city must not be null, because new StringBuilder(null) throws
         * NullPointerException.
         */
        public String title() {
            StringBuilder sb = new StringBuilder(city);
            if (!StringUtils.isEmpty(province)) {
                sb.append(", ").append(province);
            }
            if (!StringUtils.isEmpty(country)) {
                sb.append(", ").append(country);
            }
            return sb.toString();
        }
        @Override
        public String cityCode() {
            return id;
        }
        @Override
        public String city() {
            return city;
        }
        @Override
        public String province() {
            return this.province;
        }
        @Override
        public String country() {
            return this.country;
        }
        
	}
}
