package cn.dorrolor.hf.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.SettingsActivity;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** Sign-in through the login dialog that a 1002 answer opens, and sign-out from the settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    @Rule
    public final Backend backend = new Backend();
    private SettingsActivity settings;
    private Request request;
    private SharedPreferenceUtils prefs;

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        request = RoboGuice.getInjector(settings).getInstance(Request.class);
        prefs = new SharedPreferenceUtils(settings);
    }

    @After
    public void signedOut() {
        LoginManager.IS_LOGIN = false;
        LoginManager.NICKNAME = "";
        LoginManager.HEAD_PORTRAIT_URL = "";
    }

    /** Syncs the download records, as the screens do. */
    private AtomicReference<BaseResult> syn2() {
        AtomicReference<BaseResult> result = new AtomicReference<>();
        request.post(ServiceMap.SYN_DOWNLOADED_WATCH_FACE, null, (Response.Listener<BaseResult>) result::set, null);
        return result;
    }

    /** A call needing sign-in gets no answer but opens the login dialog; its (English version's) Facebook button signs in. */
    private AlertDialog openLoginDialog() throws Exception {
        AtomicReference<BaseResult> result = syn2();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.login_by_facebook) != null);
        assertNull(result.get());
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, login.findViewById(R.id.login_by_qq).getVisibility());
        return login;
    }

    private void signInFromTheDialog() throws Exception {
        AlertDialog login = openLoginDialog();
        login.findViewById(R.id.login_by_facebook).performClick();
        assertFalse(login.isShowing());
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(settings.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signsInThroughTheChosenPlatformAndLaterCallsAreSigned() throws Exception {
        signInFromTheDialog();
        Screens.await(() -> broadcast("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS"));
        assertFalse(prefs.getString("key_access_token", "").isEmpty());
        assertTrue(LoginManager.IS_LOGIN);
        assertTrue(prefs.getBoolean("key_is_login", false));
        assertEquals("FACEBOOK", prefs.getString("key_login_platform", null));
        assertTrue(LoginManager.NICKNAME.startsWith("FACEBOOK user "));
        AtomicReference<BaseResult> signed = syn2();
        Screens.await(() -> signed.get() != null);
        assertEquals(0, signed.get().code);
    }

    @Test
    public void signsOutFromTheSettings() throws Exception {
        signInFromTheDialog();
        Screens.await(() -> !prefs.getString("key_access_token", "").isEmpty());
        settings.findViewById(R.id.settings_exit).performClick();
        Screens.await(() -> prefs.getString("key_access_token", "x").isEmpty());
        assertFalse(LoginManager.IS_LOGIN);
        assertFalse(prefs.getBoolean("key_is_login", true));
        assertTrue(broadcast("cn.dorrolor.hf.BROADCAST_EXIT_LOGIN_SUCCESS"));
        assertEquals(settings.getString(R.string.exit_login_success), ShadowToast.getTextOfLatestToast());
        settings.finish();
        assertEquals(1001, shadowOf(settings).getResultCode());
        openLoginDialog();
    }

    @Test
    public void aSignInTheServerCannotTakeLeavesNoLogin() throws Exception {
        AlertDialog login = openLoginDialog();
        Request.HOST = "http://127.0.0.1:1"; // no server there
        login.findViewById(R.id.login_by_facebook).performClick();
        Screens.await(() -> broadcast("cn.dorrolor.hf.BROADCAST_LOGIN_FAIL"));
        assertEquals(settings.getString(R.string.login_fail_and_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.IS_LOGIN);
        assertFalse(prefs.getBoolean("key_is_login", true));
        assertTrue(prefs.getString("key_access_token", "").isEmpty());
    }
}
