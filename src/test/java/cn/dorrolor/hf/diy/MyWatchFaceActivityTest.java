package cn.dorrolor.hf.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import backend.BackendServer;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.hf.MyWatchFaceActivity;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.Oauth2Request;
import cn.dorrolor.hf.net.Request;

import com.foxchan.foxdb.core.FoxDB;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;

import roboguice.RoboGuice;

/** My watch faces: the downloaded faces from the local database, deleting one, syncing the account's records. */
@RunWith(RobolectricTestRunner.class)
public class MyWatchFaceActivityTest {
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsDeletesAndSyncsDownloadedFaces() throws Exception {
        server = BackendServer.start();
        Request.HOST = server.url();
        Application app = RuntimeEnvironment.getApplication();
        String token = signIn(app);
        // the account has downloaded d1da0002 on another phone
        post("/mobile/watchface_record/add2.koala?access_token=" + token + "&watchFaceId=d1da0002");

        FoxDB db = FoxDB.create(app, "db_watch_face.db", 3);
        WatchFaceDownloadRecord r = new WatchFaceDownloadRecord();
        r.id = "d1da0001";
        r.name = "Blue Minute";
        r.ownership = WatchFaceDownloadRecord.OWNERSHIP_DESIGN;
        r.watchFaceFormat = "DIDA";
        r.downloadDate = new java.util.Date();
        db.getCurrentSession().save(r);
        // not the first visit, which rebuilds the rows from the packages through listin
        cn.dorrolor.foxutils.tool.SharedPreferenceUtils.getInstances(app).put("key_first_use_my_watch_face", true);
        File pkg = new File(app.getExternalFilesDir("watchfaces"), "d1da0001.dida");
        FileUtils.persistFileToSdcard(pkg.getParent(), pkg.getName(), new File("stubs/data/backend/faces/d1da0001.dida"));

        MyWatchFaceActivity activity = Robolectric.buildActivity(MyWatchFaceActivity.class).setup().get();
        for (int i = 0; i < 500 && db.getCurrentSession().get("d1da0001", WatchFaceDownloadRecord.class) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        RecyclerView list = recyclerOf(firstPage((ViewGroup) activity.findViewById(R.id.pager)));
        assertEquals("Blue Minute", ((TextView) card(list, 0).findViewById(R.id.watchface_item_title)).getText().toString());

        card(list, 0).findViewById(R.id.watchface_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete_watch_face));
        idle();
        assertFalse(pkg.exists());
        assertNull(db.getCurrentSession().get("d1da0001", WatchFaceDownloadRecord.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_tip).getVisibility());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_syn_watch_face));
        for (int i = 0; i < 500 && db.getCurrentSession().get("d1da0002", WatchFaceDownloadRecord.class) == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(db.getCurrentSession().get("d1da0002", WatchFaceDownloadRecord.class));
        idle();
        assertEquals("Weather Ring", ((TextView) card(list, 0).findViewById(R.id.watchface_item_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.empty_tip).getVisibility() != View.VISIBLE);
    }

    private static String signIn(Application app) throws Exception {
        Oauth2Request oauth2Request = RoboGuice.getInjector(app).getInstance(Oauth2Request.class);
        final AtomicReference<Boolean> authorized = new AtomicReference<>();
        oauth2Request.setOnAccessTokenRequestListener(new Oauth2Request.OnAccessTokenRequestListener() {
            @Override
            public void onAccessTokenResult(boolean isSuccess) {
                authorized.set(isSuccess);
            }
        });
        oauth2Request.authorize("QQ:owner", "QQ");
        for (int i = 0; i < 500 && authorized.get() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(authorized.get());
        return cn.dorrolor.foxutils.tool.SharedPreferenceUtils.getInstances(app).getString("key_access_token", "");
    }

    private void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new byte[0]);
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The page of the downloaded faces, the pager's first. */
    private static ViewGroup firstPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == 0) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no first page");
    }

    private static RecyclerView recyclerOf(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof RecyclerView) {
                return (RecyclerView) v;
            }
            if (v instanceof ViewGroup) {
                RecyclerView r = recyclerOf((ViewGroup) v);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static View card(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
