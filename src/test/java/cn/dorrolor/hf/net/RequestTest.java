package cn.dorrolor.hf.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import backend.BackendServer;
import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.helper.WatchfaceData;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;
import cn.dorrolor.hf.net.response.WatchFaceResult;
import cn.dorrolor.hf.utils.Netroid;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;

import java.io.File;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** net.Request against the backend stand-in, called the way the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private static BackendServer server;
    private Application app;
    private Request request;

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
        app = RuntimeEnvironment.getApplication();
        request = RoboGuice.getInjector(app).getInstance(Request.class);
    }

    /** Waits for an answer that Request posts to the main thread. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private <T> Response.Listener<T> into(final AtomicReference<T> ref) {
        return new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                ref.set(response);
            }
        };
    }

    private Response.ErrorListener errorInto(final AtomicReference<BaseResult> ref) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(BaseResult result) {
                ref.set(result);
            }
        };
    }

    @Test
    public void listsFacesThenShowsAndDownloadsOne() throws Exception {
        // FragmentWatchFaceList.buildParams for the first page of a category tab
        Map<String, Object> params = new HashMap<>();
        params.put("current", 1);
        params.put("status", WatchFaceStatus.VALIDATED);
        params.put("channel", "official");
        AtomicReference<WatchFaceResult> list = new AtomicReference<>();
        AtomicReference<BaseResult> error = new AtomicReference<>();
        request.get(ServiceMap.THEME_LIST, params, into(list), errorInto(error));
        assertNotNull(String.valueOf(error.get()), await(list));
        assertEquals(0, list.get().code);
        List<WatchfaceData> faces = list.get().page.data;
        assertFalse(faces.isEmpty());
        assertTrue(list.get().page.pageCount >= 1);
        WatchfaceData face = faces.get(0);
        assertNotNull(face.watchFaceFormat);
        assertNotNull(face.imageShape);

        // the card tap in FragmentWatchFaceList
        params = new HashMap<>();
        params.put("id", face.id);
        AtomicReference<WatchFaceDetailResult> detail = new AtomicReference<>();
        request.get(ServiceMap.WATCH_FACE_DETAIL, params, into(detail), errorInto(error));
        WatchFaceDetailResult.WatchFaceDetailData data = await(detail).data;
        assertEquals(face.name, data.name);
        assertEquals(face.watchFaceFormat, data.watchFaceFormat);
        assertNotNull(data.uploadDate);
        assertNotNull(data.categoryName);

        // and its download, as FragmentIndex.downloadWatchFace fetches the package
        params = new HashMap<>();
        params.put("id", face.id);
        File pkg = new File(app.getCacheDir(), face.id + "." + face.watchFaceFormat.getExt());
        final AtomicReference<Boolean> done = new AtomicReference<>();
        Netroid.addFileDownload(pkg.getPath(), request.buildFullUrl(ServiceMap.WATCHFACE_DOWNLOAD, params), new Listener<Void>() {
            @Override
            public void onSuccess(Void response) {
                done.set(true);
            }

            @Override
            public void onError(NetroidError e) {
                done.set(false);
            }
        });
        assertTrue(await(done));
        assertEquals(data.pkgLength, pkg.length());
    }

    @Test
    public void errorAnswersReachTheListenersAsTheCodeSorts() throws Exception {
        // an error code from the server goes to the listener, whose caller checks code != 0
        Map<String, Object> params = new HashMap<>();
        params.put("id", "no-such-face");
        AtomicReference<WatchFaceDetailResult> detail = new AtomicReference<>();
        AtomicReference<BaseResult> error = new AtomicReference<>();
        request.get(ServiceMap.WATCH_FACE_DETAIL, params, into(detail), errorInto(error));
        assertEquals(-1, await(detail).code);
        assertNull(error.get());

        // an answer that is no JSON (here a preview picture) goes to the error listener
        AtomicReference<BaseResult> notJson = new AtomicReference<>();
        request.get("/watch_face/fac30001/preview.png", BaseResult.class, null, null, errorInto(notJson));
        assertEquals(app.getString(R.string.err_404), await(notJson).msg);

        // another HTTP status goes to the error listener with that status
        AtomicReference<BaseResult> notFound = new AtomicReference<>();
        request.get("/no/such/path.koala", BaseResult.class, null, null, errorInto(notFound));
        assertEquals(404, await(notFound).code);
    }

    @Test
    public void loginTimeoutAsksForLoginUntilATokenIsStored() throws Exception {
        // without a token, 1002 is broadcast for the login dialog and the listener is not called
        AtomicReference<BaseResult> sync = new AtomicReference<>();
        request.post(ServiceMap.SYN_DOWNLOADED_WATCH_FACE, null, into(sync), null);
        Intent timeout = null;
        for (int i = 0; i < 500 && timeout == null; i++) {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("cn.dorrolor.hf.BROADCAST_LOGIN_TIMEOUT".equals(intent.getAction())) {
                    timeout = intent;
                }
            }
            Thread.sleep(10);
        }
        assertNotNull(timeout);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sync.get());

        // but adding a download record hears its 1002 itself
        Map<String, Object> params = new HashMap<>();
        params.put("watchFaceId", "any");
        AtomicReference<BaseResult> add = new AtomicReference<>();
        request.post(ServiceMap.WATCH_FACE_ADD, params, into(add), null);
        assertEquals(1002, await(add).code);

        // the token that Oauth2Request stores is sent with later calls
        Oauth2Request oauth2Request = RoboGuice.getInjector(app).getInstance(Oauth2Request.class);
        final AtomicReference<Boolean> authorized = new AtomicReference<>();
        oauth2Request.setOnAccessTokenRequestListener(new Oauth2Request.OnAccessTokenRequestListener() {
            @Override
            public void onAccessTokenResult(boolean isSuccess) {
                authorized.set(isSuccess);
            }
        });
        oauth2Request.authorize("QQ:alice", "QQ");
        assertTrue(await(authorized));
        assertFalse(SharedPreferenceUtils.getInstances(app).getString("key_access_token", "").isEmpty());
        request.post(ServiceMap.SYN_DOWNLOADED_WATCH_FACE, null, into(sync), null);
        assertEquals(0, await(sync).code);
    }
}
