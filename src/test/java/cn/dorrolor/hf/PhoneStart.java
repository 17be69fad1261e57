/*
 * Launches the splash activity under Robolectric with native graphics and advances the clock so
 * its delayed work can run. It then builds the next activity from the intent the splash started.
 * The test waits until the title view exists and no HTTP call is running. It prints every visible,
 * non-empty text in the window, draws the whole window into a bitmap and writes it out as a PNG.
 */
package cn.dorrolor.hf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the phone app in its host: AppStart's splash hands over to WatchFaceActivity; its texts printed, a PNG in target/screens/phone.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhoneStart {

    @Rule
    public final Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        AppStart splash = Robolectric.buildActivity(AppStart.class).setup().get();
        // Four seconds of simulated time let work the splash posted with a delay, such as its
        // hand-over, run; otherwise no started activity would be found on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        WatchFaceActivity home = Robolectric.buildActivity(WatchFaceActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // the backend answers on other threads
        Screens.await(() -> home.findViewById(R.id.watchface_item_title) != null && Screens.callsOut(home) == 0);
        View root = home.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; the configured 360×640 dp at xhdpi (2
        // px per dp) gives at most 720×1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/phone.png");
        // mkdirs creates target/screens on the first run; its false return when the folder already
        // exists is ignored.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality 100 is ignored; compress returns false when writing
            // fails, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }

    /**
     * Depth-first walk: a TextView is printed only if it is shown, partly inside the visible
     * window and non-empty; any other ViewGroup is searched child by child.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
