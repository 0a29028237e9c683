/*
 * Drives the app once as a user opening it would. It finds the launcher activity through the
 * package manager rather than naming a class, then builds and sets it up under Robolectric. After
 * three simulated seconds of main-looper work it dumps every visible text by walking the decor
 * view. The server is stopped in a finally block, so port 80 is released even when launching
 * throws.
 */
package org.daltefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (start.sh), not a test: starts the stand-in game server, launches the
 * launcher activity through the manifest's launcher intent, prints what the screen shows and, under
 * native graphics, writes target/screenshot-login.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The app's base URL has no port, so its requests go to port 80.
        GameServer server = GameServer.start(80);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // resolveActivity matches the manifest's MAIN/LAUNCHER filter within this package; if
            // nothing matched, info is null and the next line throws.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // The name comes from the manifest at run time, so the cast to an Activity class
            // cannot be checked by the compiler.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
            // Advances the fake clock by three seconds, running every main-looper task posted or
            // delayed up to then before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            View root = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // Real pixels are only drawn under native graphics, so the screenshot is skipped in
            // other modes.
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                // The decor view has a size only after setup laid it out; a width or height of 0
                // would make createBitmap throw.
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                // The target directory must already exist; PNG is lossless, so the quality of 100
                // has no effect.
                try (OutputStream out = new FileOutputStream("target/screenshot-login.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: target/screenshot-login.png");
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first walk; a view that is not VISIBLE ends the walk for its whole subtree, so texts
     * inside a hidden container are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead; with no hint either, String.valueOf prints
            // "null".
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
