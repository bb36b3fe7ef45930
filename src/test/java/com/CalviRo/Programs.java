package com.CalviRo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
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

    /** Points the youtube.api setting at a server that answers each query with answer's text, or 503 for null. */
    public static HttpServer answering(Function<String, String> answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = answer.apply(exchange.getRequestURI().getRawQuery());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(body == null ? 503 : 200, body == null ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("youtube.api", "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /**
     * A playlist of the videos v0 to v4: the first page answers v0 and v1 with the next page token
     * 2, the first request for that page fails, and the later ones answer v2 to v4.
     */
    public static HttpServer failingOnceAfterTheFirstPage() throws IOException {
        AtomicBoolean failed = new AtomicBoolean();
        return answering(query -> query.contains("pageToken=&") ? page(0, 2, "2") : failed.getAndSet(true) ? page(2, 3, null) : null);
    }

    /**
     * With failingOnceAfterTheFirstPage serving the list's screen: waits for the retry button that
     * the failed second page shows, taps the loading footer, which must open nothing, then retries
     * and waits until all five videos are listed and a tap on one plays it.
     */
    public static void retryAfterTheSecondPageFailed(Activity activity, int listId, int buttonId) throws InterruptedException {
        waitFor(() -> activity.findViewById(buttonId) != null && activity.findViewById(buttonId).isShown());
        ListView list = activity.findViewById(listId);
        assertEquals(2, rows(list));
        tap(list, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(buttonId).performClick();
        waitFor(() -> rows(list) == 5 && list.getFooterViewsCount() == 0);
        tap(list, 1);
        assertEquals("v1", shadowOf(activity).getNextStartedActivity().getStringExtra("videoId"));
    }

    private static String page(int from, int count, String next) {
        StringBuilder items = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            items.append(i > from ? "," : "").append("{\"snippet\":{\"title\":\"Video ").append(i)
                    .append("\",\"resourceId\":{\"videoId\":\"v").append(i).append("\"}}}");
        }
        return "{" + (next == null ? "" : "\"nextPageToken\":\"" + next + "\",") + "\"items\":[" + items + "]}";
    }

    /** Taps the list's row at position (on screen) as a finger would, then runs what the tap started. */
    public static void tap(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
