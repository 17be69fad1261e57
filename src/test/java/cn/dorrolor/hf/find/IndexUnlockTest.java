package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import roboguice.activity.RoboFragmentActivity;

/** Job: on the home screen a locked face is unlocked by sharing it (the server keeps the unlock for the user); a card's share. */
@RunWith(RobolectricTestRunner.class)
public class IndexUnlockTest {

    @Rule
    public final Backend backend = new Backend();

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

    @Test
    public void lockedFaceUnlocksBySharing() throws Exception {
        Backend.signIn("QQ:carol");

        // the home screen's first tab
        RoboFragmentActivity home = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
        FragmentIndex index = new FragmentIndex();
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).commitNow();
        final RecyclerView rv = Screens.recycler(index.getView());
        Screens.await(() -> rv.getAdapter().getItemCount() > 0);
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
}
