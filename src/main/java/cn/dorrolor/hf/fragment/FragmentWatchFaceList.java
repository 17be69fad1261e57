/*
 * Shows a pageable two-column grid of watch faces fetched from the server and handles every card
 * action: downloading, sending a package to a connected watch, deleting, sharing, unlocking by
 * share and changing review status. List pages come from buildParams-driven requests, are kept in
 * the watchfaces list that the card adapter also holds, and the first page can be served from a
 * one-day object cache. Network callbacks, WatchfaceManager observer updates and wearable messages
 * mostly funnel UI work through mHandler, whose message codes pick what to redraw or which dialog
 * to show. A watch face being shared or unlocked is kept both in sharingWatchFace and in a cache
 * file, so the unlock can be finished after a share or login round trip. The wearable client is
 * connected in onCreateView and disconnected in onDestroyView, while the observer and login
 * receiver are attached only between onResume and onPause.
 */
package cn.dorrolor.hf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.log.FLog;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.DesignerActivity;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WatchFaceActivity;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.WatchfaceEditActivity;
import cn.dorrolor.hf.adapter.SharePlatformAdapter;
import cn.dorrolor.hf.adapter.WatchFaceCardAdapter;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.connect.SynResultCallback;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.ZipSendable;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.WatchFaceToken;
import cn.dorrolor.hf.listener.OnWatchfaceCardActionListener;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.net.helper.WatchfaceFeature;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;
import cn.dorrolor.hf.net.response.WatchFaceResult;
import cn.dorrolor.hf.net.response.WatchFaceUnlockResult;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadCheckResult;
import cn.dorrolor.hf.utils.AppShareUtils;
import cn.dorrolor.hf.utils.Netroid;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.ui.widget.PullRefreshRecyclerView;
import cn.dorrolor.ui.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.foxchan.foxdb.core.FoxDB;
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
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.event.Observes;
import roboguice.inject.InjectView;

