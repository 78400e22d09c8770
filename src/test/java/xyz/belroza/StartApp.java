/*
 * Starts the app under Robolectric as a JUnit test and saves a picture of its first screen. main
 * runs this class through JUnitCore and turns the result into the process exit code. start() asks
 * the package manager for the launcher intent, builds that activity through its full setup, draws
 * the window's decor view into a bitmap and writes it out as PNG.
 */
package xyz.belroza;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start: the app in Robolectric, its host here. The Application comes from the
 * manifest, then its launcher activity opens, with the stand-in servers running; the screen is
 * written to target/screenshot.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    public static void main(String[] args) {
        // Exit code 0 when every test passed and 1 otherwise, so a script can tell whether the app
        // came up.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and becoming visible, so the
        // decor view is laid out and has its size before it is drawn.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream does not create folders, so this throws FileNotFoundException unless
        // target/ already exists.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + " in " + app().getClass().getName() + "; screen: target/screenshot.png");
    }
}
