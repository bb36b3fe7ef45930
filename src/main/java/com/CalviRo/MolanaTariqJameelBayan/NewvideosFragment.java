/*
 * Lists the videos of one YouTube playlist, fetched page by page through Volley from the YouTube
 * Data API, with a banner ad and a loading footer. onCreateView builds the adapter over
 * videoDataArrayList and sets up the views. onActivityCreated reads the playlist id and key, then
 * requests the first page. Each successful response appends rows and calls loadData for the next
 * page until no nextPageToken remains, and then the footer is removed. A failed request stops the
 * chain and shows a retry button. Tapping a row opens VideoActivity with its video id, and
 * onDestroy cancels the requests tagged with this fragment.
 */
package com.CalviRo.MolanaTariqJameelBayan;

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
    /**
     * Paging cursor shared by both requests: empty before the first request so the first page is
     * asked for, then the token from the latest response, and null once a response carried none.
     */
    private String nextPageToken = "";
    /**
     * Backing list of the adapter; responses add rows here and then call notifyDataSetChanged. It
     * belongs to the fragment instance, so it outlives a recreated view.
     */
    ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
    /**
     * This and apiKey are read from string resources by startLoading, which must run before any
     * request URL is built.
     */
    private String playListId;
    private String apiKey;
    VideoListAdapter arrayAdapter;
    private View root;
    /**
     * Retry button; an error listener shows it, and its click hides it again.
     */
    Button button;
    ListView listView;
    /**
     * Not read anywhere.
     */
    private static final int NEW_VIDEO_LOADER_ID = 1061;
    /**
     * The spinner shown until the first rows arrive, and again while a retry runs.
     */
    ProgressBar mProgressBar;
    /**
     * Kept as a field so either response listener can remove it from listView.
     */
    View mProgressFooter;
    AdView adView;

    public NewvideosFragment() {

    }


    void setRoot(View v) {
        root = v;
    }

    /**
     * Fills playListId and apiKey from resources; onActivityCreated calls it before building the
     * first URL, and loadData relies on the same fields later.
     */
    public void startLoading() {
        playListId = getActivity().getResources().getString(R.string.youtube_playlist_new);
        apiKey = getActivity().getResources().getString(R.string.youtube_api_key);
    }

    /**
     * True only when an active network exists and reports itself both available and connected; a
     * null active network gives false.
     */
    boolean isNetworkAvailble() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    /**
     * Attaches the adapter and empty view, hides the spinner and installs the row click handler.
     * It runs at the first row of the first page, after a first page that left the list empty, or
     * after the first request fails, so the list shows in each of these cases.
     */
    public void upDateView() {
        listView.setAdapter(arrayAdapter);
        listView.setEmptyView(root.findViewById(R.id.empty_view));
        mProgressBar.setVisibility(View.GONE);

        // The listener is set again on each upDateView call; the new one replaces the old, so a
        // repeated call adds no second handler.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The network is checked on each tap rather than once, so a connection lost after
                // the list loaded gives a toast instead of opening VideoActivity.
                if (isNetworkAvailble()) {
                    // The row's data comes from the adapter by position; its videoId is passed to
                    // VideoActivity under the key videoId and may be null if the response lacked
                    // it.
                    VideoData s = (VideoData) parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    intent.putExtra("videoId", s.getVideoId());
                    startActivity(intent);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter wraps videoDataArrayList directly, so rows kept in the list from an earlier
        // view show again in a recreated view.
        arrayAdapter = new VideoListAdapter(getActivity(), videoDataArrayList);

        // If the view is built again for the same fragment, the earlier banner is released before
        // a new one replaces it.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(getActivity(), getActivity().getResources().getString(R.string.facebook_new_videos_fragment), AdSize.BANNER_HEIGHT_50);

// Request an ad

        adView.loadAd();


        View v = inflater.inflate(R.layout.fragment_newvideos, container, false);
        // root is kept so upDateView can find the empty view after a response arrives.
        setRoot(v);
        button = (Button) v.findViewById(R.id.buttonNew);
        mProgressBar = (ProgressBar) v.findViewById(R.id.videoListProgressbar);
        LinearLayout adViewLayout = (LinearLayout) v.findViewById(R.id.videoAdId);

        listView = (ListView) v.findViewById(R.id.videoListView);

        LayoutInflater inflater1 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated with no parent because ListView attaches it itself; it stays
        // until the last page arrives, and is no item, so a tap on it opens nothing.
        mProgressFooter = inflater1.inflate(R.layout.footer_loading_view, null, false);

        // Added before any adapter is set on the list, which older Android releases require for
        // footer views.
        listView.addFooterView(mProgressFooter, null, false);

        adViewLayout.addView(adView);


        // A manual retry shown after a request fails; it restarts paging from the current
        // nextPageToken.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: if the very first request failed, nextPageToken is still empty, so this
                // fetches the first page again, now with maxResults=20.
                loadData();
                // The spinner is shown again and the retry button hidden while the retried request
                // runs; loadData's error listener reverses both if it fails again.
                if (mProgressBar.getVisibility() != View.VISIBLE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                if (button.getVisibility() != View.GONE) {
                    button.setVisibility(View.GONE);
                }


            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must come first: the URL below embeds playListId and apiKey, which are null until
        // startLoading sets them.
        startLoading();
        // The first page asks for 10 items, while later pages from loadData ask for 20; the fields
        // parameter limits the reply to the page token and, per item, the title, standard
        // thumbnail URL and video id.
        String newUrl = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=" + nextPageToken + "&&maxResults=10&playlistId=" + playListId + "&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + apiKey;
        final JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, newUrl, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // These locals are declared outside the loop and overwritten for each
                        // item; each catch resets its own variable, so a failed lookup does not
                        // reuse the previous item's value.
                        String videoId;
                        JSONObject Snippet = null;
                        JSONArray items = null;
                        JSONObject Thumbnails = null;
                        JSONObject Standard = null;
                        JSONObject currentItem;
                        JSONObject ResourceId = null;
                        String mThumbString = null, title = null;
                        try {
                            nextPageToken = response.getString("nextPageToken");
                        } catch (JSONException e) {
                            // No token means this was the last page
                            nextPageToken = null;
                        }
                        try {
                            items = response.getJSONArray("items");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If "items" is missing, items stays null and no row is added.
                        for (int i = 0; items != null && i < items.length(); i++) {
                            try {
                                currentItem = items.getJSONObject(i);

                            } catch (JSONException e) {
                                currentItem = null;
                                e.printStackTrace();
                            }
                            try {
                                Snippet = currentItem.getJSONObject("snippet");
                            } catch (JSONException e) {
                                Snippet = null;
                                e.printStackTrace();
                            }
                            try {
                                title = Snippet.getString("title");
                            } catch (JSONException e) {
                                title = null;
                                e.printStackTrace();
                            }
                            // Reset for each item, so a row without a standard thumbnail gets null
                            // rather than the previous row's URL.
                            mThumbString = null;
                            try {
                                Thumbnails = Snippet.getJSONObject("thumbnails");
                            } catch (JSONException e) {
                                Thumbnails = null;
                                e.printStackTrace();
                            }
                            // A missing thumbnails, standard or url entry leaves mThumbString null
                            // instead of stopping the row.
                            if (Thumbnails != null) {
                                try {
                                    Standard = Thumbnails.getJSONObject("standard");

                                } catch (JSONException e) {
                                    Standard = null;
                                    e.printStackTrace();
                                }
                                if (Standard != null) {
                                    try {
                                        mThumbString = Standard.getString("url");
                                    } catch (JSONException e) {
                                        mThumbString = null;
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                ResourceId = Snippet.getJSONObject("resourceId");
                            } catch (JSONException e) {
                                ResourceId = null;
                                e.printStackTrace();
                            }
                            // A row is still added when the video id is missing; it then carries a
                            // null videoId.
                            if (ResourceId != null) {
                                try {
                                    videoId = ResourceId.getString("videoId");
                                } catch (JSONException e) {
                                    videoId = null;
                                    e.printStackTrace();
                                }
                            } else {
                                videoId = null;
                            }
                            // The request asks for no duration, so every entry gets the same fixed
                            // value, as in loadData.
                            videoDataArrayList.add(new VideoData(videoId, mThumbString, title, "PT20M1S"));

                            // Example: with 10 items, item 0 attaches the adapter and hides the
                            // spinner through upDateView, and items 1 to 9 each refresh the list
                            // with notifyDataSetChanged.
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
                        // A token starts the next request at once, so pages keep arriving until
                        // the playlist ends, and only then is the loading footer taken off.
                        if (nextPageToken != null) {

                            loadData();
                        } else {
                            listView.removeFooterView(mProgressFooter);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The retry button is shown and the list attached anyway, so the empty
                        // view is visible when no rows arrived.
                        button.setVisibility(View.VISIBLE);
                        upDateView();
                    }
                });
        // Tagging with this lets onDestroy cancel the request through cancelPendingRequests.
        jsObjRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsObjRequest);


    }

    // Loads the next page and keeps going until there is no further page token
    void loadData() {
        // Built from the current nextPageToken, so a call after an error asks again for the page
        // that failed rather than starting over.
        String newUrl = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=" + nextPageToken + "&&maxResults=20&playlistId=" + playListId + "&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + apiKey;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, newUrl, null, new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject response) {
                        String videoId;
                        JSONObject Snippet = null;
                        JSONArray items = null;
                        JSONObject Thumbnails = null;
                        JSONObject Standard = null;
                        JSONObject currentItem;
                        JSONObject ResourceId = null;
                        String mThumbString = null, title = null;
                        try {
                            nextPageToken = response.getString("nextPageToken");
                        } catch (JSONException e) {
                            nextPageToken = null;
                        }
                        try {

                            items = response.getJSONArray("items");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        for (int i = 0; items != null && i < items.length(); i++) {
                            try {
                                currentItem = items.getJSONObject(i);
                            } catch (JSONException e) {
                                currentItem = null;
                                e.printStackTrace();
                            }
                            try {
                                Snippet = currentItem.getJSONObject("snippet");
                            } catch (JSONException e) {
                                Snippet = null;
                                e.printStackTrace();
                            }
                            try {
                                title = Snippet.getString("title");
                            } catch (JSONException e) {
                                title = null;
                                e.printStackTrace();
                            }
                            mThumbString = null;
                            try {
                                Thumbnails = Snippet.getJSONObject("thumbnails");
                            } catch (JSONException e) {
                                Thumbnails = null;
                                e.printStackTrace();
                            }
                            if (Thumbnails != null) {
                                try {
                                    Standard = Thumbnails.getJSONObject("standard");

                                } catch (JSONException e) {
                                    Standard = null;
                                    e.printStackTrace();
                                }
                                if (Standard != null) {
                                    try {
                                        mThumbString = Standard.getString("url");
                                    } catch (JSONException e) {
                                        mThumbString = null;
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                ResourceId = Snippet.getJSONObject("resourceId");
                            } catch (JSONException e) {
                                ResourceId = null;
                                e.printStackTrace();
                            }
                            if (ResourceId != null) {
                                try {
                                    videoId = ResourceId.getString("videoId");
                                } catch (JSONException e) {
                                    videoId = null;
                                    e.printStackTrace();
                                }
                            } else {
                                videoId = null;
                            }
                            videoDataArrayList.add(new VideoData(videoId, mThumbString, title, "PT20M1S"));
                            // Later pages skip upDateView because the adapter is already attached,
                            // so hiding the spinner and refreshing are enough; the spinner is
                            // hidden here for the retry path, where the button click showed it.
                            if (mProgressBar.getVisibility() != View.GONE) {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            arrayAdapter.notifyDataSetChanged();

                        }
                        // Same stop rule as the first page: request again while a token comes
                        // back, otherwise remove the footer.
                        if (nextPageToken != null) {
                            loadData();
                        } else {
                            listView.removeFooterView(mProgressFooter);
                        }

                    }
                }, new Response.ErrorListener() {
                    // Errors stop the chain and show the retry button, which resumes paging from
                    // the current nextPageToken.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mProgressBar.getVisibility() != View.GONE) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        button.setVisibility(View.VISIBLE);
                    }
                });
        jsObjRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // Cancels the queued requests tagged with this fragment, which also ends the paging chain,
        // since each page's request carries the same tag.
        AppController.getInstance().cancelPendingRequests(this);
        super.onDestroy();
    }

}
