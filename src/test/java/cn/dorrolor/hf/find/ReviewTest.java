package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.FoxApplication;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchFaceValidateActivity;
import cn.dorrolor.hf.net.helper.WatchFaceStatus;
import cn.dorrolor.hf.net.response.CategoryResult;
import cn.dorrolor.ui.widget.PullRefreshRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The review tools list faces waiting for review; the check icon passes one; the search panel finds faces by name. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    @Rule
    public final Backend backend = new Backend();

    private static int icon(View row) {
        return shadowOf(row.findViewById(R.id.theme_item_check).getBackground()).getCreatedFromResId();
    }

    @Test
    public void checkIconChangesTheStatus() throws Exception {
        ((FoxApplication) RuntimeEnvironment.getApplication()).IS_ENABLE_DEV_TOOLS = true;
        // as the drawer's review entry starts it
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WatchFaceValidateActivity.start(home, "Review watch faces", null, WatchFaceStatus.VALIDATING, WatchFaceStatus.VALIDATED);
        WatchFaceValidateActivity screen = Robolectric.buildActivity(WatchFaceValidateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView rv = Screens.recycler(screen.findViewById(R.id.watchface_list));
        Screens.await(() -> rv.getAdapter().getItemCount() > 1);
        assertEquals(2, rv.getAdapter().getItemCount()); // the face, then the list's footer
        View row = Screens.row(rv, 0);
        assertEquals("Weather Ring", ((TextView) row.findViewById(R.id.theme_item_title)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.theme_item_check).getVisibility());
        assertEquals(R.drawable.btn_watch_face_validating, icon(row));

        // pass it: the icon spins until the server answers, then shows it validated
        row.findViewById(R.id.theme_item_check).performClick();
        assertEquals(R.drawable.ic_processing, icon(Screens.row(rv, 0)));
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Status changed to VALIDATED", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_watch_face_valideted, icon(Screens.row(rv, 0)));

        // the server took it: pulled again, the list of faces waiting for review is empty
        ((PullRefreshRecyclerView) screen.findViewById(R.id.watchface_list)).refresh();
        Screens.await(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void searchByNameListsOnlyTheMatchingFaces() throws Exception {
        ((FoxApplication) RuntimeEnvironment.getApplication()).IS_ENABLE_DEV_TOOLS = true;
        // the categories the home screen cached; the panel opens only with them
        new CacheUtils(RuntimeEnvironment.getApplication()).saveObject(new CategoryResult(), "watch_face_category_list.cache");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WatchFaceValidateActivity.start(home, "Released faces", null, WatchFaceStatus.VALIDATED, null);
        WatchFaceValidateActivity screen = Robolectric.buildActivity(WatchFaceValidateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView rv = Screens.recycler(screen.findViewById(R.id.watchface_list));
        Screens.await(() -> rv.getAdapter().getItemCount() == 4 && Screens.callsOut(screen) == 0); // both pages, then the footer

        // the toolbar's search opens the panel; a part of a name, in any case, finds only that face
        screen.findViewById(R.id.action_watch_face_filter).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.watch_face_search_panel).getVisibility());
        TextView name = (TextView) screen.findViewById(R.id.search_watch_name);
        shadowOf(screen).setCurrentFocus(name); // the host's part: the field typed into has the focus
        name.setText("SQUARE");
        screen.findViewById(R.id.search_button).performClick();
        Screens.await(() -> rv.getAdapter().getItemCount() == 2 && Screens.callsOut(screen) == 0);
        assertEquals("Green Square", ((TextView) Screens.row(rv, 0).findViewById(R.id.theme_item_title)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void aFailedPageIsAskedAgain() throws Exception {
        ((FoxApplication) RuntimeEnvironment.getApplication()).IS_ENABLE_DEV_TOOLS = true;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WatchFaceValidateActivity.start(home, "Released faces", null, WatchFaceStatus.VALIDATED, null);
        WatchFaceValidateActivity screen = Robolectric.buildActivity(WatchFaceValidateActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final RecyclerView rv = Screens.recycler(screen.findViewById(R.id.watchface_list));
        // on a short screen the first page of two fills it; the server is down when the end is shown
        Screens.await(() -> rv.getAdapter().getItemCount() == 3);
        // shown again, the end of the list asks for the second page, not the third
        Screens.endShownAgainAfterAFailedPage(rv, screen);
        assertEquals(4, rv.getAdapter().getItemCount());
    }
}
