/*
 * Shows the watch face catalogue as a pull-to-refresh list and handles the actions on its cards:
 * downloading a face package to local storage, sending it to a paired Wear device, deleting it,
 * opening its detail page, and sharing it either to spread it or to unlock a locked face. The row
 * list watchFaceRows is handed to WatchFaceIndexAdapter once and then refilled in place, either
 * from the server index request or from a disk cache with a two-hour cache time. Network
 * callbacks, WatchfaceManager observer notifications and Wear messages all send their UI work
 * through mHandler as STATE_* messages. The face being shared is kept both in the
 * sharing_watch_face.cache entry and in sharingWatchface, so the share dialogs, the unlock request
 * and the login broadcast can pick it up later. onActivityCreated needs the cache and database
 * from onCreate, and it sets watchfaceManager before refreshWatchfaceList builds the adapter.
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
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.adapter.SharePlatformAdapter;
import cn.dorrolor.hf.adapter.WatchFaceIndexAdapter;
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
import cn.dorrolor.hf.net.response.WatchFaceIndexResult;
import cn.dorrolor.hf.net.response.WatchFaceResult;
import cn.dorrolor.hf.net.response.WatchFaceUnlockResult;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadCheckResult;
import cn.dorrolor.hf.utils.AppShareUtils;
import cn.dorrolor.hf.utils.Netroid;
import cn.dorrolor.hf.utils.SchemaDispatcher;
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
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.event.Observes;
import roboguice.inject.InjectView;

/**
 * Implements the Wear Data, Node and Message listener interfaces and the GoogleApiClient
 * callbacks, so this one instance can be registered on the client in onConnected. Of these, only
 * onMessageReceived and onConnectionFailed do any work. Observer is used with
 * watchfaceManager.addObserver in onResume, and its notifications arrive in update.
 */
public class FragmentIndex extends BaseFragment implements Observer, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, NodeApi.NodeListener, MessageApi.MessageListener {

    /**
     * 刷新主题列表常量
     */
    public final static int STATE_REFRESH_THEME_LIST = 1;

    /**
     * 显示分享主题对话框常量
     */
    public final static int STATE_SHOW_SHARE_WATCH_FACE_DIALOG = 2;

    /**
     * 切换表盘状态
     */
    public final static int STATE_CHANGE_WATCH_FACE_STATE = 3;

    /**
     * 更新下载进度
     */
    public final static int STATE_NOTIFY_LIST = 4;

    /** 显示分享解锁对话框 */
    public final static int STATE_SHOW_UNLOCK_DIALOG = 5;

    /**
     * Created once in onCreateView and kept when the view is recreated. It is connected in
     * onCreateView and disconnected in onDestroyView, and the use and persist card actions check
     * isConnected before sending.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Wraps mGoogleApiClient for sending the zipped package in useWatchFace. It is built together
     * with the client, so it is null until the first onCreateView.
     */
    private WearableUtils wearableUtils;

    /**
     * 根视图
     */
    private View mView;

    /**
     * Injected and passed only to the adapter constructor.
     */
    @Inject
    private SchemaDispatcher schemaDispatcher;

    /**
     * Its refresh start listener, set when the adapter is first built, calls refreshDatas.
     */
    @InjectView(R.id.watchface_list)
    private PullRefreshRecyclerView rvWatchFaces;

	/**
	 * 表盘适配器
	 */
	private WatchFaceIndexAdapter adtWatchFaceIndex;

    /**
     * Wraps adtWatchFaceIndex to add header and footer support. The recycler view is given this
     * wrapper, while data change notifications go to the inner adapter.
     */
    private HeaderAndFooterRecyclerViewAdapter adtWrapper;

    /**
     *  菜单上 分享平台适配器
     */
    private SharePlatformAdapter adtSharePlatform;

    /**
     * Waiting dialog shared by the share and unlock card actions. Both request callbacks call
     * hideShareProcessingDialog before anything else.
     */
    private AlertDialog dialogShareProcessing;

    /**
     * Handed to WatchFaceIndexAdapter at construction. After that it is only cleared, filled or
     * mutated in place and never reassigned.
     */
    private List<WatchFaceIndexResult.WatchFaceIndexData> watchFaceRows = new ArrayList<>();

    /**
     * Disk cache whose cache time is set to two hours in onCreate. It holds the index result and
     * the face being shared.
     */
    @Inject
    private CacheUtils cacheUtils;

    @Inject
    private Request request;

    /**
     * Obtained from WatchfaceManager.getInstanse in onActivityCreated. It tracks downloaded,
     * downloading, sending and updateable face ids, plus download controllers and records.
     */
    private WatchfaceManager watchfaceManager;

    @Inject
    private SharedPreferenceUtils sharedPreferenceUtils;

