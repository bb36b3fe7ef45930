/*
 * Drives the classes under com.CalviRo.MolanaTariqJameelBayan through Robolectric: best videos
 * paging, retries after failed pages, offline taps, favourites kept in favouritesDatabase, and
 * HomeActivity's share, more apps and about links. Each network test starts a server before
 * building the activity, so youtube.api already points at it when the app's queue is built.
 * stopServer closes whichever server a test left in the field.
 */
package com.CalviRo.MolanaTariqJameelBayan;

import static com.CalviRo.Programs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.CalviRo.Programs;
import com.sun.net.httpserver.HttpServer;
import java.util.Arrays;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs that run through the classes that only this package holds and the others import. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Holds the last server a test started. A test that restarts a server overwrites the field, so
     * only the latest one is stopped afterwards.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * setup drives create, start and resume, so the home screen has already been placed when this
     * returns.
     */
    private static HomeActivity home() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * VideoActivity takes the video to play from the videoId extra, the same key the list screens
     * put on their intents.
     */
    private static VideoActivity play(String videoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("videoId", videoId);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void bestVideosLoadsTheBestPlaylistPageByPageAndATapPlaysTheVideo() throws Exception {
        server = Programs.serve(0, Programs.PLAYLISTS);
        HomeActivity activity = home();
        // Selecting through the options menu runs updateView, which commits the fragment; waitFor
        // then runs the looper until the list view exists.
        Programs.select(activity, R.id.nav_best_songs);
        waitFor(() -> activity.findViewById(R.id.BestVideoListView) != null);
        assertEquals("Best Videos", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.BestVideoListView);
        // The counts seen on the way must be 10 rows after the first page, then all 25 once the
        // rest arrives and the footer is gone.
        assertEquals(Arrays.asList(10, 25), Programs.countsUntilLoaded(list, 25));

        // performItemClick calls the item listener directly; position 1 is the second video,
        // bestVideo002.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("bestVideo002", intent.getStringExtra("videoId"));
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The player fragment's view is a TextView whose text is the id of the video it plays.
        assertEquals("bestVideo002", ((TextView) video.youTubePlayerFragment.getView()).getText().toString());
        assertFalse("the action bar hides while playing", video.getSupportActionBar().isShowing());
        // The up button must finish VideoActivity.
        video.findViewById(R.id.upButton).performClick();
        assertTrue(video.isFinishing());
    }

    @Test
    public void bestVideosFailedFirstRequestShowsRetryAndOfflineTapShowsToast() throws Exception {
        server = Programs.serve(0, Programs.PLAYLISTS);
        // The port is kept and the server stopped, so the first request finds nothing listening.
        // Serving that same port later works because the queue keeps the youtube.api value it read
        // when built.
        int port = server.getAddress().getPort();
        server.stop(0);
        HomeActivity activity = home();
        Programs.select(activity, R.id.nav_best_songs);
        // The retry button becoming visible marks that the failed first request has been handled.
        waitFor(() -> activity.findViewById(R.id.buttonBest) != null && activity.findViewById(R.id.buttonBest).isShown());
        assertTrue(activity.findViewById(R.id.bestempty_view).isShown());

        server = Programs.serve(port, Programs.PLAYLISTS);
        activity.findViewById(R.id.buttonBest).performClick();
        ListView list = activity.findViewById(R.id.BestVideoListView);
        waitFor(() -> Programs.rows(list) == 25);
        assertEquals(View.GONE, activity.findViewById(R.id.BestVideoListProgressbar).getVisibility());

        // A null active network makes the app treat the device as offline, so the tap must show
        // the toast and start nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bestVideosLaterPageFailureShowsRetryWhichLoadsTheRestAndTheFooterIsNoVideo() throws Exception {
        // This server answers the first page, fails the second once and then succeeds; the shared
        // helper checks the whole sequence on the best videos list.
        server = Programs.failingOnceAfterTheFirstPage();
        HomeActivity activity = home();
        Programs.select(activity, R.id.nav_best_songs);
        Programs.retryAfterTheSecondPageFailed(activity, R.id.BestVideoListView, R.id.buttonBest);
    }

    @Test
    public void favouriteCheckboxStoresTheVideoAndReopeningShowsIt() {
        // A video never stored starts unchecked; one click must store it and show the added popup.
        VideoActivity video = play("fav1");
        CheckBox favourite = video.findViewById(R.id.favouriteCheckBox);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        assertTrue(new favouritesDatabase(video).retreiveVideoId("fav1"));
        assertEquals("Added to favourites", ((TextView) video.findViewById(R.id.popUp)).getText().toString());
        assertTrue(video.findViewById(R.id.popUp).isShown());

        // A fresh VideoActivity reads the table again, so the box starts checked. Clicking it
        // removes the row, and a third activity must show it unchecked.
        video = play("fav1");
        favourite = video.findViewById(R.id.favouriteCheckBox);
        assertTrue(favourite.isChecked());
        favourite.performClick();
        assertFalse(new favouritesDatabase(video).retreiveVideoId("fav1"));
        assertEquals("Removed from favourites", ((TextView) video.findViewById(R.id.popUp)).getText().toString());
        assertFalse(((CheckBox) play("fav1").findViewById(R.id.favouriteCheckBox)).isChecked());
    }

    @Test
    public void favouritesListShowsTheStoredVideosOrAnEmptyText() {
        HomeActivity activity = home();
        // With an empty table, only the empty text and the title must be on screen.
        activity.findViewById(R.id.home_favourite).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("No favourites yet", "Favourites"), Programs.texts(activity.getWindow().getDecorView()));

        favouritesDatabase database = new favouritesDatabase(activity);
        // presnentVideos reports whether any id is stored: false before the two adds, true after.
        assertFalse(database.presnentVideos());
        database.addFavourite("fav1");
        database.addFavourite("fav2");
        assertTrue(database.presnentVideos());
        // Switching to home and back replaces the fragment, and the new one's onResume reads both
        // stored ids.
        Programs.select(activity, R.id.nav_home);
        Programs.select(activity, R.id.nav_favourite);
        shadowOf(activity.getMainLooper()).idle();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // The list must hold the ids in the order they were added, so position 1 is fav2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fav2", intent.getStringExtra("videoId"));
    }

    @Test
    public void shareSendsTheProgramsOwnStoreLinkThroughAChooser() {
        // The HotMujraVideo subclass is used because the share text takes the running class's
        // package name through getClass().getPackage().
        com.CalviRo.HotMujraVideo.HomeActivity activity =
                Robolectric.buildActivity(com.CalviRo.HotMujraVideo.HomeActivity.class).setup().get();
        activity.findViewById(R.id.home_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // shareText is formatted with that package, so the text must end with this program's store
        // id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.CalviRo.HotMujraVideo"));
    }

    @Test
    public void moreAppsOpensTheMakersStorePageAndAboutUsShowsTheAboutText() {
        HomeActivity activity = home();
        // More apps must start a VIEW intent whose data is exactly the moreAppsUrl string.
        activity.findViewById(R.id.home_more_apps).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(activity.getString(R.string.moreAppsUrl), store.getDataString());

        activity.findViewById(R.id.home_aboutUs).performClick();
        // About us shows an AlertDialog, and its message view must hold aboutText.
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals(activity.getString(R.string.aboutText),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());
    }
}
