package cn.dorrolor.hf;

import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.net.Oauth2Request;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.utils.WatchfaceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/**
 * The backend stand-in for one test, with Request.HOST pointing at it meanwhile; the process-wide
 * WatchfaceManager starts afresh (it keeps the first context it got, an earlier test's files).
 */
public class Backend extends ExternalResource {
    private BackendServer server;
    private String host;

    @Override
    protected void before() {
        // Kept so that after() can restore it and later tests see the HOST they started with.
        host = Request.HOST;
        // Starts with the default catalogue; a test may call serve again with its own.
        serve(null);
    }

    @Override
    protected void after() {
        server.stop();
        Request.HOST = host;
        // Cleared here as well, so that no WatchfaceManager tied to this test outlives it.
        ReflectionHelpers.setStaticField(WatchfaceManager.class, "watchfaceManager", null);
    }

    /** Serves the catalogue in {@code data} (stubs/data/backend if null) from now on. */
    public void serve(File data) {
        // Only one server runs at a time; the old one stops before the new one starts.
        if (server != null) {
            server.stop();
        }
        server = data == null ? BackendServer.start() : BackendServer.start(data);
        Request.HOST = server.url();
        // Reset whenever the server changes, so the next WatchfaceManager starts afresh against
        // the new server.
        ReflectionHelpers.setStaticField(WatchfaceManager.class, "watchfaceManager", null);
    }

    /** A copy of stubs/data/backend in the empty folder {@code dir}, with its catalogue's faces edited. */
    public static File catalogue(File dir, Consumer<JSONArray> editFaces) throws Exception {
        Path from = Paths.get("stubs/data/backend");
        Path to = dir.toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a folder before what it holds, so each folder is created before its
            // files. Files.copy fails on an existing target, which is why dir must be empty.
            for (Path p : (Iterable<Path>) files::iterator) {
                if (!p.equals(from)) {
                    Files.copy(p, to.resolve(from.relativize(p).toString()));
                }
            }
        }
        Path catalogue = to.resolve("catalogue.json");
        JSONObject c = JSON.parseObject(new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8));
        // The consumer edits the faces array in place, and the whole catalogue is then written
        // back.
        editFaces.accept(c.getJSONArray("faces"));
        Files.write(catalogue, c.toJSONString().getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    public String url() {
        return server.url();
    }

    /** The body the server answers to a GET of {@code path}. */
    public String get(String path) throws Exception {
        try (InputStream in = new URL(server.url() + path).openStream()) {
            // The \A delimiter reads the whole body as one token; an empty body has no token, and
            // next() throws.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Signs in as the login dialog's platforms do (Oauth2Request); answers the access token kept. */
    public static String signIn(String user) throws Exception {
        // Null until the listener answers; await polls for that, and the answer must then be true.
        AtomicReference<Boolean> authorized = new AtomicReference<>();
        Oauth2Request oauth2 = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Oauth2Request.class);
        oauth2.setOnAccessTokenRequestListener(authorized::set);
        oauth2.authorize(user, "QQ");
        Screens.await(() -> authorized.get() != null);
        assertTrue(authorized.get());
        // Empty when no token was stored.
        return SharedPreferenceUtils.getInstances(RuntimeEnvironment.getApplication()).getString("key_access_token", "");
    }
}
