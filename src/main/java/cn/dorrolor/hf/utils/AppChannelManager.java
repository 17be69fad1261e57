/*
 * Works out which watch companion SDK the phone uses, checks that the installed build's channel
 * fits that SDK, and if it does not, offers to download and install the build that does. init runs
 * on the context's create event. It reads a saved SDK choice from preferences, or, when none is
 * saved, probes the package manager for four companion packages and sets four flags. validate
 * accepts only the case where exactly one flag is set: it saves that SDK, compares it with
 * FoxApplication.UMENG_CHANNEL and shows a download dialog on a mismatch; with no flag or several
 * flags it asks the user to pick one and runs again. The download goes through DownloadManager,
 * and its id is kept in preferences so getDownloadStatus and installPackage can find it later.
 */
package cn.dorrolor.hf.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.adapter.WearSdkDialogAdapter;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.WearSDK;
import cn.dorrolor.hf.net.response.UpdateResult;

import com.google.inject.Inject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;

public class AppChannelManager {

    public static final String TAG = "FoxClock-AppChannelManager";

    /**
     * Row positions in the SDK chooser built in validate; its click handler maps the clicked row
     * index to a flag through these values, so their order has to follow the rows
     * WearSdkDialogAdapter shows.
     */
    private static final int SDK_ANDROID_WEAR = 0;
    private static final int SDK_ANDROID_WEAR_CN = 1;
    private static final int SDK_TICWEAR = 2;
    private static final int SDK_DUWEAR = 3;

    @Inject
    private Request request;
    @Inject
    private DownloadManager downloadManager;
    @Inject
    private ToastManager toastManager;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    private Context context;

    /**
     * Prefix of the file name that buildApkName builds for a downloaded package.
     */
    private String apkNameBase = "didabiaopan-channel-";
    /**
     * Set from the update response just before startDownload is called; until then it is null, and
     * StringBuilder appends it as the text null.
     */
    private String apkVersion;

    /**
     * Starts true and is written only by validate, and only to false, so once any mismatch or
     * ambiguous detection is seen it stays false for this instance.
     */
    private boolean isMatch = true;
    /**
     * The four detection flags; validate treats the state where exactly one of them is true as a
     * decided SDK.
     */
    private boolean isAndroidWear;
    private boolean isAndroidWearCn;
    private boolean isTicwear;
    private boolean isDuwear;

    /**
     * Holds the WearSDK toString form, the same form saved under key_wear_sdk; wearSdkName is the
     * display name and is set only when validate changes wearSdk.
     */
    private String wearSdk;
    private String wearSdkName;

    /**
     * Injected fields such as sharedPreferenceUtils are filled only after this constructor
     * returns, so the detection work waits for the create event instead of running here.
     */
    @Inject
    private AppChannelManager(Context context) {
        this.context = context;
    }

