/*
 * Checks the watch-model picker: it lists ten rows, and clicking one finishes the screen with
 * RESULT_OK and that brand's name, picture resource and image shape as extras.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dorrolor.hf.net.helper.WatchBrand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Pick the watch model from the list the editor opens. */
@RunWith(RobolectricTestRunner.class)
public class WatchModalSelectActivityTest {

    @Test
    public void pickingARowReturnsThatBrand() {
        WatchModalSelectActivity a = Robolectric.buildActivity(WatchModalSelectActivity.class).setup().get();
        ListView lv = (ListView) a.findViewById(R.id.watch_modal_listview);
        assertEquals(10, lv.getAdapter().getCount());

        // The fifth row is the first-generation Moto 360, whose faces are cut at the bottom.
        View row = lv.getAdapter().getView(4, null, lv);
        assertEquals("Moto 360", ((TextView) row.findViewById(R.id.watch_modal_name)).getText().toString());
        // The click is sent to the row view itself, so the handler must sit on the row rather than
        // on the ListView's item click.
        row.performClick();

        ShadowActivity sa = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        Intent result = sa.getResultIntent();
        assertEquals(WatchBrand.MOTO360.toString(), result.getStringExtra("key_watch_brand"));
        // The picture id is compared with the enum's own field; a missing extra would read as 0.
        assertEquals(WatchBrand.MOTO360.modalPicId, result.getIntExtra("key_watch_modal_pic_res_id", 0));
        // The shape goes out as a plain string name, not as the enum.
        assertEquals("MOTO_360_CIRCLE", result.getStringExtra("key_watch_image_shape"));
    }
}
