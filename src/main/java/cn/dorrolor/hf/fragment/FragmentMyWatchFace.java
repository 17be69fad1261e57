/*
 * Shows the user's downloaded watch faces in a pull-to-refresh grid with two columns, and lets
 * each one be opened, downloaded, deleted, shared or sent to a paired wearable. Records are read
 * from a local database into a WatchfaceManager, which the adapter renders and which notifies this
 * fragment of download progress as an Observer. Server calls go through the injected Request,
 * package files are fetched through Netroid, and packages reach the watch as zipped assets over
 * the Wearable API. Many watch replies, server callbacks and manager notifications are turned into
 * mHandler messages that redraw the list. The adapter must exist before any data refresh, because
 * each refresh ends by notifying it.
 */
package cn.dorrolor.hf.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.adapter.MyWatchFaceListAdapter;
import cn.dorrolor.hf.adapter.SharePlatformAdapter;
import cn.dorrolor.hf.base.BaseFragment;
import cn.dorrolor.hf.connect.SynResultCallback;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.ZipSendable;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.net.helper.WatchfaceFeature;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;
import cn.dorrolor.hf.net.response.WatchFaceListinResult;
import cn.dorrolor.hf.net.response.WatchFaceResult;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadCheckResult;
import cn.dorrolor.hf.net.response.WatchfaceVersionResult;
import cn.dorrolor.hf.secure.LoginManager;
import cn.dorrolor.hf.utils.AppShareUtils;
import cn.dorrolor.hf.utils.Netroid;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.ui.widget.PullRefreshRecyclerView;
import cn.dorrolor.ui.widget.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.foxchan.foxdb.core.FoxDB;
import com.foxchan.foxdb.engine.Pager;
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

/**
 * Besides being a fragment, it is the manager's Observer and listens to the GoogleApiClient for
 * connection, data, node and message events.
 */
