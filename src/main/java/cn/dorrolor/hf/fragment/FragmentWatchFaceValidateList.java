/*
 * A fragment that lists watch faces from a paged server query and lets the user open, download,
 * cancel, delete, share, review and send them to a paired watch over the Wearable API.
 * Pull-to-refresh and load-more feed `watchFaces`, which is handed to `WatchFaceListAdapter`, so
 * list updates take effect through adapter notifications. Download progress and state live in the
 * shared `WatchfaceManager`; this fragment observes it and posts to `mHandler` to redraw. Filter
 * setters only store values that `buildParams` reads on the next request, so they must be called
 * before a refresh to take effect. The `GoogleApiClient` connects in `onCreateView` and `onResume`
 * and disconnects in `onDestroyView`.
 */
package cn.dorrolor.hf.fragment;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.adapter.SharePlatformAdapter;
import cn.dorrolor.hf.adapter.WatchFaceListAdapter;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.connect.SynResultCallback;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.ZipSendable;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.listener.OnWatchfaceCardActionListener;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;
import cn.dorrolor.hf.net.response.WatchFaceResult;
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
import com.squareup.picasso.Picasso;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.IOException;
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

/**
 * Implements `Observer` to hear from `WatchfaceManager`, and the Google API connection, data, node
 * and message listener interfaces so wearable messages about watch face changes reach
 * `onMessageReceived` once `onConnected` registers it.
 */
