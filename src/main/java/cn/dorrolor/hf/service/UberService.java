/*
 * Serves the watch's ride flow on the phone through asynchronous calls that share this instance's
 * fields. A products request saves its extras as destination and starts locating. The location
 * listener then saves start and either queries products and prices, which sets the end
 * coordinates, or searches places for the destination's name. A start request saves its extras as
 * requesting and needs start and those end coordinates from the earlier chain. A posted ride
 * stores its id through sharedPreferenceUtils and schedules poll every five seconds while the ride
 * is active; a final status, a failed query, a cancel or onDestroy stops it.
 */
package cn.dorrolor.hf.service;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import cn.dorrolor.foxutils.data.CollectionUtils;
import cn.dorrolor.foxutils.data.StringUtils;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.UberSettingsActivity;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.FileSendable;
import cn.dorrolor.hf.location.LocationHelper;
import cn.dorrolor.hf.location.LocationListener;
import cn.dorrolor.hf.location.LocationResult;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.riders.uber.Uber;
import cn.dorrolor.riders.uber.auth.models.AccessToken;
import cn.dorrolor.riders.uber.dto.UberProductResultDTO;
import cn.dorrolor.riders.uber.dto.UberSuggestionsDTO;
import cn.dorrolor.riders.uber.dto.UberSurgeDTO;
import cn.dorrolor.riders.uber.dto.UberWatchfaceInfoDTO;
import cn.dorrolor.riders.uber.endpoints.models.prices.Prices;
import cn.dorrolor.riders.uber.endpoints.models.products.Product;
import cn.dorrolor.riders.uber.endpoints.models.products.Products;
import cn.dorrolor.riders.uber.endpoints.models.requests.EstimateRequest.Estimate;
import cn.dorrolor.riders.uber.endpoints.models.requests.EstimateRequest.EstimatePrice;
import cn.dorrolor.riders.uber.endpoints.models.requests.RideRequestBody;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import roboguice.service.RoboService;

/**
 * The phone's side of the watch's Uber rides. Each start carries a watch request (its path from
 * ActionUtils as the action, with the extras the watch put) or an Uber SMS step (key_uber_step 12:
 * the driver is on the way, 13: the driver has arrived). It locates the phone, asks the Uber API
 * and sends the answer back to the watch as a DTO, a ride detail or a response path, after the
 * product, driver and car pictures that it names; while a ride goes on it follows the ride's status.
 */
public class UberService extends RoboService {

	/**
	 * Milliseconds between ride-detail queries while a ride is active.
	 */
	private static final long POLL_INTERVAL = 5000;

	/**
	 * Its listener is set in onCreate and drives the rest of the products flow.
	 */
	@Inject
	private LocationHelper locationHelper;
	/** named by the injection registry; no ride is logged to the backend (RIDE_LOG's parameters are unknown) */
	@Inject
	private Request request;
	/**
	 * Holds key_uber_request_id, which postRequest writes and queryRideDetail and cancelRide read.
	 */
	@Inject
	private SharedPreferenceUtils sharedPreferenceUtils;
	private GoogleApiClient googleApiClient;
	private WearableUtils wearableUtils;
	/**
	 * Bound to the looper of the thread that constructs the service; poll is posted here.
	 */
	private final Handler handler = new Handler();