public class FragmentWatchFaceList extends BaseFragment
        implements Observer, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener,
        NodeApi.NodeListener, MessageApi.MessageListener {
    /**
     * Message codes understood by mHandler; each value selects one branch of handleMessage, so any
     * new code needs a matching case there or it falls to the base handler.
     */
    public static final int STATE_CHANGE_WATCH_FACE_STATE = 3;
    public static final int STATE_REFRESH_THEME_LIST = 1;
    public static final int STATE_SHOW_SHARE_WATCH_FACE_DIALOG = 2;
    public static final int STATE_SHOW_UNLOCK_DIALOG = 5;
    public static final int STATE_NOTIFY_LIST = 4;
    public static final int STATE_TO_WATCHFACE_EDIT_VIEW = 6;

    private static final String TAG = "FoxClock-FragmentThemeList";
    @Inject
    private AppShareUtils appShareUtils;
    @Inject
    private CacheUtils cacheUtils;

    /**
     * Optional category filter; buildParams sends it only when non-empty, so it must be set before
     * the first refresh to affect the first page.
     */
    private String categoryId;

    /**
     * Spinner shown while a detail request is in flight and hidden again by its response, its
     * error or the edit-view message.
     */
    @InjectView(R.id.loading)
    private CircleProgressBar cpbLoading;

    /**
     * Local database of download records and unlock tokens, opened in onCreate at schema version 3
     * and used by delete, download, refresh and unlock.
     */
    private FoxDB db;
    private String designerId;
    /**
     * Single "please wait" dialog shared by the share and unlock flows; hideShareProcessingDialog
     * dismisses whichever one was shown last.
     */
    private AlertDialog dialogShareProcessing;
    /**
     * Built once per fragment instance in onCreateView and reconnected there each time, because
     * onDestroyView disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last scroll state reported by the list; progress redraws are skipped unless it is
     * SCROLL_STATE_IDLE.
     */
    private int mScrollState;
    /**
     * Root view kept across view re-creation so the list and its adapters survive; onCreateView
     * detaches it from any old parent before returning it again.
     */
    private View mView;
    /**
     * Sort clause built by setOrderBy as comma-separated "key direction" pairs; an empty value is
     * left out of the request.
     */
    private String orderBy;

    /**
     * Custom page name returned by getPageName; when empty a fixed fallback name is returned
     * instead.
     */
    private String pageName;

    @Inject
    protected Request request;
    @InjectView(R.id.watchface_list)
    protected PullRefreshRecyclerView rvWatchfaces;
    /**
     * Holds the last share chooser built by showShareWatchFaceDialog; a new builder replaces it on
     * every call.
     */
    private AlertDialog.Builder shareDialog;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Image attached to shares, created in startShareWatchFace; the share and unlock dialogs
     * refuse to open while it is null.
     */
    private UMImage umImageForShare;
    /**
     * Id decoded from the last watch-face-changed message from the watch; only its emptiness is
     * checked before the list is redrawn.
     */
    private String watchFaceId;
    /**
     * Sends packages to the watch through mGoogleApiClient and is created in the same step as that
     * client.
     */
    private WearableUtils wearableUtils;

    /**
     * Every asynchronous path that must touch views posts here: network listeners, the
     * WatchfaceManager observer and wearable messages; self.get() returns the fragment this
     * handler was built with.
     */
    protected MyHandler<FragmentWatchFaceList> mHandler =
            new MyHandler<FragmentWatchFaceList>(this) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case STATE_REFRESH_THEME_LIST:
                            self.get().refreshThemeList();
                            break;

                        case STATE_SHOW_SHARE_WATCH_FACE_DIALOG:
                            String url = String.valueOf(msg.obj);
                            self.get().showShareWatchFaceDialog(url);
                            // falls through: the card states are refreshed as well

                        case STATE_CHANGE_WATCH_FACE_STATE:
                            // Only notifies the card adapter, so cards re-read download, sending
                            // and current-face state from WatchfaceManager.
                            self.get().changeCurrentWatchFace();
                            break;

                        case STATE_SHOW_UNLOCK_DIALOG:
                            self.get().showUnlockDialog();
                            break;

                        case STATE_NOTIFY_LIST:
                            // Throttled redraw: it does nothing while the list is scrolling.
                            self.get().updateDownloadingProgress();
                            break;

                        case STATE_TO_WATCHFACE_EDIT_VIEW:
                            self.get().toWatchfaceEditView();
                            break;

                        default:
                            // Codes not listed here go to the base handler unchanged.
                            super.handleMessage(msg);
                            break;
                    }
                }
            };
    /**
     * The same list instance is handed to the card adapter, so clearing or appending here changes
     * what the grid shows after the next notify.
     */
    protected List<WatchfaceData> watchfaces;
    /**
     * Rows of the share chooser; item ids are matched against share_to_* resource ids in
     * showShareWatchFaceDialog.
     */
    private SharePlatformAdapter adtSharePlatform;
    private WatchFaceCardAdapter adtWatchfaceList;
    /**
     * Wraps the card adapter for headers and footers; it being null is how refreshThemeList tells
     * the first call from later ones.
     */
    private HeaderAndFooterRecyclerViewAdapter adtWrapper;
    /**
     * Scratch buffer reused by buildParams to join formats and features; it is cleared before each
     * join.
     */
    private StringBuilder tmpStringBuilder = new StringBuilder();
    /**
     * One-based page index; refreshWatchFaceDatas resets it to 1 and loadMoreWatchFaceDatas moves
     * it forward, stepping back on failure.
     */
    private int currentPage = 1;
    /**
     * When true, a successful first page is saved to the list cache and a valid cache is shown at
     * start instead of fetching; when false the cache is neither read nor written.
     */
    private boolean useCache = true;
    private WatchfaceManager watchfaceManager;
    private List<WatchFaceFormat> watchFaceFormats = new ArrayList<>();
    private List<WatchfaceFeature> watchfaceFeatures = new ArrayList<>();
    /**
     * Status filter, defaulting to VALIDATED; setting it to null drops the status parameter from
     * list requests.
     */
    private WatchFaceStatus status = WatchFaceStatus.VALIDATED;
    private WatchFaceStatus visualDesignResult;
    /**
     * Watch face awaiting a share or unlock; it mirrors the sharing_watch_face cache entry, and
     * several methods reload it from that cache instead of trusting this field.
     */
    private WatchfaceData sharingWatchFace;
    /**
     * Only stored and returned for the host; nothing in this class reads it otherwise. -1 is its
     * initial value.
     */
    private int currFilterSortImageId = -1;
    /**
     * When false, pull-to-refresh is switched off again after each refresh finishes, so
     * programmatic refreshes still run but the user cannot pull.
     */
    private boolean isPullRefreshEnable = true;
    /**
     * Passed to the card adapter on creation and whenever setHtmlEnable changes it.
     */
    protected boolean isHtmlEnable = false;
    /**
     * Ownership filter; the OWNERSHIP_NONE default keeps the parameter out of list requests.
     */
    private int ownership = WatchFaceDownloadRecord.OWNERSHIP_NONE;
    /**
     * Registered in onResume and unregistered in onPause, so login results arriving while paused
     * are missed. Only the login-success action does anything; the fail action is registered but
     * ignored.
     */
    private BroadcastReceiver receiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS".equals(intent.getAction())) {
                        // A locked face left pending from an unlock flow that required login gets
                        // its unlock request sent now.
                        if (sharingWatchFace != null && sharingWatchFace.locked) {
                            unlockWatchFace();
                        }
                        // Scrolls to the top before refreshing so the reloaded first page is
                        // visible.
                        if (rvWatchfaces != null) {
                            rvWatchfaces.setSelection(0);
                            rvWatchfaces.refresh();
                        }
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        watchfaces = new ArrayList<WatchfaceData>();
        // foxApplication is a base-class field; it is later used to send the download-success
        // broadcast.
        foxApplication = (FoxApplication) getActivity().getApplication();
        // Cache entries expire after 86,400 × 1000 = 86,400,000 ms, that is one day.
        cacheUtils.setCacheTime(86400 * 1000);
        db = FoxDB.create(getActivity(), "db_watch_face.db", 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once per instance; on later calls it is removed from its old
        // parent, because a view can have only one parent and adding it again would throw.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_theme_list, null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        // The wearable client and its helper are made together once; listeners are attached in
        // onConnected after the connection completes.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Wearable.API).addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
            wearableUtils = new WearableUtils(getActivity(), mGoogleApiClient);
        }
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before refreshThemeList so share dialogs opened later have their platform list
        // ready.
        adtSharePlatform = new SharePlatformAdapter(getActivity());

        UIUtils.initPullRefreshView(rvWatchfaces, getActivity());
        UIUtils.initLoadingProgressBar(cpbLoading);

        watchfaceManager = WatchfaceManager.getInstanse(getActivity());
        // Seeds the manager with the face last stored as current, defaulting to an empty id, so
        // cards can mark it as in use.
        watchfaceManager.setCurrentWatchFaceId(sharedPreferenceUtils.getString("key_watchface_id", ""));

        // The first call builds adtWatchfaceList and adtWrapper; it must run before the
        // notifyDataSetChanged calls below, which would otherwise hit a null adapter.
        refreshThemeList();
        // An empty list means a fresh instance; a reused view keeps its list and only redraws.
        if (CollectionUtils.isEmpty(watchfaces)) {
            // The cache is used only if caching is on, the file exists and isCacheDataFailure does
            // not flag it; otherwise a network refresh may be started.
            if (useCache && cacheUtils.isExistDataCache("watch_face_list.cache") &&
                    !cacheUtils.isCacheDataFailure("watch_face_list.cache")) {
                WatchFaceResult result = (WatchFaceResult) cacheUtils.readObject("watch_face_list.cache");
                if (result != null) {
                    // A cache with no page or no data shows nothing and does not fall back to the
                    // network here.
                    if (result.page != null && !CollectionUtils.isEmpty(result.page.data)) {
                        watchfaces.addAll(result.page.data);
                        adtWatchfaceList.notifyDataSetChanged();
                    }
                }
            } else {
                // Subclasses can override needRefreshImmediately to delay the first fetch; this
                // class always refreshes.
                if (needRefreshImmediately()) {
                    rvWatchfaces.refresh();
                }
            }
        } else {
            adtWatchfaceList.notifyDataSetChanged();
        }

        // Records scroll state so updateDownloadingProgress can avoid redrawing during a fling.
        rvWatchfaces.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;
            }
        });
    }

    /**
     * Sends one downloaded package to the watch as an asset; useImmediately true asks for it to be
     * applied now, false only stores it. If the file is gone, the card is reset from downloaded to
     * not downloaded.
     */
    private void useWatchFace(WatchfaceData watchface,
                              boolean useImmediately) {
        String id = watchface.id;
        WatchFaceFormat watchFaceFormat = watchface.watchFaceFormat;


        // File name is the id plus the format extension, so id "7" with extension "zip" resolves
        // to root path + "/7.zip", the same path downloadWatchFace saves to.
        String packageName = watchface.id + "." + watchFaceFormat.getExt();
        String packagePath = watchfaceManager.getWatchfaceRootPath() + "/" + packageName;
        if (StringUtils.isEmpty(packagePath)) {
            Toast.makeText(activity, R.string.failure_theme_package_not_found,
                    Toast.LENGTH_SHORT).show();

            watchfaceManager.removeDownloadedWatchFaceId(id);
            watchfaceManager.setSendingWatchFaceId(null);
            adtWrapper.notifyDataSetChanged();
        } else {

            File file = new File(packagePath);
            // Missing file: the downloaded and sending marks are cleared so the card goes back to
            // offering a download.
            if (!file.exists()) {
                Toast.makeText(activity,
                        R.string.failure_theme_package_not_found,
                        Toast.LENGTH_SHORT).show();

                watchfaceManager.removeDownloadedWatchFaceId(id);
                watchfaceManager.setSendingWatchFaceId(null);
                adtWrapper.notifyDataSetChanged();
            } else {
                // Each addData entry travels with the asset; the key strings are what the
                // receiving side gets, so renaming one changes the message format.
                ZipSendable sendable = new ZipSendable(file);
                sendable.addData("watchface_id", id);
                sendable.addData("watchface_package", sendable.getAsset());
                sendable.addData("watchface_package_name", packageName);
                sendable.addData("watchface_use_immediately", useImmediately);
                sendable.addData("current_watch_face_format", watchFaceFormat.toString());
                sendable.addData("watchface_features", watchface.features);

                // Substring checks on the features string: a face whose features contain the
                // WEATHER or PM25 id needs weather data on the watch.
                boolean hasWeatherFeature = !StringUtils.isEmpty(watchface.features) &&
                        (watchface.features.contains(WatchfaceFeature.WEATHER.id) ||
                                watchface.features.contains(WatchfaceFeature.PM25.id));
                // Read before sending and captured as finals so the result callback sees the
                // values as they were at send time.
                final boolean isEnableWeatherPlugin = sharedPreferenceUtils.getBoolean("key_enable_weather_plugin", false);
                final boolean neverShowDialog = sharedPreferenceUtils.getBoolean("key_never_show_enable_weather_plugin_dialog", false);
                final boolean needWeather = hasWeatherFeature;

                wearableUtils.sendAsset(sendable, new SynResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String msg) {
                        // Result callbacks may arrive on another thread, so both dialogs are
                        // posted to mHandler rather than built here.
                        if (!isSuccess) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.failure)
                                            .setMessage(R.string.fail_to_send_theme_package)
                                            .setCancelable(true)
                                            .setPositiveButton(R.string.confirm, null)
                                            .show();
                                }
                            });
                        } else if (needWeather && !isEnableWeatherPlugin && !neverShowDialog) {
                            // Prompt to enable the weather plugin only after a successful send of
                            // a weather face, when the plugin is off and the user has not chosen
                            // never to see it; e.g. a PM25 face with the plugin off and no opt-out
                            // shows it.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    UIUtils.showEnableWeatherPluginDialog(activity, sharedPreferenceUtils);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * First call builds the adapters, grid and all card listeners; later calls only redraw. If the
     * local list is empty but the adapter still holds items, the adapter's list is adopted so both
     * refer to the same data again.
     */
    private void refreshThemeList() {
        if (adtWrapper != null) {
            if (CollectionUtils.isEmpty(watchfaces) && !CollectionUtils.isEmpty(adtWatchfaceList.getWatchfaces())) {
                watchfaces = adtWatchfaceList.getWatchfaces();
            }
            adtWrapper.notifyDataSetChanged();
        } else {
            adtWatchfaceList = new WatchFaceCardAdapter(activity, watchfaces, watchfaceManager);
            adtWatchfaceList.setHtmlEnable(isHtmlEnable);
            adtWrapper = new HeaderAndFooterRecyclerViewAdapter(adtWatchfaceList);
            rvWatchfaces.setAdapter(adtWrapper);
            // Two columns with watchface_card_spacing between cards.
            rvWatchfaces.setGridLayout(2, R.dimen.watchface_card_spacing, true);
            // Pull-to-refresh reloads page one; reaching the bottom requests the next page.
            rvWatchfaces.setOnRefreshStartListener(new PullRefreshRecyclerView.OnStartListener() {
                @Override
                public void onStart() {
                    refreshWatchFaceDatas();
                }
            });
            rvWatchfaces.setOnLoadMoreStartListener(new PullRefreshRecyclerView.OnStartListener() {
                @Override
                public void onStart() {
                    loadMoreWatchFaceDatas();
                }
            });
            adtWatchfaceList
                    .setOnActionListener(new OnWatchfaceCardActionListener() {
                        @Override
                        public void onWatchFaceUseButtonClicked(
                                final WatchfaceData watchface) {
                            // Without a connected watch nothing is sent; the downloaded and
                            // sending marks are cleared and the cards are redrawn through the
                            // handler.
                            if (!mGoogleApiClient.isConnected()) {
                                Toast.makeText(
                                        activity,
                                        R.string.failure_watch_not_connected,
                                        Toast.LENGTH_SHORT).show();

                                watchfaceManager.removeDownloadedWatchFaceId(watchface.id);
                                watchfaceManager.setSendingWatchFaceId(null);

                                mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
                            } else {
                                useWatchFace(watchface, true);
                            }
                        }

                        @Override
                        public void onWatchFaceDownloadButtonClicked(
                                final WatchfaceData watchface) {
                            // Asks the server whether this face may be downloaded before starting
                            // the file transfer.
                            String url = "/watch_face/" + watchface.id
                                    + "/theme/check.koala";
                            request.get(url, BaseResult.class,
                                    new Response.Listener<BaseResult>() {
                                        @Override
                                        public void onResponse(
                                                BaseResult response) {
                                            // Download is refused only when the code is non-zero
                                            // and a message is present; e.g. code 3 with an empty
                                            // msg still goes on to downloadWatchFace.
                                            if (response.code != 0
                                                    && !StringUtils
                                                    .isEmpty(response.msg)) {
                                                toast(getString(R.string.fail_to_download_watch_face,
                                                        response.msg));
                                                watchfaceManager
                                                        .removeDownloadingWatchFaceId(watchface.id);
                                                adtWatchfaceList
                                                        .notifyDataSetChanged();
                                            } else {
                                                downloadWatchFace(watchface);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(
                                                BaseResult error) {
                                            // On a network failure the downloading mark is removed
                                            // so the card stops showing progress.
                                            toast(R.string.fail_to_download_watch_face_net_error);
                                            watchfaceManager
                                                    .removeDownloadingWatchFaceId(watchface.id);
                                            adtWatchfaceList
                                                    .notifyDataSetChanged();
                                        }
                                    });
                        }

                        @Override
                        public void onWatchFaceDownloadCancelButtonClicked(
                                WatchfaceData watchface) {
                            watchfaceManager.cancelWatchFaceDownload(watchface.id);
                        }

                        @Override
                        public void onWatchFaceLongClicked(
                                WatchfaceData watchface) {

                        }

                        // Asks the upload-check endpoint for a share URL, then opens the share
                        // chooser with it; the wait dialog is closed on every response or error.
                        @Override
                        public void onWatchFaceShareButtonClicked(
                                final WatchfaceData watchface) {
                            dialogShareProcessing = UIUtils.showTaskProcessingDialog(activity,
                                    getString(R.string.please_wait));

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("watchfaceId", watchface.id);

                            request.get(
                                    ServiceMap.WATCHFACE_DIY_UPLOAD_CHECK,
                                    params,
                                    new Response.Listener<WatchfaceDiyUploadCheckResult>() {
                                        @Override
                                        public void onResponse(
                                                WatchfaceDiyUploadCheckResult response) {
                                            hideShareProcessingDialog();
                                            if (response.code == 0) {
                                                startShareWatchFace(watchface, false, response.shareUrl);
                                            } else if (!StringUtils.isEmpty(response.msg)) {
                                                toast(response.msg);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(BaseResult error) {
                                            hideShareProcessingDialog();
                                            toast(error.msg);
                                        }
                                    });
                        }

                        // Requests a review status change; the card's processing mark is removed
                        // on success, refusal and network error alike so it never stays stuck.
                        @Override
                        public void onWatchFaceCheckButtonClicked(
                                final WatchfaceData watchface, final WatchFaceStatus status) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("id", watchface.id);
                            params.put("name", watchface.name);
                            params.put("status", status);

                            request.get(ServiceMap.WATCH_FACE_CHECK, params,
                                    new Response.Listener<BaseResult>() {
                                        @Override
                                        public void onResponse(BaseResult response) {
                                            if (response.code == 0) {
                                                if (!StringUtils.isEmpty(response.msg)) {
                                                    toast(response.msg);
                                                }
                                                // Only the first card with the same id gets the new
                                                // status; the loop stops there.
                                                for (WatchfaceData w : watchfaces) {
                                                    if (w.id.equals(watchface.id)) {
                                                        w.status = status;
                                                        adtWatchfaceList
                                                                .removeProcessingWatchface(watchface.id);
                                                        adtWatchfaceList.notifyDataSetChanged();
                                                        break;
                                                    }
                                                }
                                            } else {
                                                toast(R.string.fail_to_change_watch_face_status);
                                                adtWatchfaceList.removeProcessingWatchface(watchface.id);
                                                adtWatchfaceList.notifyDataSetChanged();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(BaseResult error) {
                                            toast(R.string.fail_to_change_watch_face_status);

                                            adtWatchfaceList.removeProcessingWatchface(watchface.id);
                                            adtWatchfaceList.notifyDataSetChanged();
                                        }
                                    }
                            );
                        }

                        // Loads full details before opening the detail screen; the spinner covers
                        // the request and is hidden on both outcomes.
                        @Override
                        public void onWatchFaceClicked(
                                final WatchfaceData watchFace, final View preview) {
                            cpbLoading.setVisibility(View.VISIBLE);

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("id", watchFace.id);

                            request.get(ServiceMap.WATCH_FACE_DETAIL, params,
                                    new Response.Listener<WatchFaceDetailResult>() {
                                        @Override
                                        public void onResponse(WatchFaceDetailResult result) {
                                            cpbLoading.setVisibility(View.GONE);

                                            if (result.code != 0) {
                                                if (!StringUtils.isEmpty(result.msg)) {
                                                    toast(result.msg);
                                                }
                                            } else {
                                                // The tag tells the detail screen which host opened
                                                // it; it stays empty for other hosts.
                                                String fromTag = "";
                                                if (activity instanceof WatchFaceActivity) {
                                                    fromTag = "FoxClock-WatchFaceActivity";
                                                } else if (activity instanceof DesignerActivity) {
                                                    fromTag = "FoxClock-DesignerActivity";
                                                }

                                                // When isSupportLollipop() is true, the tapped
                                                // preview view is passed for an animated start;
                                                // otherwise the plain start-for-result path is used.
                                                if (isSupportLollipop()) {
                                                    WatchFaceDetailActivity.animateStart(
                                                            activity,
                                                            result.data,
                                                            preview,
                                                            fromTag
                                                    );
                                                } else {
                                                    WatchFaceDetailActivity
                                                            .startForResult(
                                                                    activity,
                                                                    result.data,
                                                                    fromTag);
                                                }

                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(BaseResult error) {
                                            toast(R.string.fail_to_find_watch_face_detail);
                                            cpbLoading.setVisibility(View.GONE);
                                        }
                                    }
                            );
                        }

                        // Removes the package file, its database record and the manager's
                        // downloaded mark and record, so the card returns to the not-downloaded
                        // state.
                        @Override
                        public void onWatchFaceDeleteButtonClicked(
                                WatchFaceDownloadRecord watchface) {

                            // Missing files are skipped, so deleting an already removed package
                            // still clears the record.
                            File f = new File(
                                    watchfaceManager.getWatchFaceDir(),
                                    watchface.id + "."
                                            + watchface.getFormat().getExt());
                            if (f.exists()) {
                                f.delete();
                            }

                            // The record is looked up by id and deleted only if one exists.
                            WatchFaceDownloadRecord record = db.getCurrentSession().get(watchface.id,
                                    WatchFaceDownloadRecord.class);
                            if (record != null) {
                                db.getCurrentSession().delete(record);
                            }
                            watchfaceManager
                                    .removeDownloadedWatchFaceId(watchface.id);
                            watchfaceManager
                                    .removeWatchFaceRecord(watchface);

                            adtWatchfaceList.notifyDataSetChanged();
                            toast(R.string.watch_face_delete_success);
                        }

                        @Override
                        public void onWatchFaceFeedbackProblemButtonClicked(
                                WatchfaceData watchface) {
                            toast("反馈问题的功能正在开发中...");
                        }

                        // Same server check as sharing, but with isUnlock true so the
                        // unlock-by-share dialog opens instead of the share chooser.
                        @Override
                        public void onWatchFaceUnlock(
                                final WatchfaceData watchface) {
                            dialogShareProcessing = UIUtils.showTaskProcessingDialog(activity,
                                    getString(R.string.please_wait));

                            Map<String, Object> params = new HashMap<String, Object>();
                            params.put("watchfaceId", watchface.id);

                            request.get(
                                    ServiceMap.WATCHFACE_DIY_UPLOAD_CHECK,
                                    params,
                                    new Response.Listener<WatchfaceDiyUploadCheckResult>() {
                                        @Override
                                        public void onResponse(
                                                WatchfaceDiyUploadCheckResult response) {
                                            hideShareProcessingDialog();
                                            if (response.code == 0) {
                                                startShareWatchFace(watchface, true, response.shareUrl);
                                            } else if (!StringUtils.isEmpty(response.msg)) {
                                                toast(response.msg);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(BaseResult error) {
                                            hideShareProcessingDialog();
                                            toast(error.msg);
                                        }
                                    });
                        }

                        // Same flow as the use button except the package is stored on the watch
                        // without being applied.
                        @Override
                        public void onWatchfacePersistToWatch(WatchfaceData watchface) {
                            if (!mGoogleApiClient.isConnected()) {
                                Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
                                watchfaceManager.removeDownloadedWatchFaceId(watchface.id);
                                watchfaceManager.setSendingWatchFaceId(null);

                                mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
                            } else {
                                useWatchFace(watchface, false);
                            }
                        }
                    });
        }
    }

    /**
     * Safe to call when no dialog was shown or it is already closed.
     */
    private void hideShareProcessingDialog() {
        if (dialogShareProcessing != null && dialogShareProcessing.isShowing()) {
            dialogShareProcessing.dismiss();
        }
    }

    /**
     * Reloads the pending face from the cache rather than the field, so an unlock started before a
     * login still finds its face. A code 0 reply with a token unlocks the card locally and stores
     * the token; other non-zero codes leave the pending face for a later retry.
     */
    private void unlockWatchFace() {
        sharingWatchFace = (WatchfaceData) cacheUtils.readObject("sharing_watch_face.cache");
        if (sharingWatchFace == null) {
            toast(R.string.fail_to_unlock_watch_face_not_found);
        } else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("watchId", sharingWatchFace.id);
            params.put("activityName", "share");

            request.get(ServiceMap.WATCH_FACE_UNLOCK, params, new Response.Listener<WatchFaceUnlockResult>() {
                @Override
                public void onResponse(WatchFaceUnlockResult result) {
                    switch (result.code) {
                        case 0:
                            // Code 0 without a token is treated as an invalid token and the
                            // pending face is kept.
                            if (!StringUtils.isEmpty(result.token)) {
                                for (WatchfaceData face : watchfaces) {
                                    if (face.id.equals(sharingWatchFace.id)) {
                                        face.locked = false;
                                        break;
                                    }
                                }
                                // Redraws through the handler after the first matching card is
                                // unlocked.
                                mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);

                                // Tokens are stored once; a token already present is not saved
                                // again, so a repeated unlock does not duplicate rows.
                                int count = db.getCurrentSession().findCount("token = ?", new Object[]{result.token},
                                        WatchFaceToken.class);
                                if (count <= 0) {
                                    WatchFaceToken token = new WatchFaceToken(result.token);
                                    db.getCurrentSession().save(token);
                                }

                                // Clearing both the cache entry and the field ends the pending
                                // unlock so later shares or logins do not repeat it.
                                cacheUtils.removeCache("sharing_watch_face.cache");
                                sharingWatchFace = null;

                                toast(R.string.unlock_watch_face_success);
                            } else {
                                toast(R.string.fail_to_unlock_watch_face_unvalid_token);
                            }
                            break;

                        // Code -1 shows the server message when one is given and keeps the pending
                        // face.
                        case -1:
                            if (!StringUtils.isEmpty(result.msg)) {
                                toast(result.msg);
                            }
                            break;

                        // Any other code is ignored, leaving the pending face in place.
                        default:
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(BaseResult error) {
                    // A network error abandons the unlock: the pending face is dropped from both
                    // cache and field.
                    toast(R.string.fail_to_unlock_watch_face_not_found);
                    cacheUtils.removeCache("sharing_watch_face.cache");
                    sharingWatchFace = null;
                }
            });
        }
    }

    /**
     * Stores the face as pending in both the cache and the field, builds the share image, then
     * hands off to the handler: the unlock dialog when isUnlock is true, else the share chooser
     * with the URL in msg.obj.
     */
    private void startShareWatchFace(WatchfaceData watchface,
                                     boolean isUnlock, String url) {
        umImageForShare = new UMImage(activity, watchface.imageUrl);
        cacheUtils.saveObject(watchface, "sharing_watch_face.cache");
        sharingWatchFace = watchface;

        if (isUnlock) {
            mHandler.sendEmptyMessage(STATE_SHOW_UNLOCK_DIALOG);
            // Stored text shown by a later login screen, so the user sees why logging in is needed
            // for the unlock.
            sharedPreferenceUtils.put("key_login_tips", getString(R.string.watch_face_unlock_login_tips));
        } else {
            Message msg = Message.obtain();
            msg.what = STATE_SHOW_SHARE_WATCH_FACE_DIALOG;
            msg.obj = url;
            mHandler.sendMessage(msg);
        }
    }

    private void showShareWatchFaceDialog(final String url) {
        // Reloads from the cache so the dialog works on whatever startShareWatchFace last saved.
        sharingWatchFace = (WatchfaceData) cacheUtils.readObject("sharing_watch_face.cache");
        // A locked face tied to the "share" activity unlocks after a successful share; for any
        // other face a successful share just clears the pending face.
        if (sharingWatchFace != null && sharingWatchFace.locked && "share".equals(sharingWatchFace.activityName)) {
            appShareUtils.setOnShareListener(new AppShareUtils.OnShareListener() {
                @Override
                public void onSuccess() {
                    unlockWatchFace();
                }
            });
        } else {
            appShareUtils.setOnShareListener(new AppShareUtils.OnShareListener() {
                @Override
                public void onSuccess() {
                    sharingWatchFace = null;
                }
            });
        }

        // Checked after the listener is set, so a missing face or image still replaces the
        // previous listener before the dialog is refused.
        if (sharingWatchFace == null || umImageForShare == null) {
            toast(R.string.fail_to_share_params_illegal);
            return;
        }

        shareDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.share_watchface_to)
                .setAdapter(adtSharePlatform,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Adapter item ids are share_to_* resource ids; each row shares
                                // the same title, a content string with the face name, the image
                                // and the URL. Unknown ids do nothing.
                                switch ((int) adtSharePlatform.getItemId(which)) {
                                    case R.id.share_to_facebook:
                                        appShareUtils
                                                .shareToFacebook(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare,
                                                        url);
                                        break;
                                    case R.id.share_to_google_plus:
                                        appShareUtils
                                                .shareToGooglePlus(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare,
                                                        url);
                                        break;
                                    case R.id.share_to_instagram:
                                        appShareUtils
                                                .shareToInstagram(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare, url);
                                        break;
                                    case R.id.share_to_qq:
                                        appShareUtils
                                                .shareToQQ(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare, url);
                                        break;
                                    case R.id.share_to_qzone:
                                        appShareUtils
                                                .shareToQZone(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare, url);
                                        break;
                                    case R.id.share_to_twitter:
                                        appShareUtils
                                                .shareToTwitter(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare, url);
                                        break;
                                    case R.id.share_to_weibo:
                                        appShareUtils
                                                .shareToSinaWB(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare, url);
                                        break;
                                    case R.id.share_to_wx:
                                        appShareUtils.shareToWX(
                                                getString(R.string.share_watchface_title),
                                                getString(R.string.share_theme_content, sharingWatchFace.name),
                                                umImageForShare, url);
                                        break;
                                    case R.id.share_to_wx_circle:
                                        appShareUtils
                                                .shareToWXCircle(
                                                        getString(R.string.share_watchface_title),
                                                        getString(R.string.share_theme_content, sharingWatchFace.name),
                                                        umImageForShare, url);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

        shareDialog.show();
    }

    /**
     * Same listener choice and guard as the share dialog, but shows the unlock-by-share dialog
     * with the face's activityTip instead of a URL chooser.
     */
    private void showUnlockDialog() {
        sharingWatchFace = (WatchfaceData) cacheUtils.readObject("sharing_watch_face.cache");
        if (sharingWatchFace != null && sharingWatchFace.locked && "share".equals(sharingWatchFace.activityName)) {
            appShareUtils.setOnShareListener(new AppShareUtils.OnShareListener() {
                @Override
                public void onSuccess() {
                    unlockWatchFace();
                }
            });
        } else {
            appShareUtils.setOnShareListener(new AppShareUtils.OnShareListener() {
                @Override
                public void onSuccess() {
                    sharingWatchFace = null;
                }
            });
        }

        if (sharingWatchFace == null || umImageForShare == null) {
            toast(R.string.fail_to_share_params_illegal);
            return;
        }

        UIUtils.showUnlockByShareDialog(activity, sharingWatchFace.activityTip, appShareUtils, umImageForShare);
    }

    /**
     * Starts a file download to root path + "/id.ext", registers its controller with the manager
     * so the card's cancel button can stop it, then reports a download count increase.
     */
    private void downloadWatchFace(final WatchfaceData watchface) {
        final String id = watchface.id;
        final String ext = watchface.watchFaceFormat.getExt();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        String url = request.buildFullUrl(ServiceMap.WATCHFACE_DOWNLOAD, params);

        // Must match the path useWatchFace builds, or a downloaded package would not be found when
        // sent.
        final String savePath = watchfaceManager.getWatchfaceRootPath() + "/"
                + id + "." + ext;
        FileDownloader.DownloadController controller = Netroid.addFileDownload(savePath, url,
                new Listener<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        toast(R.string.download_watch_face_success);

                        // Marks the face downloaded before saving the record so the card switches
                        // state on this redraw.
                        watchfaceManager.addDownloadedWatchFaceId(id);
                        adtWatchfaceList.notifyDataSetChanged();

                        WatchFaceDownloadRecord entity = WatchFaceResult
                                .transferToWatchFaceDownloadRecord(watchface);

                        // Upsert by id: a new record is saved, an existing one is updated, and in
                        // both cases downloadDate is reset to now.
                        long count = db.getCurrentSession().findCount("id = ?", new Object[]{id},
                                WatchFaceDownloadRecord.class);

                        entity.downloadDate = new Date();

                        if (count <= 0) {
                            db.getCurrentSession().save(entity);
                        } else {
                            db.getCurrentSession().update(entity);
                        }

                        // The manager's record list is kept sorted after each addition, and the
                        // update badge is cleared since the latest version is now local.
                        watchfaceManager.addWatchFaceRecord(entity);
                        watchfaceManager.sortWatchFaceRecords();
                        watchfaceManager.removeUpdateableWatchface(id);

                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("watchFaceId", id);

                        // Tells the server the face was added; both outcomes are ignored.
                        request.post(ServiceMap.WATCH_FACE_ADD, params,
                                new Response.Listener<BaseResult>() {
                                    @Override
                                    public void onResponse(BaseResult response) {
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(BaseResult error) {
                                    }
                                });

                        // Broadcast through the application context so other screens can react to
                        // the finished download.
                        Intent intent = new Intent(
                                "cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS");
                        foxApplication.sendBroadcast(intent);
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                        error.printStackTrace();

                        toast(R.string.fail_to_download_watch_face_net_error);
                        // On failure only the downloading mark is removed; no record is written.
                        watchfaceManager
                                .removeDownloadingWatchFaceId(watchface.id);
                        adtWatchfaceList.notifyDataSetChanged();
                    }

                    @Override
                    public void onProgressChange(long fileSize,
                                                 long downloadedSize) {
                        // Integer percent: 512 bytes of 2048 gives 512 × 100 / 2048 = 25.
                        watchfaceManager.flushDownloadingWatchFaceProgress(id,
                                downloadedSize * 100 / fileSize);
                    }

                    // Cancel clears the manager's download state and removes any partial file at
                    // savePath.
                    @Override
                    public void onCancel() {
                        watchfaceManager.cancelWatchFaceDownload(id);
                        adtWatchfaceList.notifyDataSetChanged();
                        FileUtils.deleteFile(savePath);
                    }
                });
        // Stored by id; onWatchFaceDownloadCancelButtonClicked cancels through this entry.
        watchfaceManager.addFileDownloader(id, controller);

        // Sent right after the download is queued, regardless of whether the download later
        // succeeds; both outcomes are ignored.
        url = "/watch_face/" + id + "/download_count/increase.koala";
        request.get(url, BaseResult.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
            }
        });
    }

    /**
     * Reloads page one and replaces the list; with data it caches the page and flags faces whose
     * stored record has an older versionCode as updateable, and with no data it empties the list
     * and drops the cache.
     */
    protected void refreshWatchFaceDatas() {
        currentPage = 1;
        request.get(ServiceMap.THEME_LIST, buildParams(), new Response.Listener<WatchFaceResult>() {
            @Override
            public void onResponse(WatchFaceResult result) {
                // A server-side failure keeps the current list and only marks the refresh failed.
                if (result.code != 0) {
                    if (!StringUtils.isEmpty(result.msg)) {
                        toast(result.msg);
                    }

                    rvWatchfaces.setRefreshFail();
                } else {
                    if (result.page != null && !CollectionUtils
                            .isEmpty(result.page.data)) {
                        if (useCache) {
                            cacheUtils.saveObject(result,
                                    "watch_face_list.cache");
                        }

                        watchfaces.clear();
                        watchfaces.addAll(result.page.data);

                        // A face counts as updateable when a local record with the same id has a
                        // lower versionCode, e.g. stored 3 against server 5.
                        for (WatchfaceData w : result.page.data) {
                            long count = db.getCurrentSession().findCount("id = ? and versionCode < ?",
                                    new Object[]{w.id, w.versionCode},
                                    WatchFaceDownloadRecord.class);
                            if (count > 0) {
                                watchfaceManager.addUpdateableWatchface(w.id);
                            }
                        }

                        mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);
                    } else {
                        watchfaces.clear();
                        mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);

                        if (useCache) {
                            cacheUtils.removeCache("watch_face_list.cache");
                        }
                    }

                    rvWatchfaces.setRefreshSuccess();

                    // With pageCount 1 the first page is the last and load-more stops; a missing
                    // page keeps load-more on.
                    if (result.page != null && currentPage >= result.page.pageCount) {
                        rvWatchfaces.stopLoadMore();
                    } else {
                        rvWatchfaces.turnOnLoadMore();
                    }

                    // Refresh is disabled again after every finish when the host asked for no pull
                    // refresh.
                    if (!isPullRefreshEnable) {
                        rvWatchfaces.setPullRefreshEnable(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                rvWatchfaces.setRefreshFail();
                if (!isPullRefreshEnable) {
                    rvWatchfaces.setPullRefreshEnable(false);
                }
            }
        });
    }

    /**
     * Advances the page before building params so the request asks for the next page; every
     * failure steps it back so the same page is retried, e.g. 2 asks for 3 and a failure returns
     * to 2.
     */
    protected void loadMoreWatchFaceDatas() {
        currentPage++;
        request.get(ServiceMap.THEME_LIST, buildParams(), new Response.Listener<WatchFaceResult>() {
            @Override
            public void onResponse(WatchFaceResult result) {
                if (result.code != 0) {
                    if (!StringUtils.isEmpty(result.msg)) {
                        toast(result.msg);
                    }

                    currentPage--;
                    // Failure still calls setLoadMoreSuccess, which ends the loading footer rather
                    // than reporting an error.
                    rvWatchfaces.setLoadMoreSuccess();
                } else {
                    if (result.page != null && !CollectionUtils
                            .isEmpty(result.page.data)) {
                        // Appended pages are not written to the list cache; only page one is
                        // cached.
                        watchfaces.addAll(result.page.data);
                        mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);
                    }
                    if (result.page != null && currentPage >= result.page.pageCount) {
                        rvWatchfaces.stopLoadMore();
                    } else {
                        rvWatchfaces.setLoadMoreSuccess();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                currentPage--;
                rvWatchfaces.setLoadMoreSuccess();
            }
        });
    }

    /**
     * Builds list query parameters from the current filters; null or empty filters are left out.
     * One format goes under "watchFaceFormat", several are joined as "A,B" under
     * "watchFaceFormats", while features use "watchfaceFeatures" either way.
     */
    private Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("current", currentPage);
        if (!StringUtils.isEmpty(categoryId)) {
            params.put("categoryId", categoryId);
        }
        if (!StringUtils.isEmpty(designerId)) {
            params.put("designerId", designerId);
        }
        if (status != null) {
            params.put("status", status);
        }
        if (visualDesignResult != null) {
            params.put("visualDesignResult", visualDesignResult);
        }
        if (ownership != WatchFaceDownloadRecord.OWNERSHIP_NONE) {
            params.put("ownership", ownership);
        }
        if (!StringUtils.isEmpty(orderBy)) {
            params.put("orderBys", orderBy);
        }

        if (!CollectionUtils.isEmpty(watchFaceFormats)) {
            if (watchFaceFormats.size() == 1) {
                params.put("watchFaceFormat", watchFaceFormats.get(0)
                        .toString());
            } else {
                // The scratch buffer is emptied first; the join always has at least two items
                // here, so removing the trailing comma leaves valid text.
                tmpStringBuilder.delete(0, tmpStringBuilder.length());
                for (WatchFaceFormat f : watchFaceFormats) {
                    tmpStringBuilder.append(f.toString()).append(",");
                }
                tmpStringBuilder.deleteCharAt(tmpStringBuilder.length() - 1);

                params.put("watchFaceFormats", tmpStringBuilder.toString());
            }
        }

        if (!CollectionUtils.isEmpty(watchfaceFeatures)) {
            if (watchfaceFeatures.size() == 1) {
                params.put("watchfaceFeatures", watchfaceFeatures.get(0).toString());
            } else {
                tmpStringBuilder.delete(0, tmpStringBuilder.length());
                for (WatchfaceFeature f : watchfaceFeatures) {
                    tmpStringBuilder.append(f.toString()).append(",");
                }
                tmpStringBuilder.deleteCharAt(tmpStringBuilder.length() - 1);

                params.put("watchfaceFeatures", tmpStringBuilder.toString());
            }
        }

        // Always included, whatever other filters are set.
        params.put("channel", FoxApplication.UMENG_CHANNEL);

        return params;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: the manager observer and login receiver are active only while
        // resumed.
        watchfaceManager.addObserver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS");
        filter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_FAIL");
        getActivity().registerReceiver(receiver, filter);

        // Redraws on return so download or unlock changes made on other screens show.
        if (adtWatchfaceList != null) {
            adtWatchfaceList.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        watchfaceManager.removeObserver(this);
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Delivered through RoboGuice's activity result event rather than onActivityResult. Both codes
     * 1001 trigger a reload from the top; request 1000 only redraws.
     */
    private void activityResult(@Observes OnActivityResultEvent ev) {
        int requestCode = ev.getRequestCode();
        int resultCode = ev.getResultCode();

        if (requestCode == 1001 && resultCode == 1001) {
            if (rvWatchfaces != null) {
                FLog.d("FoxClock-FragmentWatchFaceList", "用户退出登录，重新加载界面");

                rvWatchfaces.setSelection(0);
                rvWatchfaces.refresh();
            }
        } else if (requestCode == 1000) {
            adtWatchfaceList.notifyDataSetChanged();
        }
    }

    @Override
    public String getPageName() {
        return !StringUtils.isEmpty(pageName) ? pageName : "主题列表界面";
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDesignerId(String designerId) {
        this.designerId = designerId;
    }

    public void setStatus(WatchFaceStatus status) {
        this.status = status;
    }

    public void setVisualDesignResult(WatchFaceStatus visualDesignResult) {
        this.visualDesignResult = visualDesignResult;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void addWatchFaceFormat(WatchFaceFormat watchFaceFormat) {
        watchFaceFormats.add(watchFaceFormat);
    }

    public void addWatchfaceFeature(WatchfaceFeature watchfaceFeature) {
        watchfaceFeatures.add(watchfaceFeature);
    }

    public void setIsPullRefreshEnable(boolean isPullRefreshEnable) {
        this.isPullRefreshEnable = isPullRefreshEnable;
    }

    public int getOwnership() {
        return ownership;
    }

    public void setOwnership(int ownership) {
        this.ownership = ownership;
    }

    /**
     * Joins entries in insertion order, e.g. {downloadCount: desc, createDate: asc} becomes
     * "downloadCount desc,createDate asc"; a null or empty map yields "", which buildParams omits.
     */
    public void setOrderBy(LinkedHashMap<String, String> conditions) {
        StringBuilder sb = new StringBuilder();
        if (conditions != null && conditions.size() > 0) {
            for (String key : conditions.keySet()) {
                sb.append(key).append(" ").append(conditions.get(key)).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
        }
        orderBy = sb.toString();
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Called by handler messages and the host; does nothing before the adapter exists.
     */
    public void changeCurrentWatchFace() {
        if (adtWatchfaceList != null) {
            adtWatchfaceList.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the top only when there is something to scroll, then starts a pull refresh.
     */
    public void flushData() {
        if (rvWatchfaces != null) {
            if (!CollectionUtils.isEmpty(watchfaces)) {
                rvWatchfaces.setSelection(0);
            }
            rvWatchfaces.refresh();
        }
    }

    /**
     * Applies at once if the adapter exists; otherwise refreshThemeList passes the flag on when it
     * builds the adapter.
     */
    public void setHtmlEnable(boolean htmlEnable) {
        this.isHtmlEnable = htmlEnable;
        if (adtWatchfaceList != null) {
            adtWatchfaceList.setHtmlEnable(isHtmlEnable);
            adtWatchfaceList.notifyDataSetChanged();
        }
    }

    /**
     * Observable notifies on the caller's thread, so the redraw is handed to mHandler instead of
     * touching views here.
     */
    @Override
    public void update(Observable observable, Object data) {
        mHandler.sendEmptyMessage(STATE_NOTIFY_LIST);
    }

    /**
     * Skipping redraws while scrolling keeps the list smooth; the next manager update after
     * scrolling stops catches up.
     */
    private void updateDownloadingProgress() {
        if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            adtWatchfaceList.notifyDataSetChanged();
        }
    }

    public void setCurrFilterSortImageId(int currFilterSortImageId) {
        this.currFilterSortImageId = currFilterSortImageId;
    }

    public int getCurrFilterSortImageId() {
        return currFilterSortImageId;
    }

    /**
     * Hook for subclasses that want to hold the first fetch when no cache is used; here it always
     * allows it.
     */
    protected boolean needRefreshImmediately() {
        return true;
    }

    /**
     * Listeners are added only after the connection succeeds and are removed in onDestroyView
     * before disconnecting.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * Listeners are removed before disconnecting; onCreateView connects again if the view is
     * rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    /**
     * Watch-face-changed messages carry the face id as UTF-8 bytes; the list is redrawn only when
     * that id is non-empty. An unzip failure redraws without an id so the sending state is shown
     * again.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals(
                "/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS")
                || messageEvent
                .getPath().equals(
                        "/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH")) {
            try {
                watchFaceId = new String(messageEvent.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(watchFaceId)) {
                mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
            }
        } else if (messageEvent.getPath().equals(
                "/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
            mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
        }
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {

    }

    @Override
    public void onPeerConnected(Node node) {

    }

    @Override
    public void onPeerDisconnected(Node node) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Handles STATE_TO_WATCHFACE_EDIT_VIEW: hides the spinner first so it is not left showing when
     * the edit screen opens.
     */
    private void toWatchfaceEditView() {
        cpbLoading.setVisibility(View.GONE);
        WatchfaceEditActivity.start(activity);
    }
}
