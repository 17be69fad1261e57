/*
 * Drives UpdateManager.check and AppChannelManager.validate from an AboutUsActivity under
 * Robolectric, against the Backend rule's server, and checks the toasts, dialogs, queued downloads
 * and preferences they leave behind. The update test runs one check per state, in order: up to
 * date, then an older install offered a download, then the downloaded file in place and its
 * install offered, then an unreachable host. The channel test first picks a watch system from the
 * chooser dialog. It then installs a companion package and validates again with a fresh manager.
 * Both tests find the pending download through the id saved under key_channel_downloading_id.
 */
package cn.dorrolor.hf.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.AboutUsActivity;
import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.net.NetworkListener;
import cn.dorrolor.hf.net.Request;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/**
 * The drawer's update check and the watch-system check, on a phone screen as WatchFaceActivity
 * runs them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndChannelTest {

    /**
     * JUnit applies the rule around each test, and its url() is the base that the asserted
     * download URIs start with.
     */
    @Rule
    public final Backend backend = new Backend();
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the dialogs the managers
        // show have a live activity to attach to.
        activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
    }

    /**
     * Blocks until the listener built by into has stored an answer. Callers set ref back to null
     * before each check so that a stale answer isn't taken for the new one.
     */
    private static void await(AtomicReference<String> ref) throws Exception {
        Screens.await(() -> ref.get() != null);
    }

    /**
     * Maps a check's outcome to one string, "ok" on success and the error message otherwise, so a
     * single await and assertEquals covers both outcomes.
     */
    private static NetworkListener into(final AtomicReference<String> ref) {
        return new NetworkListener() {
            @Override
            public void onSuccess() {
                ref.set("ok");
            }

            @Override
            public void onError(String msg) {
                ref.set(msg);
            }
        };
    }

    /**
     * Looks up the request the code under test queued, through the id it saved in preferences. The
     * assertion fails when no id was saved, since the default is -1.
     */
    private ShadowDownloadManager.ShadowRequest lastDownload() {
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = new SharedPreferenceUtils(activity).getLong("key_channel_downloading_id", -1L);
        assertTrue(id >= 0);
        return shadowOf(shadowOf(dm).getRequest(id));
    }

    @Test
    public void newerReleaseOffersItsDownload() throws Exception {
        UpdateManager updateManager = RoboGuice.getInjector(activity).getInstance(UpdateManager.class);
        // Without this, an up-to-date result would show no toast, and the first assertion on the
        // latest toast would fail.
        updateManager.enableToastAlreadyUpdate();
        AtomicReference<String> answer = new AtomicReference<>();
        updateManager.check(into(answer));
        await(answer);
        assertEquals("ok", answer.get());
        assertEquals(activity.getString(R.string.already_has_latest_version), ShadowToast.getTextOfLatestToast());

        // an older app is installed
        PackageInfo installed = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // A versionCode below the served release's makes the next check treat that release as
        // newer and offer it.
        installed.versionCode = 20000;
        answer.set(null);
        updateManager.check(into(answer));
        await(answer);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals(activity.getString(R.string.update_content, "2.6.3.3-2", "Faster lists and search."), message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted to the main looper, so the toast and the download
        // request exist before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.update_start_download), ShadowToast.getTextOfLatestToast());
        assertEquals(backend.url() + "/apk/official.apk", lastDownload().getUri().toString());

        // the system's download manager fetches the package (the host's part); asked again, the
        // downloaded package has the answer's length, so its install is offered
        try (InputStream apk = new URL(lastDownload().getUri().toString()).openStream()) {
            // Writes the served bytes where the request said they should land, which is the system
            // download's part. Files.copy refuses an existing target, so this step works once per
            // run.
            Files.copy(apk, Paths.get(lastDownload().getDestination().getPath()));
        }
        answer.set(null);
        updateManager.check(into(answer));
        await(answer);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the started intent instead of launching anything, so the install
        // offer can be read back here.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // no answer from the server
        Request.HOST = "http://127.0.0.1:1";
        answer.set(null);
        updateManager.check(into(answer));
        await(answer);
        assertEquals(activity.getString(R.string.fail_to_check_update), answer.get());
    }

    @Test
    public void watchSystemChosenThenItsAppVersionDownloads() throws Exception {
        AppChannelManager channel = RoboGuice.getInjector(activity).getInstance(AppChannelManager.class);
        // no companion app installed: the user picks the watch system
        channel.reset();
        channel.validate();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter systems = chooser.getListView().getAdapter();
        // The chooser lists four systems, and position 2 is Ticwear, which the click below
        // selects.
        assertEquals(4, systems.getCount());
        assertEquals("Ticwear", systems.getItem(2));
        shadowOf(chooser.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();

        // this package is the official channel, so the Ticwear version is offered
        assertFalse(channel.isMatch());
        AlertDialog wrong = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.app_channel_wrong_content, "Ticwear"),
                ((TextView) wrong.findViewById(android.R.id.message)).getText().toString());
        // The choice is saved under key_wear_sdk in upper case.
        assertEquals("TICWEAR", new SharedPreferenceUtils(activity).getString("key_wear_sdk"));
        wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download id may only be saved after the click's work has finished, so the test polls
        // for it rather than reading it straight away.
        Screens.await(() -> new SharedPreferenceUtils(activity).getLong("key_channel_downloading_id", -1L) >= 0);
        ShadowDownloadManager.ShadowRequest download = lastDownload();
        assertEquals(backend.url() + "/apk/ticwear.apk", download.getUri().toString());
        // The destination file name carries the chosen system and the release version.
        assertTrue(download.getDestination().toString().endsWith("updates/didabiaopan-channel-TICWEAR-2.6.3.3-2.apk"));

        // the Android Wear companion installed: this official package matches it
        PackageInfo wear = new PackageInfo();
        wear.packageName = "com.google.android.wearable.app";
        shadowOf(activity.getPackageManager()).installPackage(wear);
        // A new manager is taken from the injector, then reset and validated again, so it reads
        // the newly installed companion package.
        AppChannelManager fresh = RoboGuice.getInjector(activity).getInstance(AppChannelManager.class);
        fresh.reset();
        fresh.validate();
        assertTrue(fresh.isMatch());
        assertEquals("ANDROID_WEAR", new SharedPreferenceUtils(activity).getString("key_wear_sdk"));
    }
}
