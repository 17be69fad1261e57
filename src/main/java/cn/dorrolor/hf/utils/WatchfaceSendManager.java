/*
 * Handles watch-face results reported by the watch and saves installed faces onto it. While the
 * host is resumed, a receiver listens for a send-success broadcast, loads the matching download
 * record from the watch-face database, and then, depending on the action, records the new current
 * face, asks whether to persist it, or persists it directly. persistToWatch loads the preview
 * bitmap on a background thread, packs it with the face's metadata into a BitmapSendable, hands it
 * to the wearable engine, and shows the outcome on the engine's handler. The manager and engine
 * setters must be called, and OnCreateEvent must have opened the database, before a broadcast
 * arrives.
 */
package cn.dorrolor.hf.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.connect.SynResultCallback;
import cn.dorrolor.hf.connect.WearableDataSynEngin;
import cn.dorrolor.hf.connect.impl.BitmapSendable;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.net.response.WatchFaceResult;

import com.foxchan.foxdb.core.FoxDB;
import com.google.inject.Inject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import roboguice.activity.event.OnPauseEvent;
import roboguice.activity.event.OnResumeEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;

public class WatchfaceSendManager {
	private static final String TAG = "FoxClock-WatchfaceSendManager";
	/**
	 * Field injection runs after the constructor, so this is null inside the constructor.
	 */
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	private Context context;
	/**
	 * Supplied through setWatchfaceManager. The receiver dereferences it.
	 */
	private WatchfaceManager watchfaceManager;
	/**
	 * Supplied through setWearableUtils and passed on to every persist call.
	 */
	private WearableDataSynEngin wearableUtils;
	/** 正在持续设置到手表的对话框 */
	private AlertDialog dialogPersistingToWatch;
	private FoxDB dbWatchface;

	/**
	 * 默认的构造函数
	 */
	public WatchfaceSendManager() {
	}

	/**
	 * 注入上下文
	 * 
	 * @param context
	 */
	@Inject
	public WatchfaceSendManager(Context context) {
		// The injector uses this constructor to supply the context for dialogs, toasts and
		// receiver registration.
		this.context = context;
	}

	/**
	 * 注入表盘管理器
	 * 
	 * @param watchfaceManager
	 */
	public void setWatchfaceManager(WatchfaceManager watchfaceManager) {
		this.watchfaceManager = watchfaceManager;
	}

	/**
	 * 注入手表数据通讯引擎
	 * 
	 * @param wearableUtils
	 */
	public void setWearableUtils(WearableDataSynEngin wearableUtils) {
		this.wearableUtils = wearableUtils;
	}

	/**
	 * 初始化
	 * 
	 * @param e
	 */
	public void onCreate(@Observes OnCreateEvent e) {
		// Uses the same database name and version as WatchfaceManager, so both see the same
		// download records.
		dbWatchface = FoxDB.create(context, "db_watch_face.db", 3);
	}

	/**
	 * 注册广播
	 * 
	 * @param e
	 */
	public void onResume(@Observes OnResumeEvent e) {
		IntentFilter filter = new IntentFilter("cn.dorrolor.hf.BROADCAST_WATCHFACE_SEND_SUCCESS");
		// The receiver is registered only between resume and pause, so broadcasts sent while
		// paused are not handled.
		context.registerReceiver(baseReceiver, filter);
	}

	/**
	 * 注销广播
	 * 
	 * @param e
	 */
	public void onPause(@Observes OnPauseEvent e) {
		// Must follow a matching onResume, because Android throws IllegalArgumentException when
		// unregistering a receiver that is not registered.
		context.unregisterReceiver(baseReceiver);
	}

