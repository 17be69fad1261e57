/*
 * Shows one watch face's details and drives its download and its transfer to a paired wearable.
 * onCreate reads the WatchFaceDetailData passed by the static starters, then fills the preview,
 * info rows and download-count ring, and wires the button actions. Download state lives in the
 * shared WatchfaceManager. This screen observes that manager, listens for a download-success
 * broadcast and receives wearable messages, and each of these calls flushSmartButton to switch the
 * bottom button between download, downloading and send. The wearable client connects in onResume
 * and disconnects in onPause, which also remove the observer, receiver and listeners.
 */
package cn.dorrolor.hf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.DateUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.PhoneUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.base.BaseActionBarActivity;
import cn.dorrolor.hf.connect.SynResultCallback;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.ZipSendable;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.helper.WatchfaceFeature;
import cn.dorrolor.hf.net.response.DesignerResult;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult.WatchFaceDetailData;
import cn.dorrolor.hf.picasso.CircleTransform;
import cn.dorrolor.hf.utils.FOnClickListener;
import cn.dorrolor.hf.utils.Netroid;
import cn.dorrolor.hf.utils.UIUtils;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.utils.WatchfaceSendManager;
import cn.dorrolor.hf.view.listener.AnimationOnClickListenerImpl;
import cn.dorrolor.ui.widget.RoundProgressBar;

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

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import roboguice.activity.event.OnActivityResultEvent;
import roboguice.event.Observes;
import roboguice.inject.InjectView;

/**
 * Implements the wearable client's connection and data callbacks itself, so the same instance is
 * registered as listener in onConnected and removed in onPause; Observer lets WatchfaceManager
 * push download progress changes.
 */