	/** the last destination and product the watch asked for, kept for the "again" requests */
	private Bundle destination;
	/**
	 * Extras of the last start request: the product id and any surge confirmation id. postRequest
	 * removes the confirmation id on a surge conflict.
	 */
	private Bundle requesting;
	/**
	 * Null until a location succeeds; while it is null, startRequest answers REQUESTING_INVALID.
	 * suggestDestinations reads it for the search's city and position.
	 */
	private LocationResult start;
	private double endLatitude, endLongitude;
	/**
	 * Re-read on every start, with false as the default. When true, a missing request id or a
	 * failed detail query sends nothing, and polls use the value from the last start.
	 */
	private boolean isIgnoreErrorResult;
	/** the pictures the watch has been sent, by URL */
	private final Set<String> sentPictures = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Posted after a ride is posted and after each active status; queryRideDetail removes any
	 * pending copy first, so at most one is queued.
	 */
	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			queryRideDetail();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		googleApiClient = new GoogleApiClient.Builder(getApplicationContext()).addApi(Wearable.API).build();
		wearableUtils = new WearableUtils(getApplicationContext(), googleApiClient);
		// A cached access token is restored only when the singleton has none, so a token already
		// set is kept.
		if (Uber.getInstance().getAccessToken() == null) {
			Uber.getInstance().setAccessToken((AccessToken) new CacheUtils(this).readObject(UberSettingsActivity.CACHE_ACCESS_TOKEN));
		}
		locationHelper.setLocationListener(new LocationListener() {
			@Override
			public void onLocationEnd(int errorCode, LocationResult result) {
				locationHelper.stopLocating();
				// Any code other than 2000 is answered as location not found, and nothing else
				// runs.
				if (errorCode != 2000) {
					wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_LOCATION_NOT_FOUND);
					return;
				}
				start = result;
				// Both default to -1, so the coordinates count as given only when both are
				// non-negative; otherwise the destination's name is searched.
				double latitude = destination.getDouble("key_uber_destination_latitude", -1);
				double longitude = destination.getDouble("key_uber_destination_longitude", -1);
				if (latitude >= 0 && longitude >= 0) {
					queryProducts(latitude, longitude);
				} else {
					suggestDestinations(destination.getString("key_ride_destination"));
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return START_NOT_STICKY;
		}
		isIgnoreErrorResult = intent.getBooleanExtra("key_is_ignore_error_result", false);
		int step = intent.getIntExtra("key_uber_step", 0);
		// Step 12 replaces the intent's action with the ride-detail update. A null action becomes
		// the string "null", which matches no branch.
		String action = step == 12 ? ActionUtils.REQUEST_UBER_UPDATE_RIDE_DETAIL : String.valueOf(intent.getAction());
		// An intent without extras gets an empty bundle, so the branches below never read a null
		// bundle.
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		// Step 13 only forwards the driver's name and plate from the intent; no Uber call is made.
		if (step == 13) {
			UberWatchfaceInfoDTO info = new UberWatchfaceInfoDTO();
			info.driverName = intent.getStringExtra("driverName");
			info.plate = intent.getStringExtra("plate");
			wearableUtils.sendSerializable(info, UberWatchfaceInfoDTO.TAG, null);
		} else if (action.equals(ActionUtils.REQUEST_UBER_PRODUCTS)
				|| action.equals(ActionUtils.REQUEST_UBER_PRODUCTS_AGAIN) && destination != null) {
			// Only the first request replaces the saved destination; the again request reuses it,
			// and the && check above requires it to exist.
			if (action.equals(ActionUtils.REQUEST_UBER_PRODUCTS)) {
				destination = extras;
			}
			locationHelper.requestLocation();
		} else if (action.equals(ActionUtils.REQUEST_UBER_PRODUCTS_AGAIN)) {
			// Reached for an again request with no saved destination, because && binds tighter
			// than || in the branch above.
			wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_DESTINATION_NOT_FOUND);
		} else if (action.equals(ActionUtils.REQUEST_UBER_START_REQUEST)
				|| action.equals(ActionUtils.REQUEST_UBER_START_REQUEST_AGAIN)) {
			// The again request reuses the saved extras; startRequest answers REQUESTING_INVALID
			// if none were ever saved.
			if (action.equals(ActionUtils.REQUEST_UBER_START_REQUEST)) {
				requesting = extras;
			}
			startRequest();
		} else if (action.equals(ActionUtils.REQUEST_UBER_UPDATE_RIDE_DETAIL)
				|| action.equals(ActionUtils.REQUEST_UBER_FORCE_UPDATE_RIDE_DETAIL)) {
			queryRideDetail();
		} else if (action.equals(ActionUtils.REQUEST_UBER_CANCEL_RIDE)) {
			cancelRide();
		} else if (action.equals(ActionUtils.REQUEST_MAKE_TELEPHONE_CALL)) {
			callDriver(extras.getString("key_phone_number"));
		}
		return START_NOT_STICKY;
	}

