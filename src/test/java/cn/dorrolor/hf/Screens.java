package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import roboguice.RoboGuice;

/** What the tests share: waiting for answers that arrive on other threads, and finding list rows. */
public final class Screens {

    /** Runs the main looper, its clock too, until the check holds; fails after a minute. */
    public static void await(Callable<Boolean> done) throws Exception {
        // Each 10 ms step also moves the looper's clock, so delayed posts come due while waiting.
        await(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)), done);
    }

    /** Does step until the check holds, then once more; fails after a minute. */
    public static void await(Runnable step, Callable<Boolean> done) throws Exception {
        // The limit is wall-clock time, not looper time, because the answers come from real
        // threads.
        long end = System.currentTimeMillis() + 60000;
        // The check runs after every step. After it holds, step runs once more, so work posted by
        // the final answer also runs.
        for (step.run(); !done.call(); step.run()) {
            assertTrue("waited a minute for " + done, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        step.run();
    }

    /** The calls that the screen's net.Request has out. */
    public static int callsOut(Context screen) {
        // The OkHttpClient is read from Request's private field "client"; renaming that field
        // breaks every wait on callsOut.
        OkHttpClient http = ReflectionHelpers.getField(RoboGuice.getInjector(screen).getInstance(Request.class), "client");
        // Only running calls count; a call still queued in the dispatcher is not counted.
        return http.dispatcher().runningCallsCount();
    }

    /** Asks for a face's detail as a card does; answers the detail's data. */
    public static WatchFaceDetailResult.WatchFaceDetailData detail(String id) throws Exception {
        AtomicReference<WatchFaceDetailResult> answer = new AtomicReference<>();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // There is no error listener here; if no answer arrives, await fails after a minute.
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(Request.class).get(ServiceMap.WATCH_FACE_DETAIL,
                params, (Response.Listener<WatchFaceDetailResult>) answer::set, null);
        await(() -> answer.get() != null);
        return answer.get().data;
    }

    /** Opens a face's detail the way a card does: the detail query, then the detail screen. */
    public static WatchFaceDetailActivity openDetail(String id) throws Exception {
        // A bare Activity stands in for the card's screen. startForResult only records the intent,
        // which then builds the detail screen.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        WatchFaceDetailActivity.startForResult(card, detail(id));
        Intent intent = shadowOf(card).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WatchFaceDetailActivity.class, intent).setup().get();
    }

    /** The RecyclerView inside a PullRefreshRecyclerView (or any view tree). */
    public static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        // The search is depth-first, and the first RecyclerView in child order wins; the result is
        // null when there is none.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Binds row {@code position} of the list the way the RecyclerView would. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        // The row is created and bound through the adapter only; it is never laid out or attached
        // to the list.
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    /** Does step with the backend down (every call answered 503) until the calls it made are answered. */
    public static void serverDown(Runnable step, Context screen) throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // Port 0 picks a free port.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> {
            asked.incrementAndGet();
            // A length of -1 sends the 503 with no body.
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        down.start();
        // HOST is static, so the old value is kept and put back in finally, even when the step or
        // the wait fails.
        String host = Request.HOST;
        Request.HOST = "http://127.0.0.1:" + down.getAddress().getPort();
        try {
            step.run();
            // asked > 0 proves the step reached the server, and no calls out proves its failure
            // was handled.
            await(() -> asked.get() > 0 && callsOut(screen) == 0);
        } finally {
            Request.HOST = host;
            down.stop(0);
        }
    }

    /**
     * Shows the end of the list while the backend is down (no row is added), then, with it up again,
     * scrolls back and shows the end once more and waits for the answer.
     */
    public static void endShownAgainAfterAFailedPage(RecyclerView rv, Context screen) throws Exception {
        int rows = rv.getAdapter().getItemCount();
        // Scrolling 1000 px down reaches the end and asks for the next page, which fails.
        serverDown(() -> rv.scrollBy(0, 1000), screen);
        // A failed page must add no row.
        assertEquals(rows, rv.getAdapter().getItemCount());
        // Scrolling back and down again shows the end once more, which must ask again now that the
        // server is up.
        rv.scrollBy(0, -1000);
        rv.scrollBy(0, 1000);
        await(() -> callsOut(screen) == 0);
    }

    private Screens() {
    }
}
