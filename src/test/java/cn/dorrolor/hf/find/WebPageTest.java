package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WebViewActivity;
import cn.dorrolor.hf.utils.SchemaDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import roboguice.RoboGuice;
import roboguice.activity.RoboActivity;

/** A web page the app links to opens in its own browser screen. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void linkOpensThePage() {
        Activity home = Robolectric.buildActivity(RoboActivity.class).setup().get();
        String url = "http://127.0.0.1:1/activity.html?title=Autumn%20faces";
        RoboGuice.getInjector(home).getInstance(SchemaDispatcher.class).forward(url);
        Intent intent = shadowOf(home).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Autumn faces", page.getSupportActionBar().getTitle());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // a page without an address closes at once
        WebViewActivity.start(home, "Nothing", "");
        WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(none.isFinishing());
    }
}
