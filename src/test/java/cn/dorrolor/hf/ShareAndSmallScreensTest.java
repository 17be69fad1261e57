/*
 * Covers two things on the About screen. A share through AppShareUtils for which no activity
 * resolves starts nothing and shows the not-supported toast with the platform's name. The About
 * screen also reads the watch model from a cache entry written before it is built. The Guide
 * screen must have a drawable in each of its three image views.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.utils.AppShareUtils;

import com.umeng.socialize.media.UMImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** Sharing a face, and the About and Guide screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndSmallScreensTest {

    /** The card share's Facebook path is in IndexUnlockTest; Twitter is offered only where something takes a shared text. */
    @Test
    public void twitterIsRefusedWhereNothingTakesText() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // Taken from the screen's RoboGuice injector, the same way the app obtains it, rather than
        // constructed by hand.
        AppShareUtils share = RoboGuice.getInjector(activity).getInstance(AppShareUtils.class);
        share.shareToTwitter("A watch face for you", "Dial", new UMImage(activity, "http://127.0.0.1/preview.png"), "http://127.0.0.1/share/1");
        // No activity is registered for the share intent, so nothing starts and the toast names
        // the platform in upper case.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_platform_not_support, "TWITTER"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndWatchAndGuideShowsThreePages() {
        WatchInfoDTO watch = new WatchInfoDTO();
        watch.modal = "Moto 360";
        // The watch info is cached under watch_info.cache before About is built, because the brand
        // row is filled on creation.
        new CacheUtils(RuntimeEnvironment.getApplication()).saveObject(watch, "watch_info.cache");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Watch Faces 2.6.3.3-2", ((TextView) about.findViewById(R.id.about_us_app_name)).getText().toString());
        TextView brand = (TextView) about.findViewById(R.id.about_us_watch_brand);
        assertEquals(View.VISIBLE, brand.getVisibility());
        assertEquals("Your watch: Moto 360", brand.getText().toString());
        about.findViewById(R.id.join_dida_qq_group).performClick();
        // Only the link's scheme and path prefix are checked, not its query.
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));

        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        // Each of the three guide pages must have its image set.
        for (int id : new int[]{R.id.app_guide_1, R.id.app_guide_2, R.id.app_guide_3}) {
            assertNotNull(((ImageView) guide.findViewById(id)).getDrawable());
        }
    }
}
