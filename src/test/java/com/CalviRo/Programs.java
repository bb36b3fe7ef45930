package com.CalviRo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import youtube.DataApiServer;

/** What the tests and Launch share: the replacement server, the main looper's waiting, the menu. */
public final class Programs {
    public static final String[] PACKAGES = {
        "com.CalviRo.MolanaTariqJameelBayan", "com.CalviRo.HotMujraVideo", "com.CalviRo.NusratFatehAliKhan"
    };
    public static final Path PLAYLISTS = Paths.get("stubs", "server", "playlists.json");

    private Programs() {
    }

    /** Starts the replacement server (port 0: a free one) and points the youtube.api setting at it. */
    public static HttpServer serve(int port, Path data) throws IOException {
        HttpServer server = DataApiServer.start(port, data);
        System.setProperty("youtube.api",
                "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        return server;
    }

    /**
     * Runs the main looper's tasks one at a time until done holds, for 60 s at most (the fake clock
     * does not tell time); done is checked after each task, so each answer's effect can be seen.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int round = 0; round < 6000; round++) {
            while (!done.getAsBoolean()) {
                if (looper.isIdle()) {
                    break;
                }
                looper.runOneTask();
            }
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting on the main looper");
    }

    /** The video rows that a list with a footer shows. */
    public static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Waits until the list holds total rows and lost its loading footer; returns the counts seen on the way. */
    public static List<Integer> countsUntilLoaded(ListView list, int total) throws InterruptedException {
        List<Integer> counts = new ArrayList<>();
        waitFor(() -> {
            if (rows(list) > 0 && (counts.isEmpty() || counts.get(counts.size() - 1) != rows(list))) {
                counts.add(rows(list));
            }
            return rows(list) == total && list.getFooterViewsCount() == 0;
        });
        return counts;
    }

    /** Idles the main looper until the texts on screen stay the same for 50 rounds (60 s at most). */
    public static void settle(View root) throws InterruptedException {
        List<String> last = null;
        for (int round = 0, same = 0; same < 50 && round < 6000; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = texts(root);
            same = now.equals(last) ? same + 1 : 0;
            last = now;
            Thread.sleep(10);
        }
    }

    /** The texts of the shown TextViews under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root.isShown() && root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Picks the item of the activity's options menu, as a user would; the screen changes on waitFor. */
    public static void select(Activity activity, int itemId) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        activity.onOptionsItemSelected(item);
    }
}
