/*
 * Shows the home screen: a banner ad and five text entries that each ask the host HomeActivity to
 * switch to a section by passing it a nav_ menu id. onCreate sets the activity title, onCreateView
 * builds the view and starts the ad, and onDestroy releases the ad. The host must be a
 * HomeActivity, since every click casts getActivity() to it.
 */
package com.CalviRo.NusratFatehAliKhan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

public class HomeFragment extends Fragment {

    private InterstitialAd interstitialAd;
    /**
     * Banner made in onCreateView and destroyed in onDestroy; null until the view has been built
     * once.
     */
    AdView adView;

    @Override
    public void onDestroy() {
        if(adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.app_name));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already holds before this view goes into it, so views left
        // there earlier are gone.
        container.removeAllViews();

        // The placement id comes from a string resource; loadAd starts the request at once, so the
        // banner may fill after it has been added to the holder below.
        adView = new AdView(getActivity(), getActivity().getResources().getString(R.string.facebook_home_fragment), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        TextView newSongs = (TextView) view.findViewById(R.id.home_new_songs);
        TextView favourite = (TextView) view.findViewById(R.id.home_favourite);
        TextView share = (TextView) view.findViewById(R.id.home_share);
        TextView moreApps = (TextView) view.findViewById(R.id.home_more_apps);
        TextView aboutUs = (TextView) view.findViewById(R.id.home_aboutUs);

        LinearLayout adHolder = (LinearLayout) view.findViewById(R.id.homeAd);

        //Add View to Holder
        adHolder.addView(adView);

        // Each entry passes its own nav_ id to HomeActivity.updateView; the cast throws
        // ClassCastException if the fragment is hosted by any other activity.
        newSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_new_songs);
            }
        });

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_favourite);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_share);
            }
        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_more_apps);
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_about_us);
            }
        });
        return view;
    }
}
