/*
 * Reacts to two kinds of broadcast. A download-complete broadcast triggers
 * AppChannelManager.installPackage, but only when its download id equals the one saved under
 * "key_channel_downloading_id". Every other broadcast starts the weather alarm and then starts
 * PhoneStateSynService.
 */
package cn.dorrolor.hf.receiver;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.service.PhoneStateSynService;
import cn.dorrolor.hf.utils.AppChannelManager;
import cn.dorrolor.hf.utils.WeatherUpdateManager;

import com.google.inject.Inject;

import roboguice.receiver.RoboBroadcastReceiver;

public class BootReceiver extends RoboBroadcastReceiver {

    private final String TAG = "FoxClock-" + BootReceiver.class.getSimpleName();

    @Inject
    private CacheUtils cacheUtils;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    @Inject
    private WeatherUpdateManager weatherUpdateManager;

    @Inject
    private AppChannelManager appChannelManager;

    @Override
    protected void handleReceive(Context context, Intent intent) {
        // The RoboGuice superclass call runs first, before any injected field below is used.
        super.handleReceive(context, intent);

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // The extra and the stored id both default to -1. When neither is present they compare
            // equal, so the install branch still runs.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            long channelDownloadId = sharedPreferenceUtils.getLong("key_channel_downloading_id", -1);
            if (channelDownloadId == downloadId) {
                appChannelManager.installPackage();
            }
        } else {
            // Any action that is not a download completion lands here, because this receiver has
            // no other action check.
            weatherUpdateManager.startAlarm();

            Intent i = new Intent(context, PhoneStateSynService.class);
            context.startService(i);
        }
    }

}