    /**
     * Spinner shown while a face detail request is in flight.
     */
    @InjectView(R.id.loading)
    private CircleProgressBar cpbLoading;

    private AlertDialog.Builder shareDialog;

    @Inject
    private AppShareUtils appShareUtils;
    /**
     * Preview image for the share, built in startShareWatchFace. Both share dialogs refuse to open
     * while it is null.
     */
    private UMImage umImageForShare;

    /**
     * Face currently being shared or unlocked, re-read from sharing_watch_face.cache by the
     * dialogs and by unlockWatchFace. It is set to null once an unlock finishes or a plain share
     * succeeds.
     */
    private WatchfaceData sharingWatchface;

    /**
     * Last RecyclerView scroll state. 0 is SCROLL_STATE_IDLE, the only state in which progress
     * notifications redraw the list.
     */
    private int mScrollState;

    /**
     * Face id decoded from the last watch-change message received from the watch.
     */
    private String watchFaceId;

    /**
     * Local database with WatchFaceDownloadRecord and WatchFaceToken rows, opened in onCreate.
     */
    private FoxDB dbWatchface;

	/**
	 * Routes STATE_* messages to fragment methods, reaching the fragment given to the constructor
	 * through self.get(). Any unknown what value goes to the base handler.
	 */
	private MyHandler<FragmentIndex> mHandler = new MyHandler<FragmentIndex> (this) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_REFRESH_THEME_LIST:
                self.get().refreshWatchfaceList();
                break;
            case STATE_SHOW_SHARE_WATCH_FACE_DIALOG:
                // msg.obj carries the share URL set in startShareWatchFace. String.valueOf turns a
                // null obj into the text "null" rather than throwing.
                String url = String.valueOf(msg.obj);
                self.get().showShareWatchFaceDialog(url);
                // 继续执行下一分支，刷新列表
                case STATE_CHANGE_WATCH_FACE_STATE:
                    // Reached by STATE_CHANGE_WATCH_FACE_STATE messages, and also by falling
                    // through after the share dialog has been shown.
                    self.get().changeCurrentWatchFace();
                    break;
                case STATE_NOTIFY_LIST:
                    self.get().updateDownloadingProgress();
                    break;
                case STATE_SHOW_UNLOCK_DIALOG:
                    self.get().showUnlockDialog();
                    break;
                default:
                    super.handleMessage(msg);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Application reference used later to send the download-success broadcast.
        foxApplication = (FoxApplication)getActivity().getApplication();

        // 2 * 60 * 60 * 1000 = 7,200,000 ms, i.e. two hours. onActivityCreated checks
        // isCacheDataFailure before trusting the cached index.
        cacheUtils.setCacheTime(2 * 60 * 60 * 1000L);

        // Opened here so that the download, delete, refresh and unlock callbacks can all use it.
        dbWatchface = FoxDB.create(getActivity(), "db_watch_face.db", 3);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept, so a recreated view returns the same tree, with its list and
        // adapter, instead of inflating again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_theme_list, null);
        } else {
            // A reused view may still be attached to its old container, and Android refuses to add
            // a child that already has a parent, so it is detached first.
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }

        //      1. 创建 Api 客户端
        if (mGoogleApiClient == null) {
            // Built only once per fragment instance; the fragment itself receives both the
            // connection callbacks and the Wear events.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            wearableUtils = new WearableUtils(getActivity(), mGoogleApiClient);
        }

