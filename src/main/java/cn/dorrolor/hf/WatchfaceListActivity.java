/*
 * Lists installed watch faces from a FoxDB database, newest first by createDate. Tapping a face
 * applies it and a long press offers to delete it after a confirm dialog. To apply a face, its
 * package file is renamed to .zip, unzipped into a format-specific external directory after that
 * directory is cleared, and renamed back. A success broadcast is then sent, the phone is messaged
 * through WearableUtils, and the screen closes. A broadcast receiver, registered only between
 * onResume and onPause, reloads the list when a save broadcast arrives and re-marks the current
 * face when an update broadcast arrives.
 */
package cn.dorrolor.hf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.adapter.WatchfaceListAdapter;
import cn.dorrolor.hf.base.BaseActivity;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.Watchface;
import cn.dorrolor.hf.view.ConfirmDialogView;
import cn.dorrolor.hf.view.listener.AnimationOnClickListenerImpl;
import cn.dorrolor.hf.watchface.utils.Constance;

import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.lingala.zip4j.exception.ZipException;

import roboguice.inject.InjectView;

public class WatchfaceListActivity extends BaseActivity implements GoogleApiClient
        .ConnectionCallbacks {

    @InjectView(R.id.listview)
    private RecyclerView lvWatchfaces;
    @InjectView(R.id.listview_empty)
    private ImageView ivEmpty;
    @InjectView(R.id.confirm_dialog)
    private ConfirmDialogView confirmDialog;
    @InjectView(R.id.mask)
    private View vMask;
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * The same list object is handed to the adapter. refresh clears and refills it in place so the
     * adapter sees new rows when notifyDataSetChanged is called.
     */
    private List<Watchface> watchfaces = new ArrayList<Watchface>();
    private FoxDB dbWatchface;
    /**
     * Set by a long press and read by the dialog's positive button. It holds the id of the face
     * pending deletion while the dialog is open.
     */
    private String deleteWatchfaceId;
    private WatchfaceListAdapter adtWatchfaces;
    private LinearLayoutManager linearLayoutManager;
    /**
     * A save broadcast triggers a full reload from the database. An update broadcast only moves
     * the checked mark to the id stored in preferences.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.dorrolor.clock.BROADCAST_WATCHFACE_SAVE_SUCCESS".equals(action)) {
                refresh();
            } else if ("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS".equals(action)) {
                changeCurrentWatchfaceId();
            }
        }
    };
    private GoogleApiClient mGoogleApiClient;
    private WearableUtils wearableUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
        mGoogleApiClient.connect();
        wearableUtils = new WearableUtils(this, mGoogleApiClient);

        sharedPreferenceUtils = new SharedPreferenceUtils(this);
        setContentView(R.layout.activity_watchface_list);

        // The file name must match the one refresh exports through getDatabasePath; 3 is passed as
        // the database version.
        dbWatchface = FoxDB.create(this, "db_watch_face.db", 3);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        //set confirm dialog button listener
        confirmDialog.setOnNegativeButtonListener(new AnimationOnClickListenerImpl() {
            @Override
            public void onClick(View v, AnimatorSet animatorSet) {
                hideDeleteWatchDialog();
            }
        }).setOnPositiveButtonListener(new AnimationOnClickListenerImpl() {
            @Override
            public void onClick(View v, AnimatorSet animatorSet) {
                // The face is looked up again by id instead of reusing the long-pressed object. If
                // the row is gone by now, the not-found toast is shown instead.
                Watchface deleteWatchface = dbWatchface.getCurrentSession().findObject("id = ?",
                        new Object[]{deleteWatchfaceId}, Watchface.class);
                if (deleteWatchface != null) {
                    // The package file and the preview file are both deleted from the external
                    // watchfaces directory before the database row is removed.
                    File themeFile = new File(getExternalFilesDir("watchfaces"),
                            deleteWatchface.pkgFileName());
                    FileUtils.deleteFile(themeFile);

                    File themePreviewFile = new File(getExternalFilesDir("watchfaces"),
                            deleteWatchface.previewFileName());
                    FileUtils.deleteFile(themePreviewFile);
                    dbWatchface.getCurrentSession().delete(deleteWatchface);
                    watchfaces.remove(deleteWatchface);

                    // Removing the last face swaps the list for the empty-state image, the same
                    // way refresh does.
                    if (CollectionUtils.isEmpty(watchfaces)) {
                        ivEmpty.setVisibility(View.VISIBLE);
                        lvWatchfaces.setVisibility(View.GONE);
                    } else {
                        ivEmpty.setVisibility(View.GONE);
                        lvWatchfaces.setVisibility(View.VISIBLE);
                        lvWatchfaces.getAdapter().notifyDataSetChanged();
                    }

                    toast(R.string.watchface_delete_success);
                } else {
                    toast(R.string.watchface_delete_fail_not_found);
                }

                hideDeleteWatchDialog();
            }
        }).init(getString(R.string.remind), getString(R.string.watchface_delete_remind));

        if (WearApplication.isEnglishVersion()) {
            ivEmpty.setImageResource(R.drawable.pic_watchface_list_empty_en);
        } else {
            ivEmpty.setImageResource(R.drawable.pic_watchface_list_empty);
        }

        // refresh attaches the adapter and layout manager only when the database returns at least
        // one face; an empty database leaves the list without an adapter.
        refresh();

        // When log collection is switched on, the main menu is opened on top of this screen on
        // each create.
        if (Constance.IS_ENABLE_LOG_COLLECTION) {
            Intent intent = new Intent(this, MainMenuActivity.class);
            startActivity(intent);
        }

        //初始化uber发送请求过程中的步骤
        sharedPreferenceUtils.put("key_uber_step", 1);
        sharedPreferenceUtils.put("key_uber_products", "");
    }

    /**
     * The mask is shown first. With animations on, the list shrinks to 80% over 200 ms while the
     * dialog slides from Y 512 to 0 over the same time.
     */
    private void showDeleteWatchDialog() {
        vMask.setVisibility(View.VISIBLE);

        if (Constance.ENABLE_CLICK_ANIMATIONS) {
            ObjectAnimator up1 = ObjectAnimator.ofFloat(lvWatchfaces, "scaleX", 1.0f, 0.8f);
            ObjectAnimator up2 = ObjectAnimator.ofFloat(lvWatchfaces, "scaleY", 1.0f, 0.8f);

            AnimatorSet set = new AnimatorSet();
            set.play(up1).with(up2);
            set.setDuration(200L);
            set.start();

            confirmDialog.setVisibility(View.VISIBLE);
            ObjectAnimator up3 = ObjectAnimator.ofFloat(confirmDialog, "Y", 512, 0);
            up3.setDuration(200L);
            up3.start();
        } else {
            confirmDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses the show animation. With animations on, the dialog is hidden only when its
     * slide-down ends, so it stays visible while it moves; with animations off, it disappears at
     * once.
     */
    private void hideDeleteWatchDialog() {
        vMask.setVisibility(View.GONE);
        if (Constance.ENABLE_CLICK_ANIMATIONS) {
            ObjectAnimator down1 = ObjectAnimator.ofFloat(lvWatchfaces, "scaleX", 0.8f, 1.0f);
            ObjectAnimator down2 = ObjectAnimator.ofFloat(lvWatchfaces, "scaleY", 0.8f, 1.0f);

            AnimatorSet set = new AnimatorSet();
            set.play(down1).with(down2);
            set.setDuration(200L);
            set.start();

            ObjectAnimator down3 = ObjectAnimator.ofFloat(confirmDialog, "Y", 0, 512.0f);
            down3.setDuration(200L);
            down3.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    confirmDialog.setVisibility(View.GONE);
                }
            });
            down3.start();
        } else {
            confirmDialog.setVisibility(View.GONE);
        }
    }

    private void refresh() {
        LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
        orderBy.put("createDate", "desc");
        // This local list shadows the field. If the query returns nothing, the shared list and any
        // existing adapter are left as they were, and only the visibility changes.
        List<Watchface> watchfaces = dbWatchface.getCurrentSession().list(null, null, orderBy,
                Watchface.class);
        if (CollectionUtils.isEmpty(watchfaces)) {
            ivEmpty.setVisibility(View.VISIBLE);
            lvWatchfaces.setVisibility(View.GONE);
        } else {
            ivEmpty.setVisibility(View.GONE);
            lvWatchfaces.setVisibility(View.VISIBLE);

            this.watchfaces.clear();
            this.watchfaces.addAll(watchfaces);

            // The first non-empty load builds the adapter and its listeners. Later loads only
            // notify, because the adapter already holds the refilled list.
            if (adtWatchfaces == null) {
                adtWatchfaces = new WatchfaceListAdapter(this, this.watchfaces);
                adtWatchfaces.setOnActionListener(new WatchfaceListAdapter.OnActionListener() {
                    @Override
                    public void onWatchfaceClicked(Watchface watchface) {
                        String watchfacePkgName = watchface.pkgFileName();
                        File themePkg = new File(getExternalFilesDir("watchfaces"), watchfacePkgName);

                        WatchFaceFormat format = watchface.watchFaceFormat;

                        // These preferences are written before unzipping, so they point at the
                        // tapped face even if the unzip then throws.
                        sharedPreferenceUtils.put("current_watch_face_format", format
                                .toString());
                        sharedPreferenceUtils.put("current_watchface_id", watchface
                                .id);
                        if (watchface.features == null) {
                            //必须要写一个空字符串，否则取出来的值是null
                            sharedPreferenceUtils.put("watchface_features", "");
                        } else {
                            sharedPreferenceUtils.put("watchface_features", watchface
                                    .features);
                        }
                        // For example, if pkgFileName is "a.x" and format.getExt() returns "x",
                        // the temporary name is "a.zip". String.replace swaps every occurrence of
                        // ".x" in the name, not just the last one.
                        File tempThemFile = new File(getExternalFilesDir("watchfaces"),
                                watchfacePkgName.replace("." + format.getExt(), ".zip"));
                        // The boolean result of renameTo is not checked.
                        themePkg.renameTo(tempThemFile);
                        try {
                            // Each of the three formats handled here clears its own directory and
                            // unzips into it. Any other format skips unzipping but still renames
                            // back, broadcasts and finishes.
                            if (format == WatchFaceFormat.FACER) {
                                File facerExternalFileDir = getExternalFilesDir("facer");
                                if (!facerExternalFileDir.exists()) {
                                    facerExternalFileDir.mkdirs();
                                }

                                FileUtils.clearDir(facerExternalFileDir);
                                ZipUtils.unzip(tempThemFile, facerExternalFileDir);
                            } else if (format == WatchFaceFormat.WATCH_MAKER) {
                                File watchMakerExternalFileDir = getExternalFilesDir("watchmaker");
                                if (!watchMakerExternalFileDir.exists()) {
                                    watchMakerExternalFileDir.mkdirs();
                                }

                                FileUtils.clearDir(watchMakerExternalFileDir);
                                ZipUtils.unzip(tempThemFile, watchMakerExternalFileDir);
                            } else if (format == WatchFaceFormat.DIDA) {
                                File dida = getExternalFilesDir("dida");
                                if (!dida.exists()) {
                                    dida.mkdirs();
                                }

                                FileUtils.clearDir(dida);
                                ZipUtils.unzip(tempThemFile, dida);
                            }

                            // Restores the original name so later taps and deletes find the file
                            // under pkgFileName.
                            tempThemFile.renameTo(themePkg);
                            //更新表盘成功
                            Intent intent = new Intent(
                                    "cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS");
                            // While this activity is resumed, its own receiver also gets this
                            // broadcast and re-marks the current face.
                            WatchfaceListActivity.this.sendBroadcast(intent);

                            //向手机发送成功消息
                            wearableUtils.sendMessage(
                                    "/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH",
                                    watchface.id.getBytes());
                            finish();
                        } catch (ZipException e) {
                            e.printStackTrace();
                            // On an unzip failure the screen stays open and only a toast is shown;
                            // no broadcast or phone message is sent.
                            Toast.makeText(getApplicationContext(), R
                                    .string.watch_face_change_fail_for_upzip_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onWatchfaceLongClicked(Watchface watchface) {
                        // Remembers only the id. The positive button re-reads the face from the
                        // database when deletion is confirmed.
                        deleteWatchfaceId = watchface.id;
                        showDeleteWatchDialog();
                    }
                });
                lvWatchfaces.setAdapter(adtWatchfaces);
                lvWatchfaces.setLayoutManager(linearLayoutManager);
            } else {
                lvWatchfaces.getAdapter().notifyDataSetChanged();
            }

            //更新选中
            changeCurrentWatchfaceId();
        }

        //将数据库导出到sdcard
        if (getExternalFilesDir("watchfaces") != null) {
            FileUtils.persistFileToSdcard(getExternalFilesDir("watchfaces")
                    .getPath(), "db_watch_face.db", getDatabasePath("db_watch_face.db"));
        }
    }

    private void changeCurrentWatchfaceId() {
        // Does nothing until the first non-empty load has created the adapter. The id comes from
        // the preference written when a face is applied.
        if (adtWatchfaces != null) {
            String currentWatchfaceId = sharedPreferenceUtils
                    .getString("current_watchface_id");
            adtWatchfaces.setCurrentWatchfaceId(currentWatchfaceId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with unregistration in onPause, so broadcasts sent while this
        // screen is paused are not received.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.dorrolor.clock.BROADCAST_WATCHFACE_SAVE_SUCCESS");
        intentFilter.addAction("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {
        // Disconnects the Wearable client that was connected in onCreate.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
