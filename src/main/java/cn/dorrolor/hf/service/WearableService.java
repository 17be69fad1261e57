/*
 * Runs on the watch as a Data Layer listener. onCreate connects the GoogleApiClient, builds the
 * helpers the handlers share and registers requestReceiver, which sends local request broadcasts
 * on as messages until onDestroy unregisters it and disconnects. onDataChanged routes each changed
 * item by its URI path to the package, preview, JSON or picture handler. Those handlers copy
 * assets to files through write. receivePackage may also unpack into the folder of the face's
 * format, record the current face in preferences and answer the phone through reply.
 * onMessageReceived serves the watch-info request and turns a weather failure into a local
 * broadcast.
 */
package cn.dorrolor.hf.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Parcel;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.BaseSendable;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.hf.dto.PhoneStateInfo;
import cn.dorrolor.hf.dto.ScreenOnInfo;
import cn.dorrolor.hf.dto.ShakeSensitiveValueDTO;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.dto.WeatherList;
import cn.dorrolor.hf.dto.WeatherToday;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.Watchface;
import cn.dorrolor.hf.net.helper.ImageShape;

import com.alibaba.fastjson.JSON;
import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import net.lingala.zip4j.exception.ZipException;

/**
 * The watch's end of the Data Layer: stores the face packages and previews the phone sends,
 * applies a package when asked and answers, takes the phone's settings, weather and phone state,
 * stores the Uber pictures, answers the phone's requests, and sends the watch's local "/dida/...REQUEST_*" broadcasts on to
 * the phone as messages of the same path (their extras as a marshalled Bundle).
 */
public class WearableService extends WearableListenerService {

	/**
	 * Actions requestReceiver hears; onCreate puts only these into its filter, so an action
	 * missing here is never sent on to the phone.
	 */
	private static final String[] FORWARDED = {ActionUtils.REQUEST_WEATHER_INFO, ActionUtils.REQUEST_PHONE_BASE_INFO,
			ActionUtils.REQUEST_MAKE_TELEPHONE_CALL, ActionUtils.REQUEST_UBER_PRODUCTS,
			ActionUtils.REQUEST_UBER_PRODUCTS_AGAIN, ActionUtils.REQUEST_UBER_START_REQUEST,
			ActionUtils.REQUEST_UBER_START_REQUEST_AGAIN, ActionUtils.REQUEST_UBER_UPDATE_RIDE_DETAIL,
			ActionUtils.REQUEST_UBER_FORCE_UPDATE_RIDE_DETAIL, ActionUtils.REQUEST_UBER_CANCEL_RIDE};

	/**
	 * Both asset reads, in write and in the JSON parser, go through this client.
	 */
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Built on mGoogleApiClient; forwarded requests, replies and the watch-info answer all leave
	 * through it.
	 */
	private WearableUtils wearableUtils;
	private SharedPreferenceUtils sharedPreferenceUtils;
	private CacheUtils cacheUtils;