public class FragmentMyWatchFace extends BaseFragment implements Observer,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        DataApi.DataListener,
        NodeApi.NodeListener,
        MessageApi.MessageListener {

    /**
     * Log tag for this screen.
     */
    private static final String TAG = "FoxClock-FragmentMyWatchFace";

    /**
     * Message codes handled by mHandler; each one names the fragment method that the message runs.
     */
    public static final int STATE_REFRESH_THEME_LIST = 1;
    public static final int STATE_SHOW_SHARE_WATCH_FACE_DIALOG = 2;
    public static final int STATE_CHANGE_WATCH_FACE_STATE = 3;
    public static final int STATE_NOTIFY_LIST = 4;

    /**
     * Inflated once and reused across onCreateView calls, so the grid and its adapter survive view
     * recreation.
     */
    private View mView;

    /**
     * Shared holder of the list's records, downloaded, downloading, sending and updateable ids; it
     * is set in onActivityCreated and read by the adapter.
     */
    private WatchfaceManager watchfaceManager;
    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    /**
     * Result holder for the latest database query; each refresh or load-more replaces it with a
     * new page request.
     */
    private Pager<WatchFaceDownloadRecord> pager;

    @InjectView(R.id.watchface_list)
    private PullRefreshRecyclerView rvWatchfaces;
    @InjectView(R.id.loading)
    private CircleProgressBar cpbLoading;

    /**
     * Last scroll state of the grid, kept so progress redraws can be held back while the user
     * scrolls.
     */
    private int mScrollState;

    @InjectView(R.id.empty_tip)
    private ImageView ivEmptyTip;

    /**
     * Created on the first refreshThemeList call; refreshWatchFaceDatas, download callbacks and
     * message handlers all assume it is already set.
     */
    private MyWatchFaceListAdapter adtThemeList;
    /**
     * Opened lazily through getDB; do not read this field directly.
     */
    private FoxDB db;
    @Inject
    private Request request;
    @Inject
    private AppShareUtils appShareUtils;

    /**
     * Built when the share check succeeds and read later by the share dialog's click handler, so
     * it must be set before the dialog is shown.
     */
    private UMImage umImageForShare;
    private SharePlatformAdapter adtSharePlatform;
    private AlertDialog.Builder shareDialog;
    private AlertDialog dialogShareProcessing;

    /**
     * Built once in onCreateView; its listeners are added in onConnected and removed in
     * onDestroyView, which also disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;
    private WearableUtils wearableUtils;
    /**
     * Turns background and cross-thread events into work on the handler's looper; each case calls
     * the fragment through the handler's self reference.
     */
    private MyHandler<FragmentMyWatchFace> mHandler = new MyHandler<FragmentMyWatchFace>(this) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_REFRESH_THEME_LIST:
                    self.get().refreshThemeList();
                    break;
                case STATE_SHOW_SHARE_WATCH_FACE_DIALOG:
                    String[] objs = String.valueOf(msg.obj).split("###");
                    self.get().showShareWatchFaceDialog(objs[0], objs[1]);
                case STATE_CHANGE_WATCH_FACE_STATE:
                    self.get().changeCurrentWatchFace();
                    break;
                case STATE_NOTIFY_LIST:
                    // Progress ticks arrive here from update; the redraw itself is skipped while
                    // the grid is scrolling.
                    self.get().updateDownloadingProgress();
                    break;
            }
        }
    };

    /**
     * Last watch face id decoded from a watch success message; a non-empty value triggers a
     * redraw.
     */
    private String watchFaceId;

    public FragmentMyWatchFace() {

    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Fills foxApplication from the hosting activity when the base class has not set it; it is
     * needed later to send the download-success broadcast.
     */
    public void init() {
        if (foxApplication == null) {
            foxApplication = (FoxApplication) getActivity().getApplication();
        }
    }

    /**
     * Opens the watch face database on first use with schema version 3, and returns the same
     * instance after that.
     */
    private FoxDB getDB() {
        if (db == null) {
            db = FoxDB.create(getActivity(), "db_watch_face.db", 3);
        }
        return db;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so a reused view is detached from its old container
        // before it is returned again; otherwise attaching it would fail.
        if (mView == null) {
            mView =  inflater.inflate(R.layout.fragment_theme_list, null);
        } else {
            ViewGroup vg = (ViewGroup)mView.getParent();
            if (vg != null) {
                vg.removeView(mView);
            }
        }

        // The client and the WearableUtils that wraps it are created together once, so both share
        // the same connection.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            wearableUtils = new WearableUtils(getActivity(), mGoogleApiClient);
        }
        // Connecting again after onDestroyView disconnected it re-registers the listeners through
        // onConnected.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: the current watch face id is loaded before the first draw, and
        // refreshThemeList creates the adapter that refreshWatchFaceDatas notifies at its end.
        adtSharePlatform = new SharePlatformAdapter(getActivity());
        UIUtils.initPullRefreshView(rvWatchfaces, getActivity());
        UIUtils.initLoadingProgressBar(cpbLoading);
        watchfaceManager = WatchfaceManager.getInstanse(getActivity());
        // An empty string is used when no current watch face was stored.
        watchfaceManager.setCurrentWatchFaceId(sharedPreferenceUtils.getString("key_watchface_id", ""));
        refreshThemeList();
        refreshWatchFaceDatas();
        // Only the scroll state is tracked; updateDownloadingProgress reads it to decide whether
        // to redraw.
        rvWatchfaces.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;
            }
        });
    }

    /**
     * On later calls this only redraws; on the first call it builds the adapter, wraps it for
     * header and footer support, sets a two-column grid, and wires pull-to-refresh, load-more and
     * the per-card actions.
     */
    private void refreshThemeList() {
        if (adtThemeList != null) {
            adtThemeList.notifyDataSetChanged();
        } else {
            adtThemeList = new MyWatchFaceListAdapter(activity, watchfaceManager);
            HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new HeaderAndFooterRecyclerViewAdapter(adtThemeList);
            rvWatchfaces.setAdapter(wrapperAdapter);
            rvWatchfaces.setGridLayout(2, R.dimen.watchface_card_spacing, true);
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
            adtThemeList.setOnActionListener(new MyWatchFaceListAdapter.OnActionListener() {
                @Override
                public void onWatchFaceUseButtonClicked(WatchFaceDownloadRecord watchFace) {
                    // Without a watch connection the card is reset: the face loses its downloaded
                    // mark and its sending mark, and a redraw message is posted so the card state
                    // matches.
                    if (!mGoogleApiClient.isConnected()) {
                        Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
                        watchfaceManager.removeDownloadedWatchFaceId(watchFace.id);
                        watchfaceManager.setSendingWatchFaceId(null);
                        mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
                    } else {
                        // true asks the watch to switch to this face as soon as the package
                        // arrives.
                        useWatchFace(watchFace, true);
                    }
                }

                @Override
                public void onWatchFaceDeleteButtonClicked(WatchFaceDownloadRecord watchFace) {
                    // The server copy is removed only for a logged-in user, and its reply is
                    // ignored; local removal below goes ahead whatever the server answers.
                    if (LoginManager.IS_LOGIN) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("id", watchFace.id);
                        request.get(ServiceMap.WATCH_FACE_DELETE, params,
                                new Response.Listener<BaseResult>() {
                                    @Override
                                    public void onResponse(BaseResult response) {

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(BaseResult error) {

                                    }
                                });
                    }
                    // The package file name is the id plus the format's extension, for example id
                    // "42" with extension "zip" gives "42.zip" in the manager's watch face folder.
                    File f = new File(watchfaceManager.getWatchFaceDir(), watchFace.id + "." + watchFace.getFormat().getExt());
                    if (f.exists()) {
                        f.delete();
                    }
                    // The database row and the manager's in-memory lists are both cleared, so the
                    // card disappears without a new query.
                    WatchFaceDownloadRecord record = getDB().getCurrentSession().get(watchFace.id, WatchFaceDownloadRecord.class);
                    if (record != null) {
                        getDB().getCurrentSession().delete(record);
                    }
                    watchfaceManager.removeDownloadedWatchFaceId(watchFace.id);
                    watchfaceManager.removeWatchFaceRecord(watchFace);
                    adtThemeList.notifyDataSetChanged();
                    // The empty-state image tracks whether any records are left after the removal.
                    if (CollectionUtils.isEmpty(watchfaceManager.getWatchFaceDownloadRecords())) {
                        ivEmptyTip.setVisibility(View.VISIBLE);
                    } else {
                        ivEmptyTip.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onWatchFaceShareButtonClicked(final WatchFaceDownloadRecord watchface) {
                    // A blocking progress dialog stays up until the upload check answers; both
                    // answer paths and the error path close it.
                    dialogShareProcessing = UIUtils.showTaskProcessingDialog(activity, getString(R.string.please_wait));
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("watchfaceId", watchface.id);
                    request.get(ServiceMap.WATCHFACE_DIY_UPLOAD_CHECK, params, new Response.Listener<WatchfaceDiyUploadCheckResult>() {
                        @Override
                        public void onResponse(WatchfaceDiyUploadCheckResult response) {
                            // The share dialog opens only when the upload check returns code 0;
                            // other codes close the processing dialog and show the server message.
                            if (response.code == 0) {
                                hideShareProcessingDialog();
                                // The share image is loaded from the watch face's image URL and
                                // kept in a field for the dialog.
                                umImageForShare = new UMImage(activity, watchface.imageUrl);
                                Message msg = new Message();
                                msg.what = STATE_SHOW_SHARE_WATCH_FACE_DIALOG;
                                // Name and share URL are packed into one string because a Message
                                // carries a single object; the handler splits them again.
                                msg.obj = watchface.name + "###" + response.shareUrl;
                                mHandler.sendMessage(msg);
                            } else {
                                hideShareProcessingDialog();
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

                @Override
                public void onWatchFaceClicked(WatchFaceDownloadRecord watchFace, final View preview) {
                    // The loading spinner is hidden on both the success and the error path.
                    cpbLoading.setVisibility(View.VISIBLE);
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("id", watchFace.id);
                    request.get(ServiceMap.WATCH_FACE_DETAIL, params,
                            new Response.Listener<WatchFaceDetailResult>() {
                                @Override
                                public void onResponse(WatchFaceDetailResult result) {
                                    cpbLoading.setVisibility(View.GONE);
                                    // A non-zero code is silent unless the server sent a message
                                    // to show.
                                    if (result.code !=0) {
                                        if (!StringUtils.isEmpty(result.msg)) {
                                            toast(result.msg);
                                        }
                                    } else {
                                        // When isSupportLollipop returns true the detail screen
                                        // opens with a transition from the tapped preview;
                                        // otherwise it is started for a result.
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
                public void onWatchFaceLongClicked(WatchFaceDownloadRecord watchFace) {

                }

                @Override
                public void onWatchFaceDownloadButtonClicked(final WatchFaceDownloadRecord watchFace) {
                    // Asks the server whether this face may be downloaded before fetching the
                    // package.
                    String url = "/watch_face/" + watchFace.id + "/theme/check.koala";
                    request.get(url, BaseResult.class,
                            new Response.Listener<BaseResult>() {
                                @Override
                                public void onResponse(BaseResult response) {
                                    // A failure needs both a non-zero code and a message; for
                                    // example code 1 with an empty message still goes on to
                                    // downloadWatchFace.
                                    if (response.code != 0 && !StringUtils.isEmpty(response.msg)) {
                                        toast(getString(R.string.fail_to_download_watch_face, response.msg));
                                        // Clearing the downloading id turns the card back from its
                                        // progress state.
                                        watchfaceManager.removeDownloadingWatchFaceId(watchFace.id);
                                        adtThemeList.notifyDataSetChanged();
                                    } else {
                                        downloadWatchFace(watchFace);
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(BaseResult error) {
                                    toast(R.string.fail_to_download_watch_face_net_error);
                                    watchfaceManager.removeDownloadingWatchFaceId(watchFace.id);
                                    adtThemeList.notifyDataSetChanged();
                                }
                            });
                }

                @Override
                public void onWatchFaceDownloadCancelButtonClicked(WatchFaceDownloadRecord watchFace) {
                    // The manager holds the download controller for this id, registered in
                    // downloadWatchFace, and cancels it.
                    watchfaceManager.cancelWatchFaceDownload(watchFace.id);
                }

                @Override
                public void onWatchFaceCheckButtonClicked(WatchFaceDownloadRecord watchFace, WatchFaceStatus status) {

                }

                @Override
                public void onEditWatchfaceButtonClicked(WatchFaceDownloadRecord record) {

                }

                @Override
                public void onWatchfacePersistToWatch(WatchFaceDownloadRecord record) {
                    // Same reset as the use button when the watch is not connected.
                    if (!mGoogleApiClient.isConnected()) {
                        Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
                        watchfaceManager.removeDownloadedWatchFaceId(record.id);
                        watchfaceManager.setSendingWatchFaceId(null);
                        mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
                    } else {
                        // false sends the package for the watch to keep without switching to it
                        // now.
                        useWatchFace(record, false);
                    }
                }

                @Override
                public void onWatchfaceReleaseButtonClicked(WatchFaceDownloadRecord watchface) {

                }
            });
            
        }
    }

    /**
     * Safe to call when no dialog was created or it is already closed.
     */
    private void hideShareProcessingDialog() {
        if (dialogShareProcessing != null && dialogShareProcessing.isShowing()) {
            dialogShareProcessing.dismiss();
        }
    }

    /**
     * Starts a file download through Netroid and registers its controller with the manager under
     * the face id; success, error, progress and cancel callbacks keep the manager, the database
     * and the list in step.
     */
    private void downloadWatchFace(final WatchFaceDownloadRecord watchFace) {
        final String id = watchFace.id;
        String ext = watchFace.getFormat().getExt();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        // The download URL is built with the id as a query parameter on the download service path.
        String url = request.buildFullUrl(ServiceMap.WATCHFACE_DOWNLOAD, params);
        // The saved file is named id plus extension under the manager's root path, the same place
        // useWatchFace reads designed faces from.
        final String savePath = watchfaceManager.getWatchfaceRootPath() + "/" + id + "." + ext;
        FileDownloader.DownloadController controller = Netroid.addFileDownload(savePath, url, new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                toast(R.string.download_watch_face_success);
                // Marking the id as downloaded lets the adapter draw the card as ready to use.
                watchfaceManager.addDownloadedWatchFaceId(id);
                adtThemeList.notifyDataSetChanged();
                getDB().getCurrentSession().update(watchFace);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("watchFaceId", id);
                // Tells the server the face was added to the user's collection; the reply is not
                // used.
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
                // A fresh download is the latest version, so the update mark is cleared.
                watchfaceManager.removeUpdateableWatchface(id);
                // The receiver in this fragment reacts to this broadcast by reloading the list
                // from the database.
                Intent intent = new Intent("cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS");
                foxApplication.sendBroadcast(intent);
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                error.printStackTrace();
                toast(R.string.fail_to_download_watch_face_net_error);
                // The downloading mark is dropped so the card no longer shows progress.
                watchfaceManager.removeDownloadingWatchFaceId(watchFace.id);
                adtThemeList.notifyDataSetChanged();
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                // Multiplying before dividing keeps the percentage in whole numbers without losing
                // it to integer division; for example 250 of 1000 bytes gives 25000 / 1000 = 25,
                // while 250 / 1000 * 100 would give 0.
                watchfaceManager.flushDownloadingWatchFaceProgress(id, 100 * downloadedSize / fileSize);
            }

            @Override
            public void onCancel() {
                // The partly written file is deleted after the manager forgets the download.
                watchfaceManager.cancelWatchFaceDownload(id);
                adtThemeList.notifyDataSetChanged();
                FileUtils.deleteFile(savePath);
            }
        });
        // Registering the controller is what lets the cancel button reach this download.
        watchfaceManager.addFileDownloader(id, controller);
        // 增加主题下载数;
        url = "/watch_face/" + id + "/download_count/increase.koala";
        // Sent as soon as the download is queued, before its outcome is known; the reply is
        // ignored.
        request.get(url, BaseResult.class,
                new Response.Listener<Object>() {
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
     * Page number of the last database query; refresh resets it to 1 and load-more increments it.
     */
    private int currentPage = 1;
    /**
     * Reused buffer for the rows of one page, cleared before each fill.
     */
    private List<WatchFaceDownloadRecord> tmpList = new ArrayList<WatchFaceDownloadRecord>();

    /**
     * OWNERSHIP_NONE means no ownership filter; any other value limits refresh and first-use
     * cleanup to rows with that ownership.
     */
    private int ownership = WatchFaceDownloadRecord.OWNERSHIP_NONE;

    public void setOwnership(int ownership) {
        this.ownership = ownership;
    }

    /**
     * Reloads the first page of up to 500 records, newest download first, replaces the manager's
     * records with it, sets the load-more state from the page count, and starts the update check
     * for those records.
     */
    private void refreshWatchFaceDatas() {
        currentPage = 1;
        LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
        orderBy.put("downloadDate", "desc");

        pager = new Pager<WatchFaceDownloadRecord>(500, currentPage);
        String where = null;
        Object[] params = null;
        // The ownership filter is added as a bound parameter only when one has been set.
        if (ownership != WatchFaceDownloadRecord.OWNERSHIP_NONE) {
            where = "ownership = ?";
            params = new Object[] {ownership};
        }
        getDB().getCurrentSession().query(pager, where, params, orderBy, WatchFaceDownloadRecord.class);
        if (pager == null || CollectionUtils.isEmpty(pager.getContent())) {
            // With no rows the manager is still cleared, so deleted records do not linger in the
            // grid.
            watchfaceManager.clearWatchFaceRecords();
            rvWatchfaces.setRefreshSuccess();
            rvWatchfaces.stopLoadMore();
            ivEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tmpList.clear();
            for (WatchFaceDownloadRecord record : pager.getContent()) {
                tmpList.add(record);
            }
            watchfaceManager.clearWatchFaceRecords();
            watchfaceManager.addWatchFaceRecordList(tmpList);
            rvWatchfaces.setRefreshSuccess();
            // Load-more is turned on only when more pages exist; for example 700 rows at 500 per
            // page give 2 pages, so page 1 leaves it on.
            if (currentPage >= pager.getTotalPage()) {
                rvWatchfaces.stopLoadMore();
            } else {
                rvWatchfaces.turnOnLoadMore();
            }
            ivEmptyTip.setVisibility(View.GONE);
            // The list is copied into an array because the update task takes its records as
            // varargs.
            WatchFaceDownloadRecord[] records = new WatchFaceDownloadRecord[tmpList.size()];
            for (int i = 0; i < tmpList.size(); i++) {
                records[i] = tmpList.get(i);
            }
            new WatchfaceUpdateTask().execute(records);
        }
        // Runs on both paths, which is why the adapter must already exist.
        adtThemeList.notifyDataSetChanged();
    }

    /**
     * Appends the next page to the manager's records instead of replacing them, and closes
     * load-more once the last page is reached or a page comes back empty.
     */
    private void loadMoreWatchFaceDatas() {
        currentPage++;
        LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
        orderBy.put("downloadDate", "desc");

        pager = new Pager<WatchFaceDownloadRecord>(500, currentPage);
        getDB().getCurrentSession().query(pager, null, null, orderBy, WatchFaceDownloadRecord.class);
        if (pager == null || CollectionUtils.isEmpty(pager.getContent())) {
            rvWatchfaces.stopLoadMore();
        } else {
            tmpList.clear();
            for (WatchFaceDownloadRecord record : pager.getContent()) {
                tmpList.add(record);
            }
            watchfaceManager.addWatchFaceRecordList(tmpList);
            if (currentPage >= pager.getTotalPage()) {
                rvWatchfaces.stopLoadMore();
            } else {
                rvWatchfaces.setLoadMoreSuccess();
            }
            adtThemeList.notifyDataSetChanged();
        }
    }

    /**
     * Finds the local package for a record, checks that it exists, and sends it to the watch as a
     * zipped asset with its id, name, format, features and whether to apply it now; a missing
     * package clears the card's downloaded and sending marks.
     */
    private void useWatchFace(final WatchFaceDownloadRecord watchface, final boolean useImmediately) {
        String id = watchface.id;
        WatchFaceFormat watchFaceFormat = watchface.getFormat();
        String packageName = watchface.id + "." + watchFaceFormat.getExt();
        String packagePath;
        // Designed faces come from the download folder; all other ownerships are read from the
        // app's external "watchfaces/diy" folder.
        if (watchface.ownership == WatchFaceDownloadRecord.OWNERSHIP_DESIGN) {
            packagePath = watchfaceManager.getWatchfaceRootPath() + "/" + packageName;
        } else {
            // DIY
            packagePath = activity.getExternalFilesDir("watchfaces/diy").getPath() + "/" + packageName;
        }
        if (StringUtils.isEmpty(packagePath)) {
            Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
            watchfaceManager.removeDownloadedWatchFaceId(id);
            watchfaceManager.setSendingWatchFaceId(null);
            adtThemeList.notifyDataSetChanged();
        } else {
            File file = new File(packagePath);
            // A path can be built even when no file is there, so existence is checked before
            // sending.
            if (!file.exists()) {
                Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
                watchfaceManager.removeDownloadedWatchFaceId(id);
                watchfaceManager.setSendingWatchFaceId(null);
                adtThemeList.notifyDataSetChanged();
            } else {
                ZipSendable sendable = new ZipSendable(file);
                sendable.addData("watchface_id", id);
                // The asset is taken from the same sendable, so the zipped package travels inside
                // the data item it describes.
                sendable.addData("watchface_package", sendable.getAsset());
                sendable.addData("watchface_package_name", packageName);
                sendable.addData("watchface_use_immediately", useImmediately);
                sendable.addData("current_watch_face_format", watchFaceFormat.toString());
                sendable.addData("watchface_features", watchface.features);
                // Weather data is needed when the features string contains the weather or PM2.5
                // feature id; empty features mean no weather.
                final boolean needWeather = !StringUtils.isEmpty(watchface.features) && (
                            watchface.features.contains(WatchfaceFeature.WEATHER.id) || watchface.features.contains(WatchfaceFeature.PM25.id));
                // Both preferences are read before sending so the callback decides with the values
                // current at send time.
                final boolean isEnableWeatherPlugin = sharedPreferenceUtils.getBoolean("key_enable_weather_plugin", false);
                final boolean neverShowDialog = sharedPreferenceUtils.getBoolean("key_never_show_enable_weather_plugin_dialog", false);
                wearableUtils.sendAsset(sendable, new SynResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String msg) {
                        if (!isSuccess) {
                            // Dialogs are posted through mHandler so they are built on the
                            // handler's looper rather than on the thread that delivers the send
                            // result.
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
                        } else {
                            // The prompt appears only for a face that needs weather, when the
                            // plugin is off and the user has not asked never to be prompted again.
                            if (needWeather && !isEnableWeatherPlugin && !neverShowDialog) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UIUtils.showEnableWeatherPluginDialog(activity, sharedPreferenceUtils);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes sure every downloaded id has a database row before the list is loaded: ids without a
     * row are fetched from the server in one request, their rows are saved, and then the list
     * refreshes.
     */
    private void initMyWatchFaceList() {
        if (!CollectionUtils.isEmpty(watchfaceManager.getDownloadedWatchFaceIds())) {
            Map<String, Object> params = new HashMap<String, Object>();
            StringBuilder sb = new StringBuilder();
            for (String id : watchfaceManager.getDownloadedWatchFaceIds()) {
                // Only ids with no matching row are collected, each followed by a comma.
                if (getDB().getCurrentSession().findCount("id = ?", new Object[] {id}, WatchFaceDownloadRecord.class) <= 0) {
                    sb.append(id).append(",");
                }
            }
            if (sb.length() == 0) {
                refreshWatchFaceDatas();
            } else {
                // The trailing comma is dropped; for example collected "a,b," becomes "a,b".
                sb.deleteCharAt(sb.length() - 1);
                params.put("ids", sb.toString());
                request.get(ServiceMap.LOCAL_WATCH_FACE_INIT, params,
                        new Response.Listener<WatchFaceListinResult>() {
                            @Override
                            public void onResponse(WatchFaceListinResult result) {
                                if (result.code == 0 && !CollectionUtils.isEmpty(result.data)) {
                                    for (WatchfaceData watchFace : result.data) {
                                        // A row is saved only if the package file is really on
                                        // disk; its download date is taken from the file's
                                        // last-modified time so newest-first ordering follows the
                                        // file.
                                        File pkg = new File(watchfaceManager.getWatchFaceDir(), watchFace.id + "." + watchFace.watchFaceFormat.getExt());
                                        if (pkg.exists()) {
                                            WatchFaceDownloadRecord entity = WatchFaceResult.transferToWatchFaceDownloadRecord(watchFace);
                                            entity.setId(watchFace.id);
                                            entity.downloadDate = new Date(pkg.lastModified());
                                            getDB().getCurrentSession().save(entity);
                                        }
                                    }
                                    // The list is refreshed only after a successful, non-empty
                                    // answer; on other answers or on error it is not reloaded
                                    // here.
                                    refreshWatchFaceDatas();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(BaseResult error) {

                            }
                        });
            }
        } else {
            refreshWatchFaceDatas();
        }
    }

    /**
     * Public entry for other screens to force a reload from the database.
     */
    public void flushWatchFaceDownloadRecords() {
        refreshWatchFaceDatas();
    }

    /**
     * Reloads the list when a download finishes; it is registered in onResume and unregistered in
     * onPause, so it only acts while the fragment is resumed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS".equals(intent.getAction())) {
                refreshWatchFaceDatas();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Observer and receiver registration here is undone in onPause, so the two must stay paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        watchfaceManager.addObserver(this);
        // On the first visit, stored rows for the current ownership are deleted before the list is
        // rebuilt from the downloaded ids, and the flag is then set so later visits skip the
        // deletion.
        boolean isLocalWatchFaceDataInit = sharedPreferenceUtils.getBoolean("key_first_use_my_watch_face", false);
        if (!isLocalWatchFaceDataInit) {
            getDB().getCurrentSession().deleteBy("ownership = ?", new Object[] {ownership}, WatchFaceDownloadRecord.class);
            initMyWatchFaceList();
            sharedPreferenceUtils.put("key_first_use_my_watch_face", true);
        } else {
            initMyWatchFaceList();
        }
        IntentFilter intentFilter = new IntentFilter("cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS");
        activity.registerReceiver(receiver, intentFilter);
        // The adapter may not exist yet if this runs before onActivityCreated has built it.
        if (adtThemeList != null) {
            adtThemeList.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        watchfaceManager.removeObserver(this);
        activity.unregisterReceiver(receiver);

    }

    /**
     * Redraws the grid so card states such as current, sending or updateable match the manager.
     */
    public void changeCurrentWatchFace() {
        if (adtThemeList != null) {
            adtThemeList.notifyDataSetChanged();
        }
    }

    /**
     * Builds a dialog listing the share platforms; the tapped item's id picks the platform, and
     * each one gets the same title, a text with the face name, the stored share image and the
     * share URL.
     */
    private void showShareWatchFaceDialog(final String watchFaceName, final String url) {
        shareDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.share_watchface_to)
                .setAdapter(adtSharePlatform, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch ((int) adtSharePlatform.getItemId(which)) {
                            case R.id.share_to_facebook:
                                appShareUtils.shareToFacebook(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_google_plus:
                                appShareUtils.shareToGooglePlus(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_instagram:
                                appShareUtils.shareToInstagram(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_qq:
                                appShareUtils.shareToQQ(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_qzone:
                                appShareUtils.shareToQZone(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_twitter:
                                appShareUtils.shareToTwitter(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_weibo:
                                appShareUtils.shareToSinaWB(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_wx:
                                appShareUtils.shareToWX(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                            case R.id.share_to_wx_circle:
                                appShareUtils.shareToWXCircle(
                                        getString(R.string.share_watchface_title),
                                        getString(R.string.share_theme_content, watchFaceName),
                                        umImageForShare,
                                        url);
                                break;
                        }
                    }
                });
        shareDialog.show();
    }

    /**
     * Received through RoboGuice's event system; request code 1000 redraws the list on return from
     * another screen.
     */
    private void activityResult(@Observes OnActivityResultEvent ev) {
        if (ev.getRequestCode() == 1000) {
            adtThemeList.notifyDataSetChanged();
        }
    }

    /**
     * Called by the manager when its state changes, for example on download progress; the redraw
     * goes through mHandler so the adapter is touched on the handler's looper.
     */
    @Override
    public void update(Observable observable, Object data) {
        mHandler.sendEmptyMessage(STATE_NOTIFY_LIST);
    }

    /**
     * Skipping redraws while the grid scrolls avoids rebinding cards mid-scroll; the next tick
     * after scrolling stops redraws the list.
     */
    private void updateDownloadingProgress() {
        if (mScrollState == RecyclerView.SCROLL_STATE_IDLE) {
            adtThemeList.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onConnected(Bundle bundle) {
        // 注册监听
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        // Listeners are added only after the connection succeeds, and onDestroyView removes all
        // three before disconnecting.
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Three watch paths report that a face was applied or saved; their payload is the face id
        // as UTF-8 text, and a non-empty id triggers a redraw.
        if ("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS".equals(messageEvent.getPath())
                || "/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH".equals(messageEvent.getPath())
                || "/dida/cn.dorrolor.wear.WATCHFACE_SAVE_SUCCESS".equals(messageEvent.getPath())) {
            try {
                watchFaceId = new String(messageEvent.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(watchFaceId)) {
                mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
            }
        } else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {
            mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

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

    /**
     * Listener removal comes before disconnect, while the client still holds them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        mGoogleApiClient.disconnect();
    }

    @Override
    public String getPageName() {
        // Page name reported through the base class.
        return "我的表盘界面";
    }

    /**
     * Checks in the background which downloaded records have a newer version on the server; the
     * result code tells onPostExecute whether to redraw now or leave it to the server reply.
     */
    private class WatchfaceUpdateTask extends AsyncTask<WatchFaceDownloadRecord, Void, BaseResult> {
        @Override
        protected BaseResult doInBackground(WatchFaceDownloadRecord... records) {
            final BaseResult result = new BaseResult();
            WatchfaceVersionResult watchfaceVersionResult = new WatchfaceVersionResult();
            // Only records the manager marks as downloaded are checked, each with its id and
            // current version code.
            for (WatchFaceDownloadRecord r : records) {
                if (watchfaceManager.isWatchFaceDownloaded(r.id)) {
                    watchfaceVersionResult.addWatchface(new WatchfaceVersionResult.WatchfaceVersion(r.id, r.versionCode));
                }
            }
            if (watchfaceVersionResult.isEmpty()) {
                // Code 0 means nothing was checked, so onPostExecute redraws at once.
                result.code = 0;
            } else {
                // The answer arrives later, so the redraw is posted from the response callback.
                result.code = -1;
                Map<String, Object> params = new HashMap<String, Object>();
                // The collected versions are sent as one JSON value under "watchfaces".
                params.put("watchfaces", JSON.toJSON(watchfaceVersionResult));
                request.post(ServiceMap.WATCHFACE_UPDATE_CHECK, params,
                        new Response.Listener<WatchfaceVersionResult>() {
                            @Override
                            public void onResponse(WatchfaceVersionResult response) {
                                if (response != null && response.code == 0) {
                                    // Each returned id is marked updateable, and the manager's
                                    // record gets the server's version code.
                                    for (WatchfaceVersionResult.WatchfaceVersion v : response.data) {
                                        watchfaceManager.addUpdateableWatchface(v.id);
                                        WatchFaceDownloadRecord r = watchfaceManager.find(v.id);
                                        if (r != null) {
                                            r.versionCode = v.versionCode;
                                        }
                                    }
                                    mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
                                }
                            }
                        }, null);
            }
            return result;
        }

        @Override
        protected void onPostExecute(BaseResult result) {
            // With code -1 the redraw is left to the update-check reply.
            if (result.code == 0) {
                adtThemeList.notifyDataSetChanged();
            }
        }
    }
}
