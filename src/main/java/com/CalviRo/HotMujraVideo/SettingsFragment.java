/*
 * Shows the preference screen built from the preference XML resource in onCreate, and paints the
 * view that PreferenceFragment builds white in onCreateView.
 */
package com.CalviRo.HotMujraVideo;

import android.app.AlarmManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment extends PreferenceFragment {
    AlarmManager alarmManager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=super.onCreateView(inflater,container,savedInstanceState);
        // Only the background of the view from the base class changes; its content stays as
        // PreferenceFragment builds it.
        v.setBackgroundColor(getResources().getColor(android.R.color.white));
        return v;
    }
}
