/*
 * Robolectric tests of the phone app's watch-face screens against a local server that the Backend
 * rule starts for each test and points Request.HOST at. Answers arrive on other threads, so the
 * tests poll with Screens.await and the local await helper, which waits until a visible fragment
 * of a given type shows a given number of face cards. The cases follow the splash into the home
 * and its index rows, reorder a category tab through the sort box, page a list to its end, and
 * check that an error answer is shown as a toast.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.foxutils.tool.SharedPreferenceUtils;
import cn.dorrolor.hf.fragment.FragmentIndex;
import cn.dorrolor.hf.fragment.FragmentWatchFaceList;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.response.CategoryResult;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import roboguice.activity.RoboFragmentActivity;

/** The phone's home: AppStart hands over to WatchFaceActivity, whose tabs list the backend's faces. */
@RunWith(RobolectricTestRunner.class)
public class PhoneHomeTest {

    /**
     * Starts the server before each test; afterwards it stops the server and restores
     * Request.HOST.
     */
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void indexListsTheCataloguesFacesFromAppStart() throws Exception {
        AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
        // Advances the main looper's clock by 3.6 s, running what the splash posted for that span.
        // The splash must then be finishing, and the intent it started builds the home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertTrue(splash.isFinishing());
        WatchFaceActivity home = Robolectric.buildActivity(WatchFaceActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        View index = await(home, FragmentIndex.class, 6);
        // rows "Newest" and "Most downloaded", three faces each
        assertEquals(Arrays.asList("Green Square", "Red Pulse", "Blue Minute", "Red Pulse", "Blue Minute", "Green Square"), names(index));

        // the first row's "more" link opens the list of all its faces
        index.findViewById(R.id.watch_face_row_more).performClick();
        // The next started activity is built by hand, as Robolectric does not launch it.
        WatchFaceFilterActivity more = Robolectric.buildActivity(WatchFaceFilterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Newest", more.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Green Square", "Red Pulse", "Blue Minute"), names(await(more, FragmentWatchFaceList.class, 3)));
    }

    @Test
    public void sortButtonReordersTheCategoryTab() throws Exception {
        WatchFaceActivity home = Robolectric.buildActivity(WatchFaceActivity.class).setup().get();
        await(home, FragmentIndex.class, 6);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2); // "Classic"
        // A short idle lets the pager attach the tab's fragment before its view is read.
        idle();
        View classic = current(home).getView();
        assertEquals(Arrays.asList("Green Square", "Blue Minute"), names(classic)); // newest first by default

        // sort waits until the refresh ends, so the order is read only after the new answer.
        sort(home, classic, R.id.sort_filter_hotest_downloads);
        assertEquals(Arrays.asList("Blue Minute", "Green Square"), names(classic));
        sort(home, classic, R.id.sort_filter_latest_uploads);
        assertEquals(Arrays.asList("Green Square", "Blue Minute"), names(classic));
    }

    @Test
    @Config(qualifiers = "w320dp-h200dp") // one row of cards at a time
    public void loadMoreStopsAtTheLastPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        FragmentWatchFaceList all = new FragmentWatchFaceList();
        all.setUseCache(false);
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, all).commitNow();
        await(host, FragmentWatchFaceList.class, 2); // page 1: two faces, one row
        RecyclerView list = Screens.recycler(all.getView());
        assertEquals(3, list.getAdapter().getItemCount()); // and the load-more footer

        // Scrolling far past the end brings the footer into view, which starts the request for
        // page 2 and shows the load_more footer.
        list.scrollBy(0, 10000);
        assertTrue(loading(list));
        // Page 2 has arrived once the adapter counts more than the first page's faces and the
        // footer.
        Screens.await(() -> list.getAdapter().getItemCount() >= 4);
        list.scrollBy(0, 10000);
        List<String> shown = names(all.getView());
        assertEquals("Blue Minute", shown.get(shown.size() - 1)); // page 2, the last
        assertFalse(loading(list));

        // Scrolling away and back brings the footer into view again, which would start a load if
        // load-more were still on.
        list.scrollBy(0, -10000);
        list.scrollBy(0, 10000);
        assertFalse(loading(list)); // no page 3 is asked for
        // Waiting until callsOut reaches zero lets any request still running finish before the
        // count is checked.
        Screens.await(() -> Screens.callsOut(host) == 0);
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void errorAnswerIsToastedWithItsMessage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for HOST. Every path answers
        // HTTP 200 with an error body, so the failure lies in the JSON and not in the status.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            byte[] body = "{\"code\":-1,\"msg\":\"Service paused for upkeep\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        failing.start();
        try {
            // The Backend rule puts the saved HOST back after the test.
            Request.HOST = "http://127.0.0.1:" + failing.getAddress().getPort();
            // categories from an earlier run's cache, so the tabs are built
            RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(SharedPreferenceUtils.class)
                    .put("key_last_app_version_code", FoxApplication.VERSION_CODE);
            CategoryResult categories = new CategoryResult();
            categories.datas = new ArrayList<>();
            categories.datas.add(new CategoryResult.CategoryData());
            categories.datas.get(0).name = "Classic";
            new CacheUtils(RuntimeEnvironment.getApplication()).saveObject(categories, "watch_face_category_list.cache");
            WatchFaceActivity home = Robolectric.buildActivity(WatchFaceActivity.class).setup().get();
            Screens.await(() -> ShadowToast.shownToastCount() >= 2); // index and first list
            assertEquals("Service paused for upkeep", ShadowToast.getTextOfLatestToast());
            assertEquals(0, names(home.getWindow().getDecorView()).size());
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                assertFalse(f.toString(), ((SwipeRefreshLayout) f.getView().findViewById(R.id.watchface_list)).isRefreshing()); // pull to refresh again
            }
        } finally {
            // Stopped with no delay and inside finally, so a failed assertion does not leave the
            // port bound.
            failing.stop(0);
        }
    }

    /** Picks a sort from the sort button's box and waits for the list's new answer. */
    private static void sort(WatchFaceActivity home, View list, int choice) throws Exception {
        home.findViewById(R.id.sort_btn).performClick();
        // The idle lets the sort box open before one of its choices is clicked by id.
        idle();
        home.findViewById(choice).performClick();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.findViewById(R.id.watchface_list);
        Screens.await(() -> !refresh.isRefreshing());
    }

    private static Fragment current(WatchFaceActivity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /** Runs the main looper until the shown fragment of that type lists that many faces (answers arrive on other threads). */
    private static View await(FragmentActivity activity, Class<? extends Fragment> type, int faces) throws Exception {
        // A one-slot array, because the lambda can capture only effectively final locals but must
        // hand the view out.
        View[] shown = {null};
        Screens.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Only the visible fragment counts, since a pager keeps neighbouring tabs'
                // fragments alive too. When several match, the last one wins.
                if (type.isInstance(f) && f.getUserVisibleHint() && f.getView() != null && names(f.getView()).size() == faces) {
                    shown[0] = f.getView();
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static void idle() {
        // Runs what falls due within the next 10 ms of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /** The face names on cards, in order. */
    private static List<String> names(View view) {
        List<String> out = new ArrayList<>();
        // Titles are collected depth-first in child order; any other view that is not a ViewGroup
        // adds nothing.
        if (view.getId() == R.id.watchface_item_title) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(names(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static boolean loading(RecyclerView list) {
        // findViewById returns null when the footer is not attached to the list. isShown also
        // needs the footer and every ancestor to be visible.
        View footer = list.findViewById(R.id.load_more);
        return footer != null && footer.isShown();
    }
}
