package cn.dorrolor.hf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dorrolor.foxutils.tool.CacheUtils;
import cn.dorrolor.hf.adapter.SharePlatformAdapter;
import cn.dorrolor.hf.dto.WatchInfoDTO;
import cn.dorrolor.hf.utils.AppShareUtils;

import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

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

    @Test
    public void shareGoesOutWithTextAndLink() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        AppShareUtils share = RoboGuice.getInjector(activity).getInstance(AppShareUtils.class);

        // the English build's share dialog: a row per platform with its id
        SharePlatformAdapter platforms = new SharePlatformAdapter(activity);
        assertEquals(4, platforms.getCount());
        assertEquals("Facebook", ((TextView) platforms.getView(0, null, null)).getText().toString());
        assertEquals(R.id.share_to_facebook, platforms.getItemId(0));

        final List<String> results = new ArrayList<>();
        share.setOnShareListener(new AppShareUtils.OnShareListener() {
            @Override
            public void onSuccess() {
                results.add("shared");
            }
        });
        UMImage image = new UMImage(activity, "http://127.0.0.1/preview.png");
        share.shareToFacebook("A watch face for you", "Have a look at the watch face Dial", image, "http://127.0.0.1/share/1");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Have a look at the watch face Dial\nhttp://127.0.0.1/share/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(1, results.size());

        // Twitter is offered only where something takes a shared text
        share.shareToTwitter("A watch face for you", "Dial", image, "http://127.0.0.1/share/1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, results.size());
        assertEquals(activity.getString(R.string.share_platform_not_support, "TWITTER"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsVersionAndWatchAndGuideShowsThreePages() {
        WatchInfoDTO watch = new WatchInfoDTO();
        watch.modal = "Moto 360";
        new CacheUtils(RuntimeEnvironment.getApplication()).saveObject(watch, "watch_info.cache");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("Watch Faces 2.6.3.3-2", ((TextView) about.findViewById(R.id.about_us_app_name)).getText().toString());
        TextView brand = (TextView) about.findViewById(R.id.about_us_watch_brand);
        assertEquals(View.VISIBLE, brand.getVisibility());
        assertEquals("Your watch: Moto 360", brand.getText().toString());
        about.findViewById(R.id.join_dida_qq_group).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?"));

        AppGuideActivity guide = Robolectric.buildActivity(AppGuideActivity.class).setup().get();
        for (int id : new int[]{R.id.app_guide_1, R.id.app_guide_2, R.id.app_guide_3}) {
            assertNotNull(((ImageView) guide.findViewById(id)).getDrawable());
        }
    }
}
