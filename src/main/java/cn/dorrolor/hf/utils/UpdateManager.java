/*
 * Asks a server whether a newer app build exists and guides the user to install it. One instance
 * exists per context; on the context's create event it runs a silent check, and check can also be
 * called directly with a listener that receives the outcome. A higher server versionCode opens a
 * confirm dialog that either installs an already downloaded APK of the expected size or starts a
 * download through AppChannelManager. If a download is already running, no dialog is shown.
 * enableToastAlreadyUpdate makes later checks also toast when nothing is new or a download is in
 * progress.
 */
package cn.dorrolor.hf.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.net.NetworkListener;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.UpdateResult;

import com.google.inject.Inject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;
import roboguice.inject.ContextSingleton;

/**
 * 更新管理器
 */
@ContextSingleton
public class UpdateManager {

    @Inject
    private Request request;
    @Inject
    private ToastManager toastManager;
    @Inject
    private AppChannelManager appChannelManager;

    private static final String TAG = "FoxClock-UpdateManager";
    /**
     * The literal is only a default; the constructor replaces it with the running app's package
     * name, which is the one whose installed version is compared.
     */
    private String packageName = "cn.dorrolor.hf";
    private Context context;
    /**
     * Controls the "already latest" and "downloading" toasts; onCreate resets it to false, and
     * enableToastAlreadyUpdate sets it to true.
     */
    private boolean isNeedToastAlreadyUpdate = false;

    @Inject
    public UpdateManager(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }

    public void check(NetworkListener networkListener) {
        Map<String, Object> params = new HashMap<String, Object>();

        // The server receives the app's distribution channel value with the request.
        params.put("channel", FoxApplication.UMENG_CHANNEL);

        request.get(ServiceMap.CHECK_FOR_UPDATE, params, new Response.Listener<UpdateResult>() {
            @Override
            public void onResponse(UpdateResult response) {
                // On a non-zero code the listener gets the message when both exist; otherwise the
                // message is toasted and the listener, if any, is not notified.
                if (response.code != 0) {
                    if (!StringUtils.isEmpty(response.msg) && networkListener != null) {
                        networkListener.onError(response.msg);
                    } else {
                        Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                    }
                    return;
                } else {
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                        // A plain integer comparison, so an equal server versionCode counts as up
                        // to date.
                        if (response.data.versionCode > info.versionCode) {
                            int downloadStatus = appChannelManager.getDownloadStatus();
                            // A running download means no second dialog or download is started;
                            // the check is still reported as a success.
                            if (downloadStatus == DownloadManager.STATUS_RUNNING) {
                                if (isNeedToastAlreadyUpdate)
                                    toastManager.toast(R.string.app_pkg_downloading);
                                if (networkListener != null)
                                    networkListener.onSuccess();
                                return;
                            }
                            new AlertDialog.Builder(context)
                                    .setTitle(R.string.update_title)
                                    .setMessage(context.getString(R.string.update_content,
                                            response.data.versionName, response.data.versionInfo))
                                    .setPositiveButton(R.string.update_positive_text, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            File file = null;
                                            file = new File(context.getExternalFilesDir("updates"),
                                                    appChannelManager.buildApkName());
                                            // The file's length must equal the size reported by
                                            // the server; a missing file or one of a different
                                            // length triggers a new download instead of an
                                            // install.
                                            if (file.exists() && file.length() == response.data.length) {
                                                appChannelManager.installPackage(file);
                                            } else {
                                                Toast.makeText(context, R.string.update_start_download, Toast.LENGTH_SHORT).show();
                                                appChannelManager.startDownload(response.data.packagePath);
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, null).show();
                        } else {
                            if (isNeedToastAlreadyUpdate)
                                Toast.makeText(context, R.string.already_has_latest_version, Toast.LENGTH_SHORT).show();
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A failed package lookup is only logged, and the listener is still told
                        // the check succeeded below.
                        e.printStackTrace();
                    }
                    // Success is reported as soon as the dialog is shown, not after the user
                    // chooses.
                    if (networkListener != null)
                        networkListener.onSuccess();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                // A transport-level failure gives the listener a fixed message; with no listener
                // it passes silently.
                if (networkListener != null)
                    networkListener.onError(context.getString(R.string.fail_to_check_update));
            }
        });
    }

    /**
     * 通知进行更新版本检查
     *
     * @param ev
     */
    private void onCreate(@Observes OnCreateEvent ev) {
        // The automatic check at context creation clears the flag so it never shows the "already
        // latest" toast; the @Observes parameter lets RoboGuice call this private method.
        isNeedToastAlreadyUpdate = false;
        check(null);
    }

    /**
     * Call before check to make a user-started check report "already latest" and "downloading" by
     * toast.
     */
    public void enableToastAlreadyUpdate() {
        isNeedToastAlreadyUpdate = true;
    }
}
