/*
 * Collects location suggestions, each with a title, a description and coordinates that default to
 * -1.
 */
package cn.dorrolor.riders.uber.dto;

import cn.dorrolor.foxutils.net.BaseResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果的封装
 */
public class UberSuggestionsDTO extends BaseResult {
	private static final long serialVersionUID = -3491901002305256821L;
	public static final String TAG = UberSuggestionsDTO.class.getSimpleName();

	public List<UberSuggestionData> datas = new ArrayList<>();

	public static class UberSuggestionData implements BaseData {
		private static final long serialVersionUID = -7954414219312162591L;

		public String title;
		public String des;
		public double latitude = -1;
        public double longitude = -1;
	}

	/**
	 * Appends a new entry in call order; duplicates are kept, and datas starts as an empty list,
	 * so this works on a fresh instance.
	 */
	public void addSuggestion(double latitude, double longitude, String title, String des) {
		UberSuggestionData data = new UberSuggestionData();
		data.des = des;
		data.latitude = latitude;
		data.longitude = longitude;
		data.title = title;
		datas.add(data);
	}

}