    /**
     * Fills the four flags: from the saved choice when there is one, otherwise by asking the
     * package manager whether each companion package is installed.
     */
    private void init() {
        wearSdk = sharedPreferenceUtils.getString("key_wear_sdk");

        // An empty or absent saved value triggers probing; for example, when the first two
        // packages are both installed, two flags end up true and validate later falls through to
        // the chooser.
        if (StringUtils.isEmpty(wearSdk)) {
            PackageManager pm = context.getPackageManager();
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, and the
                // catch turns that into false; GET_ACTIVITIES only shapes the returned info, which
                // is ignored.
                pm.getPackageInfo("com.google.android.wearable.app", PackageManager.GET_ACTIVITIES);
                isAndroidWear = true;
            } catch (PackageManager.NameNotFoundException e) {
                isAndroidWear = false;
            }

            try {
                pm.getPackageInfo("com.google.android.wearable.app.cn", PackageManager.GET_ACTIVITIES);
                isAndroidWearCn = true;
            } catch (PackageManager.NameNotFoundException e) {
                isAndroidWearCn = false;
            }

            try {
                pm.getPackageInfo("com.mobvoi.companion", PackageManager.GET_ACTIVITIES);
                isTicwear = true;
            } catch (PackageManager.NameNotFoundException e) {
                isTicwear = false;
            }

            try {
                pm.getPackageInfo("com.baidu.wear.app", PackageManager.GET_ACTIVITIES);
                isDuwear = true;
            } catch (PackageManager.NameNotFoundException e) {
                isDuwear = false;
            }
        } else {
            // Compares against the toString form, the same form validate saves. A saved value that
            // matches no branch leaves every flag as it was, which is false on a fresh instance.
            if (WearSDK.ANDROID_WEAR.toString().equals(wearSdk)) {
                isAndroidWear = true;
                isAndroidWearCn = false;
                isTicwear = false;
                isDuwear = false;
            } else if (WearSDK.ANDROID_WEAR_CHINA.toString().equals(wearSdk)) {
                isAndroidWear = false;
                isAndroidWearCn = true;
                isTicwear = false;
                isDuwear = false;
            } else if (WearSDK.TICWEAR.toString().equals(wearSdk)) {
                isAndroidWear = false;
                isAndroidWearCn = false;
                isTicwear = true;
                isDuwear = false;
            } else if (WearSDK.DUWEAR.toString().equals(wearSdk)) {
                isAndroidWear = false;
                isAndroidWearCn = false;
                isTicwear = false;
                isDuwear = true;
            }
        }
    }

    /**
     * RoboGuice calls this when it delivers the context's OnCreateEvent; apart from reset, this is
     * the only caller of init.
     */
    private void onCreate(@Observes OnCreateEvent ev) {
        init();
    }

    /**
     * Clears the saved choice and probes again. It does not call validate, so nothing is saved or
     * shown until validate runs next.
     */
    public void reset() {
        sharedPreferenceUtils.put("key_wear_sdk", "");
        init();
    }

    /**
     * Example: only isTicwear is true and UMENG_CHANNEL is duwear. TICWEAR is saved,
     * isTicwearChannel returns false, isMatch becomes false, and the dialog offers the Ticwear
     * build.
     */
    public void validate() {
        if (isAndroidWear && !isAndroidWearCn && !isTicwear && !isDuwear) {
            // Writes only when the value changes; when the saved value already matched,
            // wearSdkName stays unset, and startDownload then falls back to
            // FoxApplication.WEAR_SDK for the name.
            if (!WearSDK.ANDROID_WEAR.toString().equals(wearSdk)) {
                wearSdk = WearSDK.ANDROID_WEAR.toString();
                wearSdkName = WearSDK.ANDROID_WEAR.name;
                sharedPreferenceUtils.put("key_wear_sdk", wearSdk);
            }
            if (!isAndroidWearChannel()) {
                isMatch = false;
                showDialog(WearSDK.ANDROID_WEAR);
            }
        } else if (!isAndroidWear && isAndroidWearCn && !isTicwear && !isDuwear) {
            if (!WearSDK.ANDROID_WEAR_CHINA.toString().equals(wearSdk)) {
                wearSdk = WearSDK.ANDROID_WEAR_CHINA.toString();
                wearSdkName = WearSDK.ANDROID_WEAR_CHINA.name;
                sharedPreferenceUtils.put("key_wear_sdk", wearSdk);
            }
            if (!isAndroidWearCnChannel()) {
                isMatch = false;
                showDialog(WearSDK.ANDROID_WEAR_CHINA);
            }
        } else if (!isAndroidWear && !isAndroidWearCn && isTicwear && !isDuwear) {
            if (!WearSDK.TICWEAR.toString().equals(wearSdk)) {
                wearSdk = WearSDK.TICWEAR.toString();
                wearSdkName = WearSDK.TICWEAR.name;
                sharedPreferenceUtils.put("key_wear_sdk", wearSdk);
            }
            if (!isTicwearChannel()) {
                isMatch = false;
                showDialog(WearSDK.TICWEAR);
            }
        } else if (!isAndroidWear && !isAndroidWearCn && !isTicwear && isDuwear) {
            if (!WearSDK.DUWEAR.toString().equals(wearSdk)) {
                wearSdk = WearSDK.DUWEAR.toString();
                wearSdkName = WearSDK.DUWEAR.name;
                sharedPreferenceUtils.put("key_wear_sdk", wearSdk);
            }
            if (!isDuwearChannel()) {
                isMatch = false;
                showDialog(WearSDK.DUWEAR);
            }
        } else {
            // No flag or more than one flag is set: the SDK is undecided, so the user picks it
            // from a list.
            isMatch = false;
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_channel_choose_title)
                    .setAdapter(new WearSdkDialogAdapter(context), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case SDK_ANDROID_WEAR:
                                    isAndroidWear = true;
                                    isAndroidWearCn = false;
                                    isTicwear = false;
                                    isDuwear = false;
                                    break;
                                case SDK_ANDROID_WEAR_CN:
                                    isAndroidWear = false;
                                    isAndroidWearCn = true;
                                    isTicwear = false;
                                    isDuwear = false;
                                    break;
                                case SDK_TICWEAR:
                                    isAndroidWear = false;
                                    isAndroidWearCn = false;
                                    isTicwear = true;
                                    isDuwear = false;
                                    break;
                                case SDK_DUWEAR:
                                    isAndroidWear = false;
                                    isAndroidWearCn = false;
                                    isTicwear = false;
                                    isDuwear = true;
                                    break;
                            }
                            // Runs again with exactly one flag set, which saves the pick and does
                            // the channel check; a which value outside the four cases leaves the
                            // flags as they were, so the chooser appears again.
                            validate();
                        }
                    })
                    .show();
        }
    }

    /**
     * Shows nothing while an earlier download is running or has finished, because needDownload
     * returns false in both cases.
     */
    private void showDialog(final WearSDK wearSDK) {
        if (needDownload()) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.app_channel_wrong_title)
                    .setMessage(context.getString(R.string.app_channel_wrong_content, wearSDK.name))
                    .setNegativeButton(R.string.app_channel_wrong_cancel, null)
                    .setPositiveButton(R.string.app_channel_wrong_download, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            // Adds the SDK and channel parameters only when the SDK has a channel;
                            // otherwise the update check is sent with an empty map.
                            if (!StringUtils.isEmpty(wearSDK.channel)) {
                                params.put("wearSDK", wearSDK.toString());
                                params.put("channel", wearSDK.channel);
                            }
                            request.get(ServiceMap.CHECK_FOR_UPDATE, params,
                                    new Response.Listener<UpdateResult>() {
                                        @Override
                                        public void onResponse(UpdateResult response) {
                                            // A nonzero code is a failure reported by the server,
                                            // and its message is toasted only when there is one.
                                            // On code 0 the version is stored before startDownload
                                            // runs, because buildApkName reads it.
                                            if (response.code != 0) {
                                                if (!StringUtils.isEmpty(response.msg)) {
                                                    Toast.makeText(context, response.msg, Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                apkVersion = response.data.versionName;
                                                startDownload(response.data.packagePath);
                                            }
                                        }
                                    },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(BaseResult error) {
                                            Toast.makeText(context, R.string.app_channel_app_dowload_fail, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    })
                    .show();
        }
    }

    /**
     * Each check compares the build's channel with a fixed list; a channel that is in none of the
     * lists fails all four checks, so validate reports a mismatch for any detected SDK.
     */
    private boolean isAndroidWearChannel() {
        return FoxApplication.UMENG_CHANNEL.equals("official")
                || FoxApplication.UMENG_CHANNEL.equals("store360")
                || FoxApplication.UMENG_CHANNEL.equals("wandoujia")
                || FoxApplication.UMENG_CHANNEL.equals("qqstore")
                || FoxApplication.UMENG_CHANNEL.equals("toy")
                || FoxApplication.UMENG_CHANNEL.equals("google_play");
    }

    private boolean isAndroidWearCnChannel() {
        return FoxApplication.UMENG_CHANNEL.equals("awchina")
                || FoxApplication.UMENG_CHANNEL.equals("awchina_huawei")
                || FoxApplication.UMENG_CHANNEL.equals("awchina_moto");
    }

    private boolean isTicwearChannel() {
        return FoxApplication.UMENG_CHANNEL.equals("ticwear")
                || FoxApplication.UMENG_CHANNEL.equals("ticwear_global");
    }

    private boolean isDuwearChannel() {
        return FoxApplication.UMENG_CHANNEL.equals("duwear");
    }

    public boolean isMatch() {
        return isMatch;
    }

    /**
     * Returns without doing anything when url is empty, and toasts that a download is already in
     * progress when needDownload is false. Otherwise it saves the file under the app's external
     * updates directory with the name from buildApkName.
     */
    public void startDownload(String url) {
        if (needDownload()) {
            String apkName = buildApkName();

            if (!StringUtils.isEmpty(url)) {
                File file = new File(context.getExternalFilesDir("updates"), apkName);
                DownloadManager.Request req = new DownloadManager.Request(Uri.parse(url));
                req.setDestinationUri(Uri.fromFile(file));
                req.setTitle(context.getString(R.string.app_pkg_name));

                if (StringUtils.isEmpty(wearSdkName)) {
                    // Enum.valueOf throws IllegalArgumentException when FoxApplication.WEAR_SDK is
                    // not the name of a WearSDK constant.
                    wearSdkName = Enum.valueOf(WearSDK.class, FoxApplication.WEAR_SDK).name;
                }
                req.setDescription(context.getString(R.string.app_pkg_downloading_des, wearSdkName));
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                long id = downloadManager.enqueue(req);

                // The stored id is what getDownloadStatus and installPackage query later.
                sharedPreferenceUtils.put("key_channel_downloading_id", id);
            }
        } else {
            toastManager.toast(R.string.app_pkg_downloading);
        }
    }

    public boolean needDownload() {
        return needDownload(getDownloadStatus());
    }

    /**
     * True for every status except running and successful, so pending, paused, failed and the 1001
     * no-record value all allow a new download; STATUS_FAILED, for example, gives true.
     */
    public boolean needDownload(int status) {
        return (status != DownloadManager.STATUS_RUNNING) && (status != DownloadManager.STATUS_SUCCESSFUL);
    }

    public int getDownloadStatus() {
        // returned when no download record can be found
        int status = 1001;
        // When nothing is stored the id is -1, which is queried as it is; if the cursor has no
        // row, the no-record value is returned.
        long id = sharedPreferenceUtils.getLong("key_channel_downloading_id", -1L);

        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(id);
        Cursor c = null;
        try {
            c = downloadManager.query(q);
            if (c == null) {
                return status;
            }

            if (!c.moveToFirst()) {
                return status;
            }

            // Reads the status column from the first row only, since the filter asks for a single
            // id.
            int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
            status = c.getInt(statusIndex);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return status;
    }

    /**
     * With wearSdk W and apkVersion 1.2 the result is didabiaopan-channel-W-1.2.apk.
     */
    public String buildApkName() {
        return new StringBuilder().append(apkNameBase).append(wearSdk).append("-").append(apkVersion).append(".apk").toString();
    }

    /**
     * Passing null always takes the branch that looks up the stored download id.
     */
    public void installPackage() {
        installPackage(null);
    }

    /**
     * An existing file is installed directly. Otherwise the stored download is looked up, and the
     * next step depends on its status: install, a downloading toast, or removal with a failure
     * toast.
     */
    public void installPackage(File file) {
        if ((file != null) && file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, "cn.dorrolor.hf.fileprovider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            // This local variable shadows the injected field and is fetched from the system
            // service instead.
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = sharedPreferenceUtils.getLong("key_channel_downloading_id", -1L);

            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(id);
            Cursor c = null;
            try {
                c = downloadManager.query(q);
                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            path = path.replace("file://", "");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(context, "cn.dorrolor.hf.fileprovider", new File(path));
                        } else {
                            uri = Uri.parse(path);
                        }
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                        context.startActivity(intent);
                        // Clears the stored id once the installer is launched, so later status
                        // reads return the no-record value and needDownload is true again.
                        sharedPreferenceUtils.put("key_channel_downloading_id", -1l);
                    } else if (status == DownloadManager.STATUS_RUNNING) {
                        toastManager.toast(R.string.app_pkg_downloading);
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        // Removes the failed entry from DownloadManager; the stored id is left as
                        // it is.
                        downloadManager.remove(id);
                        toastManager.toast(R.string.app_pkg_download_failed);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }
}
