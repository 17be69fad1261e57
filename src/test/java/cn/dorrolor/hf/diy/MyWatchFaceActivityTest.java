/*
 * Drives MyWatchFaceActivity under Robolectric against the Backend rule's server. The first test
 * seeds one downloaded face row and its package in the same database and watchfaces folder that
 * WearableService writes. It deletes the face through the card menu and checks that the file, the
 * row and the empty tip follow, then syncs and expects the account's other record to fill the
 * list. The second test seeds a face the server no longer has and expects the share to end with
 * the server's message. Helpers find the pager's first page, lay out a list so its holders exist,
 * and drain the main looper.
 */
package cn.dorrolor.hf.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import cn.dorrolor.hf.Backend;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.hf.MyWatchFaceActivity;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;

import com.foxchan.foxdb.core.FoxDB;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** My watch faces: the downloaded faces from the local database, deleting one, syncing the account's records. */
@RunWith(RobolectricTestRunner.class)
public class MyWatchFaceActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void listsDeletesAndSyncsDownloadedFaces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned access token authorises the raw record request that follows.
        String token = Backend.signIn("QQ:owner");
        // the account has downloaded d1da0002 on another phone
        post("/mobile/watchface_record/add2.koala?access_token=" + token + "&watchFaceId=d1da0002");

        // Same name and version as the app's own database, so the activity reads this row.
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
        // The package must exist before the delete so the test can prove the delete removes it; it
        // is copied from the stub catalogue.
        FileUtils.persistFileToSdcard(pkg.getParent(), pkg.getName(), new File("stubs/data/backend/faces/d1da0001.dida"));

        MyWatchFaceActivity activity = Robolectric.buildActivity(MyWatchFaceActivity.class).setup().get();
        // Waits until the row can be read from the database before looking at the list.
        Screens.await(() -> db.getCurrentSession().get("d1da0001", WatchFaceDownloadRecord.class) != null);
        // The list is found on the pager's first page, picked out by its left edge.
        RecyclerView list = Screens.recycler(firstPage((ViewGroup) activity.findViewById(R.id.pager)));
        assertEquals("Blue Minute", ((TextView) card(list, 0).findViewById(R.id.watchface_item_title)).getText().toString());

        card(list, 0).findViewById(R.id.watchface_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly with the delete item, as a tap on that item would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_delete_watch_face));
        // Drains the main looper so the work the delete posted is done before the checks.
        idle();
        assertFalse(pkg.exists());
        assertNull(db.getCurrentSession().get("d1da0001", WatchFaceDownloadRecord.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_tip).getVisibility());

        // The server adds d1da0002 for this account through the POST at the start of the test.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_syn_watch_face));
        Screens.await(() -> db.getCurrentSession().get("d1da0002", WatchFaceDownloadRecord.class) != null);
        // The list found before the sync is used again, so its adapter must have been refreshed in
        // place.
        assertEquals("Weather Ring", ((TextView) card(list, 0).findViewById(R.id.watchface_item_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.empty_tip).getVisibility() != View.VISIBLE);
    }

    @Test
    public void shareOfAFaceTheServerNoLongerHasSaysWhy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WatchFaceDownloadRecord r = new WatchFaceDownloadRecord();
        r.id = "0ff0ff01";
        r.name = "Withdrawn";
        r.watchFaceFormat = "DIDA";
        r.downloadDate = new java.util.Date();
        FoxDB.create(app, "db_watch_face.db", 3).getCurrentSession().save(r);
        // Marked as not the first visit so the activity shows this row instead of rebuilding rows
        // from packages; no package file is written here.
        cn.dorrolor.foxutils.tool.SharedPreferenceUtils.getInstances(app).put("key_first_use_my_watch_face", true);
        MyWatchFaceActivity activity = Robolectric.buildActivity(MyWatchFaceActivity.class).setup().get();
        RecyclerView list = Screens.recycler(firstPage((ViewGroup) activity.findViewById(R.id.pager)));
        Screens.await(() -> list.getAdapter().getItemCount() > 1); // the face, then the list's footer

        card(list, 0).findViewById(R.id.watchface_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share_watch_face));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share request runs in the background; the checks wait until it has finished.
        Screens.await(() -> Screens.callsOut(activity) == 0);
        // the wait dialog goes and the server's answer is shown
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Watch face not uploaded yet", ShadowToast.getTextOfLatestToast());
    }

    private void post(String path) throws Exception {
        // Sends an empty POST: setDoOutput plus writing zero bytes makes the request carry a body.
        // Any status other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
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
            // Pages sit side by side, so the page at left 0 is the first one whatever its child
            // index.
            if (pager.getChildAt(i).getLeft() == 0) {
                return (ViewGroup) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no first page");
    }

    private static View card(RecyclerView list, int position) {
        // Measuring and laying out at 720x1280 makes the RecyclerView create holders for the
        // visible positions; without this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
