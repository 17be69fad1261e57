package cn.dorrolor.hf.find;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/** What the find-screen tests share: waiting for the backend's answers and finding list rows. */
final class Screens {

    interface Check {
        boolean done();
    }

    /** Runs the main looper, its clock too, until the check holds (answers arrive on other threads). */
    static void await(Check check) throws InterruptedException {
        for (int i = 0; i < 500 && !check.done(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** Opens a face's detail the way a card does: the detail query, then the detail screen. */
    static WatchFaceDetailActivity openDetail(String id) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        final AtomicReference<WatchFaceDetailResult> answer = new AtomicReference<>();
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        RoboGuice.getInjector(app).getInstance(Request.class).get(ServiceMap.WATCH_FACE_DETAIL, params, new Response.Listener<WatchFaceDetailResult>() {
                    public void onResponse(WatchFaceDetailResult result) {
                        answer.set(result);
                    }
                }, null);
        await(new Check() {
            public boolean done() {
                return answer.get() != null;
            }
        });
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        WatchFaceDetailActivity.startForResult(card, answer.get().data);
        Intent intent = shadowOf(card).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WatchFaceDetailActivity.class, intent).setup().get();
    }

    /** The RecyclerView inside a PullRefreshRecyclerView (or any view tree). */
    static RecyclerView recycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = recycler(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /** Binds row {@code position} of the list the way the RecyclerView would. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(position));
        a.bindViewHolder(h, position);
        return h.itemView;
    }

    private Screens() {
    }
}