//      2. 连接 Api 客户端
        if (!mGoogleApiClient.isConnected()) {
            // Connects on every view creation because onDestroyView disconnects. Listeners are
            // added only once the connection is up, in onConnected.
            mGoogleApiClient.connect();
        }

        return mView;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Item source for the platform list in the share dialog.
        adtSharePlatform = new SharePlatformAdapter(getActivity());

        // 初始化刷新控件
        UIUtils.initPullRefreshView(rvWatchFaces, getActivity());

        // 初始化进度条
        UIUtils.initLoadingProgressBar(cpbLoading);

        // Must be set before refreshWatchfaceList, which passes it to the new adapter. The saved
        // key_watchface_id tells the manager which face is current.
        watchfaceManager = WatchfaceManager.getInstanse(getActivity());
        watchfaceManager.setCurrentWatchFaceId(sharedPreferenceUtils.getString("key_watchface_id", ""));

        // On the first run this builds the adapter. On a reused view it only redraws, and if
        // watchFaceRows is empty it copies rows back from the adapter.
        refreshWatchfaceList();

        // 默认加载缓存
        if (CollectionUtils.isEmpty(watchFaceRows)) {
        // Rows are empty on first creation. A cached index that exists and has not expired fills
        // them without a network call; a missing, expired or empty cache starts a pull refresh
        // instead.
        if (cacheUtils.isExistDataCache("watch_face_index.cache") && !cacheUtils.isCacheDataFailure("watch_face_index.cache")) {
            WatchFaceIndexResult watchFaceIndexResult = (WatchFaceIndexResult) cacheUtils.readObject("watch_face_index.cache");
            if (watchFaceIndexResult != null && !CollectionUtils.isEmpty(watchFaceIndexResult.data)) {
                watchFaceRows.addAll(watchFaceIndexResult.data);
                adtWatchFaceIndex.notifyDataSetChanged();
            } else {
                rvWatchFaces.refresh();
            }
        } else {
            rvWatchFaces.refresh();
        }
        } else {
            // Rows kept by this fragment instance from an earlier view are simply redrawn.
            adtWatchFaceIndex.notifyDataSetChanged();
        }
        rvWatchFaces.stopLoadMore();

        // The scroll state is recorded so that updateDownloadingProgress can skip redraws while
        // the list is moving.
        rvWatchFaces.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrollState = newState;
            }
        });
    }

    /**
     * Creates the card adapter and its wrapper on the first call and wires the refresh and card
     * action listeners; later calls only notify. STATE_REFRESH_THEME_LIST also lands here, for
     * example after an unlock clears a face's locked flag.
     */
    private void refreshWatchfaceList() {
        if (adtWatchFaceIndex != null) {
            // Rows are restored from the adapter only when the local list is empty and the
            // adapter's is not, so a filled list is never duplicated.
            if (CollectionUtils.isEmpty(watchFaceRows) && !CollectionUtils.isEmpty(adtWatchFaceIndex.getWatchFaceRows())) {
                watchFaceRows.addAll(adtWatchFaceIndex.getWatchFaceRows());
            }
            adtWatchFaceIndex.notifyDataSetChanged();
        } else {
            // watchFaceRows is given to the adapter here, which is why the rest of the class
            // changes it only in place.
            adtWatchFaceIndex = new WatchFaceIndexAdapter(activity, watchFaceRows, watchfaceManager, schemaDispatcher);
            //      3. 设置适配器
            adtWrapper = new HeaderAndFooterRecyclerViewAdapter(adtWatchFaceIndex);
            rvWatchFaces.setAdapter(adtWrapper);
            rvWatchFaces.setLinearLayout();
            // 设置下拉监听器
            rvWatchFaces.setOnRefreshStartListener(new PullRefreshRecyclerView.OnStartListener() {
                @Override
                public void onStart() {
                    refreshDatas();
                }
            });
            adtWatchFaceIndex.setOnActionListener(new OnWatchfaceCardActionListener() {
                @Override
                public void onWatchFaceUseButtonClicked(WatchfaceData watchface) {
                    // 如果wear端未联接
                    if (!mGoogleApiClient.isConnected()) {
                        Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
                        watchfaceManager.removeDownloadedWatchFaceId(watchface.id);
                        watchfaceManager.setSendingWatchFaceId(null);
                        mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
                    } else {
                        useWatchFace(watchface, true);
                    }
                }

                @Override
                public void onWatchFaceDownloadButtonClicked(final WatchfaceData watchface) {
                    // Asks the server whether this face may be downloaded before fetching the
                    // package.
                    String url = "/watch_face/" + watchface.id + "/theme/check.koala";

                    request.get(url, BaseResult.class, new Response.Listener<BaseResult>() {
                        @Override
                        public void onResponse(BaseResult response) {
                            // Only a non-zero code that comes with a message blocks the download.
                            // A non-zero code with an empty msg goes on to downloadWatchFace, just
                            // like code 0.
                            if (response.code != 0 && !StringUtils.isEmpty(response.msg)) {
                                toast(getString(R.string.fail_to_download_watch_face, response.msg));
                                // The downloading mark is dropped so the manager no longer lists
                                // this face as downloading.
                                watchfaceManager.removeDownloadingWatchFaceId(watchface.id);
                                adtWatchFaceIndex.notifyDataSetChanged();
                            } else {
                                downloadWatchFace(watchface);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(BaseResult error) {
                            toast(R.string.fail_to_download_watch_face_net_error);
                            watchfaceManager.removeDownloadingWatchFaceId(watchface.id);
                            adtWatchFaceIndex.notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onWatchFaceShareButtonClicked(final WatchfaceData watchface) {
                    // 显示分享处理等待对话框
                    dialogShareProcessing = UIUtils.showTaskProcessingDialog(activity, getString(R.string.please_wait));

                    Map<String, Object> params = new HashMap<>();
                    params.put("watchfaceId", watchface.id);

                    // The check returns the shareUrl used in the share dialog. isUnlock is passed
                    // as false, so the plain share dialog is shown.
                    request.get(ServiceMap.WATCHFACE_DIY_UPLOAD_CHECK, params, new Response.Listener<WatchfaceDiyUploadCheckResult>() {
                        @Override
                        public void onResponse(WatchfaceDiyUploadCheckResult result) {
                            hideShareProcessingDialog();
                            if (result.code == 0) {
                                startShareWatchFace(watchface, false, result.shareUrl);
                            } else if (!StringUtils.isEmpty(result.msg)) {
                                toast(result.msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                        // On failure the dialog is dismissed and the error msg is shown as
                        // received.
                        @Override
                        public void onErrorResponse(BaseResult response) {
                            hideShareProcessingDialog();
                            toast(response.msg);
                        }
                    });
                }

                @Override
                public void onWatchFaceCheckButtonClicked(WatchfaceData watchface, WatchFaceStatus status) {
                }

                @Override
                public void onWatchFaceDownloadCancelButtonClicked(WatchfaceData watchface) {
                    // The manager holds the download controller registered in downloadWatchFace,
                    // so cancelling goes through it.
                    watchfaceManager.cancelWatchFaceDownload(watchface.id);
                }

                @Override
                public void onWatchFaceFeedbackProblemButtonClicked(WatchfaceData watchface) {
                    toast("反馈问题的功能正在开发中...");
                }

                @Override
                public void onWatchfacePersistToWatch(WatchfaceData watchface) {
                    // 如果wear端未联接
                    if (!mGoogleApiClient.isConnected()) {
                        Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
                        watchfaceManager.removeDownloadedWatchFaceId(watchface.id);
                        watchfaceManager.setSendingWatchFaceId(null);
                        mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
                    } else {
                        useWatchFace(watchface, false);
                    }

                }

                @Override
                public void onWatchFaceClicked(final WatchfaceData watchface, final View preview) {
                    // The spinner stays visible until either callback hides it.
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
                                // On Lollipop and later the detail page opens with a transition
                                // from the tapped preview view. Older versions start it for a
                                // result without animation.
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
                public void onWatchFaceLongClicked(WatchfaceData watchface) {
                }

                @Override
                public void onWatchFaceDeleteButtonClicked(WatchFaceDownloadRecord watchFace) {
                    // The file name is the face id plus its format extension, so id 42 with
                    // extension x gives 42.x under getWatchFaceDir.
                    File f = new File(watchfaceManager.getWatchFaceDir(), watchFace.id + "." + watchFace.getFormat().getExt());
                    if (f.exists()) f.delete();

                    // The database record is looked up by id and deleted only when it exists.
                    WatchFaceDownloadRecord record = dbWatchface.getCurrentSession().get(watchFace.id, WatchFaceDownloadRecord.class);
                    if (record != null) {
                        dbWatchface.getCurrentSession().delete(record);
                    }

                    // Manager state is cleared after the file and database row, so the card
                    // redraws as not downloaded.
                    watchfaceManager.removeDownloadedWatchFaceId(watchFace.id);
                    watchfaceManager.removeWatchFaceRecord(watchFace);
                    adtWatchFaceIndex.notifyDataSetChanged();

                    toast(R.string.watch_face_delete_success);
                }

                @Override
                public void onWatchFaceUnlock(WatchfaceData watchface) {
                    dialogShareProcessing = UIUtils.showTaskProcessingDialog(activity, getString(R.string.please_wait));

                    Map<String, Object> params = new HashMap<>();
                    params.put("watchfaceId", watchface.id);

                    // Unlock uses the same check as sharing. On code 0, startShareWatchFace gets
                    // isUnlock true and shows the unlock-by-share dialog instead.
                    request.get(ServiceMap.WATCHFACE_DIY_UPLOAD_CHECK, params, new Response.Listener<WatchfaceDiyUploadCheckResult>() {
                        @Override
                        public void onResponse(WatchfaceDiyUploadCheckResult result) {
                            hideShareProcessingDialog();
                            if (result.code == 0) {
                                startShareWatchFace(watchface, true, result.shareUrl);
                            } else if (!StringUtils.isEmpty(result.msg)) {
                                toast(result.msg);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(BaseResult response) {
                            hideShareProcessingDialog();
                            toast(response.msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * Dismisses only when the dialog exists and is still showing, so a second call, or a call
     * before any share, does nothing.
     */
    private void hideShareProcessingDialog() {
        if (dialogShareProcessing != null && dialogShareProcessing.isShowing()) {
            dialogShareProcessing.dismiss();
        }
    }

    /**
     * 应用表盘
     *
     * @param watchface 表盘对象
     * @param useImmediately 是否立即使用
     */
    private void useWatchFace(WatchfaceData watchface, final boolean useImmediately) {
        // 激活主题
        final String id = watchface.id;

        // The package is looked for directly under getWatchfaceRootPath with the name id.ext,
        // which is where downloadWatchFace saves it.
        String packageName = watchface.id + "." + watchface.watchFaceFormat.getExt();
        WatchFaceFormat watchFaceFormat = watchface.watchFaceFormat;
        String packagePath = watchfaceManager.getWatchfaceRootPath() + "/" + packageName;

        if (StringUtils.isEmpty(packagePath)) {
            Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
            watchfaceManager.removeDownloadedWatchFaceId(id);
            watchfaceManager.setSendingWatchFaceId(null);
            adtWatchFaceIndex.notifyDataSetChanged();
        } else {
            File file = new File(packagePath);
            // When the package file is missing, the face is unmarked as downloaded and sending,
            // and the card is redrawn.
            if (!file.exists()) {
                Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
                watchfaceManager.removeDownloadedWatchFaceId(id);
                watchfaceManager.setSendingWatchFaceId(null);
                adtWatchFaceIndex.notifyDataSetChanged();
            } else {
                // Metadata travels with the package under these keys; the package itself is added
                // as the asset from sendable.getAsset().
                ZipSendable sendable = new ZipSendable(file);
                // 添加数据
                sendable.addData("watchface_id", id);
                sendable.addData("watchface_package", sendable.getAsset());
                sendable.addData("watchface_package_name", packageName);
                sendable.addData("watchface_use_immediately", useImmediately);
                sendable.addData("current_watch_face_format", watchFaceFormat.toString());
                sendable.addData("watchface_features", watchface.features);

                // 判断是否需要显示开启天气插件对话框
                final boolean needWeather = !StringUtils.isEmpty(watchface.features) && (watchface.features.contains(WatchfaceFeature.WEATHER.id) || watchface.features.contains(WatchfaceFeature.PM25.id));
                // Both preference flags are read now and captured as finals, so the callback uses
                // the values from when the send started.
                final boolean isEnableWeatherPlugin = sharedPreferenceUtils.getBoolean("key_enable_weather_plugin", false);
                final boolean neverShowDialog = sharedPreferenceUtils.getBoolean("key_never_show_enable_weather_plugin_dialog", false);

                // 传输主题包
                wearableUtils.sendAsset(sendable, new SynResultCallback() {
                    @Override
                    public void onResult(final boolean isSuccess, final String msg) {
                        // Both outcomes show their dialog through mHandler.post. A failed send
                        // shows a cancelable error dialog with a single confirm button.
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
                        } else {
                            // Example: a face with the weather feature, with the plugin off and
                            // the never-show flag unset, prompts to enable the plugin. If either
                            // flag is true, nothing is shown.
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
     * Asks the server to unlock the face saved by startShareWatchFace. It runs after a successful
     * share or on the login success broadcast.
     */
    private void unlockWatchFace() {
        sharingWatchface = (WatchfaceData) cacheUtils.readObject("sharing_watch_face.cache");

        if (sharingWatchface == null) {
            toast(R.string.fail_to_unlock_watch_face_not_found);
        } else {
            Map<String, Object> params = new HashMap<>();
            // activityName is fixed to share, matching the condition under which the dialogs
            // install this unlock as the share success action.
            params.put("watchId", sharingWatchface.id);
            params.put("activityName", "share");

            request.get(ServiceMap.WATCH_FACE_UNLOCK, params, new Response.Listener<WatchFaceUnlockResult>() {
                @Override
                public void onResponse(WatchFaceUnlockResult result) {
                    // Only codes -1 and 0 are handled. Any other code leaves the cache and
                    // sharingWatchface unchanged.
                    switch (result.code) {
                        case -1:
                            if (!StringUtils.isEmpty(result.msg)) {
                                toast(result.msg);
                            }
                            break;
                        case 0:
                            if (!StringUtils.isEmpty(result.token)) {
                                // 更新界面列表
                                for (WatchFaceIndexResult.WatchFaceIndexData row : watchFaceRows) {
                                    // The break leaves only the inner loop, so every row is still
                                    // scanned and a face listed in several rows is unlocked in
                                    // each of them.
                                    for (WatchfaceData face : row.watchFaces) {
                                        if (face.id.equals(sharingWatchface.id)) {
                                            face.locked = false;
                                            break;
                                        }
                                    }
                                }
                                mHandler.sendEmptyMessage(STATE_REFRESH_THEME_LIST);

                                // The token is stored only when no row with it exists yet, so
                                // repeating an unlock keeps a single copy.
                                int count = dbWatchface.getCurrentSession().findCount("token = ?", new Object[]{result.token}, WatchFaceToken.class);
                                if (count <= 0) {
                                    WatchFaceToken token = new WatchFaceToken(result.token);
                                    dbWatchface.getCurrentSession().save(token);
                                }
                                // 清空缓存
                                cacheUtils.removeCache("sharing_watch_face.cache");

                                // 清空表盘对象
                                sharingWatchface = null;

                                toast(R.string.unlock_watch_face_success);
                            } else {
                                // Code 0 with an empty token counts as an invalid unlock, and the
                                // cached face is kept.
                                toast(R.string.fail_to_unlock_watch_face_unvalid_token);
                            }
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(BaseResult error) {
                    // A failed request drops the cached face, so a later login broadcast finds
                    // sharingWatchface null and does not retry this unlock.
                    toast(R.string.fail_to_unlock_watch_face_not_found);

                    // 清空缓存
                    cacheUtils.removeCache("sharing_watch_face.cache");

                    // 清空表盘对象
                    sharingWatchface = null;
                }
            });
        }
    }

    /**
     * 开始分享表盘
     *
     * @param watchFace 表盘数据实体
     */
    private void startShareWatchFace(WatchfaceData watchFace, boolean isUnlock, String url) {
        // The image and the cached face are set before the handler message, because both dialogs
        // read them back and refuse to open if either is missing.
        umImageForShare = new UMImage(activity, watchFace.imageUrl);

        // 保存表盘数据
        cacheUtils.saveObject(watchFace, "sharing_watch_face.cache");

        // The unlock path also stores the unlock login tip text under key_login_tips.
        if (isUnlock) {
            // 显示解锁对话框
            mHandler.sendEmptyMessage(STATE_SHOW_UNLOCK_DIALOG);
            sharedPreferenceUtils.put("key_login_tips", getString(R.string.watch_face_unlock_login_tips));
        } else {
            // 显示分享主题对话框
            Message msg = Message.obtain();
            // The share URL travels in msg.obj and is read back in handleMessage.
            msg.what = STATE_SHOW_SHARE_WATCH_FACE_DIALOG;
            msg.obj = url;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Re-reads the face from the cache copy saved by startShareWatchFace, then chooses what a
     * successful share does before building the dialog.
     */
    private void showShareWatchFaceDialog(final String url) {
        sharingWatchface = (WatchfaceData) cacheUtils.readObject("sharing_watch_face.cache");

        // For a locked face whose activity is share, a successful share triggers the unlock. For
        // any other face, success only clears sharingWatchface.
        if (sharingWatchface != null && sharingWatchface.locked && "share".equals(sharingWatchface.activityName)) {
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
                    // 清空表盘对象
                    sharingWatchface = null;
                }
            });
        }

        if (sharingWatchface == null || umImageForShare == null) {
            toast(R.string.fail_to_share_params_illegal);
        } else {
            shareDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.share_watchface_to)
                    .setAdapter(adtSharePlatform, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The adapter's item id, cast to int, is compared with the
                            // R.id.share_to_* values. An id not listed in the switch does nothing.
                            int id = (int)adtSharePlatform.getItemId(which);

                            switch (id) {
                                // 分享到微信好友
                                case R.id.share_to_wx:
                                    // Every platform gets the same title, the content text with
                                    // the face name, the image and the URL.
                                    appShareUtils.shareToWX(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                // 分享到微信朋友圈
                                case R.id.share_to_wx_circle:
                                    appShareUtils.shareToWXCircle(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                // 分享到新浪微博
                                case R.id.share_to_weibo:
                                    appShareUtils.shareToSinaWB(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                // 分享到qq好友
                                case R.id.share_to_qq:
                                    appShareUtils.shareToQQ(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                // 分享到QQ空间
                                case R.id.share_to_qzone:
                                    appShareUtils.shareToQZone(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                case R.id.share_to_facebook:
                                    appShareUtils.shareToFacebook(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                case R.id.share_to_twitter:
                                    appShareUtils.shareToTwitter(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                case R.id.share_to_google_plus:
                                    appShareUtils.shareToGooglePlus(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                                case R.id.share_to_instagram:
                                    appShareUtils.shareToInstagram(getString(R.string.share_watchface_title), getString(R.string.share_theme_content, sharingWatchface.name), umImageForShare, url);
                                    break;
                            }
                        }
                    });
            shareDialog.show();
        }
    }

    /**
     * Makes the same share-success choice as showShareWatchFaceDialog, but shows the
     * unlock-by-share dialog with the face's activityTip.
     */
    private void showUnlockDialog() {
        sharingWatchface = (WatchfaceData) cacheUtils.readObject("sharing_watch_face.cache");

        if (sharingWatchface != null && sharingWatchface.locked && "share".equals(sharingWatchface.activityName)) {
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
                    // 清空表盘对象
                    sharingWatchface = null;
                }
            });
        }

        if (sharingWatchface == null || umImageForShare == null) {
            toast(R.string.fail_to_share_params_illegal);
        } else {
            UIUtils.showUnlockByShareDialog(activity, sharingWatchface.activityTip, appShareUtils, umImageForShare);
        }
    }

    /**
     * Starts the package download and registers its controller with the manager, so the card's
     * cancel button can reach it.
     */
    private void downloadWatchFace(final WatchfaceData watchface) {
        final String id = watchface.id;
        final String ext = watchface.watchFaceFormat.getExt();

        Map<String, Object> params = new HashMap<>();
        params.put("id", id);

        String url = request.buildFullUrl(ServiceMap.WATCHFACE_DOWNLOAD, params);
        // Saved under the same root path and id.ext name that useWatchFace later reads.
        final String savePath = watchfaceManager.getWatchfaceRootPath() + "/" + id + "." + ext;

        FileDownloader.DownloadController controller = Netroid.addFileDownload(savePath, url, new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                toast(R.string.download_watch_face_success);
                // The face is marked as downloaded before the record work, so the next redraw
                // already shows it as downloaded.
                watchfaceManager.addDownloadedWatchFaceId(id);
                adtWatchFaceIndex.notifyDataSetChanged();


                WatchFaceDownloadRecord entity = WatchFaceResult.transferToWatchFaceDownloadRecord(watchface);
                // Upserts the record: a new one is saved if no record has this id, otherwise the
                // existing one is updated. Either way it is stamped with the current date.
                long count = dbWatchface.getCurrentSession().findCount("id = ?", new Object[]{id}, WatchFaceDownloadRecord.class);
                entity.downloadDate = new Date();
                if (count <= 0) {
                    dbWatchface.getCurrentSession().save(entity);
                } else {
                    dbWatchface.getCurrentSession().update(entity);
                }

                // The in-memory records are re-sorted, and the face is removed from the updateable
                // set now that the server copy has been fetched.
                watchfaceManager.addWatchFaceRecord(entity);
                watchfaceManager.sortWatchFaceRecords();
                watchfaceManager.removeUpdateableWatchface(id);

                Map<String, Object> params = new HashMap<String, Object>();
                params.put("watchFaceId", id);
                // Reports the new face to the server; both outcomes are ignored.
                request.post(ServiceMap.WATCH_FACE_ADD, params, new Response.Listener<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        // do nothing
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(BaseResult error) {
                        // do nothing
                    }
                });

                // Sent through the application context so other components can react to a finished
                // download.
                Intent intent = new Intent("cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS");
                foxApplication.sendBroadcast(intent);
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                error.printStackTrace();

                toast(R.string.fail_to_download_watch_face_net_error);
                // On error the downloading mark is removed so the card leaves its progress state.
                watchfaceManager.removeDownloadingWatchFaceId(watchface.id);
                adtWatchFaceIndex.notifyDataSetChanged();
            }

            @Override
            public void onProgressChange(long fileSize, long downloadedSize) {
                // Integer percentage, multiplied before dividing: 350 of 1000 bytes gives 100 *
                // 350 / 1000 = 35, and 999 of 1000 still truncates to 99.
                watchfaceManager.flushDownloadingWatchFaceProgress(id, 100 * downloadedSize / fileSize);
            }

            @Override
            public void onCancel() {
                // Cancellation also deletes the partially written file at savePath.
                watchfaceManager.cancelWatchFaceDownload(id);
                adtWatchFaceIndex.notifyDataSetChanged();
                FileUtils.deleteFile(savePath);
            }
        });

        watchfaceManager.addFileDownloader(id, controller);

         // The download count is raised right after the download is queued, not when it succeeds,
         // and the response is ignored.
         url = "/watch_face/" + id + "/download_count/increase.koala";
        request.get(url, BaseResult.class, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                // 无需处理
            }
        });
    }

    /**
     * Fetches the index for this app's channel and refills watchFaceRows. It is run by the list's
     * refresh start listener.
     */
    public void refreshDatas() {
        Map<String, Object> params = new HashMap<>();
        params.put("channel", FoxApplication.UMENG_CHANNEL);

        request.get(ServiceMap.WATCH_FACE_INDEX, params, new Response.Listener<WatchFaceIndexResult>() {
            @Override
            public void onResponse(WatchFaceIndexResult result) {
                // A non-zero code marks the refresh as failed and keeps the current rows.
                if (result.code != 0) {
                    if (!StringUtils.isEmpty(result.msg)) {
                        toast(result.msg);
                    }
                    rvWatchFaces.setRefreshFail();
                } else {
                    // An empty data list leaves the old rows in place, while the result is still
                    // cached and the refresh is still marked successful.
                    if (!CollectionUtils.isEmpty(result.data)) {
                        watchFaceRows.clear();
                        watchFaceRows.addAll(result.data);

                        for (WatchFaceIndexResult.WatchFaceIndexData row : result.data) {
                            if (row != null && !CollectionUtils.isEmpty(row.watchFaces)) {
                                for (WatchfaceData w : row.watchFaces) {
                                    // A face is updateable when a stored download record has its
                                    // id and a lower versionCode. A stored 3 against a server 4
                                    // gives count 1; an equal or higher stored version gives 0.
                                    int count = dbWatchface.getCurrentSession().findCount("id = ? and versionCode < ?", new Object[]{w.id, w.versionCode}, WatchFaceDownloadRecord.class);
                                    if (count > 0) {
                                        watchfaceManager.addUpdateableWatchface(w.id);
                                    }
                                }
                            }
                        }
                    }

                    cacheUtils.saveObject(result, "watch_face_index.cache");

                    // 设置刷新成功
                    rvWatchFaces.setRefreshSuccess();

                    // 更新列表数据
                    adtWatchFaceIndex.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult error) {
                // A network error only ends the refresh indicator; rows and cache are left as they
                // were.
                rvWatchFaces.setRefreshSuccess();
            }
        });
    }

    /**
     * 更改当前表盘状态
     */
    public void changeCurrentWatchFace() {
        // The null check covers calls that arrive before onActivityCreated has built the adapter.
        if (adtWatchFaceIndex != null) {
            adtWatchFaceIndex.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 注册观察者
        watchfaceManager.addObserver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS");
        filter.addAction("cn.dorrolor.hf.BROADCAST_LOGIN_FAIL");
        getActivity().registerReceiver(receiver, filter);

        // Redraws once to show changes made while the fragment was paused and not observing.
        notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 移除观察者
        watchfaceManager.removeObserver(this);

        getActivity().unregisterReceiver(receiver);
    }

    /**
     * RoboGuice delivers activity results here. The 1001/1001 pair scrolls to the top and reloads,
     * and request code 1000 only redraws.
     */
    private void activityResult(@Observes OnActivityResultEvent ev) {
        int requestCode = ev.getRequestCode();
        int resultCode = ev.getResultCode();

        if (requestCode == 1001 && resultCode == 1001) {
            if (rvWatchFaces != null) {
                FLog.d("FoxClock-FragmentIndex", "用户退出登录，重新加载界面");
                rvWatchFaces.setSelection(0);
                rvWatchFaces.refresh();
            }
        } else if (requestCode == 1000) {
            adtWatchFaceIndex.notifyDataSetChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Each notification becomes a STATE_NOTIFY_LIST message, so the redraw goes through
        // mHandler.
        mHandler.sendEmptyMessage(STATE_NOTIFY_LIST);
    }

    /**
     * 通知列表数据改变
     */
    private void updateDownloadingProgress() {
        // Redraws only while the list is idle; a notification during a drag or fling is dropped
        // without redrawing.
        if (mScrollState == 0) adtWatchFaceIndex.notifyDataSetChanged();
    }

    /**
     * Does nothing until the adapter exists.
     */
    public void notifyDataSetChanged() {
        if (adtWatchFaceIndex != null) {
            adtWatchFaceIndex.notifyDataSetChanged();
        }
    }

    /**
     * Only the login success action is acted on; login fail is registered but has no branch here.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS".equals(intent.getAction())) {
                // 解锁表盘
                if (sharingWatchface != null && sharingWatchface.locked) {
                    unlockWatchFace();
                }

                if (rvWatchFaces != null) {
                    // After login the list jumps to the top and reloads.
                    rvWatchFaces.setSelection(0);
                    rvWatchFaces.refresh();
                }
            }
        }
    };

    @Override
    public void onConnected(Bundle bundle) {
        // Listeners are added only once the connection is up and are removed in onDestroyView.
        // Because onCreateView reconnects, onConnected adds them again each time.
        Wearable.NodeApi.addListener(mGoogleApiClient, this);
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onPeerConnected(Node node) {
    }

    @Override
    public void onPeerDisconnected(Node node) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        FLog.d("FoxClock", "连接失败");
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // Both success paths carry the new face id as UTF-8 bytes. The failure path does not read
        // the payload and only triggers a redraw.
        if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS") || messageEvent.getPath().equals("/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH")) {
            try {
                watchFaceId = new String(messageEvent.getData(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Only a non-empty id triggers the redraw.
            if (!StringUtils.isEmpty(watchFaceId)) {
                mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
            }
        } else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL")) {
            mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
        }
    }

    @Override
    public void onDestroyView() {
        // Listeners are removed before the disconnect, in the reverse of their registration order.
        super.onDestroyView();

        // 1. 停止监听数据层事件
        Wearable.DataApi.removeListener(mGoogleApiClient, this);
        // 2. 停止监听消息事件
        Wearable.MessageApi.removeListener(mGoogleApiClient, this);
        // 3. 停止监听节点事件
        Wearable.NodeApi.removeListener(mGoogleApiClient, this);
        // 4. 断开连接 Api 客户端
        mGoogleApiClient.disconnect();
    }

    @Override
    public String getPageName() {
        return "主题列表界面";
    }
}
