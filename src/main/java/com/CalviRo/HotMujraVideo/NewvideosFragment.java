/*
 * Shows a playlist as a list that grows page by page from the YouTube Data API playlistItems
 * endpoint, next to a banner ad. onActivityCreated reads the playlist id and key and fetches a
 * first page of 10. Each answer then calls loadData for pages of 20 until no nextPageToken comes
 * back, and the loading footer is then removed. Both paths append to the shared videoDataArrayList
 * behind one adapter and advance nextPageToken. A failed request shows a retry button, and
 * requests are tagged with the fragment so that onDestroy can cancel them.
 */
package com.CalviRo.HotMujraVideo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.CalviRo.MolanaTariqJameelBayan.AppController;
import com.CalviRo.MolanaTariqJameelBayan.VideoActivity;
import com.CalviRo.MolanaTariqJameelBayan.VideoData;
import com.CalviRo.MolanaTariqJameelBayan.VideoListAdapter;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewvideosFragment extends Fragment {
    ProgressBar mProgressBar;
    VideoListAdapter arrayAdapter;
    Button button;
    ListView listView;
    private static final int NEW_VIDEO_LOADER_ID = 1061;
    /**
     * Both are filled by startLoading and must be set before any request URL is built, or the URL
     * holds the text null in their place.
     */
    private String apiKey, playListId;//key from youtube
    /**
     * Paging cursor shared by both request paths: empty for the first page, then the token from
     * the latest answer, and null once an answer carries no token, which ends paging.
     */
    private String nextPageToken="";
    private View root;
    /**
     * Backs arrayAdapter; rows are only ever appended, so each page arrives as new rows at the
     * end.
     */
    ArrayList<VideoData> videoDataArrayList = new ArrayList<VideoData>();
    View mProgressFooter;
    AdView adView;


    /**
     * Kept so that upDateView can find the empty view inside this fragment's layout.
     */
    void setRoot(View view) {
        root = view;
    }

    /**
     * Only reads the playlist id and API key from resources; no request starts here.
     */
    public void startLoading() {
        playListId = getActivity().getResources().getString(R.string.youtube_playlist_new);
        apiKey = getActivity().getResources().getString(R.string.youtube_api_key);

    }

    /**
     * True only when an active network exists and reports itself both available and connected;
     * false when getActiveNetworkInfo returns null, as with no network at all.
     */
    boolean isNetworkAvailble() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Attaches the adapter and the empty view, hides the full-screen progress bar and sets the row
     * click handler. It runs after the first row, after an empty first page or after a first-page
     * error.
     */
    public void upDateView() {
        listView.setAdapter(arrayAdapter);
        listView.setEmptyView(root.findViewById(R.id.empty_view));
        mProgressBar.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The network is checked at tap time, not at load time, so rows stay listed
                // offline but only show a toast when tapped.
                if (isNetworkAvailble()) {
                    VideoData videoData = (VideoData) adapterView.getItemAtPosition(i);
                    Intent videoIntent = new Intent(getActivity(), VideoActivity.class);
                    videoIntent.putExtra("videoId", videoData.getVideoId());
                    startActivity(videoIntent);
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.noNetworkAvailble), Toast.LENGTH_SHORT).show();
                }


            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.newSongs));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The adapter wraps the same list instance each time the view is built, so rows already
        // fetched by this fragment instance reappear in a rebuilt view.
        arrayAdapter = new VideoListAdapter(getActivity(), videoDataArrayList);
        // Without this, a view rebuilt on the same fragment instance would leave the previous
        // banner undestroyed.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(getActivity(), getActivity().getResources().getString(R.string.facebook_new_videos_fragment), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        View view = inflater.inflate(R.layout.fragment_newvideos, container, false);
        setRoot(view);
        button = (Button) view.findViewById(R.id.buttonNew);
        mProgressBar = (ProgressBar) view.findViewById(R.id.videoListProgressbar);
        LinearLayout linearLayout=(LinearLayout)view.findViewById(R.id.videoAdId);

        listView = (ListView) view.findViewById(R.id.videoListView);
        // The footer is inflated with no parent, because it belongs to the ListView and not to the
        // fragment layout.
        LayoutInflater inflaterFooter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressFooter = inflaterFooter.inflate(R.layout.footer_loading_view, null, false);
        // The loading footer stays visible until the last page arrives and removes it; it is no
        // item, so a tap on it opens nothing.
        listView.addFooterView(mProgressFooter, null, false);
        linearLayout.addView(adView);
        // The button is shown after a request fails; tapping it resumes paging from the current
        // nextPageToken.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // loadData requests the page after nextPageToken. Before the first page arrives
                // that token is still empty, so a retry after a first-page error fetches page one
                // with 20 rows instead of 10.
                loadData();
                if (mProgressBar.getVisibility() != View.VISIBLE)
                    mProgressBar.setVisibility(View.VISIBLE);
                if (button.getVisibility() != View.GONE)
                    button.setVisibility(View.GONE);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come before the URL below, which needs playListId and apiKey.
        startLoading();
        // The first page asks for 10 rows; the fields filter keeps only nextPageToken and, per
        // item, the title, the standard thumbnail URL and the video id.
        String youtubeURL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=" + nextPageToken + "&&maxResults=10&playlistId=" + playListId + "&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + apiKey;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, youtubeURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray itemsArray = null;
                try {
                    // A missing nextPageToken, as on the last page, throws JSONException and sets
                    // the token to null, which stops paging below.
                    nextPageToken=response.getString("nextPageToken");
                } catch (JSONException e) {
                    nextPageToken=null;
                }
                try {
                    itemsArray = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response without an items array adds no row.
                for (int i = 0; itemsArray != null && i < itemsArray.length(); i++) {
                    JSONObject singleItem = null;
                    try {
                        singleItem = itemsArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject snippet = null;
                    try {
                        snippet = singleItem.getJSONObject("snippet");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A missing title, standard thumbnail or video id leaves only that field null;
                    // the row is still added.
                    String title = null;
                    try {
                        title = snippet.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String thumbNailUrl = null;
                    try {
                        thumbNailUrl = snippet.getJSONObject("thumbnails").getJSONObject("standard").getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String videoId = null;
                    try {
                        videoId = snippet.getJSONObject("resourceId").getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The request asks for no duration, so the fourth constructor argument gets
                    // the same fixed duration string as in loadData.
                    videoDataArrayList.add(new VideoData(videoId, thumbNailUrl, title, "PT20M1S"));
                    // The first row attaches the adapter and hides the progress bar; later rows
                    // only notify the adapter.
                    if (i == 0) {
                        upDateView();
                    } else {
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
                // A first page without items attaches the list too, so its empty view shows.
                if (videoDataArrayList.isEmpty()) {
                    upDateView();
                }
                // Example: a playlist of 45 videos gives 10 rows here, then loadData fetches 20
                // and then 15. The third answer has no token, so the footer is removed.
                if (nextPageToken != null) {
                    loadData();
                } else {
                    listView.removeFooterView(mProgressFooter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The first page failed: show the retry button and attach the list, which also
                // hides the progress bar.
                button.setVisibility(View.VISIBLE);
                upDateView();
            }
        });
        // The tag lets onDestroy cancel this request together with every loadData request.
        jsonObjectRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    void loadData() {
        // Same query as the first page, but with 20 rows per page, starting after the current
        // nextPageToken.
        String youtubeURL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=" + nextPageToken + "&&maxResults=20&playlistId=" + playListId + "&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + apiKey;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, youtubeURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray itemsArray = null;
                try {

                    nextPageToken=response.getString("nextPageToken");
                } catch (JSONException e) {
                    nextPageToken=null;
                }


                try {
                    itemsArray = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                for (int i = 0; itemsArray != null && i < itemsArray.length(); i++) {
                    JSONObject singleItem = null;
                    try {
                        singleItem = itemsArray.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject snippet = null;
                    try {
                        snippet = singleItem.getJSONObject("snippet");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String title = null;
                    try {
                        title = snippet.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String thumbNailUrl = null;
                    try {
                        thumbNailUrl = snippet.getJSONObject("thumbnails").getJSONObject("standard").getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String videoId = null;
                    try {
                        videoId = snippet.getJSONObject("resourceId").getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    videoDataArrayList.add(new VideoData(videoId, thumbNailUrl, title, "PT20M1S"));
                    // After a retry the progress bar is visible again, and the first row that
                    // arrives hides it.
                    if (mProgressBar.getVisibility() != View.GONE)
                        mProgressBar.setVisibility(View.GONE);
                    // The adapter is already attached by this point, so loadData only notifies it
                    // and never calls upDateView.
                    arrayAdapter.notifyDataSetChanged();

                }
                // Recursion stops only when the token is absent; an error stops it too, until the
                // retry button that the error listener shows is tapped.
                if (nextPageToken != null) {
                    loadData();
                } else {
                    listView.removeFooterView(mProgressFooter);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the progress bar that a retry showed and offers the retry button again;
                // nextPageToken is unchanged, so the next retry repeats the same page.
                if (mProgressBar.getVisibility() != View.GONE)
                    mProgressBar.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        });
        jsonObjectRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }



    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Drops every queued or running request tagged with this fragment, so that no answer is
        // delivered after the fragment is destroyed.
        AppController.getInstance().cancelPendingRequests(this);
        super.onDestroy();
    }
}
