package com.CalviRo.MolanaTariqJameelBayan;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the favourite video ids stored in favouritesDatabase; a tap opens the video.
 */
public class FavouritesFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.favourite));
    }

    /**
     * Reads the table again on each resume, so a favourite removed in VideoActivity is gone on
     * return.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<VideoData> favourites = new ArrayList<>();
        for (String videoId : new favouritesDatabase(getActivity()).retreiveAllVideoIds()) {
            favourites.add(new VideoData(videoId, null, null, null));
        }
        setEmptyText(getResources().getString(R.string.noFavourites));
        setListAdapter(new VideoListAdapter(getActivity(), favourites));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        intent.putExtra("videoId", ((VideoData) listView.getItemAtPosition(position)).getVideoId());
        startActivity(intent);
    }
}
