package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.WatchFaceFilterActivity;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Open one category from a face's detail and page through it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryListTest {

    @Rule
    public final Backend backend = new Backend();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The catalogue with Red Pulse in Classic too, so that the category's three faces make two pages of two. */
    private File threeClassicFaces() throws Exception {
        // Moving fac30001 into Classic gives the category three faces; every other face is left as
        // served.
        return Backend.catalogue(tmp.getRoot(), faces -> {
            for (Object face : faces) {
                if ("fac30001".equals(((JSONObject) face).getString("id"))) {
                    ((JSONObject) face).put("categoryId", "c1a55100-0000-4000-8000-000000000001");
                }
            }
        });
    }

    private static String title(RecyclerView rv, int position) {
        return ((TextView) Screens.row(rv, position).findViewById(R.id.watchface_item_title)).getText().toString();
    }

    @Test
    public void categoryPagesUntilTheLast() throws Exception {
        backend.serve(threeClassicFaces());
        WatchFaceDetailActivity detail = Screens.openDetail("d1da0001");
        LinearLayout infos = (LinearLayout) detail.findViewById(R.id.watch_face_detail_infos);
        // Rows without a title view are skipped; only the Category row's content is clicked.
        for (int i = 0; i < infos.getChildCount(); i++) {
            TextView title = (TextView) infos.getChildAt(i).findViewById(R.id.item_watch_face_detail_li_title);
            if (title != null && "Category".equals(title.getText().toString())) {
                infos.getChildAt(i).findViewById(R.id.item_watch_face_detail_li_content).performClick();
            }
        }
        // The filter screen is built from the started intent so that it gets the category the
        // detail put in it.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        WatchFaceFilterActivity screen = Robolectric.buildActivity(WatchFaceFilterActivity.class, intent).setup().get();
        assertEquals("Classic", screen.getSupportActionBar().getTitle());
        final RecyclerView rv = Screens.recycler(screen.findViewById(R.id.watchface_list));
        // The count includes the list's footer: three faces plus the footer make 4, so the second
        // page has landed.
        Screens.await(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() >= 4);
        // the second page came when the end of the first was shown; then the list stops
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Green Square", title(rv, 0));
        // Position 2 is the one face of the second page.
        assertEquals("Blue Minute", title(rv, 2));

        // sorted anew, the first page shows the footer without a scroll: the second page comes all the same
        screen.findViewById(R.id.sort_filter_hotest_downloads).performClick();
        // The hottest sort puts Red Pulse first; the count of 4 shows the second page came though
        // nothing was scrolled.
        Screens.await(() -> rv.getAdapter().getItemCount() >= 4 && "Red Pulse".equals(title(rv, 0)));
        assertEquals("Green Square", title(rv, 2));
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void aFailedPageIsAskedAgain() throws Exception {
        backend.serve(threeClassicFaces());
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The category is passed by id and title alone, with no status filters.
        WatchFaceFilterActivity.start(home, "Classic", "c1a55100-0000-4000-8000-000000000001", null, null);
        WatchFaceFilterActivity screen = Robolectric.buildActivity(WatchFaceFilterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView rv = Screens.recycler(screen.findViewById(R.id.watchface_list));
        // on a short screen the first page fills it; the server is down when the end is shown
        Screens.await(() -> rv.getAdapter().getItemCount() == 3);
        // shown again, the end of the list asks for the second page, not the third
        Screens.endShownAgainAfterAFailedPage(rv, screen);
        // Three faces and the footer: the retry brought the missing page once, with no face
        // repeated or skipped.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("Blue Minute", title(rv, 2));
    }
}
