/*
 * Boots the chosen program's HomeActivity in Robolectric against the replacement data server. It
 * waits until the visible texts stop changing, prints them, and draws the decor view into a PNG.
 * The server is started before the activity so that youtube.api is set before AppController builds
 * its queue. The server is stopped in finally even when the launch throws.
 */
package com.CalviRo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts one program, the host's part and no more: mvn -q test -Dtest=Launch -Dapp=PACKAGE
 * [-Dplaylists=FILE]. It prints the title and the texts on screen and writes target/PACKAGE.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Without -Dapp, the first entry of Programs.PACKAGES is launched.
        String app = System.getProperty("app", Programs.PACKAGES[0]);
        HttpServer server = Programs.serve(0, Paths.get(System.getProperty("playlists", Programs.PLAYLISTS.toString())));
        // The class is loaded by name so one test can start any of the programs. setup runs
        // create, start and resume, and try-with-resources closes the controller.
        try (ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(app + ".HomeActivity").asSubclass(Activity.class)).setup()) {
            View screen = controller.get().getWindow().getDecorView();
            Programs.settle(screen);
            System.out.println("title: " + controller.get().getTitle());
            for (String text : Programs.texts(screen)) {
                System.out.println(text);
            }
            // createBitmap needs a nonzero width and height, which the decor view has only once it
            // is laid out, so this follows settle.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target", app + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        } finally {
            server.stop(0);
        }
    }
}
