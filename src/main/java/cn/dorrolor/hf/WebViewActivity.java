/*
 * Displays a web page inside the app: the screen reads a title and a url, closes at once when the
 * url is empty, and otherwise loads the url into an embedded WebView. A swipe refresh layout wraps
 * the page. Page start and finish callbacks drive its spinner, and pulling it down reloads the
 * page. When loading fails, the refresh layout is hidden and an error view with a retry button
 * takes its place; retry swaps the views back and loads the first url again. Any title the web
 * content reports replaces the toolbar title.
 */
package cn.dorrolor.hf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.UIUtils;

import roboguice.inject.InjectView;

/**
 * 显示网页的Activity
 */
public class WebViewActivity extends BaseActionBarActivity {
    @InjectView(R.id.webview)
    private WebView webView;

    @InjectView(R.id.swipe_refresh_layout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @InjectView(R.id.net_error)
    private View vNetError;

    @InjectView(R.id.retry)
    private Button btnRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // title and url
        final String title = bundle.getString("title", "");
        final String url = bundle.getString("url", "");

        // Without a url there is nothing to show.
        if (StringUtils.isEmpty(url)) {
            toast(R.string.webview_err_url_invalid);
            finish();
            return;
        }

        setContentView(R.layout.activity_webview);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (StringUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(R.string.webview);
        } else {
            getSupportActionBar().setTitle(title);
        }
        if (isSupportLollipop()) {
            toolbar.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
        }

        // Each color resource id in UIUtils.PROGRESS_BAR_COLOR_RESES is resolved to a color value
        // in the same order, so the refresh spinner cycles through them.
        int[] colors = new int[UIUtils.PROGRESS_BAR_COLOR_RESES.length];
        for (int i = 0; i < UIUtils.PROGRESS_BAR_COLOR_RESES.length; i++) {
            colors[i] = getResources().getColor(UIUtils.PROGRESS_BAR_COLOR_RESES[i]);
        }
        swipeRefreshLayout.setColorSchemeColors(colors);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String webTitle) {
                if (StringUtils.isEmpty(webTitle)) {
                    getSupportActionBar().setTitle(R.string.webview);
                } else {
                    getSupportActionBar().setTitle(webTitle);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page is loaded in this same WebView. Returning
                // true tells the WebView that the load was handled here, so no outside browser is
                // opened.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                swipeRefreshLayout.setRefreshing(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This newer callback also fires for failed sub-resources such as images, so only
                // a main-frame failure swaps in the error view.
                if (request.isForMainFrame()) {
                    swipeRefreshLayout.setVisibility(View.INVISIBLE);
                    vNetError.setVisibility(View.VISIBLE);
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The older callback has no request to inspect, so any error it reports shows the
                // error view.
                swipeRefreshLayout.setVisibility(View.INVISIBLE);
                vNetError.setVisibility(View.VISIBLE);
            }
        });

        btnRetry.setOnClickListener(new FOnClickListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
                swipeRefreshLayout.setVisibility(View.VISIBLE);
                vNetError.setVisibility(View.GONE);
                // Retry reloads the url the screen was opened with, not the last page navigated
                // to.
                webView.loadUrl(url);
            }
        });

        webView.loadUrl(url);
    }

    /**
     * Other screens open this one through this helper. A missing or empty url makes onCreate show
     * a toast and close.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "浏览器界面";
    }
}
