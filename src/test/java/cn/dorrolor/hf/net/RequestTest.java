package cn.dorrolor.hf.net;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.dorrolor.foxutils.net.BaseResult;
import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** How net.Request sorts the answers the jobs' tests don't meet (their paths are in the screen tests). */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    @Rule
    public final Backend backend = new Backend();

    private static BaseResult await(AtomicReference<BaseResult> ref) throws Exception {
        Screens.await(() -> ref.get() != null);
        return ref.get();
    }

    @Test
    public void errorAnswersReachTheListenersAsTheCodeSorts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Request request = RoboGuice.getInjector(app).getInstance(Request.class);
        // an answer that is no JSON (here a preview picture) goes to the error listener
        AtomicReference<BaseResult> notJson = new AtomicReference<>();
        request.get("/watch_face/fac30001/preview.png", BaseResult.class, null, null, notJson::set);
        assertEquals(app.getString(R.string.err_404), await(notJson).msg);

        // another HTTP status goes to the error listener with that status
        AtomicReference<BaseResult> notFound = new AtomicReference<>();
        request.get("/no/such/path.koala", BaseResult.class, null, null, notFound::set);
        assertEquals(404, await(notFound).code);

        // without a token, adding a download record hears its 1002 itself (other calls open the login dialog: LoginManagerTest)
        Map<String, Object> params = new HashMap<>();
        params.put("watchFaceId", "any");
        AtomicReference<BaseResult> add = new AtomicReference<>();
        request.post(ServiceMap.WATCH_FACE_ADD, params, (Response.Listener<BaseResult>) add::set, null);
        assertEquals(1002, await(add).code);
    }
}
