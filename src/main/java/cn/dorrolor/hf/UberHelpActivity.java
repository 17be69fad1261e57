/*
 * Shows a help screen with a transparent toolbar and up navigation, where one button opens a fixed
 * video address in whichever app handles a VIEW intent.
 */
package cn.dorrolor.hf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.utils.FOnClickListener;

import roboguice.inject.InjectView;

public class UberHelpActivity extends BaseActionBarActivity  {

    public static void start(Context context) {
        Intent intent = new Intent(context, UberHelpActivity.class);
        context.startActivity(intent);
    }

    /**
     * Parsed into a Uri on each click rather than once.
     */
    private final String VIDEO_URL = "http://v.youku.com/v_show/id_XMTU3MzYyNzgzNg==.html";

    @InjectView(R.id.uber_help_video)
    private Button btnVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uber_help);
        // Must come before getSupportActionBar(), which returns null until a support action bar
        // has been set.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.uber_plugin_help);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        initStatusBar();

        btnVideo.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps FOnClickListener's own click handling, which runs before the video is
                // launched.
                super.onClick(v);
                // An implicit VIEW intent with only the data Uri set, so the platform picks the
                // handling app.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(VIDEO_URL));
                UberHelpActivity.this.startActivity(intent);

            }
        });
    }

    @Override
    public String getPageName() {
        // A fixed label naming this help screen, returned for the base activity.
        return "优步插件帮助界面";
    }
}
