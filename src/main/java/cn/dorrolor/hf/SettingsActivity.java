/*
 * Settings screen where the user can log out, clear cached watch-face data, set the watch's
 * screen-on duration and shake sensitivity, turn automatic watch-face syncing on or off, check the
 * app channel package, and export local databases when log collection is enabled. Choices are kept
 * in SharedPreferenceUtils under string keys. Watch settings are also sent to the watch as
 * serializable DTOs through a WearableUtils engine built on a Wearable GoogleApiClient. onCreate
 * reads each stored value before it attaches the matching listener, so restoring the UI writes
 * nothing back and sends nothing to the watch. The resultCode field changes only after a
 * successful logout, and finish() hands it to the caller.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.SynResultCallback;
import cn.dorrolor.hf.connect.WearableDataSynEngin;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.dto.ScreenOnInfo;
import cn.dorrolor.hf.dto.ShakeSensitiveValueDTO;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.secure.LoginManager;
import cn.dorrolor.hf.utils.AppChannelManager;
import cn.dorrolor.hf.utils.FOnCheckedChangeListener;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.watchface.utils.Constance;

import com.gc.materialdesign.views.Slider;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import roboguice.inject.InjectView;

/**
 * The Wearable listener interfaces let onConnected register this activity for node, message and
 * data events; the event callbacks themselves have empty bodies.
 */
