/*
 * Guide screen that shows three instruction images, picking the English or the default drawable
 * set from the app's language flag.
 */
package cn.dorrolor.hf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.dorrolor.hf.base.BaseActionBarActivity;

import roboguice.inject.InjectView;

/**
 * App的说明界面
 *
 */
public class AppGuideActivity extends BaseActionBarActivity {

    @InjectView(R.id.app_guide_1)
    private ImageView ivGuide1;

    @InjectView(R.id.app_guide_2)
    private ImageView ivGuide2;

    @InjectView(R.id.app_guide_3)
    private ImageView ivGuide3;

    /**
     * Opens the guide with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AppGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_guide);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.how_to_use_app);
        if (isSupportLollipop()) {
            toolbar.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
        }
        // All three images switch together, so every guide image needs both an English drawable
        // and a default one.
        if (FoxApplication.isEnglishVersion()) {
            ivGuide1.setImageResource(R.drawable.explain_use_app_1_en);
            ivGuide2.setImageResource(R.drawable.explain_use_app_2_en);
            ivGuide3.setImageResource(R.drawable.explain_use_app_3_en);
        } else {
            ivGuide1.setImageResource(R.drawable.explain_use_app_1);
            ivGuide2.setImageResource(R.drawable.explain_use_app_2);
            ivGuide3.setImageResource(R.drawable.explain_use_app_3);
        }
    }

    /**
     * Returns this screen's fixed page label.
     */
    @Override
    public String getPageName() {
        return "应用说明界面";
    }
}
