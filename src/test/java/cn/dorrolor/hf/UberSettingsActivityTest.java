/*
 * Tests the Uber settings screen's sign-in and place setup under Robolectric. Both Uber hosts
 * point at a local UberApiServer, there is no access token, and location and phone permissions are
 * granted. The first test plays the OAuth round trip: it fetches the sign-in URL without following
 * redirects and hands the Location header back as the activity result. It then picks a home place
 * in LocationSelectActivity and syncs the places into shared preferences. The second test delivers
 * the same redirect as a browsable VIEW intent through the activity controller instead of as an
 * activity result.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.riders.uber.Uber;
import cn.dorrolor.riders.uber.dto.UberDestinationDTO;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import uberapi.UberApiServer;

/** The phone's Uber plug-in: sign in with Uber, see the account, set home and send the places to the watch. */
@RunWith(RobolectricTestRunner.class)
public class UberSettingsActivityTest {

    /**
     * Each test gets a fresh server from setUp, and tearDown stops it.
     */
    private UberApiServer server;

    @Before
    public void setUp() {
        server = UberApiServer.start();
        Uber.HOST = server.url();
        Uber.OAUTH_HOST = server.url();
        // With the token cleared, the settings screen starts the sign-in page as soon as it is set
        // up.
        Uber.getInstance().setAccessToken(null);
        // Granted up front so that the screen's and the picker's permission checks for location
        // and calls succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls until the view shows exactly the given text; a partial match or extra whitespace does
     * not count.
     */
    private static void waitFor(TextView view, String text) throws Exception {
        Screens.await(() -> text.equals(view.getText().toString()));
    }

    @Test
    public void signInSetHomeAndSendPlacesToWatch() throws Exception {
        // Setup with no token starts the sign-in page for a result, which is the first intent
        // taken below.
        Activity settings = Robolectric.buildActivity(UberSettingsActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);

        // not signed in: Uber's sign-in page opens; its answer is the redirect with a code
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, signIn.intent.getAction());
        HttpURLConnection page = (HttpURLConnection) new URL(signIn.intent.getDataString()).openConnection();
        // Redirects are not followed, so the server's 302 is seen and its Location header, the
        // redirect URI carrying the code, can be handed back.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        // The redirect URI as the result's data is how the screen gets the authorization code; the
        // profile then loads asynchronously.
        shadow.receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(page.getHeaderField("Location"))));
        waitFor((TextView) settings.findViewById(R.id.uber_settings_display_name), "Zhang Wei");
        assertEquals("zhang.wei@example.com", ((TextView) settings.findViewById(R.id.uber_settings_email)).getText().toString());
        // The code exchange has left a token in the Uber singleton.
        assertNotNull(Uber.getInstance().getAccessToken());

        // home: a long press on the map picks the place, the address is looked up
        settings.findViewById(R.id.uber_settings_home_address_edit).performClick();
        // The edit button starts LocationSelectActivity for a result; the picker is built from
        // that intent so its result belongs to this request.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        LocationSelectActivity select = Robolectric.buildActivity(LocationSelectActivity.class, pick.intent).setup().get();
        // Calls the map's long-click handler directly, with a point in Baidu coordinates.
        select.onMapLongClick(new LatLng(39.9906, 116.3237));
        EditText address = (EditText) select.findViewById(R.id.location_address);
        // The address lookup runs asynchronously, so the test waits for the field to be filled.
        waitFor(address, "北京市海淀区中关村");
        select.findViewById(R.id.location_confirm).performClick();
        // Confirm sets the result and finishes the picker. The two activities are built
        // separately, so the result is copied into the settings screen by hand.
        assertTrue(select.isFinishing());
        ShadowActivity selectShadow = shadowOf(select);
        shadow.receiveResult(pick.intent, selectShadow.getResultCode(), selectShadow.getResultIntent());
        assertEquals("北京市海淀区中关村", ((TextView) settings.findViewById(R.id.uber_settings_home_address)).getText().toString());

        // the places reach the watch, which says so
        settings.findViewById(R.id.uber_settings_syn_destinations).performClick();
        // The sync writes the places as JSON into this app's shared preferences, which are read
        // back through this helper.
        final SharedPreferenceUtils watch = new SharedPreferenceUtils(settings);
        // The success toast can appear after the click returns, so it is awaited before the JSON
        // is read.
        Screens.await(() -> settings.getString(R.string.uber_destination_init_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(settings.getString(R.string.uber_destination_init_success), ShadowToast.getTextOfLatestToast());
        // Parsed with fastjson into the same DTO type the sync wrote.
        UberDestinationDTO places = JSON.parseObject(watch.getString("key_uber_destination_json", ""), UberDestinationDTO.class);
        assertEquals("北京市海淀区中关村", places.homeAddress);
        // the map's point comes back in GCJ coordinates, a few hundred metres from Baidu's
        assertEquals(39.9906, places.homeLatitude, 0.01);
        assertEquals(116.3237, places.homeLongitude, 0.01);
        assertTrue(places.homeLatitude != 39.9906);
        // No company place was set, so its latitude is stored as -1.
        assertEquals(-1, places.companyLatitude, 0);
    }

    @Test
    public void signInCompletesWhenTheBrowserOpensTheRedirect() throws Exception {
        // The controller is kept so that a new intent can be delivered to the running activity.
        ActivityController<UberSettingsActivity> controller = Robolectric.buildActivity(UberSettingsActivity.class).setup();
        UberSettingsActivity settings = controller.get();
        Intent signIn = shadowOf(settings).getNextStartedActivityForResult().intent;
        HttpURLConnection page = (HttpURLConnection) new URL(signIn.getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        // Rebuilt the way a browser opens the redirect: a VIEW action, the redirect URI and the
        // browsable category.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))
                .addCategory(Intent.CATEGORY_BROWSABLE);

        // the browser's view of the redirect comes back to this screen, as a new intent
        ResolveInfo target = settings.getPackageManager().resolveActivity(redirect, 0);
        assertEquals(UberSettingsActivity.class.getName(), target.activityInfo.name);
        // newIntent hands the redirect to the running activity, which must take the code from its
        // data and finish sign-in, just as the result path does.
        controller.newIntent(redirect);
        waitFor((TextView) settings.findViewById(R.id.uber_settings_display_name), "Zhang Wei");
    }
}
