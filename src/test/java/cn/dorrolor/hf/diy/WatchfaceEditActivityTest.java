/*
 * Exercises the DIY face editor on a bundled sample. openEditorOnSample unpacks the sample into
 * external files and waits for the parts pager, and each test then drives the editor through
 * clicks, a popup menu and dialogs. The saving test follows the result to disk: awaitRecord polls
 * the FoxDB table until a row and its preview PNG exist. The saved .dida archive is then unzipped
 * and one watch.json layer is read with layer, and the preview is scanned with hasReddish. The
 * naming test checks the two toast errors and that no file is written. idle drains the main looper
 * between steps.
 */
package cn.dorrolor.hf.diy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;

import cn.dorrolor.foxutils.tool.FileUtils;
import cn.dorrolor.foxutils.tool.ZipUtils;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchfaceEditActivity;
import cn.dorrolor.hf.entity.WatchFaceDownloadRecord;
import cn.dorrolor.hf.entity.WatchfacePart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.foxchan.foxdb.core.FoxDB;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * A new user's DIY face: the sample unpacked as the drawer's "make a watch face" does, its time
 * text given another pattern and colour in the editor, saved under a name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class WatchfaceEditActivityTest {

    @Test
    public void editsTheSampleTimeTextAndSavesIt() throws Exception {
        WatchfaceEditActivity activity = openEditorOnSample();

        // the time tab (Type order minus TYPE_PLUS); its first part is the sample's own time layer
        int tab = WatchfacePart.Type.TYPE_DIGITAL_TIMER.ordinal() - 1;
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Time", pager.getAdapter().getPageTitle(tab));
        // Selecting the tab and draining the looper lets the pager lay out the page that partsOf
        // finds by its left edge.
        pager.setCurrentItem(tab);
        idle();
        GridView parts = partsOf(pager, tab);
        View card = parts.getAdapter().getView(1, null, parts).findViewById(R.id.part_card);
        card.performClick(); // the selected card opens the touchpad for its layer

        activity.findViewById(R.id.touchpad_text_content).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the action_digital_timer3 item. The saved
        // layer later shows this choice as {dh11z}:{dmz}:{dsz}.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_digital_timer3));

        activity.findViewById(R.id.touchpad_colors).performClick();
        Dialog colours = ShadowDialog.getLatestDialog();
        // The colour dialog's content holds a grid; the test clicks the first child of the grid's
        // second child.
        ViewGroup grid = (ViewGroup) ((ViewGroup) colours.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick(); // 0xFFF44336

        // Save is triggered as a menu selection passed straight to onOptionsItemSelected.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) naming.findViewById(R.id.watchface_title)).setText("Red time");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Saving completes after the click returns, so the record and its preview are polled for
        // rather than read at once.
        WatchFaceDownloadRecord record = awaitRecord(activity);
        assertEquals("Red time", record.name);
        assertEquals(WatchFaceDownloadRecord.OWNERSHIP_DIY, record.ownership);
        File diy = activity.getExternalFilesDir("watchfaces/diy");
        File out = activity.getExternalFilesDir("check");
        // The .dida file is a zip archive; unpacking it into a check directory exposes watch.json,
        // watch_config.json and the fonts.
        ZipUtils.unzip(new File(diy, record.id + ".dida"), out);
        JSONObject time = layer(new File(out, "watch.json"), "time");
        assertEquals("{dh11z}:{dmz}:{dsz}", time.getString("content"));
        // The picked swatch 0xFFF44336 is stored without its alpha byte, as #F44336.
        assertEquals("#F44336", time.getString("color"));
        assertTrue(new File(out, "fonts/digits.ttf").exists());
        assertTrue(new File(out, "watch_config.json").exists());

        // the preview drawn by the editor's live view shows the text in its new colour
        Bitmap preview = BitmapFactory.decodeFile(new File(diy, record.id + ".png").getPath());
        // The preview is written 512 pixels wide, while the class configures a 360 dp screen at
        // mdpi.
        assertEquals(512, preview.getWidth());
        assertTrue(hasReddish(preview));
    }

    @Test
    public void saveNeedsANameOfAtMostTwentyCharacters() throws Exception {
        WatchfaceEditActivity activity = openEditorOnSample();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the name box left empty gives the name-not-found toast.
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.watchface_edit_err_diy_watchface_name_not_found), ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        ((EditText) naming.findViewById(R.id.watchface_title)).setText("123456789012345678901");
        naming.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.watchface_edit_err_diy_watchface_name_out_of_bounds), ShadowToast.getTextOfLatestToast());
        idle();
        // Neither failed save may leave a file in the DIY directory.
        assertFalse(activity.getExternalFilesDir("watchfaces/diy").list().length > 0);
    }

    /** What WatchFaceActivity's PrepareEditWatchfaceAsyncTask does, then the editor up to its tabs. */
    private static WatchfaceEditActivity openEditorOnSample() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        File samples = app.getExternalFilesDir("samples");
        // The asset zip is first copied to external storage as a file, because ZipUtils.unzip is
        // given a File.
        FileUtils.persistFileToSdcard(samples.getPath(), "diy_samples.zip", app.getAssets().open("diy_samples.zip"));
        ZipUtils.unzip(new File(samples, "diy_samples.zip"), samples);
        // The sample face archive inside the bundle is then unpacked into the dida directory
        // before the editor is built.
        ZipUtils.unzip(new File(samples, "8c9f9bbbfa4f49b6b982b4399efdfee5.dida"), app.getExternalFilesDir("dida"));

        WatchfaceEditActivity activity = Robolectric.buildActivity(WatchfaceEditActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // the parts tabs appear once the engine and the parts are ready
        Screens.await(WatchfaceEditActivityTest::idle, () -> pager.getAdapter() != null);
        return activity;
    }

    /**
     * Finds the page shown for a tab by its left edge: pages sit side by side, so tab p starts at
     * p times the pager width, for example tab 3 of a 360 px pager at 1080. Decor children are
     * skipped, and a missing page fails the test with its position.
     */
    private static GridView partsOf(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ViewPager.LayoutParams lp = (ViewPager.LayoutParams) page.getLayoutParams();
            if (!lp.isDecor && pager.getAdapter().isViewFromObject(page, page) && page.getLeft() == position * pager.getWidth()) {
                return (GridView) page;
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static WatchFaceDownloadRecord awaitRecord(WatchfaceEditActivity activity) throws Exception {
        // Opens the same database file at the same version as the app, so rows saved by the editor
        // are visible here.
        FoxDB db = FoxDB.create(activity, "db_watch_face.db", 3);
        List<WatchFaceDownloadRecord> saved = new ArrayList<>();
        // The list is cleared on each poll so that rows from an earlier attempt never pile up. The
        // condition also requires the preview PNG, because the test decodes that file right after.
        Screens.await(WatchfaceEditActivityTest::idle, () -> {
            saved.clear();
            saved.addAll(db.getCurrentSession().list(WatchFaceDownloadRecord.class));
            return !saved.isEmpty() && new File(activity.getExternalFilesDir("watchfaces/diy"), saved.get(0).id + ".png").exists();
        });
        // The first row is taken as the face the editor just saved.
        return saved.get(0);
    }

    /**
     * Reads watch.json as UTF-8 with fastjson and returns the element of its layers array whose id
     * matches, for example time. If no element matches, the test fails with the id.
     */
    private static JSONObject layer(File watchJson, String id) throws Exception {
        for (Object o : JSON.parseObject(new String(java.nio.file.Files.readAllBytes(watchJson.toPath()), "UTF-8")).getJSONArray("layers")) {
            if (id.equals(((JSONObject) o).getString("id"))) {
                return (JSONObject) o;
            }
        }
        throw new AssertionError("no layer " + id);
    }

    /**
     * Samples every second pixel of every second row, a quarter of the image, looking for a
     * strongly red pixel. The chosen swatch 0xFFF44336 has red 244, green 67 and blue 54, inside
     * the limits of over 180, under 110 and under 110.
     */
    private static boolean hasReddish(Bitmap b) {
        for (int y = 0; y < b.getHeight(); y += 2) {
            for (int x = 0; x < b.getWidth(); x += 2) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) < 110 && Color.blue(c) < 110) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the tasks queued on the main looper, so posted UI work finishes before the next
     * assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
