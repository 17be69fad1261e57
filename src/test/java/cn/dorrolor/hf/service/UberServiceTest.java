package cn.dorrolor.hf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.impl.JsonSendable;
import cn.dorrolor.riders.uber.Uber;
import cn.dorrolor.riders.uber.dto.UberProductResultDTO;
import cn.dorrolor.riders.uber.dto.UberSurgeDTO;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberStatus;
import cn.dorrolor.riders.uber.sandbox.models.SandboxProductBody;
import cn.dorrolor.riders.uber.sandbox.models.SandboxRequestBody;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import uberapi.UberApiServer;

/** The watch's Uber requests answered by the phone's UberService against the Uber API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UberServiceTest {

    private static final String PEOPLES_UBER = "93a40036-2670-4a41-bc59-1e901ca33632";

    private UberApiServer server;
    private Application app;
    private ServiceController<UberService> service;
    /** what reached the watch: response paths, and tag + JSON of each DTO */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        server = UberApiServer.start();
        Uber.HOST = server.url();
        Uber.OAUTH_HOST = server.url();
        Uber.getInstance().setAccessToken(Uber.getInstance().getUberAuthService()
                .getAuthToken("secret", "client", "authorization_code", "code-from-login", "http://localhost/uber"));
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final GoogleApiClient watch = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watch.connect();
        Wearable.MessageApi.addListener(watch, e -> received.add(e.getPath()));
        Wearable.DataApi.addListener(watch, events -> {
            for (DataEvent e : events) {
                DataMap map = DataMapItem.fromDataItem(e.getDataItem()).getDataMap();
                received.add(map.getString("/dida/data/json/tag") + " "
                        + JsonSendable.parseFromAsset(map.getAsset("/dida/data/json/content"), watch));
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Starts UberService with a watch request, as the phone's listener does. */
    private void watchAsks(String path, Object... extras) {
        Intent intent = new Intent(app, UberService.class).setAction(path);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Double) {
                intent.putExtra((String) extras[i], (Double) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        service = service == null ? Robolectric.buildService(UberService.class, intent).create()
                : service.withIntent(intent);
        service.startCommand(0, 1);
    }

    /** Runs the main looper until the watch got something, and returns what it got. */
    private String watchGets() throws InterruptedException {
        for (int i = 0; i < 500 && received.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse("nothing reached the watch", received.isEmpty());
        return received.remove(0);
    }

    /** Waits until the phone keeps the id of the ride it requested. */
    private void rideRequested() throws InterruptedException {
        for (int i = 0; i < 500 && new SharedPreferenceUtils(app).getString("key_uber_request_id", "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(new SharedPreferenceUtils(app).getString("key_uber_request_id", "").isEmpty());
    }

    private <T> T json(String got, Class<T> type, String tag) {
        assertTrue(got, got.startsWith(tag + " "));
        return JSON.parseObject(got.substring(tag.length() + 1), type);
    }

    private void sandbox(final boolean product, Object body) throws InterruptedException {
        final boolean[] done = {false};
        Callback<Response> callback = new Callback<Response>() {
            @Override public void success(Response r, Response r2) { done[0] = true; }
            @Override public void failure(RetrofitError error) { throw error; }
        };
        if (product) {
            Uber.getInstance().getUberSandboxService().putProducts(PEOPLES_UBER, (SandboxProductBody) body, callback);
        } else {
            String id = new SharedPreferenceUtils(app).getString("key_uber_request_id", "");
            Uber.getInstance().getUberSandboxService().putRequest(id, (SandboxRequestBody) body, callback);
        }
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done[0]);
    }

    @Test
    public void rideToHomeIsRequestedFollowedAndCancelled() throws InterruptedException {
        locate(39.98, 116.31);
        watchAsks(ActionUtils.REQUEST_UBER_PRODUCTS,
                "key_uber_destination_latitude", 39.91, "key_uber_destination_longitude", 116.40);
        UberProductResultDTO products = json(watchGets(), UberProductResultDTO.class, UberProductResultDTO.TAG);
        assertEquals(2, products.products.size());
        assertTrue(products.find(PEOPLES_UBER).getEstimate().startsWith("¥"));

        watchAsks(ActionUtils.REQUEST_UBER_START_REQUEST, "key_uber_product_id", PEOPLES_UBER, "key_uber_product_name", "");
        rideRequested();
        // a driver takes the ride: the next look at the ride brings the driver and car to the watch
        sandbox(false, new SandboxRequestBody(UberStatus.ACCEPTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        UberRequest ride = json(watchGets(), UberRequest.class, "UberRequest");
        assertEquals(UberStatus.ACCEPTED, ride.getStatus());
        assertEquals("Wang Lei", ride.getDriver().getName());
        assertEquals("A12345", ride.getVehicle().getLicensePlate());
        assertTrue(ride.getEta() > 0);

        watchAsks(ActionUtils.REQUEST_UBER_CANCEL_RIDE);
        assertEquals(ActionUtils.RESPONSE_UBER_CANCEL_SUCCESS, watchGets());
        watchAsks(ActionUtils.REQUEST_UBER_CANCEL_RIDE);
        assertEquals(ActionUtils.RESPONSE_UBER_CANCEL_FAILED, watchGets());
    }

    @Test
    public void noProductsNoDriverAndSurgeAreAnswered() throws InterruptedException {
        // far from every city the stand-in serves
        locate(48.85, 2.35);
        watchAsks(ActionUtils.REQUEST_UBER_PRODUCTS,
                "key_uber_destination_latitude", 48.86, "key_uber_destination_longitude", 2.29);
        assertEquals(ActionUtils.RESPONSE_UBER_PRODUCTS_NOT_FOUND, watchGets());

        locate(39.98, 116.31);
        watchAsks(ActionUtils.REQUEST_UBER_PRODUCTS_AGAIN);
        json(watchGets(), UberProductResultDTO.class, UberProductResultDTO.TAG);
        sandbox(true, new SandboxProductBody(1f, false));
        watchAsks(ActionUtils.REQUEST_UBER_START_REQUEST, "key_uber_product_id", PEOPLES_UBER);
        assertEquals(ActionUtils.RESPONSE_UBER_NO_DRIVER_AVAILABEL, watchGets());

        sandbox(true, new SandboxProductBody(1.7f, true));
        watchAsks(ActionUtils.REQUEST_UBER_START_REQUEST, "key_uber_product_id", PEOPLES_UBER);
        UberSurgeDTO surge = json(watchGets(), UberSurgeDTO.class, UberSurgeDTO.TAG);
        assertEquals(1.7, surge.surgeMultiplier, 0.001);
        assertTrue(surge.highEstimate > surge.lowEstimate);
        // a confirmation that isn't Uber's gets a 409: the watch is asked to confirm again
        watchAsks(ActionUtils.REQUEST_UBER_START_REQUEST, "key_uber_product_id", PEOPLES_UBER,
                "key_surge_confirmation_id", "stale");
        UberSurgeDTO again = json(watchGets(), UberSurgeDTO.class, UberSurgeDTO.TAG);
        assertNotNull(again.surgeConfirmationId);
        assertFalse(again.surgeConfirmationId.equals(surge.surgeConfirmationId));
        watchAsks(ActionUtils.REQUEST_UBER_START_REQUEST, "key_uber_product_id", PEOPLES_UBER,
                "key_surge_confirmation_id", again.surgeConfirmationId);
        rideRequested();
    }
}
