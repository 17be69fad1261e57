/*
 * Models one day's weather for a city as a BaseResult wrapping a WeatherTodayData, which holds
 * daily forecasts, indexes and optional current-condition and air-quality groups. String setters
 * let parsed text fill numeric fields: empty text leaves the field untouched, and non-numeric text
 * stores a fallback instead of throwing. The two load methods map a reading onto a band and return
 * an R.string id for that band's label.
 */
package cn.dorrolor.hf.dto;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.config.R;

import java.util.Date;
import java.util.List;

public class WeatherToday extends BaseResult {

	private static final long serialVersionUID = 4827216117792854718L;

	public static final String INDEX_SPORT = "sport";
	public static final String INDEX_UV = "uv";
	public static final String INDEX_FLU = "flu";
	public static final String INDEX_CW = "cw";
	public static final String INDEX_DRSG = "drsg";
	public static final String INDEX_TRAV = "trav";

	public static final String TAG = "cn.dorrolor.hf.dto.WeatherToday";

	/**
	 * This field is null after the no-argument constructor. Set it directly or pass it to the
	 * one-argument constructor.
	 */
	public WeatherTodayData data;

	public WeatherToday() {

	}

	public WeatherToday(WeatherTodayData data) {
		super();
		this.data = data;
	}

	/**
	 * The per-city payload. isLocated defaults to false, and indexs, dayWeathers, accuCc and aqi
	 * all start null, so readers must check them.
	 */
	public static class WeatherTodayData implements BaseData {
		public boolean isLocated = false;
		private static final long serialVersionUID = 4343159113178654363L;
		public String cityCode;
		public String city;
		public String country;
		public String dataSource;
		public String time;
		public String weather;
		public int temperature;
		public String wd;
		public String ws;
		public String sd;
		public String rainCapacity;
		public int temperatureLow;
		public int temperatureHigh;
		
		public String conditionCode;
		
		public List<TodayIndex> indexs;
		public List<DayWeather> dayWeathers;
		public TodayAccuCc accuCc;
		public TodayAqi aqi;
		
		/**
		 * Text that StringUtils.isEmpty reports as empty keeps the previous value. "-3" stores -3.
		 * "3.5" or "abc" stores 0, because Integer.parseInt rejects them and the exception is
		 * swallowed.
		 */
		public void setTemperature(String temperatureStr) {
			if (!StringUtils.isEmpty(temperatureStr)) {
				int tmpTemperature = 0;
				try {
					tmpTemperature = Integer.parseInt(temperatureStr);
				} catch (NumberFormatException e) {

				}
				this.temperature = tmpTemperature;
			}
		}

		/**
		 * Uses the same parse-or-zero rule as setTemperature, for the daily low.
		 */
		public void setTemperatureLow(String temperatureStr) {
			if (!StringUtils.isEmpty(temperatureStr)) {
				int tmpTemperature = 0;
				try {
					tmpTemperature = Integer.parseInt(temperatureStr);
				} catch (NumberFormatException e) {

				}
				this.temperatureLow = tmpTemperature;
			}
		}

		/**
		 * Uses the same rule for the daily high. A failed parse stores 0, so a stored 0 cannot
		 * tell a real zero from bad input.
		 */
		public void setTemperatureHigh(String temperatureStr) {
			if (!StringUtils.isEmpty(temperatureStr)) {
				int tmpTemperature = 0;
				try {
					tmpTemperature = Integer.parseInt(temperatureStr);
				} catch (NumberFormatException e) {

				}
				this.temperatureHigh = tmpTemperature;
			}
		}
	}

	public static class TodayIndex implements BaseData {
		public String code;
		public String title;
		public String des;
	}

	public static class DayWeather implements BaseData {
		private static final long serialVersionUID = -8755447407199109026L;
		public String condition;
		public String conditionCode;
		public int tempHigh;
		public int tempLow;
		
		public Date dateMilliscond;
	}
	
	/**
	 * Current-condition readings. Each float setter has its own fallback for unparseable text, for
	 * example 1000 for pressure and 25 for feel temperature, rather than 0.
	 */
	public static class TodayAccuCc implements BaseData {
		private static final long serialVersionUID = 7644772374605469715L;
		public float realFeelTemperature;
		public float relativeHumidity;
		public float pressure;
		public int UVIndex;
		public float visibility;
		public int windDirectionDegrees;
		public float windSpeed;
		
		/**
		 * "1013.2" stores 1013.2, "n/a" stores the fallback 1000, and empty text changes nothing.
		 */
		public void setPressure(String pressureStr) {
			if (!StringUtils.isEmpty(pressureStr)) {
				float tmp = 1000f;
				try {
					tmp = Float.parseFloat(pressureStr);
				} catch (NumberFormatException e) {

				}
				this.pressure = tmp;
			}
		}

		/**
		 * The fallback is 25 when the text is not a float.
		 */
		public void setRealFeelTemperature(String realFeelTemperatureStr) {
			if (!StringUtils.isEmpty(realFeelTemperatureStr)) {
				float tmp = 25f;
				try {
					tmp = Float.parseFloat(realFeelTemperatureStr);
				} catch (NumberFormatException e) {

				}
				this.realFeelTemperature = tmp;
			}
		}
		
		public void setRelativeHumidity(String relativeHumidityStr) {
			if (!StringUtils.isEmpty(relativeHumidityStr)) {
				float tmp = 50f;
				try {
					tmp = Float.parseFloat(relativeHumidityStr);
				} catch (NumberFormatException e) {

				}
				this.relativeHumidity = tmp;
			}
		}

