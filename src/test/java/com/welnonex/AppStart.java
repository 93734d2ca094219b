/*
 * Splash is set up and captured first, then five seconds of main-looper idling lets it start the
 * next screen. The started intent builds LoginActivity, which is captured as well. NATIVE graphics
 * mode makes Robolectric draw real pixels, so the saved images show the screens.
 */
package com.welnonex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import testing.ServerTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host here: Robolectric runs the launcher activity with the server stand-in
 * up, follows the screens the app opens by itself and saves a screenshot of each.
 * Run it with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screenshot(screen, "1-splash");
        // Five seconds is the time given to the splash to start the next screen; the intent it
        // started is read right after.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        screenshot(screen, "2-login");
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly 1080 by 1920 before drawing. Without
        // this the view keeps the size the test window gives it, possibly zero.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots when it does not exist yet; the result is not checked, and a
        // failure shows up when the file is opened.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + activity.getClass().getSimpleName() + " saved to " + file.getAbsolutePath());
    }
}
