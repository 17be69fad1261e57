/*
 * Runs the watch's UberActivity and the phone's UberService together in one Robolectric app, with
 * the API served by a local UberApiServer whose sandbox endpoints set product availability and
 * ride status. setUp caches an auth token, grants location and call permissions, loads the engine
 * library and sends the home destination over the Data Layer before building the activity. idle
 * and waitFor drain the main looper and start each UberService intent that was requested, so watch
 * requests reach the service and its answers change the step stored under key_uber_step. The tests
 * assert on that step, on the stored request id and on the views.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.service.DynamicWatchfaceServiceTest;
import cn.dorrolor.hf.service.UberService;
import cn.dorrolor.riders.uber.Uber;
import cn.dorrolor.riders.uber.dto.UberDestinationDTO;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberStatus;
import cn.dorrolor.riders.uber.sandbox.models.SandboxProductBody;
import cn.dorrolor.riders.uber.sandbox.models.SandboxRequestBody;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import uberapi.UberApiServer;

/**
 * The watch's Uber screens driven by the phone's answers: UberActivity's requests go over the Data
 * Layer to the phone's UberService, which asks the Uber API stand-in; its answers move the steps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class, shadows = DynamicWatchfaceServiceTest.EngineInput.class)
public class UberActivityTest {

    /**
     * Product id passed to the sandbox products endpoint.
     */
    private static final String PEOPLES_UBER = "93a40036-2670-4a41-bc59-1e901ca33632";

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private UberApiServer server;
    private Application app;
    private SharedPreferenceUtils prefs;
    /**
     * Null until idle sees the first UberService intent; later intents are delivered through the
     * same controller.
     */
    private ServiceController<UberService> uberService;
    private UberActivity watch;

    @Before
    public void setUp() throws Exception {
        server = UberApiServer.start();
        // Both the API host and the OAuth host must point at the local server before any call,
        // including the token fetch below.
        Uber.HOST = server.url();
        Uber.OAUTH_HOST = server.url();
        app = RuntimeEnvironment.getApplication();
        // signed in with Uber on the phone earlier: the phone's Uber service finds the kept token
        Uber.getInstance().setAccessToken(null);
        // The token comes from the local server's OAuth endpoint and is cached under
        // UberSettingsActivity.CACHE_ACCESS_TOKEN.
        new CacheUtils(app).saveObject(Uber.getInstance().getUberAuthService().getAuthToken("secret", "client",
                "authorization_code", "code-from-login", "http://localhost/uber"), UberSettingsActivity.CACHE_ACCESS_TOKEN);
        prefs = new SharedPreferenceUtils(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        // the watch face runs, with its engine
        System.loadLibrary("engin");
        new Cocos2dxGLSurfaceView(app);

        // the phone sends the places set in its Uber settings: home in Beijing
        UberDestinationDTO places = new UberDestinationDTO();
        places.homeAddress = "东城区天安门";
        places.homeLatitude = 39.9151;
        places.homeLongitude = 116.4039;
        GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();
        new WearableUtils(app, phone).sendSerializable(places, UberDestinationDTO.TAG, null);
        // Building the activity waits until the sent destination has been stored as JSON in the
        // preferences.
        waitFor(() -> !prefs.getString("key_uber_destination_json", "").isEmpty());

        watch = Robolectric.buildActivity(UberActivity.class).setup().get();
        // Runs work the new activity posted and starts any service it requested.
        idle();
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
        // The fix is stamped with the current time and delivered through the shadow
        // LocationManager as a GPS location.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Runs the main looper; the services the phone's listener starts are started, as Android would. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Other started services are taken off the queue and dropped; only UberService intents
            // are run.
            if (!UberService.class.getName().equals(started.getComponent().getClassName())) {
                continue;
            }
            // The first intent creates the service; later ones reuse the controller, so one
            // service instance keeps its state across commands.
            uberService = uberService == null ? Robolectric.buildService(UberService.class, started).create()
                    : uberService.withIntent(started);
            uberService.startCommand(0, 1);
            // Idling after each command lets the service's replies run; they may start another
            // service, which the loop then picks up.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void waitFor(Callable<Boolean> done) throws Exception {
        // Unlike the default step of Screens.await, this idles without moving the clock and also
        // runs the requested services.
        Screens.await(this::idle, done);
    }

    private void waitForStep(final int step) throws Exception {
        // The step reads as 1 when it is unset; the wait needs the exact step, so a flow that
        // jumps past it times out after a minute.
        waitFor(() -> prefs.getInt("key_uber_step", 1) == step);
        idle();
    }

    private String text(int id) {
        return ((TextView) watch.findViewById(id)).getText().toString();
    }

    private void sandbox(Object body) throws Exception {
        // One-element array so the anonymous callback can flag success.
        final boolean[] done = {false};
        Callback<Response> callback = new Callback<Response>() {
            @Override public void success(Response r, Response r2) { done[0] = true; }
            @Override public void failure(RetrofitError error) { throw error; }
        };
        if (body instanceof SandboxProductBody) {
            Uber.getInstance().getUberSandboxService().putProducts(PEOPLES_UBER, (SandboxProductBody) body, callback);
        } else {
            // Ride status changes target the request id the service stored, so they only work once
            // a ride has been requested.
            Uber.getInstance().getUberSandboxService().putRequest(prefs.getString("key_uber_request_id", ""),
                    (SandboxRequestBody) body, callback);
        }
        waitFor(() -> done[0]);
    }

    /** The phone follows the ride every five seconds. */
    private void afterPoll() {
        // Moves the looper clock five seconds so that one scheduled poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    /** The picture an image view shows once Picasso has loaded it: the Uber stand-in's 48 px one, not the 32 px default. */
    private void waitForPicture(View view, String served) throws Exception {
        // After the picture appears, its copy under the external uber/files directory must match
        // the served file byte for byte.
        Screens.await(() -> ((ImageView) view).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == 48);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/uberapi", served)),
                Files.readAllBytes(new File(app.getExternalFilesDir("/uber/files"), served).toPath()));
    }

    /** Where a view stands on the screen. */
    private static Rect onScreen(View view) {
        // For example, a view at (10, 20) sized 50×30 gives Rect(10, 20, 60, 50).
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    @Config(qualifiers = "w200dp-h200dp-xhdpi")
    public void rideToHomeIsRequestedFollowedCalledAndCancelled() throws Exception {
        // At this position products are offered (step 2), while the position in the next test
        // gives none.
        locate(39.98, 116.31);
        watch.findViewById(R.id.uber_loc_home).performClick();
        waitForStep(2);
        assertEquals("Everyday car", text(R.id.item_product_display_name));
        waitForPicture(watch.findViewById(R.id.item_product_photo), "product.png");
        assertTrue(text(R.id.item_product_msg), text(R.id.item_product_msg).startsWith("Fare: ¥"));

        watch.findViewById(R.id.uber_start_a_ride).performClick();
        // Step 4 is set on the click itself; the request id only arrives later from the service.
        assertEquals(4, prefs.getInt("key_uber_step", 1));
        waitFor(() -> !prefs.getString("key_uber_request_id", "").isEmpty());
        assertEquals(View.VISIBLE, watch.findViewById(R.id.uber_requesting_cancel).getVisibility());

        // a driver takes the ride: the watch shows the driver and the car
        sandbox(new SandboxRequestBody(UberStatus.ACCEPTED));
        // Accepting in the sandbox and then one poll interval move the step to 6, the ride detail.
        afterPoll();
        waitForStep(6);
        waitFor(() -> "Wang Lei".equals(text(R.id.uber_ride_detail_driver_name)));
        assertEquals("A12345", text(R.id.uber_ride_detail_plate));
        assertEquals("Toyota Corolla", text(R.id.uber_ride_detail_car_modal));
        assertEquals("min", text(R.id.uber_ride_detail_unit));
        waitForPicture(watch.findViewById(R.id.uber_ride_detail_driver_photo), "driver.png");
        waitForPicture(watch.findViewById(R.id.uber_ride_detail_car), "car.png");
        // on the watch's screen no button covers the driver's photo, number or the plate
        Rect screen = onScreen(watch.getWindow().getDecorView());
        for (int shown : new int[]{R.id.uber_ride_detail_driver_photo, R.id.uber_ride_detail_driver_phone, R.id.uber_ride_detail_plate}) {
            Rect view = onScreen(watch.findViewById(shown));
            // Each view must lie wholly inside the 200×200 dp screen, which is 400×400 px at
            // xhdpi.
            assertTrue(view + " off " + screen, screen.contains(view));
            for (int button : new int[]{R.id.uber_ride_detail_cancel, R.id.uber_ride_detail_phone_call, R.id.uber_ride_detail_car_modal_image}) {
                // Rect.intersects is strict, so a view that only shares an edge with a button
                // still passes.
                assertFalse(view + " under " + onScreen(watch.findViewById(button)), Rect.intersects(view, onScreen(watch.findViewById(button))));
            }
        }

        // call the driver: the phone dials
        watch.findViewById(R.id.uber_ride_detail_phone_call).performClick();
        waitFor(() -> {
            // peek leaves the intent queued so that the next assertion can take it and check its
            // number.
            Intent call = shadowOf(app).peekNextStartedActivity();
            return call != null && Intent.ACTION_CALL.equals(call.getAction());
        });
        assertEquals("tel:+8613800000001", shadowOf(app).getNextStartedActivity().getDataString());

        // a short press only tells how to cancel; a long press cancels
        watch.findViewById(R.id.uber_ride_detail_cancel).performClick();
        assertEquals(watch.getString(R.string.uber_long_press_to_cancel_ride), ShadowToast.getTextOfLatestToast());
        watch.findViewById(R.id.uber_ride_detail_cancel).performLongClick();
        waitFor(() -> watch.getString(R.string.uber_ride_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        idle();
        // After the cancel the step goes back to 1, where the destination buttons show again.
        assertEquals(1, prefs.getInt("key_uber_step", 0));
        assertEquals(View.VISIBLE, watch.findViewById(R.id.uber_loc_home).getVisibility());
    }

    @Test
    public void surgeAndErrorAnswersAreShownOnTheWatch() throws Exception {
        // no products where the phone is
        locate(48.85, 2.35);
        watch.findViewById(R.id.uber_loc_home).performClick();
        // Step -3 is the no-products error; once located again, the correct button retries and
        // reaches step 2.
        waitForStep(-3);
        assertEquals(watch.getString(R.string.uber_err_products_not_found), text(R.id.uber_error_msg));
        locate(39.98, 116.31);
        watch.findViewById(R.id.uber_error_correct).performClick();
        waitForStep(2);

        // no driver
        sandbox(new SandboxProductBody(1f, false));
        watch.findViewById(R.id.uber_start_a_ride).performClick();
        waitForStep(7);
        assertEquals(watch.getString(R.string.uber_err_no_driver_accept), text(R.id.uber_error_msg));

        // drivers again, at a surge: the watch asks to confirm it, and the ride is requested
        sandbox(new SandboxProductBody(1.7f, true));
        watch.findViewById(R.id.uber_error_correct).performClick();
        waitForStep(3);
        assertEquals("Surge ×1.7", text(R.id.uber_surge_multiplier));
        watch.findViewById(R.id.uber_surge_accept).performClick();
        waitFor(() -> !prefs.getString("key_uber_request_id", "").isEmpty());
        // Kept so the last wait ends only when a different request id has been stored.
        String firstRide = prefs.getString("key_uber_request_id", "");

        // the driver cancels; asking again with the used confirmation gets a 409 surge: confirm again
        sandbox(new SandboxRequestBody(UberStatus.DRIVER_CANCELLED));
        afterPoll();
        // Step 8 shows the driver-cancelled message; retrying returns to the surge confirmation.
        waitForStep(8);
        assertEquals(watch.getString(R.string.uber_err_driver_canceled), text(R.id.uber_error_msg));
        watch.findViewById(R.id.uber_error_correct).performClick();
        waitForStep(3);
        watch.findViewById(R.id.uber_surge_accept).performClick();
        waitFor(() -> !prefs.getString("key_uber_request_id", "").equals(firstRide));
    }

    /** Speaks to the watch: the recogniser UberActivity starts answers the text. */
    private void say(String text) {
        // Takes the activity started for result, which must be speech recognition, and answers it
        // with the text as the only result.
        Intent recognizer = shadowOf(watch).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
        ArrayList<String> results = new ArrayList<>();
        results.add(text);
        shadowOf(watch).receiveResult(recognizer, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, results));
    }

    @Test
    public void destinationBySpeechIsPickedFromTheSuggestions() throws Exception {
        locate(39.98, 116.31);
        // the first time, the voice button shows how to speak first
        watch.findViewById(R.id.uber_loc_voice).performClick();
        idle();
        watch.findViewById(R.id.uber_known).performClick();
        // The recognition intent is started only after uber_known is clicked, so say finds it
        // here.
        say("去东城区");
        waitForStep(11);
        WearableListView places = (WearableListView) watch.findViewById(R.id.wearable_list);
        // Step 11 is the suggestion list; this first query offers two places.
        assertEquals(2, places.getAdapter().getItemCount());

        // a second time straight to speech; only the new place is suggested
        watch.toDestinationView();
        idle();
        watch.findViewById(R.id.uber_loc_voice).performClick();
        say("到中关村");
        waitForStep(11);
        places = (WearableListView) watch.findViewById(R.id.wearable_list);
        assertEquals(1, places.getAdapter().getItemCount());
        // Advances the clock 100 ms so that work the list posted runs before its first row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        places.getChildAt(0).performClick();
        // Picking a suggestion asks for products just as choosing home does, reaching step 2.
        waitForStep(2);
        assertEquals("Everyday car", text(R.id.item_product_display_name));
    }
}