	/**
	 * The intent action becomes the message path unchanged. When the intent has extras, its Bundle
	 * is written into a Parcel and marshalled; with no extras the message carries null data.
	 */
	private BroadcastReceiver requestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] extras = null;
			if (intent.getExtras() != null) {
				Parcel parcel = Parcel.obtain();
				parcel.writeBundle(intent.getExtras());
				// The bytes must be taken before recycle returns the Parcel to the pool.
				extras = parcel.marshall();
				parcel.recycle();
			}
			wearableUtils.sendMessage(intent.getAction(), extras);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// connect() returns at once and the connection is made asynchronously; the client is
		// handed to WearableUtils straight away and is only used by later callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		mGoogleApiClient.connect();
		wearableUtils = new WearableUtils(this, mGoogleApiClient);
		sharedPreferenceUtils = new SharedPreferenceUtils(this);
		cacheUtils = new CacheUtils(this);
		IntentFilter filter = new IntentFilter();
		for (String action : FORWARDED) {
			filter.addAction(action);
		}
		// Only the watch app's own screens may have a request forwarded to the phone.
		if (Build.VERSION.SDK_INT >= 33) {
			// From API 33 a receiver registered at runtime must state whether it is exported; this
			// keeps it private to the app.
			getApplicationContext().registerReceiver(requestReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Before API 33, only senders holding this permission, which is named after the
			// package, are delivered to the receiver.
			getApplicationContext().registerReceiver(requestReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	@Override
	public void onDestroy() {
		// It must be unregistered on the same application context it was registered on in
		// onCreate.
		getApplicationContext().unregisterReceiver(requestReceiver);
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			String path = event.getDataItem().getUri().getPath();
			// The map is parsed once, before routing, and every branch reads from it; a path
			// matching no branch is ignored.
			DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
			if (ActionUtils.PATH_WATCHFACE_PACKAGE.equals(path)) {
				receivePackage(map);
			} else if (ActionUtils.PATH_IMAGE.equals(path)) {
				receivePreview(map);
			} else if (ActionUtils.PATH_JSON.equals(path)) {
				// The asset is read back as text and passed with its tag; receiveJson chooses the
				// DTO by tag.
				receiveJson(map.getString(ActionUtils.PATH_JSON_TAG),
						JsonSendable.parseFromAsset(map.getAsset(ActionUtils.PATH_JSON_CONTENT), mGoogleApiClient));
			} else if (ActionUtils.PATH_UBER_PRODUCT_IMAGE.equals(path) || ActionUtils.PATH_UBER_DRIVER_PHOTO.equals(path)
					|| ActionUtils.PATH_UBER_CAR_PHOTO.equals(path)) {
				// All three picture paths share one handler because each item carries its own file
				// name.
				receiveUberPicture(map);
			}
		}
	}

	/** Stores an Uber picture under uber/files, named as the Uber screens look it up. */
	private void receiveUberPicture(DataMap map) {
		try {
			// The sent name fixes the file, so a picture sent again under the same name replaces
			// the old one. On failure the error is printed and nothing is sent back.
			write(map.getAsset("uber_picture"), new File(getExternalFilesDir("/uber/files"), map.getString("uber_picture_name")));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Stores the package; applies it unless only asked to keep it (senders that omit the flag apply). Answers success with the id, failure with "id:reason". */
	private void receivePackage(DataMap map) {
		// Every reply carries this id: alone on success, or before a colon on failure.
		String id = map.getString("watchface_id");
		File pkg = new File(getExternalFilesDir("watchfaces"), map.getString("watchface_package_name"));
		try {
			write(map.getAsset("watchface_package"), pkg);
		} catch (IOException e) {
			// Any IOException during the copy is reported to the phone as lack of space.
			reply(ActionUtils.ACTION_WATCHFACE_CHANGED_FAIL_FOR_NO_MORE_ROM, id + ":" + getString(R.string.watch_face_change_fail_for_no_room));
			return;
		}
		// The flag defaults to true, so only an explicit false stops here. The package is kept on
		// disk, and the applied face and preferences stay untouched.
		if (!map.getBoolean("watchface_use_immediately", true)) {
			reply(ActionUtils.ACTION_WATCHFACE_SAVE_SUCCESS, id);
			return;
		}
		// The string must be an exact enum constant name; otherwise valueOf throws before anything
		// is unpacked.
		WatchFaceFormat format = WatchFaceFormat.valueOf(map.getString("current_watch_face_format"));
		// FACER goes to facer, WATCH_MAKER to watchmaker, and every other format, DIDA included,
		// to dida.
		File folder = getExternalFilesDir(format == WatchFaceFormat.FACER ? "facer"
				: format == WatchFaceFormat.WATCH_MAKER ? "watchmaker" : "dida");
		try {
			// The folder is emptied first, so no file from the previous face remains beside the
			// new one.
			FileUtils.clearDir(folder);
			ZipUtils.unzip(pkg, folder);
		} catch (ZipException e) {
			reply(ActionUtils.ACTION_WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL, id + ":" + getString(R.string.watch_face_change_fail_for_upzip_error));
			return;
		}
		String features = map.getString("watchface_features");
		// The preferences change only after a successful unzip. A missing features string is
		// stored as an empty one.
		sharedPreferenceUtils.put("current_watch_face_format", format.toString());
		sharedPreferenceUtils.put("current_watchface_id", id);
		sharedPreferenceUtils.put("watchface_features", features == null ? "" : features);
		// Watch-side views hear of the new face before the phone is answered.
		sendBroadcast(new Intent("cn.dorrolor.clock.BROADCAST_WATCHFACE_UPDATE_SUCCESS"));
		reply(ActionUtils.ACTION_WATCHFACE_CHANGED_SUCCESS, id);
	}

	/** Stores the preview and records the face in the watch's list. */
	private void receivePreview(DataMap map) {
		Watchface watchface = new Watchface();
		watchface.id = map.getString("watchface_id");
		watchface.name = map.getString("watchface_name");
		watchface.watchFaceFormat = WatchFaceFormat.valueOf(map.getString("current_watch_face_format"));
		watchface.imageShape = ImageShape.valueOf(map.getString("watchface_preview_shape"));
		watchface.features = map.getString("watchface_features");
		// The date is the watch's time of receipt.
		watchface.createDate = new Date();
		try {
			write(map.getAsset("watchface_preview"), new File(getExternalFilesDir("watchfaces"), watchface.previewFileName()));
		} catch (IOException e) {
			e.printStackTrace();
			// Returning here leaves the database untouched, so no row points at a preview that
			// failed to write.
			return;
		}
		// MyWatchFaceActivityTest opens this database with the same name and version.
		FoxDB db = FoxDB.create(this, "db_watch_face.db", 3);
		// Deleting by id before save keeps one row per face; sending a face again replaces its row
		// and refreshes createDate.
		db.getCurrentSession().deleteBy("id = ?", new Object[]{watchface.id}, Watchface.class);
		db.getCurrentSession().save(watchface);
		sendBroadcast(new Intent("cn.dorrolor.clock.BROADCAST_WATCHFACE_SAVE_SUCCESS"));
	}

	/**
	 * Chooses the DTO by tag and parses the JSON into it with fastjson. An unknown tag is ignored.
	 */
	private void receiveJson(String tag, String json) {
		if (ShakeSensitiveValueDTO.TAG.equals(tag)) {
			sharedPreferenceUtils.put("key_shake_sensitivity", JSON.parseObject(json, ShakeSensitiveValueDTO.class).shakeLimit);
		} else if (ScreenOnInfo.TAG.equals(tag)) {
			sharedPreferenceUtils.put("key_screen_on_duration", JSON.parseObject(json, ScreenOnInfo.class).duration);
		} else if (WeatherList.TAG.equals(tag)) {
			WeatherList weatherList = JSON.parseObject(json, WeatherList.class);
			cacheUtils.saveObject(weatherList, "weather_infos.cache");
			// The first entry is also cached on its own as today's weather. An empty list leaves
			// the earlier today entry as it was.
			if (!weatherList.weathers.isEmpty()) {
				cacheUtils.saveObject(new WeatherToday(weatherList.weathers.get(0)), WeatherToday.TAG);
			}
			// The list itself travels as an extra, so receivers need not read the cache.
			sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_SUCCESS").putExtra("weather_infos.cache", weatherList));
		} else if (PhoneStateInfo.TAG.equals(tag)) {
			PhoneStateInfo info = JSON.parseObject(json, PhoneStateInfo.class);
			cacheUtils.saveObject(info, PhoneStateInfo.TAG);
			// The missed-call and unread-SMS counts go to preferences as well as into the cached
			// object.
			sharedPreferenceUtils.put("key_missed_call", info.phoneStateData.missedCallCount);
			sharedPreferenceUtils.put("key_unread_sms", info.phoneStateData.unReadSmsCount);
			sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_PHONE_STATE_SYN_SUCCESS"));
		}
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		if (ActionUtils.REQUEST_WATCH_INFO.equals(messageEvent.getPath())) {
			WatchInfoDTO watchInfo = new WatchInfoDTO();
			watchInfo.device = Build.DEVICE;
			watchInfo.modal = Build.MODEL;
			watchInfo.brand = Build.BRAND;
			watchInfo.manufacturer = Build.MANUFACTURER;
			// Width in pixels of the watch display, sent with the device identity as a serialized
			// DTO.
			watchInfo.screenWidth = getResources().getDisplayMetrics().widthPixels;
			wearableUtils.sendSerializable(watchInfo, WatchInfoDTO.TAG, null);
		} else if (ActionUtils.RESPONSE_WEATHER_INFO.equals(messageEvent.getPath())) {
			sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_WEATHER_UPDATE_FAIL").putExtra("key_error_msg",
					new String(messageEvent.getData())));
		}
	}

	/**
	 * Creates the parent directories, then copies in 8 KiB chunks until read returns -1. Both
	 * streams are closed in finally, input first, even when the copy fails.
	 */
	private void write(Asset asset, File file) throws IOException {
		file.getParentFile().mkdirs();
		InputStream in = BaseSendable.getInputStream(asset, mGoogleApiClient);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void reply(String path, String payload) {
		// Encoded with the platform default charset and sent as the message data on the given
		// path.
		wearableUtils.sendMessage(path, payload.getBytes());
	}
}
