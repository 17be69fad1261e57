package cn.dorrolor.hf.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import backend.BackendServer;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.SettingsActivity;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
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

    private static BackendServer server;
    private SettingsActivity settings;
    private Request request;
    private SharedPreferenceUtils prefs;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        Request.HOST = server.url();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        request = RoboGuice.getInjector(settings).getInstance(Request.class);
        prefs = new SharedPreferenceUtils(settings);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Syncs the download records, as the screens do; answers the code, or null when Request withholds it. */
    private BaseResult syn2() throws Exception {
        final AtomicReference<BaseResult> result = new AtomicReference<>();
        request.post(ServiceMap.SYN_DOWNLOADED_WATCH_FACE, null, new Response.Listener<BaseResult>() {
            @Override
            public void onResponse(BaseResult response) {
                result.set(response);
            }
        }, null);
        for (int i = 0; i < 100 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    /** A call needing sign-in opens the login dialog; its (English version's) Facebook button signs in. */
    private AlertDialog openLoginDialog() throws Exception {
        assertEquals(null, syn2());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.login_by_facebook) != null;
            }
        });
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
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast("cn.dorrolor.hf.BROADCAST_LOGIN_SUCCESS");
            }
        });
        assertFalse(prefs.getString("key_access_token", "").isEmpty());
        assertTrue(LoginManager.IS_LOGIN);
        assertTrue(prefs.getBoolean("key_is_login", false));
        assertEquals("FACEBOOK", prefs.getString("key_login_platform", null));
        assertTrue(LoginManager.NICKNAME.startsWith("FACEBOOK user "));
        assertEquals(0, syn2().code);
    }

    @Test
    public void signsOutFromTheSettings() throws Exception {
        signInFromTheDialog();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !prefs.getString("key_access_token", "").isEmpty();
            }
        });
        settings.findViewById(R.id.settings_exit).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return prefs.getString("key_access_token", "x").isEmpty();
            }
        });
        assertFalse(LoginManager.IS_LOGIN);
        assertFalse(prefs.getBoolean("key_is_login", true));
        assertTrue(broadcast("cn.dorrolor.hf.BROADCAST_EXIT_LOGIN_SUCCESS"));
        assertEquals(settings.getString(R.string.exit_login_success), ShadowToast.getTextOfLatestToast());
        settings.finish();
        assertEquals(1001, shadowOf(settings).getResultCode());
        assertEquals(null, syn2());
    }

    @Test
    public void aSignInTheServerCannotTakeLeavesNoLogin() throws Exception {
        AlertDialog login = openLoginDialog();
        BackendServer gone = BackendServer.start();
        gone.stop();
        Request.HOST = gone.url();
        login.findViewById(R.id.login_by_facebook).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return broadcast("cn.dorrolor.hf.BROADCAST_LOGIN_FAIL");
            }
        });
        assertEquals(settings.getString(R.string.login_fail_and_try_later), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginManager.IS_LOGIN);
        assertFalse(prefs.getBoolean("key_is_login", true));
        assertTrue(prefs.getString("key_access_token", "").isEmpty());
    }
}
