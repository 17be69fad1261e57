package cn.dorrolor.hf.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.dorrolor.hf.Backend;
import cn.dorrolor.hf.R;
import cn.dorrolor.hf.Screens;
import cn.dorrolor.hf.WatchFaceDetailActivity;
import cn.dorrolor.hf.utils.WatchfaceManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The watch can't unpack the face the detail sent; the detail says why and offers the download again. */
@RunWith(RobolectricTestRunner.class)
public class SendFailureTest {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void detailShowsTheWatchsUnzipFailure() throws Exception {
        // downloaded, but the package on the phone is damaged
        final WatchfaceManager manager = WatchfaceManager.getInstanse(RuntimeEnvironment.getApplication());
        File pkg = new File(manager.getWatchfaceRootPath(), "d1da0001.dida");
        assertTrue(pkg.getParentFile().isDirectory() || pkg.getParentFile().mkdirs());
        new FileOutputStream(pkg).close();
        manager.addDownloadedWatchFaceId("d1da0001");

        final WatchFaceDetailActivity detail = Screens.openDetail("d1da0001");
        Screens.await(() -> detail.findViewById(R.id.watch_face_detail_send_to_watch_box).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.watch_face_detail_send_to_watch_box).getVisibility());
        detail.findViewById(R.id.watch_face_detail_send_to_watch).performClick();
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The watch face package could not be unpacked", ShadowToast.getTextOfLatestToast());
        assertFalse(manager.isWatchFaceDownloaded("d1da0001"));
        assertEquals(View.GONE, detail.findViewById(R.id.watch_face_detail_send_to_watch_box).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.watch_face_detail_download).getVisibility());
    }
}
