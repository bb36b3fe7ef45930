/*
 * Runs every test once per program package, loading that package's HomeActivity, HomeFragment,
 * NewvideosFragment, SettingsFragment and NotificationAlaram by name, so the same checks cover all
 * three programs. The tests cover the home links and banner, new videos paging and failures,
 * swapping the settings screen in and out, the two daily alarms, and what the alarm receiver
 * posts. Each server is started before the activity so that youtube.api is set when the queue is
 * built. Servers a test started are collected and stopped after it, and the default time zone,
 * which the alarm tests change, is restored then.
 */
package com.CalviRo;

import static com.CalviRo.Programs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.CalviRo.MolanaTariqJameelBayan.R;
import com.CalviRo.MolanaTariqJameelBayan.VideoActivity;
import com.facebook.ads.AdView;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** The jobs that run through each program's own classes, once for each of the three packages. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ProgramsTest {
    /**
     * Fully qualified package of the program under test, passed in by the runner from one row of
     * packages.
     */
    private final String app;
    /**
     * Every server a test starts, including ones made through Programs directly, is added here so
     * stopServers closes it.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Captured when the test instance is built, before at changes the default, and put back after
     * each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    public ProgramsTest(String app) {
        this.app = app;
    }

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> packages() {
        List<Object[]> packages = new ArrayList<>();
        for (String app : Programs.PACKAGES) {
            packages.add(new Object[] {app});
        }
        return packages;
    }

    @After
    public void stopServers() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        TimeZone.setDefault(zone);
    }

    private HttpServer serve(int port) throws Exception {
        HttpServer server = Programs.serve(port, Programs.PLAYLISTS);
        servers.add(server);
        return server;
    }

    /** Points the youtube.api setting at a port where no server answers, and returns it. */
    private static int serveNothing() throws Exception {
        // Starting and then stopping a server yields a port that nothing listens on while
        // youtube.api still points at it, so requests fail to connect. The caller may serve the
        // same port again later.
        HttpServer server = Programs.serve(0, Programs.PLAYLISTS);
        server.stop(0);
        return server.getAddress().getPort();
    }

    private FragmentActivity start() throws Exception {
        // Every program's HomeActivity extends the shared one, which is an AppCompatActivity and
        // so a FragmentActivity, so the cast holds for each package.
        return (FragmentActivity) Robolectric.buildActivity(Class.forName(app + ".HomeActivity").asSubclass(Activity.class)).setup().get();
    }

    private Class<?> own(String name) throws ClassNotFoundException {
        return Class.forName(app + "." + name);
    }

    @Test
    public void startShowsTheHomeScreenWithFiveLinksAboveTheBanner() throws Exception {
        FragmentActivity activity = start();
        // With no saved state, HomeActivity.onCreate fills android.R.id.content with the package's
        // own HomeFragment.
        assertEquals(own("HomeFragment"), activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
        assertEquals("Videos", activity.getTitle().toString());
        int[] links = {R.id.home_new_songs, R.id.home_favourite, R.id.home_share, R.id.home_more_apps, R.id.home_aboutUs};
        List<String> texts = new ArrayList<>();
        for (int link : links) {
            texts.add(((TextView) activity.findViewById(link)).getText().toString());
        }
        assertEquals(Arrays.asList("New Videos", "Favourites", "Share", "More Apps", "About Us"), texts);
        // The first child of the homeAd container must be a shown Facebook AdView.
        View banner = ((android.view.ViewGroup) activity.findViewById(R.id.homeAd)).getChildAt(0);
        assertTrue(banner instanceof AdView && banner.isShown());
    }

    @Test
    public void newVideosLoadsTheNewPlaylistInPagesOfTenThenTwenty() throws Exception {
        serve(0);
        FragmentActivity activity = start();
        // The link starts loading the new playlist; waitFor runs the looper until
        // NewvideosFragment's list is inflated.
        activity.findViewById(R.id.home_new_songs).performClick();
        waitFor(() -> activity.findViewById(R.id.videoListView) != null);
        assertEquals(own("NewvideosFragment"), activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
        assertEquals("New Videos", activity.getTitle().toString());
        ListView list = activity.findViewById(R.id.videoListView);
        // Pages of ten then twenty: 10 rows after the first reply, 10 + 20 = 30 after the second,
        // and 35 once the last 5 arrive and the footer is removed.
        assertEquals(Arrays.asList(10, 30, 35), Programs.countsUntilLoaded(list, 35));
        assertEquals(View.GONE, activity.findViewById(R.id.videoListProgressbar).getVisibility());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("newVideo001", play.getStringExtra("videoId"));
    }

    @Test
    public void failedFirstRequestShowsRetryAndOfflineTapShowsToast() throws Exception {
        // Nothing listens on the port, so the first request fails and the retry button and empty
        // view must show.
        int port = serveNothing();
        FragmentActivity activity = start();
        activity.findViewById(R.id.home_new_songs).performClick();
        waitFor(() -> activity.findViewById(R.id.buttonNew) != null && activity.findViewById(R.id.buttonNew).isShown());
        assertTrue(activity.findViewById(R.id.empty_view).isShown());

        // Serving the same port again reaches the app because its queue kept the youtube.api value
        // read when built.
        serve(port);
        activity.findViewById(R.id.buttonNew).performClick();
        ListView list = activity.findViewById(R.id.videoListView);
        waitFor(() -> Programs.rows(list) == 35);
        // After a successful retry the button hides again.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonNew).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("No network available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void laterPageFailureShowsRetryWhichLoadsTheRestAndTheFooterIsNoVideo() throws Exception {
        // Added to servers by hand because it is not created through serve.
        servers.add(Programs.failingOnceAfterTheFirstPage());
        FragmentActivity activity = start();
        activity.findViewById(R.id.home_new_songs).performClick();
        Programs.retryAfterTheSecondPageFailed(activity, R.id.videoListView, R.id.buttonNew);
    }

    @Test
    public void replyWithoutItemsShowsTheEmptyList() throws Exception {
        // A reply of {} has no items field; the list must end with the empty view shown and the
        // progress bar hidden.
        servers.add(Programs.answering(query -> "{}"));
        FragmentActivity activity = start();
        activity.findViewById(R.id.home_new_songs).performClick();
        waitFor(() -> activity.findViewById(R.id.empty_view) != null && activity.findViewById(R.id.empty_view).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.videoListProgressbar).getVisibility());
    }

    @Test
    public void settingsShowsBothNotificationSwitchesOnAndHomeReplacesIt() throws Exception {
        FragmentActivity activity = start();
        // Settings lives in the framework fragment manager, so the support manager's fragment must
        // be gone from the shared container.
        Programs.select(activity, R.id.nav_settings);
        waitFor(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) != null);
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(own("SettingsFragment"), settings.getClass());
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        // On fresh preferences both switches must show checked.
        for (String key : new String[] {"weeklyNotification", "dailyNotification"}) {
            assertTrue(((SwitchPreference) settings.findPreference(key)).isChecked());
        }
        // Going home reverses the swap: the framework settings fragment is removed and the support
        // manager shows HomeFragment.
        Programs.select(activity, R.id.nav_home);
        waitFor(() -> activity.findViewById(R.id.home_new_songs) != null);
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
        assertTrue(activity.findViewById(R.id.home_new_songs).isShown());
    }

    @Test
    public void startSetsDailyAlarmsAtElevenAndNineteenForItsReceiver() throws Exception {
        Activity activity = start();
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        List<Integer> hours = new ArrayList<>();
        // Each alarm must fall at minute 0, repeat daily and target the package's own
        // NotificationAlaram.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(0, at.get(Calendar.MINUTE));
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            // setAlarm uses the hour as the PendingIntent request code, so the 11 and 19
            // broadcasts stay two distinct alarms instead of one replacing the other.
            assertEquals(own("NotificationAlaram").getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            hours.add(at.get(Calendar.HOUR_OF_DAY));
        }
        // Sorting keeps the check independent of the order in which alarms are returned.
        hours.sort(null);
        assertEquals(Arrays.asList(11, 19), hours);
    }

    /**
     * Sets the clock to now and the default zone to one in which now is the given time of day. The
     * receivers read the real clock, so a test that starts at minute 0 of a two-minute window has
     * more than a minute to reach them.
     */
    private static void at(LocalTime time) {
        Instant now = Instant.now();
        // Aligns Robolectric's SystemClock with the real current time.
        SystemClock.setCurrentTimeMillis(now.toEpochMilli());
        // Seconds are dropped, so the offset is a whole number of minutes and local time lands on
        // minute 0 of the target, with the real seconds carried over.
        int utc = now.atOffset(ZoneOffset.UTC).toLocalTime().withSecond(0).withNano(0).toSecondOfDay();
        // The offset is kept within minus 12 to plus 12 hours. At 09:37 UTC for 11:00: 39600 -
        // 34620 = 4980, + 43200 = 48180, floorMod 86400 = 48180, - 43200 = 4980 s, which is
        // UTC+1:23. At 23:30 UTC: 39600 - 84600 + 43200 = -1800, floorMod 86400 = 84600, - 43200 =
        // 41400 s, which is UTC+11:30.
        int offset = Math.floorMod(time.toSecondOfDay() - utc + 12 * 3600, 24 * 3600) - 12 * 3600;
        // A SimpleTimeZone with only a raw offset in milliseconds has no daylight saving, so local
        // time is exactly UTC plus the offset.
        TimeZone.setDefault(new SimpleTimeZone(offset * 1000, "test"));
    }

    /** Fires the program's alarm for the hour as AlarmManager would; returns what it posted. */
    private List<Notification> fireAlarm(int hour, boolean expectOne) throws Exception {
        // Starting HomeActivity schedules both alarms. Only those whose trigger hour in the
        // current default zone equals hour are fired. At 11:00:xx local, setAlarm has already
        // moved today's 11:00 to tomorrow, which still reads hour 11.
        Activity activity = start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            if (at.get(Calendar.HOUR_OF_DAY) == hour) {
                alarms.fireAlarm(alarm);
            }
        }
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // When one notification is expected, this waits until it is posted. Otherwise it idles 50
        // rounds of 10 ms, so a late post would still appear before the empty result is checked.
        if (expectOne) {
            waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        } else {
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void alarmInTheElevenWindowNotifiesOfARandomVideoOfAPlaylist() throws Exception {
        serve(0);
        at(LocalTime.of(11, 0));
        List<Notification> posted = fireAlarm(11, true);
        assertEquals(1, posted.size());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(VideoActivity.class.getName(), open.getComponent().getClassName());
        String videoId = open.getStringExtra("videoId");
        assertNotNull(videoId);
        // The id must appear as an "id" entry in playlists.json, which ties the notification to a
        // video the server listed.
        assertTrue(new String(Files.readAllBytes(Programs.PLAYLISTS)).contains("\"id\": \"" + videoId + "\""));
    }

    @Test
    public void noNotificationWithItsSwitchOffOrOutsideTheWindows() throws Exception {
        serve(0);
        at(LocalTime.of(11, 0));
        // weeklyNotification stays off for both checks below, and the 11 alarm must post nothing
        // at 11:00 or at 15:00.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean("weeklyNotification", false).commit();
        assertTrue(fireAlarm(11, false).isEmpty());
        // At 15:00 the alarm scheduled for the next 11:00 still reads hour 11, so it is fired
        // outside its window.
        at(LocalTime.of(15, 0));
        assertTrue(fireAlarm(11, false).isEmpty());
    }

    @Test
    public void failedFetchNotifiesWithHomeActivity() throws Exception {
        // No server answers, so the receiver's fetch fails; its notification must open the
        // program's HomeActivity instead of a video.
        serveNothing();
        at(LocalTime.of(19, 0));
        assertOpensHome(fireAlarm(19, true));
    }

    private void assertOpensHome(List<Notification> posted) {
        // Only the first posted notification's target class is checked.
        assertEquals(app + ".HomeActivity", shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void emptyPlaylistNotifiesWithHomeActivity() throws Exception {
        // An empty items array, like a reply lacking items below, must lead to the home fallback.
        servers.add(Programs.answering(query -> "{\"items\":[]}"));
        at(LocalTime.of(11, 0));
        assertOpensHome(fireAlarm(11, true));
    }

    @Test
    public void replyWithoutItemsNotifiesWithHomeActivity() throws Exception {
        servers.add(Programs.answering(query -> "{}"));
        at(LocalTime.of(19, 0));
        assertOpensHome(fireAlarm(19, true));
    }
}
