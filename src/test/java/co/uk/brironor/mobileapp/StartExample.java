/*
 * Launches the app once with native graphics on a 360 by 760 dp screen and polls the home activity
 * until it has filled in. It then reads the window's visible texts and draws the whole window into
 * a bitmap of its own size. The drawing comes only after the wait, so the image shows the loaded
 * rows rather than an empty list.
 */
package co.uk.brironor.mobileapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

/**
 * The start example (outside the test suite): starts the stand-in backend, launches the app's launcher
 * activity, waits for the home screen, prints its texts and writes target/screenshots/home.png.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity home = AppTestSupport.launchApp().get();
        // All three parts must hold together; the && chain stops at the first that fails, so the
        // row list is looked up only once a reward number is stored.
        AppTestSupport.waitFor("the home screen", () ->
                !Util.isNullOrEmpty(GameCacheStore.getRewardNumber(home))
                        && home.findViewById(R.id.rowRecycler) != null
                        && AppTestSupport.visibleTexts(home.findViewById(R.id.rowRecycler)).size() > 1);

        View screen = home.getWindow().getDecorView();
        System.out.println("Home screen texts: " + AppTestSupport.visibleTexts(screen));

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
