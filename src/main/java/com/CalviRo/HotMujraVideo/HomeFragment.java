/*
 * Builds the home screen from five text entries and a banner ad. Each entry asks the host
 * HomeActivity, through updateView, to switch to the matching navigation item. A new banner is
 * created and starts loading on every onCreateView, and onDestroy releases the latest one.
 */
package com.CalviRo.HotMujraVideo;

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

    private InterstitialAd interstitialAd;
    /**
     * Holds the banner from the latest onCreateView so that onDestroy can release it; it is null
     * until the view is first built.
     */
    AdView adView;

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
        // Sets the activity title to the app name each time this fragment is created.
        getActivity().setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Clears whatever the container shows before this layout is built; the inflated view is not
    // attached here, because the inflate call passes false.
    container.removeAllViews();
        // The placement id comes from a string resource; the banner starts loading before the
        // layout exists and is put into the homeAd container below.
        adView = new AdView(getActivity(), getActivity().getResources().getString(R.string.facebook_home_fragment), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
    View view=inflater.inflate(R.layout.fragment_home,container,false);

        TextView newSongs=(TextView)view.findViewById(R.id.home_new_songs);
        TextView favourite=(TextView)view.findViewById(R.id.home_favourite);
        TextView share=(TextView)view.findViewById(R.id.home_share);
        TextView moreApps=(TextView)view.findViewById(R.id.home_more_apps);
        TextView aboutUs=(TextView)view.findViewById(R.id.home_aboutUs);
        LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.homeAd);
        linearLayout.addView(adView);


        // Every entry casts the host activity to HomeActivity, so hosting this fragment in any
        // other activity throws ClassCastException on the first tap.
        newSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).updateView(R.id.nav_new_songs);


            }
        });

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).updateView(R.id.nav_favourite);
            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).updateView(R.id.nav_share);
            }
        });

        moreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).updateView(R.id.nav_more_apps);
            }
        });

        aboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).updateView(R.id.nav_about_us);
            }
        });
        return view;
    }

}