	/** Places matching the spoken or typed destination, near the phone first. */
	private void suggestDestinations(String keyword) {
		// An empty name is answered as destination not found without a search.
		if (StringUtils.isEmpty(keyword)) {
			wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_DESTINATION_NOT_FOUND);
			return;
		}
		// A new search is made for each call and destroyed in its own callback once it answers.
		final SuggestionSearch search = SuggestionSearch.newInstance();
		search.setOnGetSuggestionResultListener(new OnGetSuggestionResultListener() {
			@Override
			public void onGetSuggestionResult(SuggestionResult result) {
				search.destroy();
				UberSuggestionsDTO suggestions = new UberSuggestionsDTO();
				if (result != null && result.getAllSuggestions() != null) {
					for (SuggestionResult.SuggestionInfo info : result.getAllSuggestions()) {
						// Suggestions without a point are dropped, so every one sent carries
						// coordinates.
						if (info.pt != null) {
							suggestions.addSuggestion(info.pt.latitude, info.pt.longitude, info.key, info.city + info.district);
						}
					}
				}
				// A null result, a null list, or a list of entries without points all end as
				// destination not found.
				if (suggestions.datas.isEmpty()) {
					wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_DESTINATION_NOT_FOUND);
				} else {
					wearableUtils.sendSerializable(suggestions, UberSuggestionsDTO.TAG, null);
				}
			}
		});
		search.requestSuggestion(new SuggestionSearchOption().keyword(keyword).city(start.getCity())
				.location(new LatLng(start.getLatitude(), start.getLongitude())));
	}

	/** The products at the phone's place with their prices to the destination. */
	private void queryProducts(final double latitude, final double longitude) {
		endLatitude = latitude;
		endLongitude = longitude;
		Uber.getInstance().getUberAPIService().getProducts(start.getLatitude(), start.getLongitude(), new Callback<Products>() {
			@Override
			public void success(final Products products, Response response) {
				if (CollectionUtils.isEmpty(products.getProducts())) {
					wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_PRODUCTS_NOT_FOUND);
					return;
				}
				// Prices are asked only after products arrive, and a failure of either call is
				// answered as products not found.
				Uber.getInstance().getUberAPIService().getPriceEstimates(start.getLatitude(), start.getLongitude(),
						latitude, longitude, new Callback<Prices>() {
					@Override
					public void success(Prices prices, Response response) {
						UberProductResultDTO result = new UberProductResultDTO();
						result.products = products.getProducts();
						result.prices = prices.getPrices();
						// Every product image maps to the one product-image path. The
						// LinkedHashMap keeps the product order, and a URL shared by several
						// products is fetched once.
						Map<String, String> pictures = new LinkedHashMap<String, String>();
						for (Product product : result.products) {
							pictures.put(product.getImage(), ActionUtils.PATH_UBER_PRODUCT_IMAGE);
						}
						sendWithPictures(result, UberProductResultDTO.TAG, pictures);
					}

					@Override
					public void failure(RetrofitError error) {
						wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_PRODUCTS_NOT_FOUND);
					}
				});
			}

			@Override
			public void failure(RetrofitError error) {
				wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_PRODUCTS_NOT_FOUND);
			}
		});
	}

	/**
	 * Estimates the ride first: a surge the watch has not confirmed goes to the watch to confirm,
	 * otherwise the ride is requested.
	 */
	private void startRequest() {
		if (requesting == null || start == null) {
			wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_REQUESTING_INVALID);
			return;
		}
		final String productId = requesting.getString("key_uber_product_id");
		final String surgeConfirmationId = requesting.getString("key_surge_confirmation_id");
		// An empty confirmation id is sent as null, so the estimate is asked without one.
		final RideRequestBody body = new RideRequestBody(productId, start.getLatitude(), start.getLongitude(),
				endLatitude, endLongitude, StringUtils.isEmpty(surgeConfirmationId) ? null : surgeConfirmationId);
		Uber.getInstance().getUberAPIService().getRequestEstimate(body, new Callback<Estimate>() {
			@Override
			public void success(Estimate estimate, Response response) {
				EstimatePrice price = estimate.getPrice();
				// A surge goes to the watch only when the estimate carries a confirmation id and
				// this request had none. A request that already carries one, or that meets no
				// surge, is posted.
				if (price != null && price.getSurgeConfirmationId() != null && StringUtils.isEmpty(surgeConfirmationId)) {
					UberSurgeDTO surge = new UberSurgeDTO();
					surge.surgeConfirmationId = price.getSurgeConfirmationId();
					surge.productId = productId;
					surge.surgeMultiplier = price.getSurgeMultiplier();
					surge.minimum = price.getMinimum();
					surge.lowEstimate = price.getLowEstimate();
					surge.highEstimate = price.getHighEstimate();
					surge.display = price.getDisplay();
					wearableUtils.sendSerializable(surge, UberSurgeDTO.TAG, null);
				} else {
					postRequest(body);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_REQUESTING_INVALID);
			}
		});
	}

	private void postRequest(RideRequestBody body) {
		Uber.getInstance().getUberAPIService().postRequest(body, new Callback<UberRequest>() {
			@Override
			public void success(UberRequest uberRequest, Response response) {
				// The id is stored before the first poll, which runs five seconds later and reads
				// it back.
				sharedPreferenceUtils.put("key_uber_request_id", uberRequest.getRequestId());
				handler.postDelayed(poll, POLL_INTERVAL);
			}

			@Override
			public void failure(RetrofitError error) {
				// a 409 names its reason in errors[0].code
				String conflict = error.getResponse() != null && error.getResponse().getStatus() == 409
						? String.valueOf(error.getBodyAs(Object.class)) : "";
				// The string form of the 409 body is searched for the code text; any other
				// failure, and any status other than 409, is answered as REQUESTING_INVALID.
				if (conflict.contains("code=no_drivers_available")) {
					wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_NO_DRIVER_AVAILABEL);
				} else if (conflict.contains("code=surge")) {
					// the surge changed since the estimate: estimate again for the watch to confirm
					requesting.remove("key_surge_confirmation_id");
					startRequest();
				} else {
					wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_REQUESTING_INVALID);
				}
			}
		});
	}

	/** Sends the ride's detail while a driver comes or drives, its end when it ends. */
	private void queryRideDetail() {
		// Removing the pending poll first keeps a forced update from queuing a second one.
		handler.removeCallbacks(poll);
		String requestId = sharedPreferenceUtils.getString("key_uber_request_id", "");
		// Without a stored id there is nothing to query; the not-found answer is sent only when
		// errors are not ignored.
		if (StringUtils.isEmpty(requestId)) {
			if (!isIgnoreErrorResult) {
				wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_RIDE_DETAIL_NOT_FOUND);
			}
			return;
		}
		Uber.getInstance().getUberAPIService().getRequestDetails(requestId, new Callback<UberRequest>() {
			@Override
			public void success(UberRequest uberRequest, Response response) {
				// Active statuses send the detail and fall through to PROCESSING, so each of them
				// schedules the next poll. Final statuses send their message and end polling, and
				// RIDER_CANCELED ends it silently.
				switch (uberRequest.getStatus()) {
					case ACCEPTED:
					case ARRIVING:
					case IN_PROGRESS:
						Map<String, String> pictures = new LinkedHashMap<String, String>();
						if (uberRequest.getDriver() != null) {
							pictures.put(uberRequest.getDriver().getPictureUrl(), ActionUtils.PATH_UBER_DRIVER_PHOTO);
						}
						if (uberRequest.getVehicle() != null) {
							pictures.put(uberRequest.getVehicle().getPictureUrl(), ActionUtils.PATH_UBER_CAR_PHOTO);
						}
						// Sent under UberRequest's simple name, the tag that UberListenerService
						// stores under key_uber_order_detail with step 6.
						sendWithPictures(uberRequest, UberRequest.class.getSimpleName(), pictures);
					case PROCESSING:
						handler.postDelayed(poll, POLL_INTERVAL);
						break;
					case NO_DRIVERS_AVAILABLE:
						wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_NO_DRIVER_AVAILABEL);
						break;
					case DRIVER_CANCELLED:
						wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_DRIVER_CANCELED);
						break;
					case COMPLETED:
						wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_COMPLETED);
						break;
					default:
						break;
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed query sends nothing more and schedules no poll, so polling stops until
				// the next start.
				if (!isIgnoreErrorResult) {
					wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_RIDE_DETAIL_NOT_FOUND);
				}
			}
		});
	}

	/**
	 * Sends the answer after the pictures it names (URL to path): each is fetched once and sent on
	 * its path under the last part of its URL, so the watch has kept it when its screen reads it.
	 */
	private void sendWithPictures(final Serializable answer, final String tag, final Map<String, String> pictures) {
		// Runs on a thread of its own, because blockingConnect and await block until the client
		// connects and each put completes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				googleApiClient.blockingConnect(30, TimeUnit.SECONDS);
				for (final Map.Entry<String, String> picture : pictures.entrySet()) {
					String url = picture.getKey();
					// Empty URLs, and URLs this service instance has already sent, are skipped.
					if (StringUtils.isEmpty(url) || sentPictures.contains(url)) {
						continue;
					}
					try {
						FileSendable sendable = new FileSendable(new URL(url).openStream()) {
							@Override
							public String getPath() {
								return picture.getValue();
							}
						};
						// The name is the text after the last slash: a URL ending in
						// /cars/black.png gives black.png.
						sendable.addData("uber_picture_name", url.substring(url.lastIndexOf("/") + 1));
						sendable.addData("uber_picture", sendable.getAsset());
						// Waiting for each put keeps the pictures ahead of the answer sent after
						// the loop.
						Wearable.DataApi.putDataItem(googleApiClient, sendable.asPutDataRequest()).await();
						// A URL is marked only after its put, so a picture that failed with
						// IOException is tried again by a later answer.
						sentPictures.add(url);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The answer goes out even when some pictures failed.
				wearableUtils.sendSerializable(answer, tag, null);
			}
		}).start();
	}

	private void cancelRide() {
		String requestId = sharedPreferenceUtils.getString("key_uber_request_id", "");
		if (StringUtils.isEmpty(requestId)) {
			wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_CANCEL_FAILED);
			return;
		}
		Uber.getInstance().getUberAPIService().deleteRequest(requestId, new Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
				// Polling stops only after Uber confirms the cancel.
				handler.removeCallbacks(poll);
				wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_CANCEL_SUCCESS);
			}

			@Override
			public void failure(RetrofitError error) {
				wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_CANCEL_FAILED);
			}
		});
	}

	private void callDriver(String phoneNumber) {
		if (StringUtils.isEmpty(phoneNumber)) {
			wearableUtils.sendMessage(ActionUtils.RESPONSE_PHONE_NUMBER_INVALID);
		} else if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			wearableUtils.sendMessage(ActionUtils.RESPONSE_PHONE_NOT_AUTHORIZED);
		} else {
			// A service has no task of its own, so the call activity needs FLAG_ACTIVITY_NEW_TASK.
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			wearableUtils.sendMessage(ActionUtils.RESPONSE_UBER_CALL_DRIVER_SUCCESS);
		}
	}

	@Override
	public void onDestroy() {
		// Drops any queued poll so that it cannot run after the service is gone.
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
