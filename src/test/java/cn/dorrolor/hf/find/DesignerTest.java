/*
 * Opens a face's detail screen, clicks the author photo and follows the started intent into the
 * designer screen. It checks the designer's header, the two tabs, the faces listed on the first
 * tab and the introduction cards on the second. The designer screen is built by hand from the
 * captured intent, since Robolectric records started activities but does not launch them.
 */
package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.DesignerActivity;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchFaceDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** From a face's detail, the designer's page with their faces and introduction. */
@RunWith(RobolectricTestRunner.class)
public class DesignerTest {

    /**
     * JUnit rule of type Backend, held for the whole test although the method never calls it
     * directly.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void authorPhotoOpensTheDesigner() throws Exception {
        final WatchFaceDetailActivity detail = Screens.openDetail("d1da0001");
        detail.findViewById(R.id.watch_face_author_photo).performClick();
        final ShadowActivity shadow = shadowOf(detail);
        // A one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The start may come after the click returns, so each poll both reads and keeps the next
        // started intent.
        Screens.await(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        // 1007 is the request code this start is expected to carry.
        assertEquals(1007, started[0].requestCode);
        Intent intent = started[0].intent;
        DesignerActivity designer = Robolectric.buildActivity(DesignerActivity.class, intent).setup().get();
        assertEquals("Ann Lee", ((TextView) designer.findViewById(R.id.designer_name)).getText().toString());
        assertEquals("Plain dials with clear hands.", ((TextView) designer.findViewById(R.id.designer_brief)).getText().toString());
        TabLayout tabs = (TabLayout) designer.findViewById(R.id.designer_infos_tabs);
        assertEquals("Watch faces", tabs.getTabAt(0).getText().toString());
        assertEquals("About", tabs.getTabAt(1).getText().toString());

        // the first tab lists her validated faces
        final RecyclerView rv = Screens.recycler(designer.findViewById(R.id.designer_infos_pager));
        // Waiting for more than one item and then asserting exactly two shows that the list holds
        // two faces.
        Screens.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 1);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Blue Minute", ((TextView) Screens.row(rv, 0).findViewById(R.id.watchface_item_title)).getText().toString());

        // the second her introduction cards
        ((ViewPager) designer.findViewById(R.id.designer_infos_pager)).setCurrentItem(1);
        LinearLayout cards = (LinearLayout) designer.findViewById(R.id.designer_introduce_content);
        assertEquals(2, cards.getChildCount());
        // Each card has a title view and a content view; the first card's title and the second
        // card's content are checked.
        assertEquals("About", ((TextView) cards.getChildAt(0).findViewById(R.id.legend_title)).getText().toString());
        assertEquals("Blue Minute and Weather Ring.", ((TextView) cards.getChildAt(1).findViewById(R.id.legend_content)).getText().toString());
    }
}
