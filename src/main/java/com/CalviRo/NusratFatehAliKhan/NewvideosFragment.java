/*
 * Lists the videos of a YouTube playlist under a banner ad, loading every page of the playlist one
 * request after another. onActivityCreated reads the playlist id and API key, then sends a first
 * request for 10 items. Each answer appends its items as VideoData rows to videoDataArrayList,
 * which backs the adapter, and while an answer carries a nextPageToken, loadData asks for the next
 * 20. When no token comes back the loading footer is removed, and a failed request shows a retry
 * button that calls loadData again. Every request is tagged with this fragment so onDestroy can
 * cancel those still pending.
 */
package com.CalviRo.NusratFatehAliKhan;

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
    private static final int NEW_VIDEO_LOADER_ID=1061;
    /**
     * Spinner shown until the first rows arrive; hidden by upDateView or by loadData's listeners.
     */
    ProgressBar mProgressBar;
    /**
     * Retry button made visible by each error listener; a tap hides it again.
     */
    Button button;
    /**
     * Rows of the list, appended by both response listeners; the adapter reads this same list, so
     * a notifyDataSetChanged after each add shows the new row.
     */
    ArrayList<VideoData> videoDataArrayList=new ArrayList<VideoData>();
    VideoListAdapter arrayAdapter;
    ListView listView;
    /**
     * Token for the next page, taken from each answer; set to null when an answer has none, which
     * ends the chain of loadData calls.
     */
    private String nextPageToken="";
    View mProgressFooter;
    /**
     * View returned by onCreateView, kept so upDateView can find the empty view in it.
     */
    private View root;

    AdView adView;

    private String playListId;
    private String apiKey;

    void setRoot(View view){
        root=view;
    }

    /**
     * Reads the playlist id and API key that both request URLs embed; must run before the first
     * URL is built.
     */
    public void startLoading(){
        playListId=getActivity().getResources().getString(R.string.youtube_playlist_new);
        apiKey=getActivity().getResources().getString(R.string.youtube_api_key);
    }

    /**
     * True only when there is an active network that is both available and connected; checked when
     * a row is tapped, not before loading.
     */
    boolean isNetworkAvailble(){
        ConnectivityManager cm =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isAvailable() &&
                activeNetwork.isConnected();
    }

    /**
     * Attaches the adapter and empty view and hides the spinner; called after the first item,
     * after a first page without items or after a failed first request.
     */
    public void upDateView(){
        listView.setAdapter(arrayAdapter);
        View empty=root.findViewById(R.id.empty_view);
        listView.setEmptyView(empty);
        mProgressBar.setVisibility(View.GONE);

        // A tap reads the VideoData at the tapped position and opens VideoActivity with its id
        // under the "videoId" extra; offline it only shows a toast.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                if(isNetworkAvailble()){
                    VideoData clickedItem=(VideoData) adapterView.getItemAtPosition(i);
                    Intent detail = new Intent(getActivity(),VideoActivity.class);
                    detail.putExtra("videoId", clickedItem.getVideoId());
                    startActivity(detail);
                }else {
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the activity title to the new-songs string as soon as the fragment is created.
        getActivity().setTitle(getResources().getString(R.string.newSongs));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter over the same list each time the view is built, so rows loaded earlier
        // still show in a recreated view.
        arrayAdapter=new VideoListAdapter(getActivity(),videoDataArrayList);

        // Releases a banner left from an earlier view before making a new one.
        if(adView!=null){
            adView.destroy();
        }
        adView = new AdView(getActivity(), getActivity().getResources().getString(R.string.facebook_new_videos_fragment), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();

        View root=inflater.inflate(R.layout.fragment_newvideos, container, false);
        setRoot(root);
        button=(Button) root.findViewById(R.id.buttonNew);
        mProgressBar=(ProgressBar) root.findViewById(R.id.videoListProgressbar);
        LinearLayout adHolder = (LinearLayout) root.findViewById(R.id.videoAdId);
        listView=(ListView)root.findViewById(R.id.videoListView);
        // The footer is inflated with no parent, since addFooterView attaches it to the list.
        LayoutInflater inflaterNew = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Loading footer stays at the end of the list until the last page has arrived; it is no
        // item, so a tap on it opens nothing.
        mProgressFooter = inflaterNew.inflate(R.layout.footer_loading_view, null, false);
        listView.addFooterView(mProgressFooter, null, false);

        //Add View to Holder
        adHolder.addView(adView);

        // Retry: starts loadData with the current nextPageToken, shows the spinner and hides the
        // button; loadData's success hides the spinner again and its failure brings the button
        // back.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData();
                if(mProgressBar.getVisibility()!=View.VISIBLE){
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                if(button.getVisibility()!=View.GONE){
                    button.setVisibility(View.GONE);
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must precede the URL below, which embeds playListId and apiKey.
        startLoading();
        // The first page asks for 10 items while loadData asks for 20; the fields parameter trims
        // each answer to the token, title, standard thumbnail URL and video id.
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken="+nextPageToken+"&&maxResults=10&playlistId="+ playListId +"&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + apiKey;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONArray array;
                try{
                    // An answer without nextPageToken is the last page; the null set in the catch
                    // ends the chain below.
                    nextPageToken= response.getString("nextPageToken");
                }
                catch (JSONException e){
                    nextPageToken=null;
                }

                try {
                    array = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                    array=null;
                }
                // If "items" was missing, array is null here and no row is added.
                for (int i = 0; array != null && i < array.length(); i++) {
                    // Each field is read on its own, so a missing title, standard thumbnail or
                    // video id leaves just that value null and the row is still added.
                    JSONObject object=null;
                    JSONObject snippetobject=null;
                    JSONObject thumbnail=null;
                    JSONObject resourceObject=null;
                    try {
                        object = array.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        object=null;
                    }
                    try {
                        snippetobject=object.getJSONObject("snippet");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        snippetobject=null;
                    }

                    String title=null;
                    String url=null;
                    String id=null;
                    try {
                        title=snippetobject.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        title=null;
                    }
                    try {
                        thumbnail=snippetobject.getJSONObject("thumbnails").getJSONObject("standard");
                        url=thumbnail.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        url=null;
                    }
                    try {
                        resourceObject=snippetobject.getJSONObject("resourceId");
                        id=resourceObject.getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        id=null;
                    }
                    // The request asks for no duration, so the last position gets the same fixed
                    // string as in loadData.
                    videoDataArrayList.add(new VideoData(id,url,title,"PT20M1S"));
                    // The first item of this page attaches the adapter and hides the spinner;
                    // later items only notify it. Example: 10 items give one upDateView call and 9
                    // notifications.
                    if(i==0){
                        upDateView();
                    }
                    else {
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
                // A first page without items attaches the list too, so its empty view shows.
                if(videoDataArrayList.isEmpty()){
                    upDateView();
                }
                // While a token remains, the next page is fetched at once, so the whole playlist
                // loads without scrolling; for example 50 items arrive as pages of 10, 20 and 20.
                if(nextPageToken!=null){
                    loadData();
                }
                else {
                    listView.removeFooterView(mProgressFooter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed first request shows the retry button and still attaches the list, so
                // the empty view appears while there are no rows.
                button.setVisibility(View.VISIBLE);
                upDateView();
            }
        });
        // Tag that onDestroy passes to AppController.cancelPendingRequests.
        jsObjRequest.setTag(this);

        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }

    /**
     * Fetches one page of 20 items from nextPageToken onward, appends its rows and calls itself
     * while the answer carries a token; by then the adapter has been attached, either by the first
     * answer or by the first request's error listener.
     */
    void loadData(){

        // Same query as the first request, but with 20 items per page and the token left by the
        // previous answer.
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken="+nextPageToken+"&&maxResults=20&playlistId="+ playListId +"&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + apiKey;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONArray array;
                try{
                    nextPageToken= response.getString("nextPageToken");

                }
                catch (JSONException e){
                    nextPageToken=null;
                }

                try {
                    array = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                    array=null;
                }
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object=null;
                    JSONObject snippetobject=null;
                    JSONObject thumbnail=null;
                    JSONObject resourceObject=null;
                    try {
                        object = array.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        object=null;
                    }
                    try {
                        snippetobject=object.getJSONObject("snippet");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        snippetobject=null;
                    }

                    String title=null;
                    String url=null;
                    String id=null;
                    try {
                        title=snippetobject.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        title=null;
                    }
                    try {
                        thumbnail=snippetobject.getJSONObject("thumbnails").getJSONObject("standard");
                        url=thumbnail.getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        url=null;
                    }
                    try {
                        resourceObject=snippetobject.getJSONObject("resourceId");
                        id=resourceObject.getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        id=null;
                    }
                    videoDataArrayList.add(new VideoData(id,url,title,"PT20M1S"));
                    // Hides the spinner that the retry button showed; does nothing when it is
                    // already gone.
                    if(mProgressBar.getVisibility()!=View.GONE){
                        mProgressBar.setVisibility(View.GONE);
                    }
                    arrayAdapter.notifyDataSetChanged();
                }
                // Each answer with a token queues the next request from its own listener, so only
                // one page request is in flight at a time.
                if(nextPageToken!=null){
                    loadData();
                }
                else {
                    listView.removeFooterView(mProgressFooter);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error the spinner is hidden but the footer stays, and no further page is
                // requested until the retry button is tapped.
                if(mProgressBar.getVisibility()!=View.GONE){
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
        // Releases the banner, then hands this fragment, the tag of every request made here, to
        // AppController.cancelPendingRequests.
        if(adView!=null){
            adView.destroy();
        }
        AppController.getInstance().cancelPendingRequests(this);
        super.onDestroy();
    }
}