	/**
	 * 广播接受器<BR>
	 * 处理表盘是否保存到手表
	 */
	private BroadcastReceiver baseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.dorrolor.hf.BROADCAST_WATCHFACE_SEND_SUCCESS".equals(intent.getAction())) {
				String watchfaceId = intent.getStringExtra("key_watchface_id");
				String action = intent.getStringExtra("key_action");
				// Early returns here and below leave the sending id unchanged.
				if (StringUtils.isEmpty(watchfaceId)) {
					return;
				}
				WatchFaceDownloadRecord watchFaceRecordToSync = dbWatchface.getCurrentSession().findObject(
						"id = ?", new Object[] { watchfaceId }, WatchFaceDownloadRecord.class);
				if (watchFaceRecordToSync == null) {
					return;
				}
				WatchfaceData watchFace = WatchFaceResult.transferFromWatchFaceDownloadRecord(watchFaceRecordToSync);
				// With no stored preference, the dialog is shown and automatic persisting is off.
				boolean needShowDialog = sharedPreferenceUtils.getBoolean(
						"key_need_to_show_persist_to_watch_dialog", true);
				boolean persistToWatch = sharedPreferenceUtils.getBoolean("key_persist_to_watch", false);
				if ("/dida/cn.dorrolor.wear.WATCHFACE_CHANGED_SUCCESS".equals(action)) {// 设置到手表成功，提示是否保存到手表。
					// The new current id is kept both in memory and in preferences, so
					// initDownloadedWatchFaceIds restores it later.
					watchfaceManager.setCurrentWatchFaceId(watchfaceId);
					watchfaceManager.getSharedPreferenceUtils().put("key_watchface_id", watchfaceId);
					if (needShowDialog) {
						handlePersistToWatch(watchFace, wearableUtils);
					} else {
						if (persistToWatch) {
							// Automatic persisting runs without the progress dialog.
							persistToWatch(watchFace, false, wearableUtils);
						}
					}
				} else if ("/dida/cn.dorrolor.wear.WATCHFACE_SAVE_SUCCESS".equals(action)) {// 表盘保存成功，保存到手表并显示进度对话框
					persistToWatch(watchFace, true, wearableUtils);
				} else if ("/dida/cn.dorrolor.wear.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH".equals(action)) {// 手表自已换表盘，要记录
					watchfaceManager.setCurrentWatchFaceId(watchfaceId);
					watchfaceManager.getSharedPreferenceUtils().put("key_watchface_id", watchfaceId);
				}
				// Every action that reaches this line, including unrecognised ones, clears the
				// sending id and notifies observers.
				watchfaceManager.setSendingWatchFaceId(null);
			}
		}
	};

	/**
	 * 决定是否将设置成功的表盘保存到手表里
	 * 
	 * @param watchFace
	 *            表盘数据
	 * @param wearableUtils
	 *            发送引擎
	 */
	public void handlePersistToWatch(final WatchfaceData watchFace, final WearableDataSynEngin wearableUtils) {
		AlertDialog.Builder b = UIUtils.initPersistToWatchComfirmDialog(context, sharedPreferenceUtils);
		// Only a positive button is set here. Other dismissals do not persist.
		b.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				persistToWatch(watchFace, true, wearableUtils);
				// The preference is read after the click, so a value changed while the dialog was
				// open is the one that counts.
				boolean needShowDialog = sharedPreferenceUtils.getBoolean(
						"key_need_to_show_persist_to_watch_dialog", true);
				if (!needShowDialog) {// 不再提示时，记住自动保存到手表的选择。
					sharedPreferenceUtils.put("key_persist_to_watch", true);
				}
			}
		});
		b.show();
	}

	/**
	 * 将已经安装的表盘保存到手表中
	 * 
	 * @param watchface
	 *            表盘数据
	 * @param needShowDialog
	 *            是否需要显示对话框
	 * @param wearableUtils
	 *            手表同步引擎
	 */
	public void persistToWatch(final WatchfaceData watchface, final boolean needShowDialog,
			final WearableDataSynEngin wearableUtils) {
		if (needShowDialog) {
			// The dialog is created on the caller's thread. The field holds only the latest
			// dialog, so an overlapping call replaces the reference.
			dialogPersistingToWatch = UIUtils.showTaskProcessingDialog(context,
					context.getString(R.string.watchface_persisting_to_watch));
		}
		// Picasso's synchronous get() must not run on the main thread, so loading and sending
		// happen on a new thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Bitmap b;
				try {
					// URLs starting with "http" (https included) are fetched from the network.
					// Anything else is treated as a local file path.
					if (watchface.imageUrl.startsWith("http")) {
						b = Picasso.with(context).load(watchface.imageUrl).get();
					} else {
						b = Picasso.with(context).load(new File(watchface.imageUrl)).get();
					}
					String ext = FileUtils.getExt(watchface.imageUrl);
					BitmapSendable bmpSendable = new BitmapSendable(b, ext, context);
					bmpSendable.addData("watchface_id", watchface.id);
					bmpSendable.addData("watchface_name", watchface.name);
					bmpSendable.addData("watchface_package_name",
							watchface.id + "." + watchface.watchFaceFormat.getExt());
					// The preview asset travels in the same data map as the metadata.
					bmpSendable.addData("watchface_preview", bmpSendable.getAsset());
					bmpSendable.addData("watchface_preview_name", watchface.id);
					bmpSendable.addData("watchface_preview_shape", watchface.imageShape.toString());
					bmpSendable.addData("current_watch_face_format", watchface.watchFaceFormat.toString());
					bmpSendable.addData("watchface_features", watchface.features);
					wearableUtils.sendAsset(bmpSendable, new SynResultCallback() {

						@Override
						public void onResult(boolean isSuccess, String msg) {
							// The dialog is dismissed on success, and also on failure or IOException
							// together with the error message.
							if (isSuccess && needShowDialog) {
								// The callback thread is not known, so UI work is posted to the
								// engine's handler.
								wearableUtils.getHandler().post(new Runnable() {

									@Override
									public void run() {
										dialogPersistingToWatch.dismiss();
										Toast.makeText(context, R.string.watchface_persist_success, Toast.LENGTH_SHORT)
												.show();
									}
								});
							} else if (!isSuccess) {
								// Failures take the same route as an IOException thrown while
								// loading the image.
								notifyPersistFailure(wearableUtils, needShowDialog, msg);
							}
						}
					});
				} catch (IOException e1) {
					e1.printStackTrace();
					notifyPersistFailure(wearableUtils, needShowDialog, e1.getMessage());
				}
			}
		}).start();
	}

	private void notifyPersistFailure(final WearableDataSynEngin wearableUtils, final boolean needShowDialog,
			final String msg) {
		// The dialog is dismissed only when one was requested and created. A toast appears only
		// when there is a message.
		wearableUtils.getHandler().post(new Runnable() {

			@Override
			public void run() {
				if (needShowDialog && dialogPersistingToWatch != null) {
					dialogPersistingToWatch.dismiss();
				}
				if (!StringUtils.isEmpty(msg)) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
