package com.CalviRo.NusratFatehAliKhan;

import android.content.BroadcastReceiver;
import android.support.v4.app.Fragment;

/**
 * This program's start: the shared HomeActivity with this package's own home, new videos and
 * settings screens and its own NotificationAlaram.
 */
public class HomeActivity extends com.CalviRo.MolanaTariqJameelBayan.HomeActivity {

    @Override
    protected Class<? extends BroadcastReceiver> receiver() {
        return NotificationAlaram.class;
    }

    @Override
    protected Fragment fragment(int id) {
        if (id == R.id.nav_new_songs) {
            return new NewvideosFragment();
        } else if (id == R.id.nav_best_songs || id == R.id.nav_favourite) {
            return super.fragment(id);
        }
        return new HomeFragment();
    }

    @Override
    protected android.app.Fragment settingsFragment() {
        return new SettingsFragment();
    }
}
