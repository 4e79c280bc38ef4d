/*
 * Launches the splash screen, starts by hand the activity it asks for next, lays that screen out
 * visibly, and draws its window into a PNG file, printing the screen's class and the file's
 * absolute path.
 */
package com.raldeza.fruitface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host: Robolectric launches the launcher activity (MyApplication runs first), starts
 * the activity SplashScreen asks for, as Android would, and saves that screen to
 * target/start-screen.png. Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.setupActivity(SplashScreen.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class is read from the intent's component, so this keeps working whichever activity
        // SplashScreen starts.
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().visible().get();

        View root = screen.getWindow().getDecorView();
        // The decor view has a size only after setup().visible() has laid it out; createBitmap
        // throws on a zero width or height.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative to the working directory, and FileOutputStream fails if no target
        // folder exists there.
        File file = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(screenClass.getSimpleName() + " saved to " + file.getAbsolutePath());
    }
}
