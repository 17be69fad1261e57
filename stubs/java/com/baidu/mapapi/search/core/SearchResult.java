// Stand-in for the Baidu map SDK (com.baidu.mapapi.search.core): what every search result carries,
// its error state.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR
	}

	/**
	 * Error is always NO_ERROR in this stub; in the Baidu SDK, ERRORNO has more values, such as
	 * RESULT_NOT_FOUND, and a failed search reports them here.
	 */
	public ERRORNO error = ERRORNO.NO_ERROR;
}