		/**
		 * Only integers parse, so "5.5" stores 0, which loadUvIndexResId then places in the lowest
		 * band.
		 */
		public void setUVIndex(String uvIndexStr) {
			if (!StringUtils.isEmpty(uvIndexStr)) {
				int tmp = 0;
				try {
					tmp = Integer.parseInt(uvIndexStr);
				} catch (NumberFormatException e) {

				}
				this.UVIndex = tmp;
			}
		}
		
		/**
		 * The fallback is 10, the same value setWindSpeed uses.
		 */
		public void setVisibility(String visibilityStr) {
			if (!StringUtils.isEmpty(visibilityStr)) {
				float tmp = 10f;
				try {
					tmp = Float.parseFloat(visibilityStr);
				} catch (NumberFormatException e) {

				}
				this.visibility = tmp;
			}
		}
		
		public void setWindDirectionDegrees(String windDirectionDegreesStr) {
			if (!StringUtils.isEmpty(windDirectionDegreesStr)) {
				int tmp = 0;
				try {
					tmp = Integer.parseInt(windDirectionDegreesStr);
				} catch (NumberFormatException e) {

				}
				this.windDirectionDegrees = tmp;
			}
		}
		
		public void setWindSpeed(String windSpeedStr) {
			if (!StringUtils.isEmpty(windSpeedStr)) {
				float tmp = 10f;
				try {
					tmp = Float.parseFloat(windSpeedStr);
				} catch (NumberFormatException e) {

				}
				this.windSpeed = tmp;
			}
		}
		
		/**
		 * Sorts the index into five bands: 0–2, 3–4, 5–6, 7–9 and 10 or more. For example, 8 fails
		 * the first three tests and returns un_index4.
		 */
		public int loadUvIndexResId() {
			
			if (UVIndex >= 0 && UVIndex <= 2) {
				return R.string.un_index1;
			} else if (UVIndex >= 3 && UVIndex <= 4) {
				return R.string.un_index2;
			} else if (UVIndex >= 5 && UVIndex <= 6) {
				return R.string.un_index3;
			} else if (UVIndex >= 7 && UVIndex <= 9) {
				return R.string.un_index4;
			} else if (UVIndex >= 10) {
				return R.string.un_index5;
			} else {
				// Only negative values get here, and they share the lowest band's label.
				return R.string.un_index1;
			}
		}
		
	}
	
	/**
	 * Air-quality readings. Every string setter skips empty text and stores 0 when parsing fails.
	 */
	public static class TodayAqi implements BaseData {
		private static final long serialVersionUID = 1252842723129136341L;
		public int pm25;
		public int pm10;
		public int so2;
		public int no2;
		public int aqi;
		public String spot;
		public String src;
		public Date pub_time;
		
		/**
		 * "42" stores 42, but "42.0" stores 0.
		 */
		public void setPm25(String pm25Str) {
			if (!StringUtils.isEmpty(pm25Str)) {
				int tmpPm25 = 0;
				try {
					tmpPm25 = Integer.parseInt(pm25Str);
				} catch (NumberFormatException e) {

				}
				this.pm25 = tmpPm25;
			}
		}

		public void setPm10(String pm10Str) {
			if (!StringUtils.isEmpty(pm10Str)) {
				int tmpPm10 = 0;
				try {
					tmpPm10 = Integer.parseInt(pm10Str);
				} catch (NumberFormatException e) {

				}
				this.pm10 = tmpPm10;
			}
		}

		public void setSo2(String so2Str) {
			if (!StringUtils.isEmpty(so2Str)) {
				int tmpSO2 = 0;
				try {
					tmpSO2 = Integer.parseInt(so2Str);
				} catch (NumberFormatException e) {

				}
				this.so2 = tmpSO2;
			}
		}

		public void setNo2(String no2Str) {
			if (!StringUtils.isEmpty(no2Str)) {
				int tmpNO2 = 0;
				try {
					tmpNO2 = Integer.parseInt(no2Str);
				} catch (NumberFormatException e) {

				}
				this.no2 = tmpNO2;
			}
		}

		public void setAqi(String aqiStr) {
			if (!StringUtils.isEmpty(aqiStr)) {
				int tmpAQI = 0;
				try {
					tmpAQI = Integer.parseInt(aqiStr);
				} catch (NumberFormatException e) {

				}
				this.aqi = tmpAQI;
			}
		}
		
		/**
		 * Uses six half-open bands: [0,35), [35,75), [75,115), [115,150), [150,250) and 250
		 * upward. For example, 80 matches the third test and returns pm25_quality3. A boundary
		 * value such as 35 belongs to the higher band.
		 */
		public int loadPm25ResId() {
			
			if (pm25 >= 0 && pm25 < 35) {
				return R.string.pm25_quality1;
			} else if (pm25 >= 35 && pm25 < 75) {
				return R.string.pm25_quality2;
			} else if (pm25 >= 75 && pm25 < 115) {
				return R.string.pm25_quality3;
			} else if (pm25 >= 115 && pm25 < 150) {
				return R.string.pm25_quality4;
			} else if (pm25 >= 150 && pm25 < 250) {
				return R.string.pm25_quality5;
			} else if (pm25 >= 250) {
				return R.string.pm25_quality6;
			} else {
				// Only a negative pm25 gets here, and it is labelled like the cleanest band.
				return R.string.pm25_quality1;
			}
		}
	}
}
