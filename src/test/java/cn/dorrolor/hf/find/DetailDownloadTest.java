/*
 * Signs a user in through the Backend rule, opens one face's detail screen and checks its title,
 * author and info rows. It then taps download, waits for the package and checks the stored record
 * both locally and on the server. Last, it opens a locked face and checks that download shows the
 * unlock tip instead of starting. The rows helper turns the info list into strings, so a single
 * comparison covers every row.
 */
package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.WatchFaceRecordResult;
import cn.dorrolor.hf.utils.WatchfaceManager;

import com.foxchan.foxdb.core.FoxDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** A face's detail, and downloading it from there; a locked face refuses. */
@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {

    @Rule
    public final Backend backend = new Backend();

    /**
     * Each child of the info list becomes "title: content". A child without a title view is
     * recorded as "features", so the list keeps one entry per child. Blue Minute's six expected
     * entries have no "features" entry.
     */
    private static List<String> rows(WatchFaceDetailActivity detail) {
        List<String> rows = new ArrayList<>();
        LinearLayout infos = (LinearLayout) detail.findViewById(R.id.watch_face_detail_infos);
        for (int i = 0; i < infos.getChildCount(); i++) {
            TextView title = (TextView) infos.getChildAt(i).findViewById(R.id.item_watch_face_detail_li_title);
            TextView content = (TextView) infos.getChildAt(i).findViewById(R.id.item_watch_face_detail_li_content);
            rows.add(title == null ? "features" : title.getText() + ": " + content.getText());
        }
        return rows;
    }

    @Test
    public void detailThenDownloadAndRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Backend.signIn("QQ:alice");

        final WatchFaceDetailActivity detail = Screens.openDetail("d1da0001");
        assertEquals("Blue Minute", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Ann Lee", ((TextView) detail.findViewById(R.id.watch_face_detail_author_name)).getText().toString());
        assertEquals("[Name: Blue Minute, Uploaded: 2016-03-01, Category: Classic, Fits: Moto 360、LG G Watch R, "
                + "Size: 908B, Format: Made with Dida]", rows(detail).toString());

        final WatchfaceManager manager = WatchfaceManager.getInstanse(detail);
        assertFalse(manager.isWatchFaceDownloaded("d1da0001"));
        // The click only starts the download, so the checks that follow wait on the manager
        // instead of asserting right away.
        detail.findViewById(R.id.watch_face_detail_download).performClick();
        Screens.await(() -> manager.isWatchFaceDownloaded("d1da0001"));
        File pkg = new File(manager.getWatchfaceRootPath(), "d1da0001.dida");
        // Matching the stub package's length is how the test knows the whole file was written, not
        // just created.
        assertEquals(new File("stubs/data/backend/faces/d1da0001.dida").length(), pkg.length());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.watch_face_detail_send_to_watch_box).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.watch_face_detail_download).getVisibility());
        // Opening the same database name and version as the app reads the row the download saved.
        WatchFaceDownloadRecord record = FoxDB.create(app, "db_watch_face.db", 3).getCurrentSession()
                .get("d1da0001", WatchFaceDownloadRecord.class);
        assertEquals("Blue Minute", record.name);

        // the server keeps the record for the signed-in user (asked until the record call has landed)
        final Request request = RoboGuice.getInjector(app).getInstance(Request.class);
        final AtomicReference<WatchFaceRecordResult> synced = new AtomicReference<>();
        // Each pass posts a fresh request, because an answer can come back empty before the
        // download's record call has reached the server. Setting the holder to null first makes
        // the inner wait hold for this pass's answer, not a stale one. The loop ends once the
        // answer lists a face.
        Screens.await(() -> {
            synced.set(null);
            request.post(ServiceMap.SYN_DOWNLOADED_WATCH_FACE, null, (Response.Listener<WatchFaceRecordResult>) synced::set, null);
            Screens.await(() -> synced.get() != null);
            return !synced.get().data.isEmpty();
        });
        // Exactly one entry shows the download was recorded once for this user.
        assertEquals(1, synced.get().data.size());
        assertEquals("d1da0001", synced.get().data.get(0).id);

        // a locked face is not downloaded: its tip is shown
        WatchFaceDetailActivity locked = Screens.openDetail("fac30001");
        locked.findViewById(R.id.watch_face_detail_download).performClick();
        assertEquals("Share this face once to unlock it.", ShadowToast.getTextOfLatestToast());
        // The tip alone is not enough: this also checks that no download began for the locked
        // face.
        assertFalse(manager.isWatchFaceDownloading("fac30001"));
    }
}
