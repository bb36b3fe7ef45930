/*
 * Shows the app's settings screen from the preference XML resource on a white background.
 * PreferenceFragment saves changes to the default SharedPreferences, the store that
 * NotificationAlaram reads its switches from.
 */
package com.CalviRo.MolanaTariqJameelBayan;

import android.app.AlarmManager;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsFragment  extends PreferenceFragment {
    /**
     * Never assigned.
     */
    AlarmManager alarmManager;
    public SettingsFragment() {
        // Required empty public constructor
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the preference entries once, when the fragment is created, before onCreateView
        // builds the list.
        addPreferencesFromResource(R.xml.preference);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The list view built by the superclass is kept, and only its background is changed.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }
}