public class SettingsActivity extends BaseActionBarActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener,
        NodeApi.NodeListener,
        MessageApi.MessageListener {
    @InjectView(R.id.settings_clean_caches)
    private View vCleanCaches;
    @InjectView(R.id.settings_exit)
    private View vExit;
    /**
     * 在退出系统时显示的一个进度条控制器
     */
    @InjectView(R.id.settings_exiting)
    private CircleProgressBar cpbExit;
    @InjectView(R.id.settings_export_dev_db)
    private View vExportDevDb;
    @InjectView(R.id.settings_export_dev_db_line)
    private View vExportDevDbLine;
    @InjectView(R.id.settings_export_watchface_db)
    private View vExportWatchfaceDb;
    @InjectView(R.id.settings_export_watchface_db_line)
    private View vExportWatchfaceDbLine;
    @InjectView(R.id.settings_auto_persist_to_watch_checkbox)
    private SwitchCompat switchAutoPersistToWatch;

    @InjectView(R.id.settings_validate_app_channel)
    private View vValidateAppChannel;
    /**
     * 该屏幕显示的时间长度
     */
    @InjectView(R.id.settings_screen_on_duration)
    private View vScreenOnDuration;
    @InjectView(R.id.settings_screen_on_duration_detail)
    private TextView tvScreenOnDetail;
    /**
     * Each entry is the label for one screen-on option and lines up by index with
     * screenOnDurations; currentScreenOnIndex points into both arrays.
     */
    private String[] screenOnDurationTips;
    private int currentScreenOnIndex;
    private int[] screenOnDurations;
    private AlertDialog dialogScreenOnDuration;
    /**
     * 手表摇一摇的相关配置
     */
    @InjectView(R.id.settings_watch_shake_checkbox)
    private SwitchCompat switchWatchShake;
    @InjectView(R.id.settings_watch_shake_sensitive)
    private View vWatchShakeSensitive;
    @InjectView(R.id.settings_watch_shake_sensitive_box)
    private View vWatchShakeSensitiveBox;
    @InjectView(R.id.settings_watch_shake_sensitive_detail)
    private TextView tvWatchShakeSensitiveDetail;
    private AlertDialog dialogShakeSensitive;
    private int currentWatchShakeValue;
    /**
     * The slider works on an offset scale: it runs from shakeWatchValueMin to shakeWatchValueMax,
     * and adding shakeWatchValueDelta to its position gives the stored sensitivity held in
     * currentWatchShakeValue.
     */
    private int shakeWatchValueMin;
    private int shakeWatchValueMax;
    private int shakeWatchValueDelta;
    private int shakeValueMin;
    private int shakeValueMax;
    private int shakeValueDelta;
    private int currentShakeValue;

    @Inject
    private CacheUtils cacheUtils;
    @Inject
    private LoginManager loginManager;
    @Inject
    private Request request;
    @Inject
    private AppChannelManager appChannelManager;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Stays 0 until a logout succeeds and then becomes 1001; finish() passes it to setResult, so a
     * caller that used startForResult can tell that the user logged out.
     */
    private int resultCode;
    private GoogleApiClient mGoogleApiClient;
    private WearableDataSynEngin wearableUtils;
    private WatchfaceManager watchfaceManager;

    /**
     * Opens the screen without expecting a result; startForResult below uses request code 1001
     * instead.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivityForResult(intent, 1001);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client gets this activity as its connection callbacks, and onConnected then adds the
        // Wearable listeners.
        mGoogleApiClient = new GoogleApiClient.Builder(SettingsActivity.this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(SettingsActivity.this)
                .addOnConnectionFailedListener(SettingsActivity.this)
                .build();
        // Every setting sent to the watch from this screen goes through this engine, which is
        // built on mGoogleApiClient.
        wearableUtils = new WearableUtils(this, mGoogleApiClient);

        watchfaceManager = WatchfaceManager.getInstanse(this);

        setContentView(R.layout.activity_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
        if (isSupportLollipop()) {
            toolbar.setElevation(getResources().getDimension(R.dimen.card_elevation_deep));
        }

        UIUtils.initLoadingProgressBar(cpbExit);

        /**
         * 初始化亮屏时长的相关配置
         */
        currentScreenOnIndex = sharedPreferenceUtils.getInt("key_current_screen_on_index", 0);
        // The stored index is used directly on the screen_on_text array, so it must stay within
        // that array's length.
        screenOnDurationTips = getResources().getStringArray(R.array.screen_on_text);
        screenOnDurations = getResources().getIntArray(R.array.screen_on_duration);
        tvScreenOnDetail.setText(getString(R.string.settings_screen_on_duration_detail, screenOnDurationTips[currentScreenOnIndex]));

        // Caches are cleared as soon as the button is tapped, before the server answers. Local
        // login state is reset only when the server replies with RESPONCE_LOGOUT_SUCCESS.
        vExit.setOnClickListener(new FOnClickListener() {
            @Override public void onClick(View v) {
                super.onClick(v);
                cpbExit.setVisibility(View.VISIBLE);
                cleanCaches();
                request.post(ServiceMap.LOGOUT, new Response.Listener<BaseResult>() {
                    @Override public void onResponse(BaseResult result) {
                        // On success, the login flag is cleared in the preference, in the static
                        // LoginManager.IS_LOGIN and through exitLogin, and downloaded watch faces
                        // are removed.
                        if (result.code == BaseResult.RESPONCE_LOGOUT_SUCCESS) {
                            sharedPreferenceUtils.put("key_is_login", false);
                            LoginManager.IS_LOGIN = false;
                            loginManager.exitLogin();
                            cpbExit.setVisibility(View.GONE);
                            resultCode = 1001;
                            // 同时清除下载的表盘
                            watchfaceManager.clearDownloadedWatchfaces();
                        } else {
                            // When the server refuses the logout, a toast appears only if the
                            // reply carries a non-empty message.
                            if (!StringUtils.isEmpty(result.msg)) {
                                toast(result.msg);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override public void onErrorResponse(BaseResult error) {
                        // On an error response the spinner is hidden and no login state changes.
                        cpbExit.setVisibility(View.GONE);
                    }
                });
            }
        });

        /**
         * 是否将表盘同步到手表
         */
        boolean autoPersistToWatch = sharedPreferenceUtils.getBoolean("key_persist_to_watch", false);
        // The saved value is applied before the listener is attached, so restoring it does not
        // write the preference again.
        switchAutoPersistToWatch.setChecked(autoPersistToWatch);
        switchAutoPersistToWatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferenceUtils.put("key_persist_to_watch", isChecked);
                if (isChecked) {
                    // Turning sync on also clears the flag for the sync prompt; turning it off
                    // leaves that flag unchanged.
                    sharedPreferenceUtils.put("key_need_to_show_persist_to_watch_dialog", false);
                }
            }
        });

        /**
         * 必须先读取开关状态，才能从后续判断中正确的显示是否开启了摇一摇查看时间的阈值控制器
         */
        boolean enableWatchShake = sharedPreferenceUtils.getBoolean("key_watch_shake_enable", true);
        // The listener is attached further down, so setting the restored state here sends no DTO
        // to the watch.
        switchWatchShake.setChecked(enableWatchShake);

        /**
         * 初始化手表摇一摇查看时间的阈值
         */
        int[] watchShakeLevels = UIUtils.getWatchShakeSensitiveLevel(this);
        // The first sensitivity level becomes the offset, and the last level minus that offset
        // becomes the slider's top end.
        shakeWatchValueDelta = watchShakeLevels[0];
        shakeWatchValueMin = 0;
        shakeWatchValueMax = watchShakeLevels[watchShakeLevels.length - 1] - shakeWatchValueDelta;
        // For example, levels that start at 500 and end at 3500 give delta 500 and a slider range
        // of 0 to 3000; with nothing saved, the default is (3000 + 0) / 2 + 500 = 2000.
        currentWatchShakeValue = sharedPreferenceUtils.getInt("key_watch_shake_sensitive_value", (shakeWatchValueMax + shakeWatchValueMin) / 2 + shakeWatchValueDelta);
        tvWatchShakeSensitiveDetail.setText(UIUtils.findWatchShakeLevelTip(this, currentWatchShakeValue));

        // At startup the box matches the switch without any animation.
        if (switchWatchShake.isChecked()) {
            vWatchShakeSensitiveBox.setVisibility(View.VISIBLE);
        } else {
            vWatchShakeSensitiveBox.setVisibility(View.GONE);
        }

        switchWatchShake.setOnCheckedChangeListener(new FOnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                super.onCheckedChanged(v, isChecked);
                if (isChecked) {
                    sharedPreferenceUtils.put("key_watch_shake_enable", true);
                    // 显示摇一摇的阈值调整
                    if (vWatchShakeSensitiveBox.getVisibility() != View.VISIBLE) {
                        // The visibility checks stop the expand and collapse animations from
                        // replaying when the box is already in the target state.
                        showWatchShakeSensitiveController();
                    }

                    // 将手机端的重力感应阈值同步到手表
                    int value = sharedPreferenceUtils.getInt("key_watch_shake_sensitive_value", 2000);
                    // Enabling shake sends the saved sensitivity again, or 2000 if the key has
                    // never been written.
                    ShakeSensitiveValueDTO dto = new ShakeSensitiveValueDTO(value);
                    wearableUtils.sendSerializable(dto, "cn.dorrolor.hf.dto.ShakeSensitiveValueDTO", null);
                } else {
                    sharedPreferenceUtils.put("key_watch_shake_enable", false);
                    // 隐藏摇一摇的阈值调整
                    if (vWatchShakeSensitiveBox.getVisibility() == View.VISIBLE) {
                        hideWatchShakeSensitiveController();
                    }

                    // 将手机端的重力感应关闭的值同步到手表
                    ShakeSensitiveValueDTO dto = new ShakeSensitiveValueDTO(-1);
                    // -1 is the value sent to the watch when shake is turned off.
                    wearableUtils.sendSerializable(dto, "cn.dorrolor.hf.dto.ShakeSensitiveValueDTO", null);
                }
            }
        });

        vWatchShakeSensitive.setOnClickListener(new FOnClickListener() {
            @Override public void onClick(View v) {
                super.onClick(v);
                showWatchShakeSensitiveDialog();
            }
        });

        // Clears the same four cache entries that logout clears, and always shows the success
        // toast.
        vCleanCaches.setOnClickListener(new FOnClickListener() {
            @Override public void onClick(View v) {
                super.onClick(v);
                cleanCaches();
                toast(R.string.clean_caches_success);
            }
        });

        vValidateAppChannel.setOnClickListener(new FOnClickListener() {
            @Override public void onClick(View v) {
                super.onClick(v);
                // The action depends on the DownloadManager status from appChannelManager: a
                // running download only shows a toast, a finished download installs the package,
                // and any other status restarts channel validation.
                int status = appChannelManager.getDownloadStatus();
                if (status == DownloadManager.STATUS_RUNNING) {
                    toast(R.string.app_pkg_downloading);
                } else if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Uses the APK named by buildApkName in the app's external "updates" folder if
                    // that file exists; otherwise it calls the no-argument installPackage.
                    File file = new File(getExternalFilesDir("updates"), appChannelManager.buildApkName());
                    if (file.exists()) {
                        appChannelManager.installPackage(file);
                    } else {
                        appChannelManager.installPackage();
                    }
                } else {
                    // reset runs before validate, and the match toast appears only if isMatch is
                    // true right after validate returns.
                    appChannelManager.reset();
                    appChannelManager.validate();
                    if (appChannelManager.isMatch()) {
                        toast(R.string.app_channel_match);
                    }
                }
            }
        });

        /**
         * 屏幕亮屏时长
         */
        vScreenOnDuration.setOnClickListener(new FOnClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                showScreenOnDurationDialog();
            }
        });

        /**
         * 导出数据库
         */
        if (Constance.IS_ENABLE_LOG_COLLECTION) {
            // The export rows and their divider lines are made visible only when log collection is
            // on; otherwise they keep the visibility set in the layout.
            vExportDevDb.setVisibility(View.VISIBLE);
            vExportDevDbLine.setVisibility(View.VISIBLE);
            vExportDevDb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toast("开始导出数据...");
                    // Copies the database file from the app's database folder into the root of its
                    // external files folder under the same file name.
                    File dbFile = getDatabasePath("dev.db");
                    if (dbFile.exists()) {
                        File destination = new File(getExternalFilesDir("/"), "dev.db");
                        try {
                            FileUtils.persist(destination, new FileInputStream(dbFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        toast("数据库导出完毕。");
                    } else {
                        toast("数据库不存在。");
                    }
                }
            });

            // Same copy as the row above, but for the watch-face database.
            vExportWatchfaceDb.setVisibility(View.VISIBLE);
            vExportWatchfaceDbLine.setVisibility(View.VISIBLE);
            vExportWatchfaceDb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toast("开始导出数据...");
                    File dbFile = getDatabasePath("db_watch_face.db");
                    if (dbFile.exists()) {
                        File destination = new File(getExternalFilesDir("/"), "db_watch_face.db");
                        try {
                            FileUtils.persist(destination, new FileInputStream(dbFile));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        toast("数据库导出完毕。");
                    } else {
                        toast("数据库不存在。");
                    }
                }
            });
        }
    }

    /**
     * Removes the cached watch-face list, category list, index and sharing entries; both the
     * clean-caches button and logout call it.
     */
    private void cleanCaches() {
        cacheUtils.removeCache("watch_face_list.cache");
        cacheUtils.removeCache("watch_face_category_list.cache");
        cacheUtils.removeCache("watch_face_index.cache");
        cacheUtils.removeCache("sharing_watch_face.cache");
    }

    /**
     * Builds a single-choice dialog with the saved index preselected.
     */
    private void showScreenOnDurationDialog() {
        dialogScreenOnDuration = new AlertDialog.Builder(this)
                .setTitle(R.string.settings_screen_on_duration)
                .setSingleChoiceItems(screenOnDurationTips, currentScreenOnIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // which indexes both arrays, so the duration sent matches the label the
                        // user tapped.
                        final int duration = screenOnDurations[which];
                        final ScreenOnInfo dto = new ScreenOnInfo(duration);
                        // Local state changes only after the watch confirms: on success the
                        // callback updates the index, the label and the preference; on failure the
                        // previous choice stays as it was.
                        wearableUtils.sendSerializable(dto, "cn.dorrolor.hf.dto.ScreenOnInfo", new SynResultCallback() {
                            @Override
                            public void onResult(boolean isSuccess, String msg) {
                                if (isSuccess) {
                                    toast(getString(R.string.send_screen_on_duration_success, screenOnDurationTips[which]));
                                    currentScreenOnIndex = which;
                                    tvScreenOnDetail.setText(getString(R.string.settings_screen_on_duration_detail, screenOnDurationTips[currentScreenOnIndex]));
                                    sharedPreferenceUtils.put("key_current_screen_on_index", which);
                                } else {
                                    toast(R.string.send_screen_on_duration_fail);
                                }
                            }
                        });
                        // The dialog closes right after sending, before the result arrives, and
                        // the outcome is reported by toast.
                        dialog.dismiss();
                    }
                })
                .create();
        dialogScreenOnDuration.show();
    }

    /**
     * A new Slider view is inflated each time the dialog opens and is preset from
     * currentWatchShakeValue.
     */
    private void showWatchShakeSensitiveDialog() {
        View view = getLayoutInflater().inflate(R.layout.widget_seekbar, null);
        final Slider slider = (Slider) view.findViewById(R.id.slider);
        slider.setMin(shakeWatchValueMin);
        slider.setMax(shakeWatchValueMax);
        // Converts the stored value to a slider position; for example, a stored 2000 with delta
        // 500 puts the slider at 1500.
        setSliderValue(slider, currentWatchShakeValue, shakeWatchValueDelta);
        dialogShakeSensitive = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Adds the offset back to turn the slider position into the stored value,
                        // then saves it, updates the label and sends it to the watch. Cancel
                        // discards the slider position.
                        currentWatchShakeValue = slider.getValue() + shakeWatchValueDelta;
                        sharedPreferenceUtils.put("key_watch_shake_sensitive_value", currentWatchShakeValue);
                        tvWatchShakeSensitiveDetail.setText(UIUtils.findWatchShakeLevelTip(SettingsActivity.this, currentWatchShakeValue));

                        ShakeSensitiveValueDTO dto = new ShakeSensitiveValueDTO(currentWatchShakeValue);
                        wearableUtils.sendSerializable(dto, "cn.dorrolor.hf.dto.ShakeSensitiveValueDTO", null);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialogShakeSensitive.show();
    }

    /**
     * Maps a stored sensitivity to a slider position by subtracting the offset; the confirm
     * handler in showWatchShakeSensitiveDialog reverses this.
     */
    private void setSliderValue(Slider slider, int value, int delta) {
        slider.setValue(value - delta);
    }

    /**
     * The box is made visible first so the animation has something to draw. The sensitivity row
     * then grows from 10% to full height with its pivot at the top edge, while sliding down from
     * half its own height above, over 350 ms.
     */
    private void showWatchShakeSensitiveController() {
        vWatchShakeSensitiveBox.setVisibility(View.VISIBLE);
        ScaleAnimation scaleAnim = new ScaleAnimation(1, 1, .1f, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        TranslateAnimation translateAnim = new TranslateAnimation(0, 0, -vWatchShakeSensitive.getHeight() / 2, 0);
        AnimationSet anims = new AnimationSet(true);
        anims.addAnimation(scaleAnim);
        anims.addAnimation(translateAnim);
        anims.setDuration(350);
        anims.setInterpolator(new DecelerateInterpolator(4));
        vWatchShakeSensitive.startAnimation(anims);
    }

    /**
     * Shrinks the box from full height to 10% with the pivot at its top edge.
     */
    private void hideWatchShakeSensitiveController() {
        ScaleAnimation anim = new ScaleAnimation(1, 1, 1f, .1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.0f);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The box is set to GONE in the end callback rather than before the animation
                // starts.
                vWatchShakeSensitiveBox.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        AnimationSet anims = new AnimationSet(true);
        anims.addAnimation(anim);
        anim.setDuration(250);
        anim.setInterpolator(new DecelerateInterpolator(4));
        vWatchShakeSensitiveBox.startAnimation(anims);
    }

    /**
     * Any close that goes through finish() reports resultCode: 0 normally, or 1001 after a
     * successful logout.
     */
    @Override
    public void finish() {
        setResult(resultCode);
        super.finish();
    }

    // MARK: Google Service API callback

    @Override
    public void onConnected(Bundle bundle) {
        // The node, message and data listeners are registered only after the client reports it is
        // connected.
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    /**
     * Connection suspension and connection failure are both ignored.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
    }

    @Override
    public void onPeerConnected(Node node) {
    }

    @Override
    public void onPeerDisconnected(Node node) {
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
    }

    /**
     * Returns this screen's fixed page name.
     */
    @Override
    public String getPageName() {
        return "设置界面";
    }
}
