/*
 * Sets up the about screen in onCreate: a toolbar with an up button, the app name with the
 * installed version, the watch model when one is cached, and a button that joins a group through
 * AppShareUtils.
 */
package cn.dorrolor.hf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.utils.AppShareUtils;
import cn.dorrolor.hf.utils.FOnClickListener;

import com.google.inject.Inject;

import roboguice.inject.InjectView;

/**
 * 关于我们APP
 *
 */
public class AboutUsActivity extends BaseActionBarActivity {

    @InjectView(R.id.join_us_at_baidu_tieba)
    private Button btnJoinUsAtBaiduTieba;

    @InjectView(R.id.at_us_at_sina_weibo)
    private Button btnAtUsAtSinaWeibo;

    @Inject
    private AppShareUtils appShareUtils;

    @InjectView(R.id.join_dida_qq_group)
    private Button btnJoinDidaQQGroup;

    @InjectView(R.id.about_us_app_name)
    private TextView tvAppName;

    @InjectView(R.id.about_us_watch_brand)
    private TextView tvWatchBrand;

    @Inject
    private CacheUtils cacheUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the toolbar and the injected views are used, because those fields refer
        // to views in this layout.
        setContentView(R.layout.activity_about_us);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about_us);
        // Elevation is applied only when the base-class platform check passes.
        if (isSupportLollipop()) {
            toolbar.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
        }

        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String currentVersion = pi.versionName;
            // The name line is formatted from a channel-name string and the versionName read from
            // this package's own PackageInfo.
            tvAppName.setText(getString(R.string.about_us_app_name_version, getString(R.string.about_us_app_name_chanel), currentVersion));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Falls back to the plain app name if the package lookup fails.
            tvAppName.setText(R.string.app_name);
        }

        // 获取手表的型号、品牌
        WatchInfoDTO watchInfoDTO = (WatchInfoDTO) cacheUtils.readObject("watch_info.cache");
        // The model line is shown only when the cached object exists and its modal field is
        // non-empty. Otherwise the view is set to GONE, so it takes up no layout space.
        if (watchInfoDTO != null && !StringUtils.isEmpty(watchInfoDTO.modal)) {
            tvWatchBrand.setVisibility(View.VISIBLE);
            tvWatchBrand.setText(getString(R.string.about_us_watch_brand, watchInfoDTO.modal));
        } else {
            tvWatchBrand.setVisibility(View.GONE);
        }

        btnJoinDidaQQGroup.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the base listener's handling before joining the group.
                super.onClick(v);
                appShareUtils.joinQQGroup(2);
            }
        });
    }

    @Override
    public String getPageName() {
        return "关于我们界面";
    }
}
