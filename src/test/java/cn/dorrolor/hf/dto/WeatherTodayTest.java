/*
 * Parses a sample weather reply with fastjson into WeatherToday and checks its fields. It also
 * checks the string resources that the UV and PM2.5 bands map to, first for the reply's own values
 * and then for values on both sides of each band edge.
 */
package cn.dorrolor.hf.dto;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WeatherTodayTest {

	/** A weather reply read as the app reads it, its numbers from text, and its bands as shown. */
	@Test
	public void replyParsesAndMapsUvAndPm25ToTheirBands() {
		String json = "{\"code\":0,\"data\":{\"city\":\"Oslo\",\"temperature\":\"12\",\"temperatureLow\":\"n/a\","
				+ "\"accuCc\":{\"UVIndex\":\"7\",\"pressure\":\"x\"},\"aqi\":{\"pm25\":\"115\",\"aqi\":\"60\"}}}";
		WeatherToday today = JSON.parseObject(json, WeatherToday.class); // as net.Request reads it
		assertEquals(0, today.code);
		assertEquals("Oslo", today.data.city);
		assertEquals(12, today.data.temperature);
		// Non-numeric text such as n/a reads as 0.
		assertEquals(0, today.data.temperatureLow);
		// The non-numeric pressure x reads as 1000.
		assertEquals(1000f, today.data.accuCc.pressure, 0f);
		assertEquals(60, today.data.aqi.aqi);

		Context context = RuntimeEnvironment.getApplication();
		assertEquals("UV very high", context.getString(today.data.accuCc.loadUvIndexResId()));
		assertEquals("Moderately polluted", context.getString(today.data.aqi.loadPm25ResId()));

		WeatherToday.TodayAccuCc cc = new WeatherToday.TodayAccuCc();
		// Pairs around each edge: below 3 low, 3 and 4 moderate, 5 and 6 high, 9 very high (7 from
		// the reply too), 10 and 15 extreme.
		int[] uv = {-1, 2, 3, 4, 5, 6, 9, 10, 15};
		String[] uvText = {"UV low", "UV low", "UV moderate", "UV moderate", "UV high", "UV high",
				"UV very high", "UV extreme", "UV extreme"};
		for (int i = 0; i < uv.length; i++) {
			cc.UVIndex = uv[i];
			assertEquals("uv " + uv[i], uvText[i], context.getString(cc.loadUvIndexResId()));
		}
		WeatherToday.TodayAqi aqi = new WeatherToday.TodayAqi();
		// Pairs straddle each edge: 34 excellent, 35 to 74 good, 75 lightly, 149 moderately (115
		// from the reply too), 150 to 249 heavily, 250 severely.
		int[] pm25 = {34, 35, 74, 75, 149, 150, 249, 250};
		String[] pmText = {"Excellent", "Good", "Good", "Lightly polluted", "Moderately polluted",
				"Heavily polluted", "Heavily polluted", "Severely polluted"};
		for (int i = 0; i < pm25.length; i++) {
			aqi.pm25 = pm25[i];
			assertEquals("pm25 " + pm25[i], pmText[i], context.getString(aqi.loadPm25ResId()));
		}
	}
}
