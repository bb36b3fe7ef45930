/*
 * Fetches every item of one YouTube playlist from the YouTube Data API v3 playlistItems endpoint
 * through Volley, and lists them above a banner ad. Tapping a row opens VideoActivity with that
 * video id when a network is up. onActivityCreated sends the first request. Each successful
 * response stores nextPageToken and, when one came back, calls loadData for the next page, so
 * pages arrive one after another until no token is returned. All pages append to
 * videoDataArrayList, which the adapter shares. A failure shows a retry button that resumes
 * paging.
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

public class bestVideosFragment extends Fragment {
    View root,mProgressFooter;
    ListView listView;
    Button button;
    ProgressBar mProgressBar;
    AdView adView;

    /**
     * Starts empty, so the first URL asks for the first page. A response without the key sets it
     * to null, which ends the chain. A failed request leaves it unchanged, so a retry asks again
     * for the same page.
     */
    private String nextPageToken ="";
    /**
     * Belongs to the fragment instance, not its view. Responses append here, and each adapter
     * built in onCreateView reads this same list.
     */
    ArrayList<VideoData> videoDataArrayList=new ArrayList<VideoData>();
    VideoListAdapter arrayAdapter;

    private String playListId,apiKey;


    @Override
    public void onDestroy() {
        if (adView!=null){
            adView.destroy();
        }
        // Every request in this class is given this fragment as its tag through setTag(this), and
        // the same object is passed here.
        AppController.getInstance().cancelPendingRequests(this);
        super.onDestroy();
    }
    void setRoot(View rootView)
    {
        root=rootView;
    }

    /**
     * Reaches the system service through getActivity(), so the fragment must be attached. Returns
     * true only when an active network exists and reports itself both available and connected.
     */
    boolean isNetworkAvailble(){
        ConnectivityManager connectivityManager=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info=connectivityManager.getActiveNetworkInfo();
        if (info!=null&&info.isAvailable()&&info.isConnected()){
            return true;
        }else return false;
    }
    /**
     * Attaches the adapter, the empty view and the click handler. It runs after the first item of
     * the first page, when the first page has no items, or when the first request fails.
     */
    public void upDateView(){
        listView.setAdapter(arrayAdapter);
        listView.setEmptyView(root.findViewById(R.id.bestempty_view));
        mProgressBar.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Checked on every tap: when offline, a toast appears and no activity starts.
                if (isNetworkAvailble()){
                    VideoData videoData=(VideoData)adapterView.getItemAtPosition(i);
                    Intent intent=new Intent(getActivity(),VideoActivity.class);
                    intent.putExtra("videoId",videoData.getVideoId());
                    startActivity(intent);
                }else {
                    Toast.makeText(getActivity(),getResources().getString(R.string.noNetworkAvailble),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    public bestVideosFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getResources().getString(R.string.bestSongs));
    }

    @Override
    public void onResume() {
        super.onResume();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // onCreateView can run again on the same fragment instance. The earlier banner is therefore
       // destroyed before a new one is created and placed in the new layout.
       if (adView!=null){
           adView.destroy();
       }
       adView=new AdView(getActivity(),
                getActivity().getResources().getString(R.string.facebook_best_videos_fragment), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();
        View bestFragmentView= inflater.inflate(R.layout.fragment_best_videos, container, false);
        setRoot(bestFragmentView);
        button=(Button)bestFragmentView.findViewById(R.id.buttonBest);
        mProgressBar=(ProgressBar)bestFragmentView.findViewById(R.id.BestVideoListProgressbar);
        LinearLayout linearLayout=(LinearLayout)bestFragmentView.findViewById(R.id.BestVideoAdId);
        // Built over videoDataArrayList itself, so a response only has to append to that list and
        // call notifyDataSetChanged to show new rows.
        arrayAdapter=new VideoListAdapter(getActivity(),videoDataArrayList);
        listView=(ListView)bestFragmentView.findViewById(R.id.BestVideoListView);
        LayoutInflater layoutInflater= (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressFooter=layoutInflater.inflate(R.layout.footer_loading_view,null,false);
        // The footer is added before setAdapter, as ListView requires on older Android versions.
        // It shows a spinner until the last page arrives, and is no item, so a tap on it opens
        // nothing.
        listView.addFooterView(mProgressFooter,null,false);
        linearLayout.addView(adView);

        // The retry button is shown after a request fails. It hides itself and continues through
        // loadData with the current nextPageToken.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProgressBar.setVisibility(View.VISIBLE);
                if (button.getVisibility()!=View.GONE){
                    button.setVisibility(View.GONE);
                }
                loadData();
            }
        });
        return bestFragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        playListId =getActivity().getResources().getString(R.string.youtube_playlist_best);
        apiKey =getResources().getString(R.string.youtube_api_key);
        // The first page asks for 10 items, and later pages in loadData ask for 20. The fields
        // filter trims the response to nextPageToken plus each item's title, standard thumbnail
        // URL and video id. A 45-video playlist thus arrives as 10, 20 and 15 items, and the last
        // response carries no nextPageToken.
        String bestQueryUrl ="https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken="+ nextPageToken +"&&maxResults=10&playlistId="+ playListId +"&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key="+ apiKey;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, bestQueryUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // getString throws JSONException when the key is absent, so null here marks the
                // last page.
                try {
                    nextPageToken=response.getString("nextPageToken");
                } catch (JSONException e) {
                    nextPageToken =null;
                }
                JSONArray items= null;
                try {
                    items = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A response without items skips the loop. Within a snippet, the title, thumbnail
                // and video id are each read in their own try, so an item missing one of them is
                // still added with null in that field.
                for (int i=0;items!=null&&i<items.length();i++){
                    JSONObject itemsObject= null;
                    try {
                        itemsObject = items.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject snipetObject= null;
                    try {
                        snipetObject = itemsObject.getJSONObject("snippet");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String videoDescription= null;
                    try {
                        videoDescription = snipetObject.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String imageURL=null;
                    try {
                        imageURL=snipetObject.getJSONObject("thumbnails").getJSONObject("standard").getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String videoID=null;
                    try {
                        videoID=snipetObject.getJSONObject("resourceId").getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    videoDataArrayList.add(new VideoData(videoID,imageURL,videoDescription,"PT20M1S"));


                    // The first item of this first page attaches the adapter through upDateView,
                    // which also hides the progress bar. Later items only notify the adapter.
                    if(i==0) {
                        upDateView();
                    } else {
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
                // A first page without items attaches the list too, so its empty view shows.
                if (videoDataArrayList.isEmpty()){
                    upDateView();
                }
                // Chaining from inside the response keeps requests sequential. loadData builds its
                // URL from nextPageToken, which was set at the top of this method.
                if (nextPageToken !=null){
                    loadData();
                }else {
                    listView.removeFooterView(mProgressFooter);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               // Attaches the still empty list and shows the retry button. nextPageToken is still
               // empty here, so the retry fetches the first page again, now through loadData with
               // 20 items per page.
               upDateView();
                if (button.getVisibility()!=View.VISIBLE){
                    button.setVisibility(View.VISIBLE);
                }
            }
        });
        jsonObjectRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }
    /**
     * Requests the page named by nextPageToken and appends its items. It is called from a
     * successful response that carried a token, or from the retry button.
     */
    void loadData(){
        String bestQueryUrl="https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken="+ nextPageToken +"&&maxResults=20&playlistId="+ playListId +"&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key="+ apiKey;
        JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.GET, bestQueryUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    nextPageToken=response.getString("nextPageToken");
                } catch (JSONException e) {
                    nextPageToken =null;
                }
                JSONArray items= null;
                try {
                    items = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int i=0;items!=null&&i<items.length();i++){
                    JSONObject itemsObject= null;
                    try {
                        itemsObject = items.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    JSONObject snipetObject= null;
                    try {
                        snipetObject = itemsObject.getJSONObject("snippet");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String videoDescription= null;
                    try {
                        videoDescription = snipetObject.getString("title");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String imageURL=null;
                    try {
                        imageURL=snipetObject.getJSONObject("thumbnails").getJSONObject("standard").getString("url");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String videoID=null;
                    try {
                        videoID=snipetObject.getJSONObject("resourceId").getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    videoDataArrayList.add(new VideoData(videoID,imageURL,videoDescription,"PT20M1S"));

                   // Hides the progress bar that the retry button showed; loadData itself never
                   // shows it.
                   if (mProgressBar.getVisibility()!=View.GONE){
                       mProgressBar.setVisibility(View.GONE);
                   }
                    arrayAdapter.notifyDataSetChanged();
                }
                if (nextPageToken!=null){
                    loadData();
                }else {
                    listView.removeFooterView(mProgressFooter);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the paging stops here. The footer spinner stays, and the retry button
                // resumes it.
                if (mProgressBar.getVisibility()!=View.GONE){
                    mProgressBar.setVisibility(View.GONE);
                }
                button.setVisibility(View.VISIBLE);
            }
        });
        jsonObjectRequest.setTag(this);
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);


    }
}
