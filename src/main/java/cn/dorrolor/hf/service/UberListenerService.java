/*
 * Runs on the watch and turns the phone's Uber answers into a stored step plus a broadcast. Plain
 * messages are looked up in STEPS. JSON data items are stored as strings under a key chosen by
 * their tag, and every one except the destination answer also sets a step. Each step goes through
 * nextStep, which writes key_uber_step before broadcasting, so a receiver that reads the
 * preference sees the new value.
 */
package cn.dorrolor.hf.service;

import android.content.Intent;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.riders.uber.dto.UberDestinationDTO;
import cn.dorrolor.riders.uber.dto.UberProductResultDTO;
import cn.dorrolor.riders.uber.dto.UberSuggestionsDTO;
import cn.dorrolor.riders.uber.dto.UberSurgeDTO;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.HashMap;
import java.util.Map;

/**
 * The watch's end of the phone's Uber answers: the places are kept (and acknowledged), each answer
 * is kept under the key its screen reads and moves key_uber_step, then UberActivity is told.
 */
public class UberListenerService extends WearableListenerService {

	/** the step each answer message leads to */
	private static final Map<String, Integer> STEPS = new HashMap<>();
	static {
		// Failure answers map to -1 through -8 and ride outcomes to 7 through 10; any path not
		// listed here is ignored by onMessageReceived.
		STEPS.put(ActionUtils.RESPONSE_UBER_DESTINATION_NOT_FOUND, -1);
		STEPS.put(ActionUtils.RESPONSE_UBER_LOCATION_NOT_FOUND, -2);
		STEPS.put(ActionUtils.RESPONSE_UBER_PRODUCTS_NOT_FOUND, -3);
		STEPS.put(ActionUtils.RESPONSE_UBER_EXTEND_ADDRESS1_NOT_AVAILABEL, -4);
		STEPS.put(ActionUtils.RESPONSE_UBER_EXTEND_ADDRESS2_NOT_AVAILABEL, -5);
		STEPS.put(ActionUtils.RESPONSE_UBER_REQUESTING_INVALID, -6);
		STEPS.put(ActionUtils.RESPONSE_UBER_CANCEL_FAILED, -7);
		STEPS.put(ActionUtils.RESPONSE_UBER_RIDE_DETAIL_NOT_FOUND, -8);
		STEPS.put(ActionUtils.RESPONSE_UBER_NO_DRIVER_AVAILABEL, 7);
		STEPS.put(ActionUtils.RESPONSE_UBER_DRIVER_CANCELED, 8);
		STEPS.put(ActionUtils.RESPONSE_UBER_COMPLETED, 9);
		STEPS.put(ActionUtils.RESPONSE_UBER_CANCEL_SUCCESS, 10);
	}

	private GoogleApiClient mGoogleApiClient;
	private SharedPreferenceUtils sharedPreferenceUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		// The client is used to read the JSON assets and to send the destination acknowledgement,
		// so it is connected here for the service's whole life and disconnected in onDestroy.
		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		mGoogleApiClient.connect();
		sharedPreferenceUtils = new SharedPreferenceUtils(this);
	}

	@Override
	public void onDestroy() {
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		Integer step = STEPS.get(messageEvent.getPath());
		if (step != null) {
			nextStep(step);
		}
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		for (DataEvent event : dataEvents) {
			// Only items on the shared JSON path are read; other data changes are skipped.
			if (!ActionUtils.PATH_JSON.equals(event.getDataItem().getUri().getPath())) {
				continue;
			}
			DataMap map = DataMapItem.fromDataItem(event.getDataItem()).getDataMap();
			String tag = map.getString(ActionUtils.PATH_JSON_TAG);
			// A tag that matches none of these gives null and the item is skipped, so an unknown
			// payload touches neither the preferences nor the step.
			String key = UberProductResultDTO.TAG.equals(tag) ? "key_uber_products"
					: UberSuggestionsDTO.TAG.equals(tag) ? "key_uber_suggestions_json"
					: UberSurgeDTO.TAG.equals(tag) ? "key_surge_json"
					: UberRequest.class.getSimpleName().equals(tag) ? "key_uber_order_detail"
					: UberDestinationDTO.TAG.equals(tag) ? "key_uber_destination_json" : null;
			if (key == null) {
				continue;
			}
			sharedPreferenceUtils.put(key, JsonSendable.parseFromAsset(map.getAsset(ActionUtils.PATH_JSON_CONTENT), mGoogleApiClient));
			// A destination answer sets no step: it broadcasts its own update and sends the
			// init-success message back.
			if (UberDestinationDTO.TAG.equals(tag)) {
				sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_UBER_DESTINATION_UPDATED"));
				new WearableUtils(this, mGoogleApiClient).sendMessage(ActionUtils.RESPONSE_UBER_DESTINATION_INIT_SUCCESS);
			} else {
				// Products lead to step 2, suggestions to 11 and surge to 3; the only tag left,
				// the ride detail, leads to 6.
				nextStep(UberProductResultDTO.TAG.equals(tag) ? 2 : UberSuggestionsDTO.TAG.equals(tag) ? 11
						: UberSurgeDTO.TAG.equals(tag) ? 3 : 6);
			}
		}
	}

	private void nextStep(int step) {
		sharedPreferenceUtils.put("key_uber_step", step);
		sendBroadcast(new Intent("cn.dorrolor.hf.BROADCAST_UBER_STEP_NEXT"));
	}
}
