// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.sug): receives place suggestions.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
