/*
 * Releases a face the editor has saved. setUp signs in, caches a category list with a single DIY
 * category, copies the face's .dida and .png into the DIY directory and saves its record, all
 * under one ID. The first test fills the form and waits for the screen to finish. It then asks the
 * Backend rule for the newest-faces list and checks that the face is listed under its new name and
 * that the local record was renamed. The second test clicks release with each required input
 * missing in turn, checks each toast, and checks that the face is not listed.
 */
package cn.dorrolor.hf.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchfaceReleaseActivity;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchFaceFormat;
import cn.dorrolor.hf.net.helper.ImageShape;
import cn.dorrolor.hf.net.response.CategoryResult;

import com.foxchan.foxdb.core.FoxDB;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Releasing a saved DIY face to the backend stand-in, signed in, with the categories cached. */
@RunWith(RobolectricTestRunner.class)
public class WatchfaceReleaseActivityTest {
    /**
     * The record id, both file names and the intent extra all use this one value, so they stay
     * matched.
     */
    private static final String ID = "d1e0000000000000000000000000c0de";
    @Rule
    public final Backend backend = new Backend();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Sign-in is set before open() builds the activity.
        Backend.signIn("QQ:maker");

        CategoryResult categories = new CategoryResult();
        categories.datas = new ArrayList<>();
        CategoryResult.CategoryData diy = new CategoryResult.CategoryData();
        diy.id = "5ffafbf0-0db2-4f4b-bf50-486186066d11";
        diy.name = "DIY";
        categories.datas.add(diy);
        // The single cached category is the radio button at child 0 that both tests select.
        new CacheUtils(app).saveObject(categories, "watch_face_category_list.cache");

        // what the editor leaves after a save
        String dir = app.getExternalFilesDir("watchfaces/diy").getPath();
        FileUtils.persistFileToSdcard(dir, ID + ".dida", new File("stubs/data/backend/faces/d1da0001.dida"));
        FileUtils.persistFileToSdcard(dir, ID + ".png", new File("stubs/data/backend/faces/d1da0001.png"));
        // The record mirrors a DIY save: OWNERSHIP_DIY, DIDA format, full-circle image, and the
        // name the release form starts with.
        WatchFaceDownloadRecord record = new WatchFaceDownloadRecord();
        record.id = ID;
        record.name = "My first face";
        record.ownership = WatchFaceDownloadRecord.OWNERSHIP_DIY;
        record.watchFaceFormat = WatchFaceFormat.DIDA.toString();
        record.imageShape = ImageShape.FULL_CIRCLE;
        record.downloadDate = new Date();
        // Saved through FoxDB at version 3, the same file and version the tests read back.
        FoxDB.create(app, "db_watch_face.db", 3).getCurrentSession().save(record);
    }

    @Test
    public void releasedFaceIsListedByTheBackend() throws Exception {
        WatchfaceReleaseActivity activity = open();
        ((EditText) activity.findViewById(R.id.watchface_release_name)).setText("Released face");
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.watchface_release_category_radio_group)).getChildAt(0)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.watchface_release_rules_accept)).setChecked(true);
        activity.findViewById(R.id.watchface_release_action).performClick();
        // The test waits for the activity to finish after the click, then checks for the success
        // toast.
        Screens.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.watchface_release_success), ShadowToast.getTextOfLatestToast());

        // Asks for the first page (current=1) of the ownership=2 list. The assertion message shows
        // the whole reply if it fails.
        String list = backend.get("/mobile/watch_face/list_new.koala?ownership=2&current=1");
        assertTrue(list, list.contains(ID) && list.contains("Released face"));
        // The release also renames the local record to the released name.
        assertEquals("Released face", FoxDB.create(app, "db_watch_face.db", 3).getCurrentSession()
                .get(ID, WatchFaceDownloadRecord.class).name);
    }

    @Test
    public void releaseNeedsANameACategoryAndTheRules() throws Exception {
        WatchfaceReleaseActivity activity = open();
        EditText name = (EditText) activity.findViewById(R.id.watchface_release_name);
        // The name box starts with the saved record's name, found through the watchfaceId extra.
        assertEquals("My first face", name.getText().toString());
        name.setText("");
        // The inputs are checked in the order name, category, rules. Each click stops at the first
        // missing input and shows its toast.
        activity.findViewById(R.id.watchface_release_action).performClick();
        assertEquals(activity.getString(R.string.watchface_release_err_name_is_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Released face");
        activity.findViewById(R.id.watchface_release_action).performClick();
        assertEquals(activity.getString(R.string.watchface_release_err_category_not_select), ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((RadioGroup) activity.findViewById(R.id.watchface_release_category_radio_group)).getChildAt(0)).setChecked(true);
        activity.findViewById(R.id.watchface_release_action).performClick();
        assertEquals(activity.getString(R.string.watchface_release_err_rules_not_accept), ShadowToast.getTextOfLatestToast());
        // Draining the looper first lets any queued work run before the backend list is fetched.
        idle();
        assertTrue(!backend.get("/mobile/watch_face/list_new.koala?ownership=2&current=1").contains(ID));
    }

    private WatchfaceReleaseActivity open() {
        Intent intent = new Intent(app, WatchfaceReleaseActivity.class).putExtra("watchfaceId", ID);
        return Robolectric.buildActivity(WatchfaceReleaseActivity.class, intent).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
