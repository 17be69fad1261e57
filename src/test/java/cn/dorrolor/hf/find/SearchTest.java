package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchfaceSearchActivity;
import cn.dorrolor.hf.entity.SearchHistory;

import com.foxchan.foxdb.core.FoxDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search faces, with suggestions while typing and the history of searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final Backend backend = new Backend();

    private WatchfaceSearchActivity screen;
    private LinearLayout support;
    private RecyclerView results;

    private List<String> supportRows(int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < support.getChildCount(); i++) {
            rows.add(((TextView) support.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }

    /** Submits words the way the keyboard's search key does, and waits for the answer. */
    private void submit(String words) throws Exception {
        // Cleared, so that a toast read after this submit comes from it and not an earlier one.
        ShadowToast.reset();
        ((SearchView) screen.findViewById(R.id.search_view)).setQuery(words, true);
        waitForAnswer();
    }

    /** The screen's own empty tip (the result list has one too). */
    private View emptyTip() {
        // The result list has a view with the same id; going through the QQ button's parent picks
        // the screen's own.
        return ((View) screen.findViewById(R.id.join_dida_qq_group).getParent()).findViewById(R.id.empty_tip);
    }

    private void waitForAnswer() throws Exception {
        final View empty = emptyTip();
        // Either the empty tip, or at least one result besides the footer.
        Screens.await(() -> empty.getVisibility() == View.VISIBLE || results.getAdapter().getItemCount() > 1);
        // the suggestion lookup that typing the words started may answer later than the search;
        // let it land while the results are up (the screen drops it then)
        Screens.await(() -> Screens.callsOut(screen) == 0 && support.getAnimation() == null);
    }

    private List<String> resultTitles() {
        List<String> titles = new ArrayList<>();
        // The last row is the footer, not a face.
        for (int i = 0; i < results.getAdapter().getItemCount() - 1; i++) {
            titles.add(((TextView) Screens.row(results, i).findViewById(R.id.watchface_item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void suggestionsResultsAndHistory() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        WatchfaceSearchActivity.start(home);
        screen = Robolectric.buildActivity(WatchfaceSearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        support = (LinearLayout) screen.findViewById(R.id.search_support);
        results = Screens.recycler(screen.findViewById(R.id.search_result));
        SearchView searchView = (SearchView) screen.findViewById(R.id.search_view);

        // typing two letters suggests the designer; tapping her searches her faces
        searchView.setQuery("bo", false);
        // Suggestions come from the server, so they are waited for.
        Screens.await(() -> support.getChildCount() > 0);
        assertEquals("[Bo Chen]", supportRows(R.id.search_suggestion_content).toString());
        // Tapping a suggestion searches it, and records it in the history.
        support.getChildAt(0).performClick();
        waitForAnswer();
        assertEquals("[Red Pulse, Green Square]", resultTitles().toString());

        // one letter is too short to search
        submit("b");
        // The refusal is a toast; no search is made.
        assertEquals("Type at least two characters", ShadowToast.getTextOfLatestToast());

        // no match: the empty tip and the QQ group button
        submit("zzz");
        assertEquals(View.VISIBLE, emptyTip().getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.join_dida_qq_group).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.search_result).getVisibility());

        submit("blue");
        assertEquals("[Blue Minute]", resultTitles().toString());
        // The tip is made INVISIBLE, not GONE, when there are results.
        assertEquals(View.INVISIBLE, emptyTip().getVisibility());
        // Searched only so that it is the latest entry in the history.
        submit("minute");

        // an empty query shows the three latest searches
        searchView.setQuery("", false);
        // Only three entries are shown, the latest first; "b" was refused and does not appear.
        Screens.await(() -> support.getChildCount() == 3 && support.getAnimation() == null);
        assertEquals("[minute, blue, zzz]", supportRows(R.id.search_history_content).toString());

        // searching the same words again counts them and brings them to the top
        submit("Bo Chen");
        SearchHistory bo = FoxDB.create(screen, "db_watch_face.db", 3).getCurrentSession()
                .findObject("content = ?", new Object[] {"Bo Chen"}, SearchHistory.class);
        // Once from the suggestion tap, once from this submit.
        assertEquals(2, bo.hitCount);
        assertTrue(bo.lastDate.after(bo.firstDate));
        searchView.setQuery("", false);
        Screens.await(() -> support.getChildCount() == 3 && support.getAnimation() == null);
        // The repeated search goes to the top, and the oldest of the three shown drops off.
        assertEquals("[Bo Chen, minute, blue]", supportRows(R.id.search_history_content).toString());
    }
}
