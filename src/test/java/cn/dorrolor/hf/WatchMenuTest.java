/*
 * Tests the watch app's main menu and the screens it opens, under Robolectric with
 * WearApplication. The first test stores two faces by copying each package and preview from the
 * stub backend folder into external files and saving a Watchface row in FoxDB. It then lists,
 * deletes and applies faces while a Wearable message listener records what the phone is sent. The
 * second test checks that the settings entry leaves the menu open, and that choosing a screen-on
 * time saves it and returns its label.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.config.ActionUtils;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.entity.Watchface;
import cn.dorrolor.hf.net.helper.ImageShape;

import com.foxchan.foxdb.core.FoxDB;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The watch app from its menu: the stored faces (listed, deleted, applied) and the settings entries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = WearApplication.class)
public class WatchMenuTest {

    /**
     * Both fields are set inside the first test rather than in a setup method, and keep needs both
     * of them.
     */
    private Application app;
    /**
     * Opened with the file name and version the list screen uses, so rows saved here are the ones
     * listed and deleted.
     */
    private FoxDB db;

    /** As WearableService keeps a face sent from the phone: package, preview and row. */
    private void keep(String id, String name, long age) throws Exception {
        File dir = app.getExternalFilesDir("watchfaces");
        // Files.copy without a replace option throws if the target already exists, so each id can
        // be kept only once per fresh app.
        Files.copy(new File("stubs/data/backend/faces/" + id + ".dida").toPath(), new File(dir, id + ".dida").toPath());
        // The preview is stored under the bare id with no extension; the delete check looks for
        // both file names.
        Files.copy(new File("stubs/data/backend/faces/" + id + ".png").toPath(), new File(dir, id).toPath());
        Watchface face = new Watchface();
        face.id = id;
        face.name = name;
        face.watchFaceFormat = WatchFaceFormat.DIDA;
        face.imageShape = ImageShape.FULL_CIRCLE;
        // createDate lies age milliseconds in the past; Blue Minute, kept with age 0, is the face
        // expected at the top of the list.
        face.createDate = new Date(System.currentTimeMillis() - age);
        db.getCurrentSession().save(face);
    }

    /**
     * A RecyclerView creates row views only after it is measured and laid out. The fixed 320 by
     * 320 pixel box gives it room for the rows asked for, and findViewByPosition returns null for
     * any position not laid out.
     */
    private View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 320, 320);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listedFacesAreDeletedAndApplied() throws Exception {
        app = RuntimeEnvironment.getApplication();
        db = FoxDB.create(app, "db_watch_face.db", 3);
        keep("d1da0001", "Blue Minute", 0);
        keep("d1da0002", "Weather Ring", 1000);
        // Each message is recorded as its path, a space and its payload as text, which is the form
        // asserted below.
        final List<String> phoneGot = new ArrayList<String>();
        // A client on the same Robolectric app plays the phone's side and listens for the messages
        // the watch sends.
        GoogleApiClient phone = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        phone.connect();
        Wearable.MessageApi.addListener(phone, new MessageApi.MessageListener() {
            @Override
            public void onMessageReceived(MessageEvent e) {
                phoneGot.add(e.getPath() + " " + new String(e.getData()));
            }
        });

        // the menu's first entry opens the list
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView functions = (RecyclerView) menu.findViewById(R.id.wearable_list);
        // Position 0 of the menu is the faces entry.
        row(functions, 0).performClick();
        Intent open = shadowOf(menu).getNextStartedActivity();
        assertEquals(WatchfaceListActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<WatchfaceListActivity> controller = Robolectric.buildActivity(WatchfaceListActivity.class, open).setup();
        WatchfaceListActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.listview);
        // Both kept faces are listed.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Blue Minute", ((TextView) row(list, 0).findViewById(R.id.watchface_name)).getText());

        // long tap the second, confirm: package, preview and row are gone
        row(list, 1).performLongClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.confirm_dialog).getVisibility());
        activity.findViewById(R.id.dialog_positive_button).performClick();
        assertEquals(app.getString(R.string.watchface_delete_success), ShadowToast.getTextOfLatestToast());
        // findObject returns null once the row is deleted.
        assertNull(db.getCurrentSession().findObject("id = ?", new Object[]{"d1da0002"}, Watchface.class));
        assertFalse(new File(app.getExternalFilesDir("watchfaces"), "d1da0002.dida").exists());
        assertFalse(new File(app.getExternalFilesDir("watchfaces"), "d1da0002").exists());
        // The adapter drops the row in place, leaving one item.
        assertEquals(1, list.getAdapter().getItemCount());

        // tap the first: unpacked, recorded as current, the phone told
        row(list, 0).performClick();
        // Applying the face runs asynchronously. The test waits for the phone's message, then
        // expects the unpacked watch.json, the saved id and the finished screen to be in place.
        Screens.await(() -> !phoneGot.isEmpty());
        assertTrue(new File(app.getExternalFilesDir("dida"), "watch.json").isFile());
        assertEquals("d1da0001", new SharedPreferenceUtils(app).getString("current_watchface_id"));
        // The message path is the changed-success action, and the payload is the applied face's
        // id.
        assertEquals(ActionUtils.ACTION_WATCHFACE_CHANGED_SUCCESS_ON_WATCH + " d1da0001", phoneGot.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsEntryKeepsTheMenuAndScreenOnTimeIsChosen() {
        app = RuntimeEnvironment.getApplication();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Position 2 of the menu is the settings entry.
        row((RecyclerView) menu.findViewById(R.id.wearable_list), 2).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The menu is not finished, so it stays open behind settings.
        assertFalse(menu.isFinishing());

        BrightDurationChangeActivity bright = Robolectric.buildActivity(BrightDurationChangeActivity.class).setup().get();
        // Row 3 of the duration list is the 30-second choice. It is saved as 30000 milliseconds
        // and returned as the label "30 seconds" in the result intent.
        row((RecyclerView) bright.findViewById(R.id.wearable_list), 3).performClick();
        assertEquals(30000, new SharedPreferenceUtils(app).getInt("key_screen_on_duration", 0));
        assertEquals("30 seconds", shadowOf(bright).getResultIntent().getStringExtra("key_screen_on_des"));
        assertTrue(bright.isFinishing());
    }
}
