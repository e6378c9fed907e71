/*
 * Runs the whole app once under Robolectric against a local HTTP server and renders the resulting
 * window to a PNG file. The server's address reaches the app through a system property that is set
 * before any activity is built, and the server is stopped in the finally block whatever the
 * outcome.
 */
package com.brivolia.netquiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import quizserver.QuizServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): Robolectric hosts the app here. This starts the quiz server stand-in on
 * stubs/quizserver/quiz-data.json, launches the manifest's launcher activity as Android would
 * (App first), lets the first sync finish and saves the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer server = QuizServer.start(new File("stubs/quizserver/quiz-data.json"), 0);
        System.setProperty("netquiz.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent names the launcher activity, so its class is loaded by name rather
            // than written into the test.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                    .setup().get();
            View gettingData = activity.findViewById(R.id.textview_getting_data);
            // Waits at least 20 rounds (about 2 seconds) and at most 100 (about 10 seconds). After
            // the 20th round it stops as soon as the getting-data text is no longer visible, and
            // each idle of the main looper runs whatever the sync posted back to it.
            for (int i = 0; i < 100 && (i < 20 || gettingData.getVisibility() == View.VISIBLE); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop(0);
        }
    }
}
