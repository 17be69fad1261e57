package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import backend.BackendServer;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.fragment.FragmentIndex;
import cn.dorrolor.hf.net.Oauth2Request;
import cn.dorrolor.hf.net.Request;
import cn.dorrolor.hf.net.Response;
import cn.dorrolor.hf.net.ServiceMap;
import cn.dorrolor.hf.net.response.WatchFaceDetailResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;
import roboguice.activity.RoboFragmentActivity;

/** Job: on the home screen a locked face is unlocked by sharing it (the server keeps the unlock for the user); a card's share. */
@RunWith(RobolectricTestRunner.class)
public class IndexUnlockTest {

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
        BackendServer server = BackendServer.start();
        try {
            Request.HOST = server.url();
            final Application app = RuntimeEnvironment.getApplication();
            final AtomicReference<Boolean> signedIn = new AtomicReference<>();
            Oauth2Request oauth2 = RoboGuice.getInjector(app).getInstance(Oauth2Request.class);
            oauth2.setOnAccessTokenRequestListener(new Oauth2Request.OnAccessTokenRequestListener() {
                public void onAccessTokenResult(boolean isSuccess) {
                    signedIn.set(isSuccess);
                }
            });
            oauth2.authorize("QQ:carol", "QQ");
            Screens.await(new Screens.Check() {
                public boolean done() {
                    return signedIn.get() != null;
                }
            });

            // the home screen's first tab
            RoboFragmentActivity home = Robolectric.buildActivity(RoboFragmentActivity.class).setup().get();
            FragmentIndex index = new FragmentIndex();
            home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, index).commitNow();
            final RecyclerView rv = Screens.recycler(index.getView());
            Screens.await(new Screens.Check() {
                public boolean done() {
                    return rv.getAdapter().getItemCount() > 0;
                }
            });
            View card = card(rv, "Red Pulse");
            assertEquals(View.VISIBLE, card.findViewById(R.id.watchface_lock).getVisibility());

            // tapping the locked card opens the unlock dialog with the face's tip; sharing to Weibo unlocks it
            card.findViewById(R.id.watchface_item).performClick();
            Screens.await(new Screens.Check() {
                public boolean done() {
                    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.unlock_tip) != null;
                }
            });
            assertEquals("Share this face once to unlock it.",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.unlock_tip)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.share_to_weibo).performClick();
            Screens.await(new Screens.Check() {
                public boolean done() {
                    return ShadowToast.getTextOfLatestToast() != null;
                }
            });
            assertEquals("Watch face unlocked", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, card(rv, "Red Pulse").findViewById(R.id.watchface_lock).getVisibility());

            // the server keeps the unlock for this user
            final AtomicReference<WatchFaceDetailResult> detail = new AtomicReference<>();
            Map<String, Object> params = new HashMap<>();
            params.put("id", "fac30001");
            RoboGuice.getInjector(app).getInstance(Request.class).get(ServiceMap.WATCH_FACE_DETAIL, params,
                    new Response.Listener<WatchFaceDetailResult>() {
                        public void onResponse(WatchFaceDetailResult result) {
                            detail.set(result);
                        }
                    }, null);
            Screens.await(new Screens.Check() {
                public boolean done() {
                    return detail.get() != null;
                }
            });
            assertFalse(detail.get().data.locked);

            // the card menu's share: the platform dialog, Facebook sends the face's name and link
            card(rv, "Red Pulse").findViewById(R.id.watchface_more).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_share_watch_face));
            Screens.await(new Screens.Check() {
                public boolean done() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null;
                }
            });
            ListView platforms = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            assertEquals("Facebook", platforms.getAdapter().getItem(0));
            platforms.performItemClick(null, 0, platforms.getAdapter().getItemId(0));
            Intent sent = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Have a look at the watch face Red Pulse\n" + server.url() + "/watch_face/fac30001/preview.png",
                    sent.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.stop();
        }
    }
}
