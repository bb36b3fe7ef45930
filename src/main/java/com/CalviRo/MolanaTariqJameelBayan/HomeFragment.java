/*
 * Shows the app's home screen: a banner ad from the Facebook ads library above five text entries,
 * each of which passes a navigation id to the hosting HomeActivity when tapped. onCreate sets the
 * activity title. onCreateView builds and loads the banner, inflates the layout and wires the
 * taps. onDestroy releases the banner kept in adView.
 */
package com.CalviRo.MolanaTariqJameelBayan;

import android.os.Bundle;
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
    /**
     * Kept as a field so onDestroy can release the banner created in onCreateView.
     */
    AdView adView;
    private InterstitialAd interstitialAd;
    public HomeFragment() {
        // Required empty public constructor
    }
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.app_name));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Clears any views the parent container still holds, so the home layout is not stacked on
        // top of views already in it.
        container.removeAllViews();
        // The banner placement id comes from the facebook_home_fragment string resource; the ad is
        // requested before the banner is attached to the homeAd layout below.
        adView = new AdView(getActivity(), getActivity().getResources().getString(R.string.facebook_home_fragment), AdSize.BANNER_HEIGHT_50);

// Request an ad

        adView.loadAd();
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        TextView newSongs = (TextView) view.findViewById(R.id.home_new_songs);
        TextView favourite = (TextView) view.findViewById(R.id.home_favourite);
        TextView share = (TextView) view.findViewById(R.id.home_share);
        TextView moreApps = (TextView) view.findViewById(R.id.home_more_apps);
        TextView aboutUs = (TextView) view.findViewById(R.id.home_aboutUs);

        LinearLayout adViewLayout = (LinearLayout) view.findViewById(R.id.homeAd);
        adViewLayout.addView(adView);

        // Each handler casts the activity to HomeActivity, so this fragment must be hosted by that
        // activity or a tap throws ClassCastException.
        newSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_new_songs);

            }
        });
        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_favourite);

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_share);

            }
        });
        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_more_apps);

            }
        });
        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity) getActivity()).updateView(R.id.nav_about_us);
            }
        });

        return view;
    }

}
