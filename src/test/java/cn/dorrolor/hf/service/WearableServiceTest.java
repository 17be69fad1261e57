/*
 * Runs the phone side (WearableUtils) and the watch's handling in one Robolectric process over a
 * GoogleApiClient with the Wearable API. Every message sent back is captured by a listener into
 * answers. setUp must run first: it connects the client, clears the static WatchfaceManager and
 * registers the listener. The tests send face packages and check how each is stored, applied or
 * refused, and with what reason. They also check that a request for watch info and broadcast
 * phone-state and weather requests reach the other side and are answered.
 */
package cn.dorrolor.hf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.connect.WearableUtils;
import cn.dorrolor.hf.connect.impl.ZipSendable;
import cn.dorrolor.hf.dto.PhoneStateInfo;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.Watchface;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.utils.WatchfaceManager;
import cn.dorrolor.hf.utils.WatchfaceSendManager;

import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/** Phone and watch over the Data Layer: faces, answers, watch info and the watch's requests. */
@RunWith(RobolectricTestRunner.class)
public class WearableServiceTest {

    /**
     * The same stub package the download tests fetch; PREVIEW is used as the download record's
     * image.
     */
    private static final File FACE = new File("stubs/data/backend/faces/d1da0001.dida");
    private static final File PREVIEW = new File("stubs/data/backend/faces/d1da0001.png");

