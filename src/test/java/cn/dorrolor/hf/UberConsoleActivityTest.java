/*
 * Exercises the Uber settings screen's two menu entries under Robolectric. Both Uber hosts point
 * at a local UberApiServer, and an access token is taken from that server before each test. The
 * help entry must open UberHelpActivity, and its video view must start an ACTION_VIEW intent. The
 * console entry opens UberConsoleActivity twice with the same intent. The first time no request id
 * is stored, so a status tap only gives a toast. The second time a ride has been posted through
 * the API client and its id saved under key_uber_request_id, and the log must show the ride moving
 * from processing to arriving.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.riders.uber.Uber;
import cn.dorrolor.riders.uber.endpoints.models.requests.RideRequestBody;
import cn.dorrolor.riders.uber.endpoints.models.requests.UberRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import uberapi.UberApiServer;

/** The Uber settings' menu: help with its video, and the sandbox console that drives a ride. */
@RunWith(RobolectricTestRunner.class)
public class UberConsoleActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private UberApiServer server;
    private Application app;

    @Before
    public void setUp() {
        server = UberApiServer.start();
        // Set before any call on the Uber singleton, so the token exchange and the ride calls
        // below reach the local server.
        Uber.HOST = server.url();
        Uber.OAUTH_HOST = server.url();
        // getAuthToken returns the token directly, so every Uber call in the test is authorised
        // before any activity is built.
        Uber.getInstance().setAccessToken(Uber.getInstance().getUberAuthService()
                .getAuthToken("secret", "client", "authorization_code", "code-from-login", "http://localhost/uber"));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void helpAndSandboxConsoleFromTheSettings() throws Exception {
        ((FoxApplication) app).IS_ENABLE_DEV_TOOLS = true;
        // The dev-tools flag set just above is already in place when this screen is created and
        // builds its menu.
        Activity settings = Robolectric.buildActivity(UberSettingsActivity.class).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_uber_help);
        // getNextStartedActivity takes the oldest started intent off the queue, so each check sees
        // the intent from the click just before it.
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(UberHelpActivity.class.getName(), help.getComponent().getClassName());
        // The help screen is built from the exact intent the menu started, so whatever extras it
        // carries reach onCreate.
        Activity helpScreen = Robolectric.buildActivity(UberHelpActivity.class, help).setup().get();
        helpScreen.findViewById(R.id.uber_help_video).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(helpScreen).getNextStartedActivity().getAction());

        shadowOf(settings).clickMenuItem(R.id.action_uber_console);
        Intent console = shadowOf(settings).getNextStartedActivity();
        assertEquals(UberConsoleActivity.class.getName(), console.getComponent().getClassName());

        // no ride yet: a status can't be set, and the console says so
        Activity empty = Robolectric.buildActivity(UberConsoleActivity.class, console).setup().get();
        // Nothing is stored under key_uber_request_id yet, so this tap must end in the toast
        // checked next.
        empty.findViewById(R.id.rider_status_accepted).performClick();
        assertEquals("没有找到订单信息，请先发起请求。", ShadowToast.getTextOfLatestToast());
        // getLatestDialog must be non-null here, so the screen did create a dialog, but it must
        // not be left showing when there is no ride.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a ride requested (as UberService does): the console shows it and moves it on
        final String[] id = {null};
        // The one-element array lets the anonymous callback hand the request id back to the test;
        // it stays null until success runs.
        Uber.getInstance().getUberAPIService().postRequest(new RideRequestBody("93a40036-2670-4a41-bc59-1e901ca33632",
                39.98, 116.31, 39.91, 116.40, null), new Callback<UberRequest>() {
            @Override public void success(UberRequest r, Response response) { id[0] = r.getRequestId(); }
            // Rethrows the Retrofit error so that a failed post is not silently swallowed.
            @Override public void failure(RetrofitError error) { throw error; }
        });
        // A Retrofit Callback is delivered asynchronously, so the test polls until the id has been
        // set.
        Screens.await(() -> id[0] != null);
        new SharedPreferenceUtils(app).put("key_uber_request_id", id[0]);
        // A second console is built from the same intent; it finds the id just saved when it is
        // set up.
        Activity drive = Robolectric.buildActivity(UberConsoleActivity.class, console).setup().get();
        final TextView log = (TextView) drive.findViewById(R.id.rider_console_log);
        // The log is filled asynchronously from the server, which first reports the new ride as
        // processing.
        Screens.await(() -> log.getText().toString().contains("订单状态：processing"));
        // Tapping arriving changes the ride's status on the server, and the log is refreshed with
        // the new status.
        drive.findViewById(R.id.rider_status_arriving).performClick();
        Screens.await(() -> log.getText().toString().contains("订单状态：arriving"));
        // The full log text is the failure message, so a missing name shows what the console
        // actually printed.
        assertTrue(log.getText().toString(), log.getText().toString().contains("名字：Wang Lei"));
    }
}
