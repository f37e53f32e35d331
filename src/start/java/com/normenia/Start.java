package com.normenia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import carsharing.ApiServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the Android host: starts the stand-in API server, points the
 * JVM's proxy setting at it, launches MainActivity as Android does, lets the main looper and the
 * background tasks settle, then writes a screenshot of the activity on top to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Port 0 takes any free port, which is then read back for the proxy setting.
        ApiServer server = new ApiServer(0, Paths.get("stubs/server/data.txt"));
        // HTTPS connections made through the default factory go to the local server via this
        // proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        // The app's connections must accept the local server's certificate, so the default factory
        // comes from its SSL context.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.ssl.getSocketFactory());
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About three seconds: tasks run on real threads here, so each pass sleeps before idling
        // the looper again.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View view = activity.getWindow().getDecorView();
        // The decor view covers the whole window; NATIVE graphics mode makes draw produce real
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getName() + ": " + file.getAbsolutePath());
        server.stop();
    }
}