    private Application app;
    private GoogleApiClient client;
    private WearableUtils phone;
    /** messages the watch sent back, as "path id:text" */
    private final List<String> answers = new ArrayList<String>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        phone = new WearableUtils(app, client);
        // the process-wide WatchfaceManager keeps the first context it got: an earlier test's files
        ReflectionHelpers.setStaticField(WatchfaceManager.class, "watchfaceManager", null);
        // A message with no data is recorded with an empty text after the space. A weather request
        // therefore appears as "<path> " with a trailing space, which is what the last test
        // expects.
        Wearable.MessageApi.addListener(client, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent e) {
                answers.add(e.getPath() + " " + (e.getData() == null ? "" : new String(e.getData())));
            }
        });
    }

    /**
     * Returns on the first captured answer. The tests remove each answer as they check it, so the
     * next wait holds for a new one.
     */
    private void waitForAnswer() throws Exception {
        Screens.await(() -> !answers.isEmpty());
    }

    /** As the phone's cards send a package (FragmentIndex). */
    private void sendFace(String id, File pkg, boolean useImmediately) {
        // The keys mirror what the phone's cards put in a package. When useImmediately is false
        // the watch only stores the face: the s0 case answers with a save-success path and sets no
        // current id.
        ZipSendable sendable = new ZipSendable(pkg);
        sendable.addData("watchface_id", id);
        sendable.addData("watchface_package", sendable.getAsset());
        sendable.addData("watchface_package_name", id + ".dida");
        sendable.addData("watchface_use_immediately", useImmediately);
        sendable.addData("current_watch_face_format", "DIDA");
        sendable.addData("watchface_features", "");
        phone.sendAsset(sendable, null);
    }

    @Test
    public void faceSentFromThePhoneIsAppliedAnsweredAndKeptOnTheWatch() throws Exception {
        // The record is saved before sending. Its name and format are what the test later expects
        // on the Watchface row the phone keeps.
        final FoxDB db = FoxDB.create(app, "db_watch_face.db", 3);
        WatchFaceDownloadRecord record = new WatchFaceDownloadRecord("d1da0001");
        record.name = "Blue Minute";
        record.imageUrl = PREVIEW.getAbsolutePath();
        record.imageShape = ImageShape.FULL_CIRCLE;
        record.watchFaceFormat = "DIDA";
        db.getCurrentSession().save(record);
        SharedPreferenceUtils prefs = new SharedPreferenceUtils(app);
        // With the ask dialog turned off and persisting turned on, the send manager keeps the face
        // on its own. That Watchface row is what the test waits for.
        prefs.put("key_need_to_show_persist_to_watch_dialog", false);
        prefs.put("key_persist_to_watch", true);
        WatchfaceManager watchfaceManager = WatchfaceManager.getInstanse(app);
        // The manager comes from the injector, not an activity. It is wired to the same
        // WatchfaceManager and phone link, then given onCreate and onResume before any face is
        // sent.
        WatchfaceSendManager sendManager = RoboGuice.getInjector(app).getInstance(WatchfaceSendManager.class);
        sendManager.setWatchfaceManager(watchfaceManager);
        sendManager.setWearableUtils(phone);
        sendManager.onCreate(null);
        sendManager.onResume(null);

        sendFace("d1da0001", FACE, true);
        // The kept row is the last effect of the exchange, so once it exists the answer and the
        // files checked below are already in place.
        Screens.await(() -> db.getCurrentSession().findObject("id = ?", new Object[]{"d1da0001"}, Watchface.class) != null);

        // the watch stored and applied the package and answered
        assertEquals(ActionUtils.ACTION_WATCHFACE_CHANGED_SUCCESS + " d1da0001", answers.get(0));
        assertTrue(new File(app.getExternalFilesDir("watchfaces"), "d1da0001.dida").isFile());
        assertTrue(new File(app.getExternalFilesDir("dida"), "watch.json").isFile());
        assertEquals("DIDA", prefs.getString("current_watch_face_format"));
        assertEquals("d1da0001", prefs.getString("current_watchface_id"));
        // the phone marked it current and, as chosen, kept it on the watch: preview and row
        assertEquals("d1da0001", watchfaceManager.getCurrentWatchFaceId());
        Watchface kept = db.getCurrentSession().findObject("id = ?", new Object[]{"d1da0001"}, Watchface.class);
        assertEquals("Blue Minute", kept.name);
        assertEquals(WatchFaceFormat.DIDA, kept.watchFaceFormat);
        // A file named by the bare id, without ".dida", is the kept preview. A non-zero length
        // shows its bytes were written.
        assertTrue(new File(app.getExternalFilesDir("watchfaces"), "d1da0001").length() > 0);
    }

    @Test
    public void watchAnswersWhyAFaceFailed() throws Exception {
        // not a zip: stored, but it can't be unpacked
        File broken = new File(app.getFilesDir(), "broken.dida");
        // An empty file is stored like any package but cannot be opened as a zip. The answer is
        // "<path> b0:<reason>", so index 1 of the split on ":" is the reason text.
        new java.io.FileOutputStream(broken).close();
        sendFace("b0", broken, true);
        waitForAnswer();
        String unzip = answers.remove(0);
        assertTrue(unzip, unzip.startsWith(ActionUtils.ACTION_WATCHFACE_CHANGED_FAIL_FOR_UNZIP_FAIL + " b0:"));
        assertEquals("The watch face package could not be unpacked", unzip.split(":")[1]);

        // no room for the package: it can't be written
        assertTrue(new File(app.getExternalFilesDir("watchfaces"), "f0.dida").mkdirs());
        sendFace("f0", FACE, true);
        waitForAnswer();
        String noRoom = answers.remove(0);
        assertTrue(noRoom, noRoom.startsWith(ActionUtils.ACTION_WATCHFACE_CHANGED_FAIL_FOR_NO_MORE_ROM + " f0:"));
        assertEquals("There is no room left on the watch for this watch face", noRoom.split(":")[1]);

        // only kept, not applied
        sendFace("s0", FACE, false);
        waitForAnswer();
        assertEquals(ActionUtils.ACTION_WATCHFACE_SAVE_SUCCESS + " s0", answers.remove(0));
        assertTrue(new File(app.getExternalFilesDir("watchfaces"), "s0.dida").isFile());
        // No current id is set, because a face that is only saved is never applied.
        assertEquals(null, new SharedPreferenceUtils(app).getString("current_watchface_id"));
    }

    @Test
    public void phoneLearnsTheWatchModel() throws Exception {
        final CacheUtils cache = new CacheUtils(app);
        // as WatchFaceActivity asks when it has no watch_info.cache
        phone.sendMessage(ActionUtils.REQUEST_WATCH_INFO);
        // The watch's answer is cached as watch_info.cache. Its model equals Build.MODEL because
        // both sides run on the same simulated device.
        Screens.await(() -> cache.isExistDataCache("watch_info.cache"));
        WatchInfoDTO info = (WatchInfoDTO) cache.readObject("watch_info.cache");
        assertEquals(android.os.Build.MODEL, info.modal);
        assertTrue(info.screenWidth > 0);
        assertNotNull(new SharedPreferenceUtils(app).getString("key_watch_image_shape"));
    }

    @Test
    public void watchRequestsReachThePhoneAndAreAnswered() throws Exception {
        PhoneStateInfo state = new PhoneStateInfo();
        // Battery is seeded at 77 and must still be 77 after the request, while the counts come
        // from the preferences set below (2 missed calls, 5 unread messages).
        state.phoneBatteryData.battery = 77;
        final CacheUtils cache = new CacheUtils(app);
        cache.saveObject(state, PhoneStateInfo.TAG);
        // the counts as the phone's PhoneStateManager keeps them
        final SharedPreferenceUtils prefs = new SharedPreferenceUtils(app);
        prefs.put("key_missed_call", 2);
        prefs.put("key_unread_sms", 5);
        // the first thing on the link brings up the listener services
        Wearable.MessageApi.sendMessage(client, "peer", "/dida/hello", null);
        shadowOf(Looper.getMainLooper()).idle();

        // as the watch face asks for phone state (UberActivityTest has the watch's ride requests)
        app.sendBroadcast(new Intent(ActionUtils.REQUEST_PHONE_BASE_INFO));
        Screens.await(() -> ((PhoneStateInfo) cache.readObject(PhoneStateInfo.TAG)).phoneStateData.unReadSmsCount == 5);
        assertEquals(2, ((PhoneStateInfo) cache.readObject(PhoneStateInfo.TAG)).phoneStateData.missedCallCount);
        assertEquals(77, ((PhoneStateInfo) cache.readObject(PhoneStateInfo.TAG)).phoneBatteryData.battery);
    }

    @Test
    public void aWatchRequestReachesThePhoneOnceAfterTheServiceWasCreatedAgain() throws Exception {
        // Creating, destroying and creating the service again must not leave two receivers. The
        // 200 ms sleep and looper idle give any duplicate answer time to arrive, so the list is
        // checked to hold exactly one entry.
        Robolectric.buildService(WearableService.class).create().destroy();
        Robolectric.buildService(WearableService.class).create();
        app.sendBroadcast(new Intent(ActionUtils.REQUEST_WEATHER_INFO));
        waitForAnswer();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + ActionUtils.REQUEST_WEATHER_INFO + " ]", answers.toString());
    }
}
