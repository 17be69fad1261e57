/*
 * Lists the watch faces stored in the local FoxDB table, filtered by ownership, and lets the user
 * send one to a paired watch, delete, edit, download or share it. onCreate opens the database,
 * onCreateView inflates the view once and connects a GoogleApiClient, and onActivityCreated builds
 * the adapter before the first query, because each query ends by notifying that adapter. The
 * watchFaces list is shared with the adapter and changed in place. WatchfaceManager holds the
 * download, sending and current-face markers and notifies this fragment as an Observer between
 * onResume and onPause. Those notifications and the watch's replies arrive through mHandler and
 * redraw the list.
 */
package cn.dorrolor.hf.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.WatchfaceEditActivity;
import cn.dorrolor.hf.WatchfaceReleaseActivity;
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
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadCheckResult;
import cn.dorrolor.hf.net.response.WatchfaceDiyUploadResult;
import cn.dorrolor.hf.secure.LoginManager;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import net.lingala.zip4j.exception.ZipException;

import roboguice.inject.InjectView;

/**
 * Implements the Play Services connection and wearable listener interfaces so the fragment itself
 * receives node, data and message events once the client connects. Only message events change
 * anything here.
 */
public class FragmentDiyWatchFace extends BaseFragment implements Observer
		,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,DataApi.DataListener,NodeApi.NodeListener,
		MessageApi.MessageListener{
	
	/**
	 * Codes for mHandler: 1 builds the adapter or redraws it through refreshThemeList, and 3 only
	 * redraws the adapter through changeCurrentWatchFace.
	 */
	public static final int STATE_REFRESH_THEME_LIST = 1;
	public static final int STATE_SHOW_SHARE_WATCH_FACE_DIALOG = 2;
	public static final int STATE_CHANGE_WATCH_FACE_STATE = 3;
	
	private static final String TAG = "FoxClock-FragmentMyWatchFace";
	/**
	 * Dispatches message codes to the fragment through the handler's self reference. Wearable
	 * callbacks and Observer updates post here instead of touching the adapter directly. Codes
	 * other than 1 and 3 fall through the switch and are ignored.
	 */
	private MyHandler<FragmentDiyWatchFace> mHandler = (MyHandler<FragmentDiyWatchFace>) new MyHandler<FragmentDiyWatchFace>(this) {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_REFRESH_THEME_LIST:
				self.get().refreshThemeList();
				break;
			case STATE_CHANGE_WATCH_FACE_STATE:
				self.get().changeCurrentWatchFace();
				break;
			}

		}
		
	};
	/**
	 * Cached across onCreateView calls so the inflated layout and its injected views survive view
	 * recreation.
	 */
	private View mView;
	
	private AlertDialog.Builder shareDialog;
	@InjectView(R.id.watchface_list)
	private PullRefreshRecyclerView rvWatchfaces;
	@InjectView(R.id.empty_tip)
	private ImageView ivEmptyTip;
	@InjectView(R.id.loading)
	private CircleProgressBar cpbLoading;
	/**
	 * Created once in refreshThemeList with a reference to watchFaces, so later in-place list
	 * changes need only notifyDataSetChanged.
	 */
	private MyWatchFaceListAdapter adtThemeList;
	private SharePlatformAdapter adtSharePlatform;
	private UMImage umImageForShare;
	private AlertDialog dialogShareProcessing;
	/**
	 * The record whose share is in progress. It is set by the share button and read by
	 * uploadDiyWatchface, startShare and onLoginSuccess. showShareWatchFaceDialog sets it back to
	 * null.
	 */
	private WatchFaceDownloadRecord watchfaceSharing;
	@Inject
	private LoginManager loginManager;
	@Inject
	private Request request;
	@Inject
	private AppShareUtils appShareUtils;
	
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	/**
	 * Backing list of the adapter. refresh and load-more clear it or append to it rather than
	 * replacing it, so the adapter keeps seeing the same list.
	 */
	private List<WatchFaceDownloadRecord> watchFaces;
	private GoogleApiClient mGoogleApiClient;
	private WearableUtils wearableUtils;
	private WatchfaceManager watchfaceManager;
	private FoxDB db;
	/**
	 * Only tested for emptiness in onMessageReceived before the list is redrawn.
	 */
	private String watchFaceId;//刚刚改变的表盘id
	private Pager<WatchFaceDownloadRecord> pager;
	/**
	 * One-based page index, reset to 1 on refresh and raised by one on each load-more.
	 */
	private int currentPage = 1;
	private List<WatchFaceDownloadRecord> tmpList = new ArrayList<WatchFaceDownloadRecord>();
	
	//目前只支持显示所有表盘（ownership == 2）还是只支持显示我的定制表盘（ownership == 1）
	private int ownership = WatchFaceDownloadRecord.OWNERSHIP_DIY;


	/**
	 * The list is allocated before any view exists, so the adapter built later in
	 * onActivityCreated always receives a non-null list.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		watchFaces = new ArrayList<WatchFaceDownloadRecord>();
		init();
	}

	/**
	 * Lazily fills the application reference and opens the watch-face database (version 3). It
	 * needs an attached activity, so it runs from onCreate.
	 */
	public void init() {
		if (foxApplication == null) {
			foxApplication = (FoxApplication) getActivity().getApplication();
		}
		if (db == null) {
			db = FoxDB.create(getActivity(), "db_watch_face.db", 3);
		}
	}
	
	/**
	 * Inflates only on the first call. On later calls the cached view is detached from its old
	 * parent, because Android refuses to add a view that already has one. The wearable client is
	 * built once and reconnected whenever it is not connected, which covers the disconnect done in
	 * onDestroyView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(mView == null){
			mView = inflater.inflate(R.layout.fragment_theme_list, null);
		}else{
			ViewGroup parent = (ViewGroup) mView.getParent();
			if(parent != null){
				parent.removeView(mView);
			}
		}
		
		if( null == mGoogleApiClient ) {
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
            .addApi(Wearable.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build();
			wearableUtils = new WearableUtils(getActivity(), mGoogleApiClient);
		}
		if(!mGoogleApiClient.isConnected()){
			mGoogleApiClient.connect();
		}
		
		return mView;
	}

	/**
	 * The order matters here: the manager and the saved current face id must exist before
	 * refreshThemeList hands them to the adapter, and the adapter must exist before
	 * refreshWatchFaceDatas notifies it.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ivEmptyTip.setImageResource(R.drawable.ic_no_diy_found);
		adtSharePlatform = new SharePlatformAdapter(getActivity());
		
		UIUtils.initPullRefreshView(rvWatchfaces, getActivity());
		UIUtils.initLoadingProgressBar(cpbLoading);
		
		watchfaceManager = WatchfaceManager.getInstanse(getActivity());
		// Restores the current face id from preferences, with an empty string when none was saved,
		// so the adapter can mark the active face.
		watchfaceManager.setCurrentWatchFaceId(sharedPreferenceUtils.getString("key_watchface_id", ""));
		
		refreshThemeList();
		refreshWatchFaceDatas();
		
	}

	
	/**
	 * The first call creates the adapter, wraps it for header/footer support, sets a two-column
	 * grid and wires the pull-refresh, load-more and per-item actions. Later calls only notify the
	 * existing adapter.
	 */
	private void refreshThemeList(){
		if(adtThemeList != null){
			// If the fragment's list is empty while the adapter still holds items, the fragment
			// adopts the adapter's list.
			if(CollectionUtils.isEmpty(watchFaces) && !CollectionUtils.isEmpty(adtThemeList.getWatchFaces())) watchFaces = adtThemeList.getWatchFaces();
			adtThemeList.notifyDataSetChanged();
		}else{
			adtThemeList = new MyWatchFaceListAdapter(activity, watchfaceManager, watchFaces);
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
					
					// When the watch is not connected, the clicked face is
					// cleared from the downloaded set, the sending marker is reset, and the list
					// is redrawn through the handler.
					if(!mGoogleApiClient.isConnected()){
						Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
						watchfaceManager.removeDownloadedWatchFaceId(watchFace.id);
						watchfaceManager.setSendingWatchFaceId(null);
						mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
					}else {
						useWatchFace(watchFace, true);
					}
				}

				// Both buttons delete the local copy. The positive one also sends a server delete
				// request with no listeners and does not wait for its result before removing the
				// face locally.
				@Override
				public void onWatchFaceDeleteButtonClicked(final WatchFaceDownloadRecord watchface) {
					new AlertDialog.Builder(activity)
					.setTitle(R.string.prompt)
					.setMessage(R.string.watchface_diy_delete_dialog_content)
					.setNegativeButton(R.string.watchface_diy_delete_dialog_negative, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteWatchface(watchface);
						}
					})
					.setPositiveButton(R.string.watchface_diy_delete_dialog_positive, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Map<String, Object> params = new HashMap<String, Object>();
							params.put("id", watchface.id);
							request.get(ServiceMap.WATCH_FACE_DELETE, params, null, null);
							deleteWatchface(watchface);
						}
					}).show();
				}

				// Asks the server whether this face was already uploaded. Code 0 means a share URL
				// exists, so the share dialog opens at once. Any other code starts
				// uploadDiyWatchface, which keeps the progress dialog open until the upload
				// answers.
				@Override
				public void onWatchFaceShareButtonClicked(WatchFaceDownloadRecord watchface) {
					watchfaceSharing = watchface;
					dialogShareProcessing = UIUtils.showTaskProcessingDialog(activity, getString(R.string.please_wait));
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("watchfaceId", watchface.id);
					request.get(ServiceMap.WATCHFACE_DIY_UPLOAD_CHECK, params, new Response.Listener<WatchfaceDiyUploadCheckResult>() {

						@Override
						public void onResponse(WatchfaceDiyUploadCheckResult response) {
							if(response.code == 0){
								hideShareProcessingDialog();
								startShare(response.shareUrl);
							}else {
								uploadDiyWatchface();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(BaseResult state) {
							hideShareProcessingDialog();
							toast(state.msg);
						}
					});
					
				}

				@Override
				public void onWatchFaceClicked(WatchFaceDownloadRecord watchFace,
						View preview) {

				}

				@Override
				public void onWatchFaceLongClicked(WatchFaceDownloadRecord watchFace) {

				}

				@Override
				public void onWatchFaceDownloadButtonClicked(
						final WatchFaceDownloadRecord watchFace) {
					
					// Server-side check before downloading. A nonzero code with a non-empty
					// message aborts and clears the downloading marker. A nonzero code with an
					// empty message still falls through to downloadWatchFace, as does code 0.
					String url = "/watch_face/"+watchFace.id+"/theme/check.koala";
					
					request.get(url, BaseResult.class, new Response.Listener<BaseResult>() {

						@Override
						public void onResponse(BaseResult state) {
							if(state.code != 0 && !StringUtils.isEmpty(state.msg)){
								toast(getString(R.string.fail_to_download_watch_face, state.msg));
								watchfaceManager.removeDownloadingWatchFaceId(watchFace.id);
								adtThemeList.notifyDataSetChanged();
							}else {
								downloadWatchFace(watchFace);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(BaseResult state) {
							toast(R.string.fail_to_download_watch_face_net_error);
							watchfaceManager.removeDownloadingWatchFaceId(watchFace.id);
							adtThemeList.notifyDataSetChanged();
						}
					});
				}
				
				@Override
				public void onWatchFaceDownloadCancelButtonClicked(
						WatchFaceDownloadRecord watchFace) {

				}

				@Override
				public void onWatchFaceCheckButtonClicked(WatchFaceDownloadRecord watchFace, WatchFaceStatus state) {

				}

				@Override
				public void onEditWatchfaceButtonClicked(WatchFaceDownloadRecord watchface) {

					// Unzipping is file work, so it runs in an AsyncTask with the loading spinner
					// shown around it.
					new PrepareEditWatchfaceAsyncTask().execute(watchface);
				}

				// Same as the use button except that useImmediately is false, so the package is
				// only sent to the watch.
				@Override
				public void onWatchfacePersistToWatch(WatchFaceDownloadRecord record) {
					if(!mGoogleApiClient.isConnected()){
						Toast.makeText(activity, R.string.failure_watch_not_connected, Toast.LENGTH_SHORT).show();
						watchfaceManager.removeDownloadedWatchFaceId(record.id);
						watchfaceManager.setSendingWatchFaceId(null);
						mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
					}else {
						useWatchFace(record, false);
					}
				}

				@Override
				public void onWatchfaceReleaseButtonClicked(WatchFaceDownloadRecord watchface) {
					WatchfaceReleaseActivity.start(activity, watchface.id);
				}
			});
		}
	}
	
	/**
	 * Removes the package file (id plus format extension) and the id.png preview from the diy
	 * folder, the database row if one exists, and the list entry. It then toggles the empty-state
	 * image to match the list.
	 */
	private void deleteWatchface(WatchFaceDownloadRecord watchface){
		File f = new File(activity.getExternalFilesDir("watchfaces/diy"), watchface.id + "." + watchface.getFormat().getExt());
		FileUtils.deleteFile(f);
		File f1 = new File(activity.getExternalFilesDir("watchfaces/diy"), watchface.id + ".png");
		FileUtils.deleteFile(f1);
		WatchFaceDownloadRecord record = db.getCurrentSession().get(watchface.id, WatchFaceDownloadRecord.class);
		if(record != null) db.getCurrentSession().delete(record);
		this.watchFaces.remove(watchface);
		adtThemeList.notifyDataSetChanged();
		if(CollectionUtils.isEmpty(watchFaces)){
			ivEmptyTip.setVisibility(View.VISIBLE);
		}else{
			ivEmptyTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The share image is loaded from the web when imageUrl starts with "http" and treated as a
	 * local file path otherwise. Without a pending record it only shows an error toast.
	 */
	private void startShare(String url) {
		if(watchfaceSharing == null){
			toast(R.string.fail_to_share_params_illegal);
		}else{
			if(watchfaceSharing.imageUrl.startsWith("http")) {
				umImageForShare = new UMImage(activity, watchfaceSharing.imageUrl);
			}else {
				umImageForShare = new UMImage(activity, new File(watchfaceSharing.imageUrl));
			}
			showShareWatchFaceDialog(watchfaceSharing.name, url);
		}
	}
	
	/**
	 * Uploads the package and preview from the diy folder as a file post, together with the
	 * record's id, name and ownership, the current watch brand and a fixed category id. The
	 * progress dialog is hidden on success, on a nonzero code and on a network error.
	 */
	private void uploadDiyWatchface(){
		if(watchfaceSharing == null){
			toast(R.string.fail_to_share_params_illegal);
		}else{
			File preview = new File(activity.getExternalFilesDir("watchfaces/diy"), watchfaceSharing.id + ".png");
			File pkg = new File(activity.getExternalFilesDir("watchfaces/diy"),  watchfaceSharing.id + "." + watchfaceSharing.getFormat().getExt());
			Map<String, Object>params = new HashMap<String, Object>();
			params.put("pkg", pkg);
			params.put("preview", preview);
			params.put("id", watchfaceSharing.id);
			params.put("name", watchfaceSharing.name);
			params.put("ownership", watchfaceSharing.ownership);
			// MOTO_360_CIRCLE is sent as FULL_CIRCLE. Every other shape is sent unchanged.
			params.put("imageShape", watchfaceSharing.imageShape == ImageShape.MOTO_360_CIRCLE ? ImageShape.FULL_CIRCLE : watchfaceSharing.imageShape);
			params.put("fitWatchBrandsStr", watchfaceManager.getCurrentWatchBrand());
			params.put("categoryId", "5ffafbf0-0db2-4f4b-bf50-486186066d11");
			request.filePost(ServiceMap.WATCHFACE_DIY_UPLOAD, params, new Response.Listener<WatchfaceDiyUploadResult>() {

				@Override
				public void onResponse(WatchfaceDiyUploadResult response) {
					hideShareProcessingDialog();
					if(response.code == 0){
						startShare(response.shareUrl);
					}else {
						toast(response.msg);		
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(BaseResult state) {
					hideShareProcessingDialog();
					toast(state.msg);
				}
			});
		}
	}

	
	/**
	 * Saves to watchfaces/diy/<id>.<ext> and registers the download controller with the manager
	 * under the id, so cancelling through the manager reaches it. The download-count request is
	 * fired as soon as the download is queued, not after it finishes, and both of its callbacks
	 * are empty.
	 */
	private void downloadWatchFace(final WatchFaceDownloadRecord watchFace){
		final String id = watchFace.id;
		final String ext = watchFace.getFormat().getExt();
		String url = request.buildFullUrl("/watch_face/"+id+"/download.koala");
		final String savePath = activity.getExternalFilesDir("watchfaces/diy").getPath() + "/" + id + "." + ext;
		FileDownloader.DownloadController controller = Netroid.addFileDownload(savePath, url, new Listener<Void>() {

			@Override
			public void onSuccess(Void response) {
				toast(R.string.download_watch_face_success);
				watchfaceManager.addDownloadedWatchFaceId(id);
				adtThemeList.notifyDataSetChanged();
				Intent intent = new Intent("cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS");
				foxApplication.sendBroadcast(intent);
			}

			@Override
			public void onError(NetroidError netroidError) {
				super.onError(netroidError);
				netroidError.printStackTrace();
				toast(R.string.fail_to_download_watch_face_net_error);
				watchfaceManager.removeDownloadingWatchFaceId(watchFace.id);
				adtThemeList.notifyDataSetChanged();
			}

			@Override
			public void onProgressChange(long fileSize, long downloadedSize) {
				// Multiplying before dividing keeps the long math exact. For example, 2,500 of
				// 10,000 bytes gives 250,000 / 10,000 = 25, whereas dividing first would give 0.
				watchfaceManager.flushDownloadingWatchFaceProgress(id, 100 * downloadedSize / fileSize);
			}

			// A cancelled download clears the manager's state and removes the partially written
			// file.
			@Override
			public void onCancel() {
				watchfaceManager.cancelWatchFaceDownload(id);
				adtThemeList.notifyDataSetChanged();
				FileUtils.deleteFile(savePath);
			}
		});
		
		watchfaceManager.addFileDownloader(id, controller);
		url = "/watch_face/"+id+"/download_count/increase.koala";
		request.get(url, BaseResult.class, new Response.Listener<Object>() {

			@Override
			public void onResponse(Object state) {
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(BaseResult state) {
				
			}
		});
	}

	
	/**
	 * The new value only takes effect at the next refreshWatchFaceDatas or useWatchFace call.
	 */
	public void setOwnership(int ownership){
		this.ownership = ownership;
	}
	
	/**
	 * Restarts at page 1 with pages of 500, newest downloadDate first, and adds an "ownership = ?"
	 * clause unless ownership is OWNERSHIP_NONE. A non-empty result replaces the list contents. An
	 * empty one clears the list and shows the empty-state image. Load-more stays enabled only when
	 * the pager reports more pages than the current one.
	 */
	private void refreshWatchFaceDatas(){
		currentPage = 1;
		LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
		orderBy.put("downloadDate", "desc");
		pager = new Pager<WatchFaceDownloadRecord>(500, currentPage);
		String where = null;
		Object[] params = null;
		if(ownership != WatchFaceDownloadRecord.OWNERSHIP_NONE){
			where = "ownership = ?";
			params = new Object[]{ownership};
		}
		db.getCurrentSession().query(pager, where, params, orderBy, WatchFaceDownloadRecord.class);
		if(pager != null && !CollectionUtils.isEmpty(pager.getContent())){
			// The rows are copied through tmpList, and the shared list is then cleared and
			// refilled in place so the adapter's reference stays valid.
			tmpList.clear();
			for(WatchFaceDownloadRecord record : pager.getContent()){
				tmpList.add(record);
			}
			watchFaces.clear();
			watchFaces.addAll(tmpList);
			rvWatchfaces.setRefreshSuccess();
			if(currentPage >= pager.getTotalPage()){
				rvWatchfaces.stopLoadMore();
			}else {
				rvWatchfaces.turnOnLoadMore();
			}
			ivEmptyTip.setVisibility(View.GONE);
		}else{
			watchFaces.clear();
			rvWatchfaces.setRefreshSuccess();
			rvWatchfaces.stopLoadMore();
			ivEmptyTip.setVisibility(View.VISIBLE);
		}
		// Requires the adapter, which refreshThemeList creates before the first call.
		adtThemeList.notifyDataSetChanged();
	}
	
	/**
	 * Advances currentPage, queries that page without a where clause and appends its rows.
	 * Load-more is stopped on the last page or when the page comes back empty, and the list is
	 * left untouched in the empty case.
	 */
	private void loadMoreWatchFaceDatas(){
		currentPage ++;
		LinkedHashMap<String, String> orderBy = new LinkedHashMap<String, String>();
		orderBy.put("downloadDate", "desc");
		pager = new Pager<WatchFaceDownloadRecord>(500, currentPage);
		db.getCurrentSession().query(pager, null, null, orderBy, WatchFaceDownloadRecord.class);
		if(pager != null && !CollectionUtils.isEmpty(pager.getContent())){
			tmpList.clear();
			for(WatchFaceDownloadRecord record : pager.getContent()){
				tmpList.add(record);
			}
			watchFaces.addAll(tmpList);
			if(currentPage >= pager.getTotalPage()){
				rvWatchfaces.stopLoadMore();
			}else {
				rvWatchfaces.setLoadMoreSuccess();
			}
			
			adtThemeList.notifyDataSetChanged();
		}else{
			rvWatchfaces.stopLoadMore();
		}
	}
	
	/**
	 * 将本地存储的表盘包发送至手表端
	 * @param watchface 待发送的表盘信息
	 * @param useImmediately 是否立刻使用此表盘
	 */
	private void useWatchFace(WatchFaceDownloadRecord watchface, boolean useImmediately) {
		final String id = watchface.id;
		final String packageName = watchface.id + "." + watchface.getFormat().getExt();
		final WatchFaceFormat watchFaceFormat = watchface.getFormat();
		
		// Design faces come from the manager's root folder and all other ownerships from the app's
		// diy folder. An empty path or a missing file shows a toast, clears the downloaded and
		// sending markers for the id, and redraws the list.
		String packagePath = null;
		if(ownership == WatchFaceDownloadRecord.OWNERSHIP_DESIGN){
			packagePath = watchfaceManager.getWatchfaceRootPath() + "/" + packageName; 
		}else {
			packagePath = activity.getExternalFilesDir("watchfaces/diy").getPath() + "/" + packageName;
		}
		
		if(StringUtils.isEmpty(packagePath)){
			Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
			watchfaceManager.removeDownloadedWatchFaceId(id);
			watchfaceManager.setSendingWatchFaceId(null);
			adtThemeList.notifyDataSetChanged();
		}else {
			File file = new File(packagePath);
			if(!file.exists()){
				Toast.makeText(activity, R.string.failure_theme_package_not_found, Toast.LENGTH_SHORT).show();
				watchfaceManager.removeDownloadedWatchFaceId(id);
				watchfaceManager.setSendingWatchFaceId(null);
				adtThemeList.notifyDataSetChanged();
			}else {
				// The package travels as an asset in one payload together with its id, file name,
				// format string and immediate-use flag. Only failure is handled here: the error
				// dialog is posted through mHandler so it runs on the handler's thread. Success is
				// reported later by the watch through onMessageReceived.
				ZipSendable sendable = new ZipSendable(file);
				sendable.addData("watchface_id", id);//保存当前表盘ID
				sendable.addData("watchface_package", sendable.getAsset());
				sendable.addData("watchface_package_name", packageName);
				sendable.addData("current_watch_face_format", watchFaceFormat.toString());
				sendable.addData("watchface_use_immediately", useImmediately);
				wearableUtils.sendAsset(sendable, new SynResultCallback(){

					@Override
					public void onResult(boolean isSuccess, String msg) {
						if(!isSuccess){
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									new AlertDialog.Builder(activity).setTitle(R.string.failure).setMessage(R.string.fail_to_send_theme_package).setCancelable(true).setPositiveButton(R.string.confirm, null).show();
								}
							});
						}
					}});
			}
		}
	}
	
	/**
	 * Unpacks a DIY package so the editor can open it. The background step returns -1 when the
	 * package is not found, -2 when unzipping fails and 1 on success. onPostExecute maps these to
	 * a toast or to WatchfaceEditActivity.
	 */
	class PrepareEditWatchfaceAsyncTask extends AsyncTask<WatchFaceDownloadRecord, Void, Integer>{
		/**
		 * Stored in doInBackground so that onPostExecute can read the id.
		 */
		WatchFaceDownloadRecord watchFace;

		@Override
		protected void onPreExecute() {
			cpbLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPostExecute(Integer code) {
			cpbLoading.setVisibility(View.GONE);
			if(code == -1){
				toast(R.string.watchface_edit_err_file_not_found);
			}else if(code == -2){
				toast(R.string.watchface_edit_err_file_unzip_fail);
			}else if(code > 0){
				WatchfaceEditActivity.start(activity, watchFace.id);
			}
		}

		@Override
		protected Integer doInBackground(WatchFaceDownloadRecord... watchfaces) {
			watchFace = watchfaces[0];
			// The format is fixed to DIDA, so only the DIDA folder is cleared and filled.
			final WatchFaceFormat format = WatchFaceFormat.DIDA;
			File themePkg = new File(activity.getExternalFilesDir("watchfaces/diy"), watchFace.id + "." + format.getExt());
			File unzipFile = new File(activity.getExternalFilesDir("watchfaces/diy"), watchFace.id + ".zip");
			// The package is renamed to .zip before unzipping. If the package is missing, the
			// rename fails, unzipFile does not exist and the result stays -1.
			themePkg.renameTo(unzipFile);
			int resultCode = -1;
			if(unzipFile.exists()){
				resultCode = -2;
				try {
					if(format == WatchFaceFormat.FACER){
						File facerDir = activity.getExternalFilesDir("facer");
						if(!facerDir.exists()){
							facerDir.mkdirs();
						}
						FileUtils.clearDir(facerDir);
						ZipUtils.unzip(unzipFile, facerDir);
					}else if(format == WatchFaceFormat.WATCH_MAKER){
						File watchmakerDir = activity.getExternalFilesDir("watchmaker");
						if(!watchmakerDir.exists()){
							watchmakerDir.mkdirs();
						}
						FileUtils.clearDir(watchmakerDir);
						ZipUtils.unzip(unzipFile, watchmakerDir);
					}else if(format == WatchFaceFormat.DIDA){
						File didaDir = activity.getExternalFilesDir("dida");
						if(!didaDir.exists()){
							didaDir.mkdirs();
						}
						FileUtils.clearDir(didaDir);
						ZipUtils.unzip(unzipFile, didaDir);
					}
					
					//保存当前表盘格式
					sharedPreferenceUtils.put("current_watch_face_format", format.toString());
					// Reached only when the unzip returned without a ZipException. The preference
					// write above records the format for the editor.
					resultCode = 1;
				} catch (ZipException e) {
				}
			}
			// Runs whatever the outcome, so the package keeps its original name for later sending,
			// sharing and deleting.
			unzipFile.renameTo(themePkg);
			return resultCode;
		}
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	

	/**
	 * Only redraws the list. The null check covers handler messages that arrive before
	 * onActivityCreated has built the adapter.
	 */
	public void changeCurrentWatchFace(){
		if(adtThemeList != null) adtThemeList.notifyDataSetChanged();
	}
	
	/**
	 * Maps the picked adapter item id to a platform. WeChat circle, Weibo, QQ and QZone use the
	 * share_diy_watchface text, and the other platforms use share_theme_content. The pending
	 * record is cleared right after the dialog shows, so a later login success does not upload it
	 * again.
	 */
	private void showShareWatchFaceDialog(final String watchFaceName, final String url) {
		shareDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.share_watchface_to)
				.setAdapter(adtSharePlatform, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch ((int) adtSharePlatform.getItemId(which)) {
						case R.id.share_to_twitter:
							appShareUtils.shareToTwitter(getString(R.string.share_watchface_title),
									getString(R.string.share_theme_content, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_facebook:
							appShareUtils.shareToFacebook(getString(R.string.share_watchface_title),
									getString(R.string.share_theme_content, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_google_plus:
							appShareUtils.shareToGooglePlus(getString(R.string.share_watchface_title),
									getString(R.string.share_theme_content, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_wx: 
							appShareUtils.shareToWX(getString(R.string.share_watchface_title),
									getString(R.string.share_theme_content, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_wx_circle: 
							appShareUtils.shareToWXCircle(getString(R.string.share_watchface_title),
									getString(R.string.share_diy_watchface, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_instagram: 
							appShareUtils.shareToInstagram(getString(R.string.share_watchface_title),
									getString(R.string.share_theme_content, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_weibo:
							appShareUtils.shareToSinaWB(getString(R.string.share_watchface_title),
									getString(R.string.share_diy_watchface, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_qq: 
							appShareUtils.shareToQQ(getString(R.string.share_watchface_title),
									getString(R.string.share_diy_watchface, watchFaceName), umImageForShare, url);
							break;
						case R.id.share_to_qzone: 
							appShareUtils.shareToQZone(getString(R.string.share_watchface_title),
									getString(R.string.share_diy_watchface, watchFaceName), umImageForShare, url);
							break;
						}
					}
				});
		shareDialog.show();
		watchfaceSharing = null;
	}
	
	/**
	 * Public hook that reloads the list from the database.
	 */
	public void flushWatchFaceDownloadRecords(){
		refreshWatchFaceDatas();
	}
	
	private void hideShareProcessingDialog(){
		if(dialogShareProcessing != null && dialogShareProcessing.isShowing()){
			dialogShareProcessing.dismiss();
		}
	}
	
	/**
	 * Also reloads the list on every resume, so changes made in other screens, such as the editor,
	 * appear when returning.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The fragment registers as an observer on every resume and is removed again in onPause.
		watchfaceManager.addObserver(this);
		refreshWatchFaceDatas();
	}

	@Override
	public void onPause() {
		super.onPause();
		watchfaceManager.removeObserver(this);
	}


	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	/**
	 * Registers all three listeners only after the connection succeeds. onDestroyView removes them
	 * again.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		Wearable.NodeApi.addListener(mGoogleApiClient, this);
		Wearable.MessageApi.addListener(mGoogleApiClient, this);
        Wearable.DataApi.addListener(mGoogleApiClient, this);
	}
	
	@Override
	public void onConnectionSuspended(int i) {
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

	/**
	 * The three success paths carry the face id as UTF-8 bytes, and the list is redrawn only when
	 * the decoded id is non-empty. The unzip-failure path redraws without reading any data. Every
	 * other path is ignored.
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		if("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS".equals(messageEvent.getPath())
				|| "/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH".equals(messageEvent.getPath())
				|| "/dida/cn.dorrolor.wear.WATCHFACE_SAVE_SUCCESS".equals(messageEvent.getPath())) {
			try {
				watchFaceId = new String(messageEvent.getData(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if(!StringUtils.isEmpty(watchFaceId)){
				mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
			}
		}else if(messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")){
			mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
		}
	}

	
	/**
	 * Removes the wearable listeners before disconnecting. The client object is kept, and
	 * onCreateView reconnects it if the view is recreated.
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
	 * Any change the manager reports becomes a redraw message, so the adapter is touched only from
	 * the handler.
	 */
	@Override
	public void update(Observable observable, Object data) {
		mHandler.sendEmptyMessage(STATE_CHANGE_WATCH_FACE_STATE);
	}

	/**
	 * If a share was interrupted by a login, the upload resumes. watchfaceSharing is still set
	 * because the share dialog was never shown.
	 */
	@Override
	public void onLoginSuccess() {
		if(watchfaceSharing != null){
			uploadDiyWatchface();
		}
	}

	/**
	 * A failed login ends the pending share by hiding its progress dialog.
	 */
	@Override
	public void onLoginFail(String state) {
		hideShareProcessingDialog();
	}

	@Override
	public String getPageName() {
		return "我的定制界面";
	}
}
