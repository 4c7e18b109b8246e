/*
 * Launches the app and prints the started activity's class, its action bar title and every text on
 * screen. It then renders the window's decor view into a PNG. The image goes to the path in the
 * screen.png system property, or to target/start-screen.png by default, and the printed absolute
 * path shows where it landed.
 */
package ru.galrivik.realestate;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric (README: mvn -B test -Dtest=AppStart): the launcher's
 * activity, what its screen shows, and target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = Robo.launch().get();
        Robo.idle(500);
        View decor = activity.getWindow().getDecorView();

        System.out.println("== " + activity.getClass().getName());
        System.out.println("title: " + activity.getActionBar().getTitle());
        for (String text : Robo.texts(decor)) {
            System.out.println("  " + text);
        }

        // createBitmap rejects a zero width or height, so this needs the decor view already laid
        // out by the launch.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream fails when the parent directory does not exist.
        File png = new File(System.getProperty("screen.png", "target/start-screen.png"));
        try (OutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
