/*
 * Shows the preference screen defined in the preference XML resource, with a white background
 * behind the list.
 */
package com.CalviRo.NusratFatehAliKhan;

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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the preference list from XML in onCreate, before onCreateView asks the superclass
        // for its view.
        addPreferencesFromResource(R.xml.preference);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=super.onCreateView(inflater,container,savedInstanceState);
        // The superclass view is kept as it is and only its background is changed.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }
}