public class WatchFaceDetailActivity extends BaseActionBarActivity implements
		com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener,
		NodeApi.NodeListener, MessageApi.MessageListener, Observer {

	public final static String TAG = "FoxClock-WatchFaceDetailActivity";

	/**
	 * Intent extra keys shared by every static starter and read back in onCreate; changing one
	 * without the other leaves the screen with no data.
	 */
	private static final String KEY_FROM_TAG = "key_fromm_tag";
	private static final String WATCH_FACE_DETAIL_DATA = "watchFaceDetailData";
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;

	@Inject
	private Request request;

	@Inject
	private WatchfaceSendManager watchfaceSendManager;

	/**
	 * Required for everything below; onCreate finishes the activity when it is missing, so later
	 * methods read it without null checks.
	 */
	private WatchFaceDetailData watchFaceDetailData;

	@InjectView(R.id.toolbar_title)
	private TextView tvTitle;
	private String title;

	@InjectView(R.id.designer_loading)
	private CircleProgressBar cbDesignerLoading;

	@InjectView(R.id.watch_face_detail_image)
	private ImageView ivWatchFacePreview;
	@InjectView(R.id.watch_face_detail_image_rect)
	private ImageView ivWatchFacePreviewRect;
	@InjectView(R.id.watch_face_detail_image_not_fill)
	private ImageView ivWatchFacePreviewNotFill;

	@InjectView(R.id.watch_face_detail_frame)
	private ImageView ivWatchFaceFrame;
	@InjectView(R.id.watch_face_detail_frame_mirror)
	private ImageView ivWatchFaceFrameMirror;
	@InjectView(R.id.watchface_updateable_tag)
	private TextView tvUpdateTag;

	@InjectView(R.id.watch_face_author_photo)
	public CircleImageView ivAuthorPhoto;
	@InjectView(R.id.watch_face_detail_author_name)
	private TextView tvDesignerName;
	@InjectView(R.id.watch_face_detail_create_date)
	private TextView tvUploadDate;
	@InjectView(R.id.watch_face_detail_category_icon)
	private ImageView ivWatchFaceCategory;
	@InjectView(R.id.watch_face_detail_category_name)
	private TextView tvWatchFaceCategory;
	@InjectView(R.id.watch_face_detail_category_name_en)
	private TextView tvWatchFaceCategoryEn;
	@InjectView(R.id.watchface_detail_downlaods)
	private TextView tvDownloads;
	@InjectView(R.id.watchface_detail_downlaods_en)
	private TextView tvDownloadsEn;

	@InjectView(R.id.watch_face_detail_download)
	private ImageButton ibWatchFaceDownload;
	@InjectView(R.id.watch_face_detail_stop_download)
	private ImageButton ibStopDownload;

	@InjectView(R.id.watch_face_detail_downloading)
	private View vDownloading;
	@InjectView(R.id.watch_face_detail_send_to_watch_box)
	private View vSendToWatch;
	@InjectView(R.id.watch_face_detail_smart_button)
	private RelativeLayout rlSmartBtn;
	@InjectView(R.id.watch_face_detail_download_progress)
	private RoundProgressBar rpbDownloadCount;
	@InjectView(R.id.watch_face_detail_downloading_progress)
	private RoundProgressBar rpbDownloading;

	@InjectView(R.id.watch_face_detail_send_to_watch)
	private ImageView ivSendToWatch;

	@InjectView(R.id.watch_face_detail_infos)
	private LinearLayout llWatchFaceDetailInfos;

	@InjectView(R.id.watch_face_detail_share)
	private LinearLayout llWatchFaceDetailShare;

	private AnimationDrawable animSendingToWatch;

	private Picasso picasso;
	private CircleTransform circleTransform;
	private FoxDB db;

	private WearableUtils wearableUtils;
	private WatchfaceManager watchfaceManager;

	/**
	 * State for the download-count ring animation: progress climbs from 0 toward targetProgress in
	 * increments of step, on a ring whose maximum is max. downloadCountStr is the text shown in
	 * the ring's centre. All of these are set in initDownloadingCountProgress.
	 */
	private long progress = 0;
	private long targetProgress = 0;
	private long max = 100;
	private long step;
	private String downloadCountStr;

	@InjectView(R.id.watch_face_detail_download_count_text)
	private TextView tvDownloadCountLevel;

	@InjectView(R.id.watch_face_detail_download_count_text_en)
	private TextView tvDownloadCountLevelEn;

	private String fromTag;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Message code sent by update() so that the downloading ring is refreshed through mHandler
	 * rather than on the notifying thread.
	 */
	public static final int STATE_FLUSH_DOWNLOADING_PROGRESS = 1;

	/**
	 * Messages are handled through self, whose get result is this activity.
	 */
	private MyHandler<WatchFaceDetailActivity> mHandler = new MyHandler<WatchFaceDetailActivity>(
			this) {
		// Only STATE_FLUSH_DOWNLOADING_PROGRESS does work; any other message code is ignored.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_FLUSH_DOWNLOADING_PROGRESS:
				self.get().flushDownloadingProgress();
				break;
			default:
				break;
			}
		}
	};

	private String watchFaceId;

	/**
	 * True when WatchfaceManager reports a newer package for this id. It makes flushSmartButton
	 * offer download again even though a file is already present. A successful download resets it
	 * to false.
	 */
	private boolean isUpdateable = false;

	/**
	 * Plain launch with no new-task flag and an empty origin tag.
	 */
	public static void start(Context context,
			WatchFaceDetailData watchFaceDetailData) {
		start(context, watchFaceDetailData, false, "");
	}

	public static void animateStart(Activity context,
			WatchFaceDetailData watchFaceDetailData, View shareView) {

		animateStart(context, watchFaceDetailData, shareView, "");
	}

	/**
	 * Uses the preview view as a shared element under the transition name from resources, and
	 * starts for result with request code 1000, the same code startForResult uses.
	 */
	public static void animateStart(Activity context,
			WatchFaceDetailData watchFaceDetailData, View shareView,
			String fromTag) {
		Intent intent = new Intent(context, WatchFaceDetailActivity.class);

		intent.putExtra(WATCH_FACE_DETAIL_DATA, watchFaceDetailData);
		intent.putExtra(KEY_FROM_TAG, fromTag);

		ActivityOptionsCompat options = ActivityOptionsCompat
				.makeSceneTransitionAnimation(context, shareView,
						context.getString(R.string.ele_list2detail_watchface_preview));

		context.startActivityForResult(intent, 1000, options.toBundle());
	}

	public static void start(Context context,
			WatchFaceDetailData watchFaceDetailData, boolean isFromUrl) {
		start(context, watchFaceDetailData, isFromUrl, "");
	}

	/**
	 * When isFromUrl is set, FLAG_ACTIVITY_NEW_TASK is added, which Android requires when the
	 * context is not an Activity.
	 */
	public static void start(Context context,
			WatchFaceDetailData watchFaceDetailData, boolean isFromUrl,
			String fromTag) {
		Intent intent = new Intent(context, WatchFaceDetailActivity.class);
		intent.putExtra(WATCH_FACE_DETAIL_DATA, watchFaceDetailData);
		intent.putExtra(KEY_FROM_TAG, fromTag);
		if (isFromUrl) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Request code 1000 lets the caller match the result it gets back.
	 */
	public static void startForResult(Activity activity,
			WatchFaceDetailData watchFaceDetailData) {
		startForResult(activity, watchFaceDetailData, "");
	}

	public static void startForResult(Activity activity,
			WatchFaceDetailData watchFaceDetailData, String fromTag) {
		Intent intent = new Intent(activity, WatchFaceDetailActivity.class);
		intent.putExtra(WATCH_FACE_DETAIL_DATA, watchFaceDetailData);
		intent.putExtra(KEY_FROM_TAG, fromTag);
		activity.startActivityForResult(intent, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// bundle is supplied by the base activity; fromTag falls back to an empty string, so the
		// designer-origin comparison later never sees null.
		watchFaceDetailData = (WatchFaceDetailData) bundle
				.getSerializable(WATCH_FACE_DETAIL_DATA);
		fromTag = bundle.getString(KEY_FROM_TAG, "");
		// Without detail data, nothing on this screen can be filled, so the activity closes right
		// away.
		if (watchFaceDetailData == null) {
			finish();
			return;
		}

		// The client is built before WearableUtils because WearableUtils wraps it. It is only
		// connected in onResume, not here.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		watchfaceManager = WatchfaceManager.getInstanse(this);
		wearableUtils = new WearableUtils(this, mGoogleApiClient);
		// The injected send manager gets the same WearableUtils and WatchfaceManager that this
		// screen uses.
		watchfaceSendManager.setWearableUtils(wearableUtils);
		watchfaceSendManager.setWatchfaceManager(watchfaceManager);

		picasso = Picasso.with(this);
		circleTransform = new CircleTransform();

		// The layout must be set before any @InjectView field or the toolbar is touched; RoboGuice
		// fills those fields once the content view exists.
		setContentView(R.layout.activity_watch_face_detail);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		// Falls back to a generic detail title when the watch face has no name.
		title = StringUtils.isEmpty(watchFaceDetailData.name) ? getString(R.string.watch_face_detail)
				: watchFaceDetailData.name;
		tvTitle.setText(title);

		toolbar.setBackgroundColor(Color.TRANSPARENT);
		initStatusBar();

		UIUtils.initLoadingProgressBar(cbDesignerLoading);

		// Opens the local watch-face database, version 3, that holds download records written
		// after a successful download.
		db = FoxDB.create(this, "db_watch_face.db", 3);

		// Computed before fillLayout because both the update tag and flushSmartButton, which the
		// smart-button animation calls, read isUpdateable.
		isUpdateable = watchfaceManager
				.isWatchfaceNeedUpdate(watchFaceDetailData.id);

		fillLayout();

		buildButtonActions();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finishActivity();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Builds the whole static part of the screen from watchFaceDetailData, then schedules the two
	 * entry animations.
	 */
	private void fillLayout() {
		// Exactly one of the three preview ImageViews is made visible, chosen by imageShape; any
		// shape other than FULL_CIRCLE and MOTO_360_CIRCLE falls to the rectangular branch.
		if (watchFaceDetailData.imageShape == ImageShape.FULL_CIRCLE) {
			ivWatchFacePreview.setVisibility(View.VISIBLE);
			ivWatchFacePreviewNotFill.setVisibility(View.GONE);
			ivWatchFacePreviewRect.setVisibility(View.GONE);

			ivWatchFaceFrameMirror
					.setImageResource(R.drawable.ic_watch_face_frame_mirror);
			ivWatchFacePreview.setScaleType(ScaleType.FIT_XY);
			// A local default image is set first so the view shows something while Picasso loads,
			// and the same image is Picasso's error fallback.
			ivWatchFacePreview
					.setImageResource(R.drawable.ic_theme_image_default);
			picasso.load(watchFaceDetailData.imageUrl)
					.error(R.drawable.ic_theme_image_default)
					.resizeDimen(R.dimen.watch_face_detail_preview_size,
							R.dimen.watch_face_detail_preview_size)
					.transform(circleTransform).into(ivWatchFacePreview);
		} else if (watchFaceDetailData.imageShape == ImageShape.MOTO_360_CIRCLE) {
			ivWatchFacePreview.setVisibility(View.GONE);
			ivWatchFacePreviewNotFill.setVisibility(View.VISIBLE);
			ivWatchFacePreviewRect.setVisibility(View.GONE);

			ivWatchFaceFrameMirror
					.setImageResource(R.drawable.ic_watch_face_frame_mirror);
			ivWatchFacePreviewNotFill.setScaleType(ScaleType.FIT_START);
			ivWatchFacePreviewNotFill
					.setImageResource(R.drawable.ic_theme_image_moto360);
			picasso.load(watchFaceDetailData.imageUrl)
					.error(R.drawable.ic_theme_image_moto360)
					.resizeDimen(
							R.dimen.watch_face_detail_preview_not_host_width,
							R.dimen.watch_face_detail_preview_not_host_height)
					.into(ivWatchFacePreviewNotFill);
		} else {
			// Only the rectangular branch replaces the frame background; the two circular branches
			// keep the layout's default frame and change only the mirror overlay.
			ivWatchFaceFrame
					.setBackgroundResource(R.drawable.ic_watch_face_frame_apple_watch);

			ivWatchFacePreview.setVisibility(View.GONE);
			ivWatchFacePreviewNotFill.setVisibility(View.GONE);
			ivWatchFacePreviewRect.setVisibility(View.VISIBLE);

			ivWatchFaceFrameMirror
					.setImageResource(R.drawable.ic_watch_face_frame_rect_mirror);
			ivWatchFacePreviewRect.setScaleType(ScaleType.FIT_XY);
			ivWatchFacePreviewRect
					.setImageResource(R.drawable.ic_theme_image_rect);
			picasso.load(watchFaceDetailData.imageUrl)
					.resizeDimen(R.dimen.watch_face_detail_preview_rect_size,
							R.dimen.watch_face_detail_preview_rect_size)
					.error(R.drawable.ic_theme_image_rect)
					.into(ivWatchFacePreviewRect);
		}

		tvUpdateTag.setVisibility(isUpdateable ? View.VISIBLE : View.GONE);

		// English builds show the _En variants of the category and download labels and hide the
		// others; the text is set on the matching pair further down.
		if (FoxApplication.isEnglishVersion()) {
			tvDownloadsEn.setVisibility(View.VISIBLE);
			tvWatchFaceCategoryEn.setVisibility(View.VISIBLE);
			tvDownloads.setVisibility(View.GONE);
			tvWatchFaceCategory.setVisibility(View.GONE);
		} else {
			tvDownloadsEn.setVisibility(View.GONE);
			tvWatchFaceCategoryEn.setVisibility(View.GONE);
			tvDownloads.setVisibility(View.VISIBLE);
			tvWatchFaceCategory.setVisibility(View.VISIBLE);
		}

		if (!StringUtils.isEmpty(watchFaceDetailData.authorHeadPortrait)) {
			picasso.load(watchFaceDetailData.authorHeadPortrait)
					.placeholder(R.drawable.ic_user_photo_default)
					.error(R.drawable.ic_user_photo_default).into(ivAuthorPhoto);
		} else {
			ivAuthorPhoto.setImageResource(R.drawable.ic_user_photo_default);
		}

		// The author photo becomes clickable only when a designer id exists.
		if (!StringUtils.isEmpty(watchFaceDetailData.designerId)) {
			ivAuthorPhoto.setClickable(true);
			ivAuthorPhoto.setOnClickListener(new AnimationOnClickListenerImpl() {
				
				@Override
				public void onClickAfterAnimation(View v) {
					// When this screen was opened from the designer page, tapping the author just
					// closes it to return there instead of stacking another designer page.
					if ("FoxClock-DesignerActivity".equals(fromTag)) {
						finishActivity();
					} else {		
						cbDesignerLoading.setVisibility(View.VISIBLE);
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("id", watchFaceDetailData.designerId);
						request.get(ServiceMap.DESIGNER_INFO, params,
								new Response.Listener<DesignerResult>() {

									@Override
									public void onResponse(DesignerResult response) {

										cbDesignerLoading.setVisibility(View.GONE);

										// On Lollipop and newer, the author photo is the shared
										// element of the transition; older systems start the
										// designer screen without it.
										if (isSupportLollipop()) {
											DesignerActivity
													.animateForResult(
															WatchFaceDetailActivity.this,
															ivAuthorPhoto,
															response);
										} else {
											DesignerActivity.startForResult(
													WatchFaceDetailActivity.this,
													response);
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(BaseResult error) {

										cbDesignerLoading.setVisibility(View.GONE);

										// Shows the server message when there is one, otherwise a
										// generic not-found text.
										if (!StringUtils.isEmpty(error.msg)) {
											toast(getString(R.string.designer_err_server_err, error.msg));
										} else {
											toast(R.string.designer_err_not_found);
										}
									}
								});
						
					}

				
				}
			});

		}

		tvDesignerName.setText(watchFaceDetailData.designerName);
		// uploadDateStr is reused both for the header line and, if not empty, for the upload-date
		// info row.
		String uploadDateStr = DateUtils.formatDate(
				watchFaceDetailData.uploadDate, "yyyy-MM-dd");
		tvUploadDate.setText(getString(R.string.watch_face_upload_date_at,
				uploadDateStr));

		ivWatchFaceCategory.setBackgroundResource(watchFaceDetailData
				.getIconRes());

		if (FoxApplication.isEnglishVersion()) {
			tvWatchFaceCategoryEn
					.setText(watchFaceDetailData.categoryName);
		} else {
			tvWatchFaceCategory.setText(watchFaceDetailData.categoryName);
		}

		// Info rows are appended in this fixed order: name, features, upload date, category,
		// supported devices, package size, format. Each row is skipped when its value is empty.
		if (!StringUtils.isEmpty(watchFaceDetailData.name)) {
			llWatchFaceDetailInfos.addView(buildWatchFaceInfoItem(
					R.string.watch_face_name, watchFaceDetailData.name));
		}

		// buildWatchfaceFeaturesItem returns null when no known feature id is present, so the null
		// check keeps an empty row out.
		if (!StringUtils.isEmpty(watchFaceDetailData.features)) {
			View v = buildWatchfaceFeaturesItem(watchFaceDetailData.features);
			if (v != null) {
				llWatchFaceDetailInfos.addView(v);
			}
		}

		if (!StringUtils.isEmpty(uploadDateStr)) {
			llWatchFaceDetailInfos.addView(buildWatchFaceInfoItem(
					R.string.watch_face_upload_date, uploadDateStr));
		}

		if (!StringUtils.isEmpty(watchFaceDetailData.categoryName)) {
			llWatchFaceDetailInfos.addView(buildWatchFaceCategoryItem(watchFaceDetailData.categoryName));
		}

		// Joins brand names with "、". For example, ["A","B"] becomes "A、B、", and deleteCharAt then
		// drops the trailing separator to give "A、B".
		if (!CollectionUtils.isEmpty(watchFaceDetailData.fitWatchBrandNames)) {
			StringBuilder devices = new StringBuilder();
			for (String device : watchFaceDetailData.fitWatchBrandNames) {
				devices.append(device).append("、");
			}
			devices.deleteCharAt(devices.length() - 1);
			llWatchFaceDetailInfos.addView(buildWatchFaceInfoItem(
					R.string.watch_face_support_devices, devices.toString()));

		}

		// The row appears only if formatFileSize returns a non-empty string for pkgLength.
		String pkgSizeStr = FileUtils
				.formatFileSize(watchFaceDetailData.pkgLength);
		if (!StringUtils.isEmpty(pkgSizeStr)) {
			llWatchFaceDetailInfos.addView(buildWatchFaceInfoItem(
					R.string.watch_face_pkg_size, pkgSizeStr));
		}

		if (!StringUtils.isEmpty(watchFaceDetailData.watchFaceFormatName)) {
			llWatchFaceDetailInfos.addView(buildWatchFaceInfoItem(
					R.string.watch_face_orign, getString(R.string.watch_face_produce, watchFaceDetailData.watchFaceFormatName)));
		}



		// Sets max, targetProgress and step before the delayed animation below reads them.
		initDownloadingCountProgress();

		rpbDownloading.setMax(100);

		// Both animations start after 500 ms through mHandler, after the first layout pass.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				playDownloadingProgressAnimation();
				playSmartButtonAnimation();
			}
		}, 500);
	}

	/**
	 * Splits downloadCount into a display number and a ring fill. max is the unit for the count's
	 * range. The centre text is the count divided by max, and the ring shows the remainder out of
	 * max.
	 */
	private void initDownloadingCountProgress() {

		long downloadCount = watchFaceDetailData.downloadCount;
		if (FoxApplication.isEnglishVersion()) {
            // English thresholds: below 100 the raw count is shown with no unit label (max 1);
            // then hundreds, thousands up to 999999, millions, and billions at 1000000000 and
            // above.
            if (downloadCount < 100) {
				tvDownloadCountLevelEn.setVisibility(View.GONE);
				max = 1;
			} else if (downloadCount < 1000) {
				tvDownloadCountLevelEn.setVisibility(View.VISIBLE);
				tvDownloadCountLevelEn
						.setText(R.string.watch_face_download_level100);
				max = 100;
			} else if (downloadCount < 1000000) {
				tvDownloadCountLevelEn.setVisibility(View.VISIBLE);
				tvDownloadCountLevelEn
						.setText(R.string.watch_face_download_level1000);
				max = 1000;
			} else if (downloadCount < 1000000000) {
				tvDownloadCountLevelEn.setVisibility(View.VISIBLE);
				tvDownloadCountLevelEn
						.setText(R.string.watch_face_download_level_million);
				max = 1000000;
			} else {
				tvDownloadCountLevelEn.setVisibility(View.VISIBLE);
				tvDownloadCountLevelEn
						.setText(R.string.watch_face_download_level_billion);
				max = 1000000000;
			}

		} else {
			// Chinese thresholds use units of 10, 100, 1000, 10000 and 100000000; below 10 there
			// is no unit label and max is 1.
			if (downloadCount < 10) {
				tvDownloadCountLevel.setVisibility(View.GONE);
				max = 1;
			} else if (downloadCount < 100) {
				tvDownloadCountLevel.setVisibility(View.VISIBLE);
				tvDownloadCountLevel
						.setText(R.string.watch_face_download_level10);
				max = 10;
			} else if (downloadCount < 1000) {
				tvDownloadCountLevel.setVisibility(View.VISIBLE);
				tvDownloadCountLevel
						.setText(R.string.watch_face_download_level100);
				max = 100;
			} else if (downloadCount < 10000) {
				tvDownloadCountLevel.setVisibility(View.VISIBLE);
				tvDownloadCountLevel
						.setText(R.string.watch_face_download_level1000);
				max = 1000;
			} else if (downloadCount < 100000000) {
				tvDownloadCountLevel.setVisibility(View.VISIBLE);
				tvDownloadCountLevel
						.setText(R.string.watch_face_download_level10000);
				max = 10000;
			} else {
				tvDownloadCountLevel.setVisibility(View.VISIBLE);
				tvDownloadCountLevel
						.setText(R.string.watch_face_download_level_hundred_million);
				max = 100000000;
			}
		}

		
        // Example: in the Chinese layout, 2345 downloads gives max 1000, so the text is "2" and
        // the ring target is 345 out of 1000.
        targetProgress = downloadCount % max;
        downloadCountStr = downloadCount / max + "";
        
        int textSize;
        // Three or fewer digits use the normal text size, otherwise the small one. For example,
        // 56789 downloads in the Chinese layout gives "5" at normal size, while 12345678 gives
        // "1234" at small size.
        if (downloadCountStr.length() < 4) {
        	textSize = getResources().getDimensionPixelSize(R.dimen.watch_face_detail_download_count_text_normal);
        } else {
        	textSize = getResources().getDimensionPixelSize(R.dimen.watch_face_detail_download_count_text_small);
        }
        rpbDownloadCount.setTextSize(textSize);
        
        // An exact multiple of max, or any count with max 1, leaves no remainder. The ring is then
        // shown full as 10 out of 10, so 3000 downloads shows "3" with a full ring.
        if (targetProgress == 0) {
        	targetProgress = max = 10;
        }
        rpbDownloadCount.setMax(max);
        // The ring centre always shows downloadCountStr, whatever the current progress value.
        rpbDownloadCount.setOnProgressUpdateListener(new RoundProgressBar.OnProgressUpdateListener() {

			@Override
			public String buildProgress(long progress, long max) {
				
				return downloadCountStr;
			}
		});
        
        // About ten increments reach the target; for example, target 345 gives step 34, and
        // targets under 10 move by 1.
        if(targetProgress < 10) {
        	step = 1;
        } else {
        	step = targetProgress / 10;
        }
	}

	/**
	 * Wires download, stop and send. Each path updates WatchfaceManager and then refreshes the
	 * button through flushSmartButton.
	 */
	private void buildButtonActions() {

		ibWatchFaceDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// A locked watch face is never downloaded; the server-provided activity tip is
				// shown instead when there is one.
				if (watchFaceDetailData.locked) {
					if(StringUtils.isEmpty(watchFaceDetailData.activityTip)){
						Toast.makeText(WatchFaceDetailActivity.this, R.string.watch_face_locked_tip, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(WatchFaceDetailActivity.this, watchFaceDetailData.activityTip, Toast.LENGTH_LONG).show();
					}
				} else {

					// Clears the downloaded flag and records progress 0 before the server check,
					// so flushSmartButton switches to the downloading state right away.
					watchfaceManager.removeDownloadedWatchFaceId(watchFaceDetailData.id);
					
					watchfaceManager.flushDownloadingWatchFaceProgress(watchFaceDetailData.id, 0);
					flushSmartButton();

					// Asks the server whether this watch face may be downloaded before the file
					// request is made.
					String url = "/watch_face/" + watchFaceDetailData.id
							+ "/theme/check.koala";
					request.get(url, BaseResult.class, new Response.Listener<BaseResult>() {

								@Override
								public void onResponse(BaseResult response) {

									// Proceeds when the code is 0 or no message came back.
									// Otherwise the message is shown and the downloading mark is
									// removed so the button returns to download.
									if (response.code == 0
											|| StringUtils.isEmpty(response.msg)) {
										downloadWatchFace();
									} else {
										toast(getString(R.string.fail_to_download_watch_face, response.msg));
										watchfaceManager.removeDownloadingWatchFaceId(watchFaceDetailData.id);
										flushSmartButton();
									}
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(BaseResult error) {
									toast(R.string.fail_to_download_watch_face_net_error);
									watchfaceManager.removeDownloadingWatchFaceId(watchFaceDetailData.id);
									flushSmartButton();
								}
							});
				}
			}
		});

		// Cancels through WatchfaceManager, which holds the controller registered in
		// downloadWatchFace.
		ibStopDownload.setOnClickListener(new FOnClickListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);
				watchfaceManager
						.cancelWatchFaceDownload(watchFaceDetailData.id);
			}
		});

		ivSendToWatch.setClickable(true);
		// The sending animation starts before the transfer; it is stopped by a failed send result
		// or by a success or failure message from the watch.
		ivSendToWatch.setOnClickListener(new FOnClickListener() {

			@Override
			public void onClick(View v) {
				super.onClick(v);

				playSendingAnimation();
				useWatchFace();
			}
		});
	}

	/**
	 * Animates the download-count ring on a background thread with 30 ms between steps. For
	 * example, target 57 with step 5 goes 5, 10, …, 55, then 57.
	 */
	private void playDownloadingProgressAnimation() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// The last step is clamped to targetProgress, so the ring never overshoots when
				// step does not divide the target evenly.
				for (; progress < targetProgress;) {
					if (progress + step < targetProgress) {
						progress += step;
					} else {
						progress = targetProgress;
					}

					rpbDownloadCount.setProgress(progress);

					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void playSmartButtonAnimation() {
		// Slides the button bar up from below the screen (window height plus 320 px) to its place
		// with a slight overshoot; fillAfter keeps it at the final position.
		TranslateAnimation ta = new TranslateAnimation(0, 0, PhoneUtils.getWindowHeight(this) + 320, 0);
		ta.setDuration(500);
		ta.setInterpolator(new OvershootInterpolator(0.6f));
		ta.setFillAfter(true);

		// The button is made visible and given its correct state before the slide, so it enters
		// already showing download, downloading or send.
		rlSmartBtn.setVisibility(View.VISIBLE);
		flushSmartButton();
		rlSmartBtn.startAnimation(ta);
	}

	/**
	 * Copies the percentage that WatchfaceManager stores for this id, 0 to 100 as set in
	 * onProgressChange, into the downloading ring, whose max is 100.
	 */
	private void flushDownloadingProgress() {
		long value = watchfaceManager
				.getDownloadingProgress(watchFaceDetailData.id);
		rpbDownloading.setProgress(value);
	}

	/**
	 * The only place that switches among the three button states. Downloaded and not updateable
	 * shows send; downloading shows the progress ring; in every other case, including downloaded
	 * but updateable, the download button is shown.
	 */
	private void flushSmartButton() {

		if (watchfaceManager.isWatchFaceDownloaded(watchFaceDetailData.id)) {
			if (isUpdateable) {
				vSendToWatch.setVisibility(View.GONE);
				ibWatchFaceDownload.setVisibility(View.VISIBLE);
				vDownloading.setVisibility(View.GONE);
			} else {
				vSendToWatch.setVisibility(View.VISIBLE);
				ibWatchFaceDownload.setVisibility(View.GONE);
				vDownloading.setVisibility(View.GONE);

				// If this watch face is the one being sent, the sending animation is resumed. If
				// another one is being sent, the send button is disabled so that only one transfer
				// runs.
				if (watchfaceManager.isWatchFaceSending(watchFaceDetailData.id)) {
					ivSendToWatch.setEnabled(true);
					playSendingAnimation();
				} else if (watchfaceManager.hasWatchFaceSending()) {
					ivSendToWatch.setEnabled(false);
				}
			}
		} else if (watchfaceManager
				.isWatchFaceDownloading(watchFaceDetailData.id)) {
			// Refreshes the ring right away instead of waiting for the next observer notification.
			vSendToWatch.setVisibility(View.GONE);
			ibWatchFaceDownload.setVisibility(View.GONE);
			vDownloading.setVisibility(View.VISIBLE);

			flushDownloadingProgress();
		} else {

			vSendToWatch.setVisibility(View.GONE);
			ibWatchFaceDownload.setVisibility(View.VISIBLE);
			vDownloading.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates one title/content row for the info list; title is a string resource id, not text.
	 */
	private View buildWatchFaceInfoItem(int title, final String msg) {
		View v = getLayoutInflater().inflate(R.layout.item_watch_face_detail_li, null);
		TextView tvTitle = (TextView) v.findViewById(R.id.item_watch_face_detail_li_title);
		TextView tvMsg = (TextView) v.findViewById(R.id.item_watch_face_detail_li_content);

		tvTitle.setText(title);
		tvMsg.setText(msg);

		return v;
	}
	
	/**
	 * Feature ids are matched with contains() on the raw features string. For example, a string
	 * holding only the animation id shows just the animation label.
	 */
	private View buildWatchfaceFeaturesItem(String features) {
		View v = getLayoutInflater().inflate(R.layout.item_watchface_detail_features_li, null);
		TextView tvAnimation = (TextView) v.findViewById(R.id.item_watchface_feature_animation);
		TextView tvInteractive = (TextView) v.findViewById(R.id.item_watchface_feature_interactive);
		
		boolean needShow = false;
		if (features.contains(WatchfaceFeature.ANIMATION.id)) {
			tvAnimation.setVisibility(View.VISIBLE);
			needShow = true;
		} else {
			tvAnimation.setVisibility(View.GONE);
		}
		
		if (features.contains(WatchfaceFeature.INTERACTIVE.id)) {
			tvInteractive.setVisibility(View.VISIBLE);
			needShow = true;
		} else {
			tvInteractive.setVisibility(View.GONE);
		}
		
		// When neither feature matched, null is returned so the caller adds no empty row.
		if (!needShow) {
			v = null;
		}
		
		return v;
	}

	/**
	 * Same row layout as buildWatchFaceInfoItem, but the category text opens the filter screen for
	 * this category id.
	 */
	private View buildWatchFaceCategoryItem(final String msg) {
		View v = getLayoutInflater().inflate(R.layout.item_watch_face_detail_li,
				null);
		TextView tvTitle = (TextView) v
				.findViewById(R.id.item_watch_face_detail_li_title);
		TextView tvMsg = (TextView) v
				.findViewById(R.id.item_watch_face_detail_li_content);

		tvTitle.setText(R.string.watch_face_category);
		tvMsg.setText(msg);

		tvMsg.setClickable(true);
		tvMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WatchFaceFilterActivity.start(WatchFaceDetailActivity.this, msg, watchFaceDetailData.categoryId, null, null);
			}
		});
		return v;
	}

	/**
	 * Starts the package download through Netroid into the watch-face root folder, named id.ext,
	 * and sends WatchfaceManager its progress and result.
	 */
	private void downloadWatchFace() {
		final String id = watchFaceDetailData.id;
		String ext = watchFaceDetailData.watchFaceFormat.getExt();

		String url = request.buildFullUrl("/watch_face/" + id
				+ "/download.koala");
		// The file name must match the one useWatchFace builds, id plus the format extension, or
		// the send step will not find the package.
		final String savePath = watchfaceManager.getWatchfaceRootPath() + "/"
				+ id + "." + ext;

		// Any earlier or partial file at the same path is removed before the new download starts.
		FileUtils.deleteFile(savePath);

		FileDownloader.DownloadController controller = Netroid.addFileDownload(savePath, url,
				new Listener<Void>() {

					@Override
					public void onSuccess(Void response) {

						// On success, the id is marked downloaded and no longer updateable, and
						// the local tag and button are refreshed before the record is stored.
						toast(R.string.download_watch_face_success);
						watchfaceManager.addDownloadedWatchFaceId(id);
						watchfaceManager.removeUpdateableWatchface(id);

						isUpdateable = false;
						tvUpdateTag.setVisibility(View.GONE);

						flushSmartButton();

						WatchFaceDownloadRecord entity = WatchFaceDetailResult
								.transferToWatchFaceDownloadRecord(watchFaceDetailData);
						entity.downloadDate = new Date();
						// Upsert by id: a new record is saved when no row with this id exists,
						// otherwise the existing row is updated with the new download date.
						if (db.getCurrentSession()
								.findCount(
										"id = ?",
										new Object[] { id },
										WatchFaceDownloadRecord.class) <= 0) {
							db.getCurrentSession().save(entity);
						} else {
							db.getCurrentSession().update(entity);
						}
						// The in-memory record list is kept in step with the database and sorted
						// again after each addition.
						watchfaceManager.addWatchFaceRecord(entity);
						watchfaceManager.sortWatchFaceRecords();

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("watchFaceId", id);

						// Reports the download to the server; both callbacks are empty, so the
						// result of this call does not affect the screen.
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

					}

					@Override
					public void onError(NetroidError error) {
						super.onError(error);
						error.printStackTrace();

						toast(R.string.fail_to_download_watch_face_net_error);
						watchfaceManager
								.removeDownloadingWatchFaceId(watchFaceDetailData.id);
						flushSmartButton();
					}

					@Override
					public void onProgressChange(long fileSize,
							long downloadedSize) {

						// Converts bytes to a percentage, for example 512 of 2048 gives 25.
						// WatchfaceManager then notifies observers, which reach update() here.
						long value = 100 * downloadedSize / fileSize;
						watchfaceManager.flushDownloadingWatchFaceProgress(id,
								value);
					}

					@Override
					public void onCancel() {
						// Clears the download state in the manager before the partial file is
						// deleted.
						watchfaceManager.cancelWatchFaceDownload(id);
						flushSmartButton();
						// 删除正在下载一半的文件
						FileUtils.deleteFile(savePath);
					}
				});

		// Registering the controller under the id is what lets the stop button's
		// cancelWatchFaceDownload reach this download.
		watchfaceManager.addFileDownloader(id, controller);

		// The download counter request is sent as soon as the download starts, whatever its later
		// outcome.
		url = "/watch_face/" + id + "/download_count/increase.koala";
		request.get(url, BaseResult.class, new Response.Listener<Object>() {

			@Override
			public void onResponse(Object response) {
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(BaseResult error) {
				// 　更新下载数有误
			}
		});
	}

	/**
	 * Restarts the frame animation from its first frame and blocks further taps until
	 * stopSendingAnimation runs.
	 */
	private void playSendingAnimation() {
		ivSendToWatch.setClickable(false);
		ivSendToWatch.setBackgroundResource(R.anim.smart_btn_watch_face_sending);
		animSendingToWatch = (AnimationDrawable) ivSendToWatch.getBackground();
		if (animSendingToWatch.isRunning()) {
			animSendingToWatch.stop();
		}
		animSendingToWatch.start();
	}

	/**
	 * Makes the button tappable again and restores the static send image; the null check covers
	 * the case where no sending animation ever ran.
	 */
	private void stopSendingAnimation() {
		ivSendToWatch.setClickable(true);
		if (animSendingToWatch != null && animSendingToWatch.isRunning()) {
			animSendingToWatch.stop();
		}
		ivSendToWatch
				.setBackgroundResource(R.drawable.smart_btn_send_to_watch);
		ivSendToWatch.clearAnimation();
	}

	/**
	 * Sends the downloaded package to the watch as an asset, along with its id, file name, format
	 * and features.
	 */
	private void useWatchFace() {
		final String packageName = watchFaceDetailData.id + "."
				+ watchFaceDetailData.watchFaceFormat.getExt();
		String packagePath = watchfaceManager.getWatchfaceRootPath() + "/"
				+ packageName;

		WatchFaceFormat watchFaceFormat = watchFaceDetailData.watchFaceFormat;

		if (StringUtils.isEmpty(packagePath)) {
			Toast.makeText(this, R.string.failure_theme_package_not_found,
					Toast.LENGTH_SHORT).show();
			watchfaceManager.removeDownloadedWatchFaceId(watchFaceDetailData.id);
			flushSmartButton();
			return;
		}

		// A missing package file drops the downloaded mark, so flushSmartButton goes back to the
		// download button.
		File file = new File(packagePath);
		if (!file.exists()) {
			Toast.makeText(this, R.string.failure_theme_package_not_found,
					Toast.LENGTH_SHORT).show();
			watchfaceManager.removeDownloadedWatchFaceId(watchFaceDetailData.id);
			flushSmartButton();
			return;
		}

		// The package is sent both as an asset and with the keys the watch side reads: id,
		// package, file name, format and features.
		ZipSendable sendable = new ZipSendable(file);

		sendable.addData("watchface_id", watchFaceDetailData.id);
		sendable.addData("watchface_package", sendable.getAsset());
		sendable.addData("watchface_package_name", packageName);
		sendable.addData("current_watch_face_format", watchFaceFormat.toString());
		sendable.addData("watchface_features", watchFaceDetailData.features);
		// Only failure is handled here. Success is confirmed later by the
		// WATCHFACE_CHANGED_SUCCESS message in onMessageReceived.
		wearableUtils.sendAsset(sendable, new SynResultCallback() {

			@Override
			public void onResult(final boolean isSuccess, final String msg) {
				// The result can arrive off the UI thread, so the UI work is posted through
				// mHandler.
				if (!isSuccess) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							stopSendingAnimation();
							new AlertDialog
									.Builder(WatchFaceDetailActivity.this)
									.setTitle(R.string.failure)
									.setMessage(R.string.fail_to_send_theme_package)
									.setCancelable(true).setPositiveButton(R.string.confirm, null).show();
						}
					});
				}
			}
		});
	}

	/**
	 * Reconnects the client, rechecks whether an update exists, and registers the observer and the
	 * receiver; onPause undoes each of these.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}

		isUpdateable = watchfaceManager
				.isWatchfaceNeedUpdate(watchFaceDetailData.id);

		// After this registration, progress changes in WatchfaceManager reach update() until
		// onPause removes it.
		watchfaceManager.addObserver(this);

		IntentFilter intentFilter = new IntentFilter(
				"cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS");

		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Listeners are removed before disconnecting; they are added again in onConnected after
		// the next connect.
		Wearable.DataApi.removeListener(mGoogleApiClient, this);
		Wearable.MessageApi.removeListener(mGoogleApiClient, this);
		Wearable.NodeApi.removeListener(mGoogleApiClient, this);
		mGoogleApiClient.disconnect();

		watchfaceManager.removeObserver(this);

		unregisterReceiver(receiver);
	}

	/**
	 * Refreshes the button when a watch-face download-success broadcast arrives. It is registered
	 * only between onResume and onPause.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("cn.dorrolor.hf.BROADCAST_WATCH_FACE_DOWNLOAD_SUCCESS"
					.equals(intent.getAction())) {
				flushSmartButton();
			}
		}
	};

	/**
	 * Listeners can only be added once the client is connected, which is why this happens here and
	 * not in onResume.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {

		Wearable.NodeApi.addListener(mGoogleApiClient, this);
		Wearable.MessageApi.addListener(mGoogleApiClient, this);
		Wearable.DataApi.addListener(mGoogleApiClient, this);
	}

	/**
	 * Connection suspension, peer changes and data changes are received but not acted on.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onPeerConnected(Node peer) {
	}

	@Override
	public void onPeerDisconnected(Node peer) {
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
	}

	/**
	 * Handles the watch's reply after a send: success carries the applied watch-face id, and
	 * failure carries the id and an error text.
	 */
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {

		// Success payload is the UTF-8 id. It is stored both in preferences and in the manager as
		// the current watch face, and the server's use counter is increased.
		if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS")) {
			try {
				watchFaceId = new String(messageEvent.getData(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			if (!StringUtils.isEmpty(watchFaceId)) {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						stopSendingAnimation();
					}
				});

				sharedPreferenceUtils.put("key_watchface_id", watchFaceId);
				watchfaceManager.setCurrentWatchFaceId(watchFaceId);

				String url = "/watch_face/" + watchFaceId + "/use_count/increase.koala";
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

		} else if (messageEvent.getPath().equals("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL")) {

			final byte[] datas = messageEvent.getData();
			// An empty failure payload is ignored, and the sending animation keeps running.
			if (CollectionUtils.isEmpty(datas)) {
				return;
			} else {
				try {
					String msg = new String(datas, "UTF-8");
					if (!StringUtils.isEmpty(msg)) {
						// Payload format is "id:message". For example, "abc:bad zip" gives id
						// "abc" and error "bad zip", and a payload with no colon gives an empty
						// error.
						final String[] msgs = msg.split(":");
						watchFaceId = msgs[0];
						final String errorMsg = msgs.length > 1 ? msgs[1] : "";
						// The failed package is no longer treated as downloaded, so the refreshed
						// button offers download again.
						watchfaceManager.removeDownloadedWatchFaceId(watchFaceId);
						
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								stopSendingAnimation();
								toast(errorMsg);
								flushSmartButton();
							}
						});
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called by RoboGuice on activity results; only request code 1007 triggers a button refresh.
	 */
	private void activityResult(@Observes OnActivityResultEvent ev) {
		if (ev.getRequestCode() == 1007) {
			flushSmartButton();
		}
	}

	/**
	 * Any WatchfaceManager change is turned into a handler message, so flushDownloadingProgress
	 * runs through mHandler and not on the notifying thread.
	 */
	@Override
	public void update(Observable observable, Object data) {
		mHandler.sendEmptyMessage(STATE_FLUSH_DOWNLOADING_PROGRESS);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public String getPageName() {
		return "\u8868\u76d8\u8be6\u60c5\u754c\u9762";
	}
}
