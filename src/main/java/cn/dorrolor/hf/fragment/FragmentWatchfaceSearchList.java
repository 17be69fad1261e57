/*
 * Runs watch face searches against SEARCH_WATCHFACE and pages through the results in the list
 * inherited from FragmentWatchFaceList. search stores the query and type, resets to page 1 and
 * calls refresh on the list; refreshWatchFaceDatas then requests page 1 and loadMoreWatchFaceDatas
 * each following page. query, currentSearchType and currentPage are shared by these requests, and
 * first-page outcomes go to an optional OnSearchListener as success, no results or error.
 */
package cn.dorrolor.hf.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.WatchFaceResult;

import java.util.HashMap;
import java.util.Map;

public class FragmentWatchfaceSearchList extends FragmentWatchFaceList {

    private String query;
    /**
     * Sent as parameter t; stays 0 unless search(query, type) supplies another value.
     */
    private int currentSearchType = 0;
    /**
     * 1-based page number sent as current; raised before each load-more request and lowered again
     * if that request errors.
     */
    private int currentPage = 1;
    private OnSearchListener onSearchListener;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHtmlEnable(true);
        setIsPullRefreshEnable(true);
    }

    @Override
    protected boolean needRefreshImmediately() {
        return false;
    }

    @Override
    protected void refreshWatchFaceDatas() {
        // Resets to the first page so the next load-more asks for page 2.
        currentPage = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("t", currentSearchType);
        params.put("current", currentPage);

        request.get(ServiceMap.SEARCH_WATCHFACE, params, new Response.Listener<WatchFaceResult>() {
            @Override
            public void onResponse(WatchFaceResult result) {
                // A nonzero code means the server rejected the search; its message is shown when
                // present, else a generic text.
                if (result.code != 0) {
                    if (StringUtils.isEmpty(result.msg)) {
                        toast(R.string.watchface_search_err_normal);
                    } else {
                        toast(getString(R.string.watchface_search_err_server_error, result.msg));
                    }
                    rvWatchfaces.setRefreshFail();
                    rvWatchfaces.setPullRefreshEnable(false);
                    if (onSearchListener != null) {
                        onSearchListener.onError();
                    }
                } else if (result.page != null && result.page.data != null && (!result.page.data.isEmpty() || !CollectionUtils.isEmpty(watchfaces))) {
                    // Old results are dropped before the new page is added, and each step posts a
                    // list update to the handler.
                    watchfaces.clear();
                    mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);

                    watchfaces.addAll(result.page.data);
                    mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);

                    rvWatchfaces.setRefreshSuccess();
                    // Load-more is re-enabled, then marked ready or stopped depending on whether
                    // the server reports more pages.
                    rvWatchfaces.turnOnLoadMore();
                    if (result.page.hasMore()) {
                        rvWatchfaces.setLoadMoreSuccess();
                    } else {
                        rvWatchfaces.stopLoadMore();
                    }
                    // Pull refresh is switched off after every first-page outcome; search turns it
                    // on again just before its own refresh.
                    rvWatchfaces.setPullRefreshEnable(false);

                    if (onSearchListener != null) {
                        onSearchListener.onSuccess();
                    }
                } else {
                    rvWatchfaces.setRefreshFail();
                    rvWatchfaces.setPullRefreshEnable(false);
                    if (onSearchListener != null) {
                        onSearchListener.onNoResults();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                // A failed request only disables pull refresh and reports onError, with no toast.
                rvWatchfaces.setPullRefreshEnable(false);
                if (onSearchListener != null) {
                    onSearchListener.onError();
                }
            }
        });
    }

    @Override
    protected void loadMoreWatchFaceDatas() {
        // Example: with page 1 shown, the first load-more sends current=2; if it errors,
        // currentPage returns to 1, so the next attempt asks for page 2 again.
        currentPage++;
        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        params.put("t", currentSearchType);
        params.put("current", currentPage);

        request.get(ServiceMap.SEARCH_WATCHFACE, params, new Response.Listener<WatchFaceResult>() {
            @Override
            public void onResponse(WatchFaceResult result) {
                // A response without page data marks the list as failed and adds nothing.
                if (result.page == null || result.page.data == null) {
                    rvWatchfaces.setRefreshFail();
                    return;
                }
                // Appended, not replaced, so earlier pages stay in the list.
                watchfaces.addAll(result.page.data);
                mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);

                rvWatchfaces.setRefreshSuccess();
                if (result.page.hasMore()) {
                    rvWatchfaces.setLoadMoreSuccess();
                } else {
                    rvWatchfaces.stopLoadMore();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                currentPage--;
                if (!StringUtils.isEmpty(error.msg)) {
                    toast(error.msg);
                }
                rvWatchfaces.setRefreshFail();
            }
        });
    }

    /**
     * Uses search type 0.
     */
    public void search(String query) {
        search(query, 0);
    }

    public void search(String query, int searchType) {
        this.query = query;
        currentPage = 1;
        currentSearchType = searchType;
        // Pull refresh is enabled just for this refresh; each refresh outcome turns it off again.
        rvWatchfaces.setPullRefreshEnable(true);
        rvWatchfaces.refresh();
    }

    /**
     * Empties the shown results without touching query, type or page.
     */
    public void clear() {
        watchfaces.clear();
        mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    /**
     * Gets one callback per first-page response; load-more responses do not notify it.
     */
    public interface OnSearchListener {
        void onSuccess();

        void onNoResults();

        void onError();
    }
}
