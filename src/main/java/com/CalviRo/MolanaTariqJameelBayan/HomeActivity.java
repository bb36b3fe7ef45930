package com.CalviRo.MolanaTariqJameelBayan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.facebook.ads.InterstitialAd;

import java.util.Calendar;

/**
 * Hosts the screens in one container and switches between them through updateView, called by
 * HomeFragment's links and the options menu. It also holds the interstitial ad and sets the daily
 * alarms at 11:00 and 19:00 that reach NotificationAlaram. The other two programs' HomeActivity
 * extend this one with their own package's screens and receiver.
 */
public class HomeActivity extends AppCompatActivity {
    private static InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitial));
        interstitialAd.loadAd();
        setAlarm(11);
        setAlarm(19);
        if (savedInstanceState == null) {
            updateView(R.id.nav_home);
        }
    }

    /**
     * Shows the interstitial when one has loaded.
     */
    public static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    private void setAlarm(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, hour, new Intent(this, receiver()), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    protected Class<? extends BroadcastReceiver> receiver() {
        return NotificationAlaram.class;
    }

    /**
     * The support fragment for a navigation id; nav_settings is the framework settingsFragment.
     */
    protected Fragment fragment(int id) {
        if (id == R.id.nav_new_songs) {
            return new NewvideosFragment();
        } else if (id == R.id.nav_best_songs) {
            return new bestVideosFragment();
        } else if (id == R.id.nav_favourite) {
            return new FavouritesFragment();
        }
        return new HomeFragment();
    }

    protected android.app.Fragment settingsFragment() {
        return new SettingsFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        updateView(item.getItemId());
        return true;
    }

    public void updateView(int id) {
        if (id == R.id.nav_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareText, getClass().getPackage().getName()));
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
        } else if (id == R.id.nav_more_apps) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreAppsUrl))));
        } else if (id == R.id.nav_about_us) {
            new AlertDialog.Builder(this).setTitle(R.string.aboutUs).setMessage(R.string.aboutText).show();
        } else {
            // Settings is a framework fragment and the rest are support fragments: each manager
            // clears its own fragment from the shared container before the other one fills it.
            Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
            android.app.Fragment settings = getFragmentManager().findFragmentById(android.R.id.content);
            if (id == R.id.nav_settings) {
                if (current != null) {
                    getSupportFragmentManager().beginTransaction().remove(current).commit();
                }
                getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment()).commit();
            } else {
                if (settings != null) {
                    getFragmentManager().beginTransaction().remove(settings).commit();
                }
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment(id)).commit();
            }
        }
    }
}
