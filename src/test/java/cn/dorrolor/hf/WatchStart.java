// Pending (h14-watch): moves to src/test/java/cn/dorrolor/hf/ once WearApplication compiles, i.e. once
// service/DynamicWatchfaceService does (it waits for UberActivity and the uber_driver_name_* strings); then drop
// the excludes of WearApplication, MainMenuActivity, WatchfaceListActivity, BrightDurationChangeActivity and
// view/SettingsItem. It passed with those in the build.
package cn.dorrolor.hf;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Starts the watch app in its host: MainMenuActivity, its texts printed, a PNG in target/screens/watch.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WearApplication.class, qualifiers = "w200dp-h200dp-xhdpi")
public class WatchStart {

    @Test
    public void start() throws Exception {
        View root = Robolectric.buildActivity(MainMenuActivity.class).setup().get().getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/watch.png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("screen: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