public class FragmentWatchFaceValidateList extends BaseFragment implements Observer, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener,
        NodeApi.NodeListener, MessageApi.MessageListener {
    private static final String TAG = "FoxClock-FragmentThemeList";

    /**
     * Message codes sent to `mHandler`; each maps to one UI refresh method so callbacks from
     * network, worker-thread or wearable code redraw the list through the handler.
     */
    public static final int STATE_REFRESH_THEME_LIST = 1;
    public static final int STATE_SHOW_SHARE_WATCH_FACE_DIALOG = 2;
    public static final int STATE_CHANGE_WATCH_FACE_STATE = 3;
    public static final int STATE_NOTIFY_LIST = 4;

    /**
     * Shared manager from `getInstanse`; it holds the current, sending, downloading and downloaded
     * watch face ids, download controllers and records, and notifies this fragment as an
     * `Observable`.
     */
    private WatchfaceManager watchfaceManager;
    @Inject private Request request;
    @Inject private CacheUtils cacheUtils;
    @Inject private AppShareUtils appShareUtils;
    @Inject private SharedPreferenceUtils sharedPreferenceUtils;
    /**
     * Created alongside `mGoogleApiClient` in `onCreateView`, or supplied together with it through
     * `init`; used to push packages to the watch.
     */
    private WearableUtils wearableUtils;
    @InjectView(R.id.watchface_list) private PullRefreshRecyclerView rvWatchFaces;
    @InjectView(R.id.loading) private CircleProgressBar cpbLoading;
    private WatchFaceListAdapter adtWatchFaceList;
    private SharePlatformAdapter adtSharePlatform;
    private AlertDialog.Builder shareDialog;
    /**
     * Dispatches on `msg.what`, reaching the fragment through `self.get()`; messages sent from the
     * share worker thread, network callbacks and the manager observer all land here.
     */
    private MyHandler<FragmentWatchFaceValidateList> mHandler = new MyHandler<FragmentWatchFaceValidateList>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_REFRESH_THEME_LIST:
                    self.get().refreshThemeList();
                    break;

                case STATE_SHOW_SHARE_WATCH_FACE_DIALOG:
                    // `msg.obj` carries the watch face name put there by the share-button worker
                    // thread, used to fill the share text.
                    String watchFaceName = (String) msg.obj;
                    self.get().showShareWatchFaceDialog(watchFaceName);
                case STATE_CHANGE_WATCH_FACE_STATE:
                    self.get().changeCurrentWatchFace();
                    break;

                case STATE_NOTIFY_LIST:
                    self.get().updateDownloadingProgress();
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };
    /**
     * Reused buffer for joining several formats in `buildParams`; it is cleared before each use so
     * earlier contents never leak into a request.
     */
    private StringBuilder tmpStringBuilder = new StringBuilder();
    /**
     * One-based page number sent as `current`; refresh resets it to 1 and load-more bumps it
     * before the request and rolls it back on failure.
     */
    private int currentPage = 1;
    /**
     * The same list object is given to the adapter on first creation, so adding or clearing items
     * here changes what the adapter shows once it is notified.
     */
    private List<WatchfaceData> watchFaces;
    private String categoryId;
    /**
     * When true, a successful refresh is saved to and an empty result clears
     * `watch_face_list.cache`, and `onActivityCreated` may fill the list from that cache instead
     * of refreshing.
     */
    private boolean useCache = true;
    /**
     * Format filters added by `addWatchFaceFormat`; one entry is sent as `watchFaceFormat`, two or
     * more as a comma-joined `watchFaceFormats`.
     */
    private List<WatchFaceFormat> watchFaceFormats = new ArrayList<>();
    private boolean isShowWatchFormat = true;
    /**
     * Defaults to `VALIDATED` so requests ask for that status unless `setStatus` changes it;
     * setting null drops the `status` parameter.
     */
    private WatchFaceStatus status = WatchFaceStatus.VALIDATED;
    private WatchFaceStatus visualDesignResult;
    private boolean isShowWatchFaceCheck;
    private String searchWatchFaceId;
    private String searchWatchFaceName;
    private String searchWatchFaceCategoryId;
    /**
     * Holds the sort clause built by `setOrderBy`, such as `a desc,b asc`; sent as `orderBys` only
     * when non-empty.
     */
    private StringBuilder orderBy = new StringBuilder();
    private String pageName;
    /**
     * Starts at -1 and is only stored and returned for callers through the getter and setter.
     */
    private int currFilterSortImageId = -1;
    private View mView;
    /**
     * Updated by the scroll listener; `updateDownloadingProgress` refreshes the list only when
     * this is `SCROLL_STATE_IDLE`.
     */
    private int mScrollState; //当前RecyclerView的滚动状态
    /**
     * Written by the share worker thread before it messages the handler, then read by the share
     * dialog click handler.
     */
    private UMImage umImageForShare;
    /**
     * Set from the UTF-8 payload of a successful watch face change message from the watch.
     */
    private String watchFaceId;
    private GoogleApiClient mGoogleApiClient;

    /**
     * Local database of download records, opened in `onCreate` and used to save records after a
     * download and delete them on delete.
     */
    private FoxDB db;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so `refreshThemeList` hands a non-null list to the adapter it builds in
        // `onActivityCreated`.
        watchFaces = new ArrayList<>();
        foxApplication = (FoxApplication) getActivity().getApplication();
        // Sets the cache lifetime to one day, which decides when `isCacheDataFailure` treats
        // `watch_face_list.cache` as stale.
        cacheUtils.setCacheTime(AlarmManager.INTERVAL_DAY);
        db = FoxDB.create(getActivity(), "db_watch_face.db", 3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; a reused view is first removed from
        // its old parent because Android rejects adding a view that already has one.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_theme_list, null);
        } else {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        // The client is built only once, and `wearableUtils` is tied to it; if `init` already
        // supplied a client, this block is skipped.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            wearableUtils = new WearableUtils(getActivity(), mGoogleApiClient);
        }
        // Reconnects when returning after `onDestroyView` disconnected the client.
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
        adtSharePlatform = new SharePlatformAdapter(getActivity());
        UIUtils.initPullRefreshView(rvWatchFaces, getActivity());
        UIUtils.initLoadingProgressBar(cpbLoading);

        // The manager must exist and have its current id set before the adapter is built in
        // `refreshThemeList`, since the adapter receives it.
        watchfaceManager = WatchfaceManager.getInstanse(getActivity());
        watchfaceManager.setCurrentWatchFaceId(sharedPreferenceUtils.getString("key_watchface_id", ""));
        watchfaceManager.addObserver(this);
        // Called first so `adtWatchFaceList` exists before any of the `notifyDataSetChanged` calls
        // below.
        refreshThemeList();
        if (CollectionUtils.isEmpty(watchFaces)) {
            // Empty list with a fresh cache: fill from the cached `WatchFaceResult`; otherwise,
            // including when `useCache` is false, trigger a pull-to-refresh to load page one from
            // the server.
            if (useCache && cacheUtils.isExistDataCache("watch_face_list.cache") && !cacheUtils.isCacheDataFailure("watch_face_list.cache")) {
                WatchFaceResult result = (WatchFaceResult) cacheUtils.readObject("watch_face_list.cache");
                if (result != null && result.page != null && !CollectionUtils.isEmpty(result.page.data)) {
                    watchFaces.addAll(result.page.data);
                    adtWatchFaceList.notifyDataSetChanged();
                }
            } else {
                // Starting the refresh fires the refresh listener, which runs
                // `refreshWatchFaceDatas`.
                rvWatchFaces.refresh();
            }
        } else {
            adtWatchFaceList.notifyDataSetChanged();
        }

        // Enabled up front; the paging callbacks later stop it when the last page has been
        // reached.
        rvWatchFaces.turnOnLoadMore();
        // Only records the scroll state so progress redraws can be held back while the user
        // scrolls.
        rvWatchFaces.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;
            }
        });
    }

    /**
     * 检查表盘资源包是否存在，存在则发送到Wear端使用
     */
    private void useWatchFace(String id, String packageName, WatchFaceFormat watchFaceFormat) {
        // Path is the manager's root plus `id.ext`, the same place `downloadWatchFace` saves to,
        // so only downloaded packages are found.
        String packagePath = watchfaceManager.getWatchfaceRootPath() + "/" + packageName;

        if (StringUtils.isEmpty(packagePath)) {
            Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
            watchfaceManager.removeDownloadedWatchFaceId(id);
            watchfaceManager.setSendingWatchFaceId(null);
            adtWatchFaceList.notifyDataSetChanged();
        } else {
            // A missing file means the package was removed outside the app, so the id is dropped
            // from the downloaded and sending state and the list redrawn to show it as not
            // downloaded.
            File file = new File(packagePath);
            if (!file.exists()) {
                Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
                watchfaceManager.removeDownloadedWatchFaceId(id);
                watchfaceManager.setSendingWatchFaceId(null);
                adtWatchFaceList.notifyDataSetChanged();
            } else {
                // The zip file becomes an asset; the id, the asset itself, the file name and the
                // format string travel with it as named data entries for the watch.
                ZipSendable sendable = new ZipSendable(file);
                sendable.addData("watchface_id", id);
                sendable.addData("watchface_package", sendable.getAsset());
                sendable.addData("watchface_package_name", packageName);
                sendable.addData("current_watch_face_format", watchFaceFormat.toString());
                // The result callback does not run via `mHandler`, so the failure dialog is posted
                // to the handler to show it on the handler's thread.
                wearableUtils.sendAsset(sendable, new SynResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String msg) {
                        // Success shows nothing here; the watch later answers through
                        // `onMessageReceived`, which refreshes the list.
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
                        }
                    }
                });
            }
        }
    }

    private void refreshThemeList() {
        // When the adapter already exists, only re-adopt its list if ours is empty and the
        // adapter's is not, then redraw; otherwise build the adapter and all listeners once.
        if (adtWatchFaceList != null) {
            // Keeps `watchFaces` and the adapter pointing at the same data after the field was
            // left empty while the adapter still held items.
            if (CollectionUtils.isEmpty(watchFaces) && !CollectionUtils.isEmpty(adtWatchFaceList.getWatchFaces())) {
                watchFaces = adtWatchFaceList.getWatchFaces();
            }
            adtWatchFaceList.notifyDataSetChanged();
        } else {
            // Display flags are copied into the adapter only at creation, so `setShowWatchFormat`
            // and `setShowWatchFaceCheck` must be called before `onActivityCreated`.
            adtWatchFaceList = new WatchFaceListAdapter(activity, watchFaces, watchfaceManager);
            adtWatchFaceList.setShowWatchFormat(isShowWatchFormat);
            adtWatchFaceList.setShowWatchFaceCheck(isShowWatchFaceCheck);
            // The adapter is wrapped so the pull-refresh view can add its header and footer around
            // the list rows.
            HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adtWatchFaceList);
            rvWatchFaces.setAdapter(wrapperAdapter);
            rvWatchFaces.setLinearLayout();

            // 注册刷新响应事件
            rvWatchFaces.setOnRefreshStartListener(new PullRefreshRecyclerView.OnStartListener() {
                @Override
                public void onStart() {
                    refreshWatchFaceDatas();
                }
            });

            // 注册加载更多响应事件
            rvWatchFaces.setOnLoadMoreStartListener(new PullRefreshRecyclerView.OnStartListener() {
                @Override
                public void onStart() {
                    loadMoreWatchFaceDatas();
                }
            });

            // Card actions from the adapter; each updates the manager or `watchFaces` and then
            // notifies the adapter so card state matches.
            adtWatchFaceList.setOnActionListener(new OnWatchfaceCardActionListener() {
                @Override
                public void onWatchFaceUseButtonClicked(WatchfaceData watchface) {
                    // Sending needs a connected client; otherwise only a toast is shown and
                    // nothing is sent.
                    if (!mGoogleApiClient.isConnected()) {
                        Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
                    } else {
                        // Package name is `id.ext`, for example id 42 with extension `zip` gives
                        // `42.zip`, matching the download save name.
                        useWatchFace(watchface.id, (watchface.id + "." + watchface.watchFaceFormat.getExt()), watchface.watchFaceFormat);
                    }
                }

                @Override
                public void onWatchFaceDownloadButtonClicked(final WatchfaceData watchface) {
                    // Asks the server whether the package can be downloaded before starting; a
                    // non-zero code with a message aborts and clears the downloading mark.
                    String url = request.buildFullUrl("/watch_face/" + watchface.id + "/theme/check.koala");
                    request.get(url, BaseResult.class, new Response.Listener<BaseResult>() {
                        @Override
                        public void onResponse(BaseResult response) {
                            // A non-zero code with an empty message still goes on to download,
                            // since both conditions must hold to abort.
                            if (response.code != 0 && !StringUtils.isEmpty(response.msg)) {
                                toast(getString(R.string.fail_to_download_watch_face, response.msg));
                                // The downloading mark is cleared so the card returns to its
                                // download button.
                                watchfaceManager.removeDownloadingWatchFaceId(watchface.id);
                                adtWatchFaceList.notifyDataSetChanged();
                            } else {
                                downloadWatchFace(watchface);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(BaseResult error) {
                            toast(R.string.fail_to_download_watch_face_net_error);
                            watchfaceManager.removeDownloadingWatchFaceId(watchface.id);
                            adtWatchFaceList.notifyDataSetChanged();
                        }
                    });


                }

                @Override
                public void onWatchFaceDownloadCancelButtonClicked(WatchfaceData watchface) {
                    watchfaceManager.cancelWatchFaceDownload(watchface.id);
                }

                @Override
                public void onWatchFaceLongClicked(WatchfaceData watchface) {
                }

                @Override
                public void onWatchFaceShareButtonClicked(final WatchfaceData watchface) {
                    // Picasso's blocking `get()` cannot run on the main thread, so the image is
                    // loaded on a new thread and the dialog is requested through the handler
                    // afterwards.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Bitmap bmp = null;

                            try {
                                bmp = Picasso.with(activity).load(watchface.imageUrl).get();
                                umImageForShare = new UMImage(activity, bmp);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // If the image cannot be fetched, the app logo is shared instead
                                // so the dialog still opens.
                                umImageForShare = new UMImage(activity, R.drawable.logo_large);
                            }
                            // The name travels in `msg.obj` to `showShareWatchFaceDialog`.
                            Message msg = new Message();
                            msg.what = STATE_SHOW_SHARE_WATCH_FACE_DIALOG;
                            msg.obj = watchface.name;
                            mHandler.sendMessage(msg);
                        }
                    }).start();
                }

                @Override
                public void onWatchFaceCheckButtonClicked(final WatchfaceData watchface, final WatchFaceStatus status) {
                    // Sends id, name and the requested status; the server decides whether the
                    // status change is accepted.
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", watchface.id);
                    params.put("name", watchface.name);
                    params.put("status", status);

                    request.get(ServiceMap.WATCH_FACE_CHECK, params, new Response.Listener<BaseResult>() {
                        @Override
                        public void onResponse(BaseResult response) {
                            // Only a zero code updates local state; a non-zero code leaves the
                            // card marked as processing.
                            if (response.code == 0) {
                                if (!StringUtils.isEmpty(response.msg)) {
                                    toast(response.msg);
                                }
                                // Updates the first card with the matching id and stops, so
                                // duplicate ids in the list would leave later copies unchanged.
                                for (WatchfaceData w : watchFaces) {
                                    if (w.id.equals(watchface.id)) {
                                        w.status = status;
                                        adtWatchFaceList.removeProcessingWatchFace(watchface.id);
                                        adtWatchFaceList.notifyDataSetChanged();
                                        return;
                                    }
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(BaseResult error) {
                            toast(R.string.fail_to_change_watch_face_status);
                            adtWatchFaceList.removeProcessingWatchFace(watchface.id);
                            adtWatchFaceList.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onWatchFaceClicked(WatchfaceData watchface, final View preview) {
                    // The spinner stays visible until the detail request succeeds or fails.
                    cpbLoading.setVisibility(View.VISIBLE);
                    Map<String, Object> params = new HashMap<>();
                    params.put("id", watchface.id);
                    request.get(ServiceMap.WATCH_FACE_DETAIL, params, new Response.Listener<WatchFaceDetailResult>() {
                        @Override
                        public void onResponse(WatchFaceDetailResult result) {
                            cpbLoading.setVisibility(View.GONE);
                            if (result.code != 0) {
                                if (!StringUtils.isEmpty(result.msg)) {
                                    toast(result.msg);
                                }
                            } else {
                                // On Lollipop-capable devices the detail screen opens with a
                                // transition from the tapped preview; otherwise it opens for a
                                // result, which `onMyActivityResult` can catch with request code
                                // 1000.
                                if (isSupportLollipop()) {
                                    WatchFaceDetailActivity.animateStart(activity, result.data, preview);
                                } else {
                                    WatchFaceDetailActivity.startForResult(activity, result.data);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(BaseResult error) {
                            toast(R.string.fail_to_find_watch_face_detail);
                            cpbLoading.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onWatchfacePersistToWatch(WatchfaceData watchface) {
                }

                @Override
                public void onWatchFaceUnlock(WatchfaceData watchface) {
                }

                @Override
                public void onWatchFaceDeleteButtonClicked(WatchFaceDownloadRecord watchFace) {
                    // Deletes the package file, then the stored record if any, then the manager's
                    // downloaded id and record, so the card shows as not downloaded on redraw.
                    File f = new File(watchfaceManager.getWatchFaceDir(), (watchFace.id + "." + watchFace.getFormat().getExt()));
                    if (f.exists()) {
                        f.delete();
                    }
                    // The record may already be gone, so a null lookup skips the delete.
                    WatchFaceDownloadRecord record = db.getCurrentSession().get(watchFace.id, WatchFaceDownloadRecord.class);
                    if (record != null) {
                        db.getCurrentSession().delete(record);
                    }
                    watchfaceManager.removeDownloadedWatchFaceId(watchFace.id);
                    watchfaceManager.removeWatchFaceRecord(watchFace);
                    adtWatchFaceList.notifyDataSetChanged();
                    toast(R.string.watch_face_delete_success);
                }

                @Override
                public void onWatchFaceFeedbackProblemButtonClicked(WatchfaceData watchface) {
                    toast("反馈问题的功能正在开发中...");
                }
            });
        }
    }

    /**
     * 显示分享表盘的窗体
     */
    private void showShareWatchFaceDialog(final String watchFaceName) {
        // The adapter lists platforms; the clicked row's item id is a view id that selects which
        // share call is made, and each receives the same title, the text with the name and
        // `umImageForShare`.
        shareDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.share_watchface_to)
                .setAdapter(adtSharePlatform, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An item id matching none of the cases does nothing.
                        switch ((int) adtSharePlatform.getItemId(which)) {
                            case R.id.share_to_facebook:
                                appShareUtils.shareToFacebook(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_google_plus:
                                appShareUtils.shareToGooglePlus(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_instagram:
                                appShareUtils.shareToInstagram(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_qq:
                                appShareUtils.shareToQQ(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_qzone:
                                appShareUtils.shareToQZone(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_twitter:
                                appShareUtils.shareToTwitter(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_weibo:
                                appShareUtils.shareToSinaWB(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_wx:
                                appShareUtils.shareToWX(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;

                            case R.id.share_to_wx_circle:
                                appShareUtils.shareToWXCircle(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, watchFaceName), umImageForShare, "http://www.watchface-share.example");
                                break;
                        }
                    }
                });
        shareDialog.show();
    }

    /**
     * 下载表盘资源
     */
    private void downloadWatchFace(final WatchfaceData watchface) {
        // `id` and `savePath` are final because the download listener callbacks use them after
        // this method returns.
        final String id = watchface.id;
        String ext = watchface.watchFaceFormat.getExt();
        String url = request.buildFullUrl("/watch_face/" + id + "/download.koala");
        // Saves to root plus `id.ext`, the path `useWatchFace` later reads from.
        final String savePath = watchfaceManager.getWatchfaceRootPath() + "/" + id + "." + ext;
        // The returned controller is handed to the manager so `cancelWatchFaceDownload` can stop
        // this download.
        FileDownloader.DownloadController controller = Netroid.addFileDownload(savePath, url, new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                toast(R.string.download_watch_face_success);
                // Marks the id downloaded before redrawing so the card switches to its use button.
                watchfaceManager.addDownloadedWatchFaceId(id);
                adtWatchFaceList.notifyDataSetChanged();
                // 表盘下载成功后保存下载记录

                WatchFaceDownloadRecord entity = WatchFaceResult.transferToWatchFaceDownloadRecord(watchface);
                entity.downloadDate = new Date();
                // A record is saved only when none with this id exists, so downloading again does
                // not insert a duplicate row; the manager still gets the fresh entity and re-sorts
                // its records.
                if (db.getCurrentSession().findCount("id = ?", new Object[]{id}, WatchFaceDownloadRecord.class) <= 0) {
                    db.getCurrentSession().save(entity);
                }
                watchfaceManager.addWatchFaceRecord(entity);
                watchfaceManager.sortWatchFaceRecords();
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                error.printStackTrace();
                toast(R.string.fail_to_download_watch_face_net_error);
                // A failed download clears the downloading mark so the user can try again.
                watchfaceManager.removeDownloadingWatchFaceId(watchface.id);
                adtWatchFaceList.notifyDataSetChanged();
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                // Progress is an integer percentage; 512 of 2048 bytes gives 512 * 100 / 2048 =
                // 25.
                watchfaceManager.flushDownloadingWatchFaceProgress(id, (downloadedSize * 100 / fileSize));
            }

            @Override
            public void onCancel() {
                // Cancel clears the manager state and deletes the partial file at `savePath`.
                watchfaceManager.cancelWatchFaceDownload(id);
                adtWatchFaceList.notifyDataSetChanged();
                FileUtils.deleteFile(savePath);
            }
        });
        // Registered right after starting so a cancel tap during the download can find the
        // controller by id.
        watchfaceManager.addFileDownloader(id, controller);

        // A separate request bumps the server's download count; both its callbacks are empty, so
        // its result is ignored.
        url = request.buildFullUrl("/watch_face/" + id + "/download_count/increase.koala");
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
     * 刷新主题列表
     */
    private void refreshWatchFaceDatas() {
        // Refresh always restarts from page one, and `buildParams` reads this value.
        currentPage = 1;
        request.get(ServiceMap.THEME_LIST, buildParams(), new Response.Listener<WatchFaceResult>() {
            @Override
            public void onResponse(WatchFaceResult result) {
                if (result.code != 0) {
                    if (!StringUtils.isEmpty(result.msg)) {
                        toast(result.msg);
                    }
                    rvWatchFaces.setRefreshFail();
                } else {
                    // An empty or missing page clears the list and the cache, so neither old
                    // server data nor the cache outlive a refresh that returned nothing.
                    if (result.page == null || CollectionUtils.isEmpty(result.page.data)) {
                        watchFaces.clear();
                        if (useCache) {
                            cacheUtils.removeCache("watch_face_list.cache");
                        }
                        mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);
                    } else {
                        // The whole result is cached, which `onActivityCreated` reads back as
                        // `WatchFaceResult`.
                        if (useCache) {
                            cacheUtils.saveObject(result, "watch_face_list.cache");
                        }
                        watchFaces.clear();
                        watchFaces.addAll(result.page.data);
                        mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);
                    }
                    rvWatchFaces.setRefreshSuccess();

                    // Load-more stops when the current page reaches the page count, for example
                    // page 1 of 1; a null page leaves load-more on.
                    if (result.page != null && currentPage >= result.page.pageCount) {
                        rvWatchFaces.stopLoadMore();
                    } else {
                        rvWatchFaces.turnOnLoadMore();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                rvWatchFaces.setRefreshFail();
            }
        });
    }

    /**
     * 加载更多主题数据
     */
    private void loadMoreWatchFaceDatas() {
        // Incremented before the request so `buildParams` asks for the next page, for example page
        // 2 after page 1.
        currentPage++;
        request.get(ServiceMap.THEME_LIST, buildParams(), new Response.Listener<WatchFaceResult>() {
            @Override
            public void onResponse(WatchFaceResult result) {
                if (result.code != 0) {
                    if (!StringUtils.isEmpty(result.msg)) {
                        toast(result.msg);
                    }
                    // Rolls the page back on failure so the next load-more asks for the same page
                    // again, for example 2 back to 1.
                    currentPage--;
                    rvWatchFaces.setLoadMoreSuccess();
                } else {
                    // New items are appended, not replacing earlier pages.
                    if (result.page != null && !CollectionUtils.isEmpty(result.page.data)) {
                        watchFaces.addAll(result.page.data);
                        mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);
                    }
                    // After the last page, load-more is turned off; otherwise the footer is reset
                    // so the user can load again.
                    if (result.page != null && currentPage >= result.page.pageCount) {
                        rvWatchFaces.stopLoadMore();
                    } else {
                        rvWatchFaces.setLoadMoreSuccess();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                currentPage--;
                rvWatchFaces.setLoadMoreSuccess();
            }
        });
    }

    /**
     * 拼装表盘搜索参数
     */
    private Map<String, Object> buildParams() {
        // Only non-empty filters are added, so the server sees just the conditions that were set.
        Map<String, Object> params = new HashMap<>();
        params.put("current", currentPage);

        // `searchWatchFaceCategoryId`, when non-empty, is written later under the same
        // `categoryId` key and overrides this value.
        if (!StringUtils.isEmpty(categoryId)) {
            params.put("categoryId", categoryId);
        }
        if (status != null) {
            params.put("status", status);
        }
        if (visualDesignResult != null) {
            params.put("visualDesignResult", visualDesignResult);
        }
        // The clause comes from `setOrderBy` and is sent as one string.
        if (orderBy != null && orderBy.length() > 0) {
            params.put("orderBys", orderBy.toString());
        }
        // With formats whose `toString` gives `X` and `Y`, this yields `watchFaceFormats` as
        // `X,Y`; a single format `X` is sent under `watchFaceFormat` instead.
        if (!CollectionUtils.isEmpty(watchFaceFormats)) {
            if (watchFaceFormats.size() == 1) {
                params.put("watchFaceFormat", watchFaceFormats.get(0).toString());
            } else {
                tmpStringBuilder.delete(0, tmpStringBuilder.length());
                for (WatchFaceFormat f : watchFaceFormats) {
                    tmpStringBuilder.append(f.toString()).append(",");
                }
                // Removes the trailing comma left by the loop; the list is known non-empty here,
                // so there is at least one character.
                tmpStringBuilder.deleteCharAt(tmpStringBuilder.length() - 1);
                params.put("watchFaceFormats", tmpStringBuilder.toString());
            }
        }
        if (!StringUtils.isEmpty(searchWatchFaceId)) {
            params.put("id", searchWatchFaceId);
        }
        if (!StringUtils.isEmpty(searchWatchFaceName)) {
            params.put("name", searchWatchFaceName);
        }
        // Placed last so it wins over `categoryId` when both are set.
        if (!StringUtils.isEmpty(searchWatchFaceCategoryId)) {
            params.put("categoryId", searchWatchFaceCategoryId);
        }
        return params;
    }

    @Override
    public String getPageName() {
        // Falls back to a fixed default page name when none was set.
        return !StringUtils.isEmpty(pageName) ? pageName : "主题列表界面";
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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

    /**
     * Formats only accumulate; nothing here removes one, and each call adds another filter for the
     * next request.
     */
    public void addWatchFaceFormat(WatchFaceFormat watchFaceFormat) {
        this.watchFaceFormats.add(watchFaceFormat);
    }

    public void setShowWatchFormat(boolean isShowWatchFormat) {
        this.isShowWatchFormat = isShowWatchFormat;
    }

    public void setShowWatchFaceCheck(boolean isShowWatchFaceCheck) {
        this.isShowWatchFaceCheck = isShowWatchFaceCheck;
    }

    public void setSearchWatchFaceId(String searchWatchFaceId) {
        this.searchWatchFaceId = searchWatchFaceId;
    }

    public void setSearchWatchFaceName(String searchWatchFaceName) {
        this.searchWatchFaceName = searchWatchFaceName;
    }

    public void setSearchWatchFaceCategoryId(String searchWatchFaceCategoryId) {
        this.searchWatchFaceCategoryId = searchWatchFaceCategoryId;
    }

    /**
     * Builds `key value` pairs in the map's insertion order; for example `{downloads: desc, name:
     * asc}` gives `downloads desc,name asc`.
     */
    public void setOrderBy(LinkedHashMap<String, String> conditions) {
        // Clears the previous clause first, so null or an empty map leaves no sort condition.
        orderBy.delete(0, orderBy.length());
        if (conditions != null && conditions.size() > 0) {
            for (String key : conditions.keySet()) {
                orderBy.append(key)
                        .append(" ")
                        .append(conditions.get(key))
                        .append(",");
            }
            // Drops the trailing comma added after the last pair.
            orderBy.deleteCharAt(orderBy.length() - 1);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reconnects after `onDestroyView` disconnected the client when the fragment comes back.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Lets a caller supply the client and wearable helper; called before `onCreateView`, it stops
     * the fragment building its own client.
     */
    public void init(GoogleApiClient googleApiClient, WearableUtils wearableUtils) {
        mGoogleApiClient = googleApiClient;
        this.wearableUtils = wearableUtils;
    }

    /**
     * Reached by the handler after a watch face change message from the watch, so cards can show
     * which face is current.
     */
    public void changeCurrentWatchFace() {
        if (adtWatchFaceList != null) {
            adtWatchFaceList.notifyDataSetChanged();
        }
    }

    /**
     * Scrolls to the top only when there are items, then starts a pull-to-refresh that reloads
     * page one.
     */
    public void flushData() {
        if (!CollectionUtils.isEmpty(watchFaces)) {
            rvWatchFaces.setSelection(0);
        }
        rvWatchFaces.refresh();
    }

    /**
     * 应用内Activity的返回消息处理器
     */
    public void onMyActivityResult(@Observes OnActivityResultEvent ev) {
        // Request code 1000 results redraw the list so changes made on the detail screen show on
        // the cards.
        if (ev.getRequestCode() == 1000) {
            adtWatchFaceList.notifyDataSetChanged();
        }
    }

    /**
     * Called by the manager on state changes such as progress updates; it goes through the handler
     * so the redraw runs on the handler's thread.
     */
    @Override
    public void update(Observable observable, Object data) {
        mHandler.sendEmptyMessage(STATE_NOTIFY_LIST);
    }

    private void updateDownloadingProgress() {
        // Skips redraws while the list is scrolling; the next notification after scrolling stops
        // brings the cards up to date.
        if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            adtWatchFaceList.notifyDataSetChanged();
        }
    }

    /**
     * 设置主题列表过滤标识的id
     */
    public void setCurrFilterSortImageId(int currFilterSortImageId) {
        // Only stored for the caller; this fragment does not read it itself.
        this.currFilterSortImageId = currFilterSortImageId;
    }

    public int getCurrFilterSortImageId() {
        return currFilterSortImageId;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The listeners are registered only after the client connects; `onDestroyView` removes the
        // same three.
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners and the manager observer are removed before disconnecting, so no callbacks
        // reach a fragment without a view.
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        watchfaceManager.removeObserver(this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The success path carries the new watch face id as UTF-8 bytes; an empty id sends no
        // message.
        if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS")) {
            try {
                // If decoding fails, `watchFaceId` keeps its earlier value, which then decides the
                // empty check below.
                watchFaceId = new String(messageEvent.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(watchFaceId)) {
                mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
            }
        } else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
            // An unzip failure on the watch also redraws the list so the card leaves its sending
            // state as the manager reports it.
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
}
