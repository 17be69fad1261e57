package cn.dorrolor.hf.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.hf.dto.PhoneStateInfo;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.utils.WatchManager;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * The phone's end of the Data Layer for what no screen handles: the watch's face answers become
 * BROADCAST_WATCHFACE_SEND_SUCCESS (for WatchfaceSendManager), its watch info is cached as
 * watch_info.cache and sets the watch model, weather and phone state requests are answered (phone
 * state with the missed-call and unread-SMS counts as they stand), and
 * Uber and call requests start UberService with the request's extras.
 */
public class PhoneListenerService extends WearableListenerService {

	private GoogleApiClient mGoogleApiClient;
	private WearableUtils wearableUtils;
	private CacheUtils cacheUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		mGoogleApiClient.connect();
		wearableUtils = new WearableUtils(this, mGoogleApiClient);
		cacheUtils = new CacheUtils(this);
	}

	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		String path = messageEvent.getPath();
		if (ActionUtils.ACTION_WATCHFACE_CHANGED_SUCCESS.equals(path) || ActionUtils.ACTION_WATCHFACE_SAVE_SUCCESS.equals(path)
				|| ActionUtils.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH.equals(path)) {
			sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_WATCHFACE_SEND_SUCCESS")
					.putExtra("key_watchface_id", new String(messageEvent.getData())).putExtra("key_action", path));
		} else if (ActionUtils.REQUEST_WEATHER_INFO.equals(path)) {
			startService(new Intent(this, UpdateWeatherService.class));
		} else if (ActionUtils.REQUEST_PHONE_BASE_INFO.equals(path)) {
			PhoneStateInfo info = (PhoneStateInfo) cacheUtils.readObject(PhoneStateInfo.TAG);
			if (info != null) {
				// the counts as PhoneStateManager keeps them since the call log or the inbox last changed
				SharedPreferenceUtils preferences = new SharedPreferenceUtils(this);
				info.initPhoneStateData().missedCallCount = preferences.getInt("key_missed_call");
				info.phoneStateData.unReadSmsCount = preferences.getInt("key_unread_sms");
				wearableUtils.sendSerializable(info, PhoneStateInfo.TAG, null);
			}
		} else if (path.startsWith("/dida/cn.dorrolor.wear.REQUEST_UBER_") || ActionUtils.REQUEST_MAKE_TELEPHONE_CALL.equals(path)) {
			Intent intent = new Intent(this, UberService.class).setAction(path);
			byte[] data = messageEvent.getData();
			if (data != null) {
				Parcel parcel = Parcel.obtain();
				parcel.unmarshall(data, 0, data.length);
				parcel.setDataPosition(0);
				Bundle extras = parcel.readBundle(getClassLoader());
				parcel.recycle();
				intent.putExtras(extras);
			}
			startService(intent);
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
			if (ActionUtils.PATH_JSON.equals(event.getDataItem().getUri().getPath())
					&& WatchInfoDTO.TAG.equals(map.getString(ActionUtils.PATH_JSON_TAG))) {
				WatchInfoDTO watchInfo = JSON.parseObject(JsonSendable.parseFromAsset(
						map.getAsset(ActionUtils.PATH_JSON_CONTENT), mGoogleApiClient), WatchInfoDTO.class);
				cacheUtils.saveObject(watchInfo, "watch_info.cache");
				WatchManager.newInstance(this).changeCurrentModal(watchInfo);
			}
		}
	}
}
