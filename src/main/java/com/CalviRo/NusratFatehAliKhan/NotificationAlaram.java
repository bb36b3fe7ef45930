/*
 * Posts a reminder notification at two times of day: each broadcast checks whether the clock is in
 * the first two minutes after 11:00 or after 19:00 and whether the matching preference is on. If
 * so, getVideoId fetches up to 50 items from one of two playlists picked at random and collects
 * their video ids in videoArrayList. buildNotification then posts a notification that opens
 * VideoActivity on a random id, or HomeActivity when a request failed or gave no ids. goAsync
 * keeps the broadcast pending until the answer or error has posted it.
 */
package com.CalviRo.NusratFatehAliKhan;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.CalviRo.MolanaTariqJameelBayan.AppController;
import com.CalviRo.MolanaTariqJameelBayan.VideoActivity;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAlaram extends BroadcastReceiver {
    /**
     * Notification id, raised after each post so a later notification from this object gets a new
     * id instead of replacing the last one.
     */
    public int MID=1;
    /**
     * 0 until a request fails; once set to 1 it stays so for this object, and buildNotification
     * then always opens HomeActivity.
     */
    public int internetTracker=0;
    /**
     * Video ids from every answer this object has received; appended to and never cleared, so a
     * second request adds to the first.
     */
    ArrayList<String> videoArrayList=new ArrayList<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Calendar calendar;
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);

        calendar = Calendar.getInstance();
        // Only hour and minute are set, so the seconds and milliseconds stay those of now and the
        // test below holds from 11:00:00 through 11:01:59. Example: at 11:01:30 the target is
        // 11:00:30, and now is past it and before 11:02:30.
        calendar.set(Calendar.HOUR_OF_DAY, 11);
        calendar.set(Calendar.MINUTE, 0);

        if((System.currentTimeMillis()>=calendar.getTimeInMillis())&&(System.currentTimeMillis()<(calendar.getTimeInMillis()+1000*60*2))){
            // Both preference keys default to true, so notifications are on until turned off.
            if(sharedPreferences.getBoolean("weeklyNotification",true)){
                getVideoId(context);
            }
        }

        calendar = Calendar.getInstance();
        // Same two-minute window, 19:00:00 through 19:01:59, gated by the other preference.
        calendar.set(Calendar.HOUR_OF_DAY, 19);
        calendar.set(Calendar.MINUTE, 0);

        if((System.currentTimeMillis()>=calendar.getTimeInMillis())&&(System.currentTimeMillis()<(calendar.getTimeInMillis()+1000*60*2))){
            if(sharedPreferences.getBoolean("dailyNotification",true)){
                getVideoId(context);
            }
        }
    }

    void getVideoId(final Context context){
        //create string to get url
        // Math.random()*2+1 falls in [1, 3), so random is 1 or 2, giving about even odds between
        // the two playlists.
        int random=(int)((Math.random()*2)+1);
        String playId="";
        if(random==1){
            playId=context.getResources().getString(R.string.youtube_playlist_new);
        }else {
            playId=context.getResources().getString(R.string.youtube_playlist_best);
        }
        // Asks for one page of up to 50 items; the nextPageToken in the answer is not followed.
        String url = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=&&maxResults=50&playlistId="+playId+"&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key="+context.getResources().getString(R.string.youtube_api_key);

        // Keeps the broadcast alive until the answer has posted the notification.
        final PendingResult pendingResult = goAsync();
        //create Request Object
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                JSONArray array;
                try {
                    array = response.getJSONArray("items");
                } catch (JSONException e) {
                    e.printStackTrace();
                    array=null;
                }
                // A missing "items" array leaves array null and the list empty.
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object=null;
                    JSONObject snippetobject=null;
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
                    String id=null;
                    try {
                        resourceObject=snippetobject.getJSONObject("resourceId");
                        id=resourceObject.getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        id=null;
                    }
                    //store all videoids to array list
                    videoArrayList.add(id);
                }
                //call build notification
                buildNotification(context);
                // finish comes after the notification is posted, so the broadcast stays pending
                // until then.
                pendingResult.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Marks the failure so the notification opens HomeActivity instead of a video.
                internetTracker=1;
                buildNotification(context);
                pendingResult.finish();
            }
        });

        AppController.getInstance().addToRequestQueue(jsObjRequest);
    }

    /**
     * Picks the target of the notification from the collected ids and the failure flag, then posts
     * it under MID.
     */
    private void buildNotification(Context context) {
        //Choose a random video id
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // random falls in [0, size); with an empty list it is 0 and not used.
        int random=(int)(Math.random()*videoArrayList.size());
        Uri uri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent i = null;
        // A video is opened only when no request has failed and at least one id was collected; an
        // id may itself be null when an item lacked resourceId.
        if(internetTracker==0&&!videoArrayList.isEmpty()){
            i = new Intent(context, VideoActivity.class);
            i.putExtra("videoId",videoArrayList.get(random));
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        else{
            i = new Intent(context, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
        // exists is reused with its extras replaced by this intent's.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        Notification n  = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.title))
                .setContentText(context.getResources().getString(R.string.message))
                .setAutoCancel(true)
                .setSound(uri)
                .setContentIntent(pIntent).build();

        notificationManager.notify(MID, n);
        MID++;
    }
}
