package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.fragment.FragmentIndex;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import roboguice.activity.RoboFragmentActivity;

/** On the home screen a locked face is unlocked by sharing it (the server keeps the unlock for the user); a card's share. */
@RunWith(RobolectricTestRunner.class)
public class IndexUnlockTest {

    @Rule
    public final Backend backend = new Backend();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The card of the face named {@code name} in the index's first row. */
    private static View card(RecyclerView rv, String name) {
        ViewGroup cards = (ViewGroup) Screens.row(rv, 0).findViewById(R.id.watch_face_row_cards);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (name.equals(((TextView) cards.getChildAt(i).findViewById(R.id.watchface_item_title)).getText().toString())) {
                return cards.getChildAt(i);
            }
        }
        throw new AssertionError(name + " is not on the first row");
    }

    /** The home screen's first tab, once the server's rows are listed. */
    private static FragmentIndex showIndex() throws Exception {
        RoboFragmentActivity home = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        FragmentIndex index = new FragmentIndex();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).commitNow();
        final RecyclerView rv = Screens.recycler(index.getView());
        Screens.await(() -> rv.getAdapter().getItemCount() > 1); // the rows, then the list's footer
        return index;
    }

    @Test
    public void lockedFaceUnlocksBySharing() throws Exception {
        Backend.signIn("QQ:carol");

        // the home screen's first tab
        FragmentIndex index = showIndex();
        Activity home = index.getActivity();
        final RecyclerView rv = Screens.recycler(index.getView());
        View card = card(rv, "Red Pulse");
        assertEquals(View.VISIBLE, card.findViewById(R.id.watchface_lock).getVisibility());

        // tapping the locked card opens the unlock dialog with the face's tip; sharing to Weibo unlocks it
        card.findViewById(R.id.watchface_item).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.unlock_tip) != null);
        assertEquals("Share this face once to unlock it.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.unlock_tip)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.share_to_weibo).performClick();
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Watch face unlocked", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, card(rv, "Red Pulse").findViewById(R.id.watchface_lock).getVisibility());

        // the server keeps the unlock for this user
        assertFalse(Screens.detail("fac30001").locked);

        // the card menu's share: the platform dialog, Facebook sends the face's name and link
        card(rv, "Red Pulse").findViewById(R.id.watchface_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share_watch_face));
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ListView platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Facebook", platforms.getAdapter().getItem(0));
        platforms.performItemClick(null, 0, platforms.getAdapter().getItemId(0));
        Intent sent = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Have a look at the watch face Red Pulse\n" + backend.url() + "/watch_face/fac30001/preview.png",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareOfAFaceTakenOffTheServerSaysWhy() throws Exception {
        FragmentIndex index = showIndex();
        Activity home = index.getActivity();
        final RecyclerView rv = Screens.recycler(index.getView());

        // the server takes Blue Minute off while the home screen shows it; its card is shared
        backend.serve(catalogueWithout("d1da0001"));
        card(rv, "Blue Minute").findViewById(R.id.watchface_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share_watch_face));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Screens.await(() -> Screens.callsOut(home) == 0);
        // the wait dialog goes and the server's answer is shown
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Watch face not uploaded yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRowLeftWithoutFacesShowsNoCards() throws Exception {
        FragmentIndex index = showIndex();
        Activity home = index.getActivity();
        final RecyclerView rv = Screens.recycler(index.getView());
        RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(holder, 0);
        ViewGroup cards = (ViewGroup) holder.itemView.findViewById(R.id.watch_face_row_cards);
        assertTrue(cards.getChildCount() > 0);

        // the server's rows come back empty; a refresh binds the first row's holder again
        backend.serve(Backend.catalogue(tmp.getRoot(), JSONArray::clear));
        index.refreshDatas();
        Screens.await(() -> Screens.callsOut(home) == 0);
        rv.getAdapter().bindViewHolder(holder, 0);
        assertEquals(0, cards.getChildCount());
    }

    /** A copy of the catalogue without the face {@code id}. */
    private File catalogueWithout(String id) throws Exception {
        return Backend.catalogue(tmp.getRoot(), faces -> faces.removeIf(face -> id.equals(((JSONObject) face).getString("id"))));
    }
}
