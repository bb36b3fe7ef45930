/*
 * Posts a notification that opens a random video from one of two YouTube playlists when a
 * broadcast arrives near 11:00 or 19:00 and the matching preference allows it. onReceive checks
 * the time windows. getVideoId picks a playlist at random and fetches up to 50 video ids with
 * Volley, keeping the broadcast alive with goAsync. Both the success and error paths call
 * buildNotification and then finish the pending result. The ids and an error flag are held in
 * fields that buildNotification reads.
 */
package com.CalviRo.MolanaTariqJameelBayan;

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
     * Notification id, increased after every post so a later notification from this receiver
     * instance does not replace an earlier one.
     */
    public int MID = 1;
    /**
     * Set to 1 when the request fails, which makes buildNotification open HomeActivity instead of
     * a video.
     */
    public int internetTracker = 0;
    /**
     * Ids gathered from the response, including null for items without one; buildNotification
     * picks from this list.
     */
    ArrayList<String> videoArrayList = new ArrayList<>();
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences defaultsPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Notify only within the first two minutes after 11:00 and 19:00
        Calendar weeklyCalendar = Calendar.getInstance();
        weeklyCalendar.set(Calendar.HOUR_OF_DAY, 11);
        weeklyCalendar.set(Calendar.MINUTE, 0);
        if(System.currentTimeMillis()>=(weeklyCalendar.getTimeInMillis())&&System.currentTimeMillis()<(weeklyCalendar.getTimeInMillis()+2*60000)) {
            // Both preferences default to true, so notifications are on until the user turns them
            // off.
            if (defaultsPref.getBoolean("weeklyNotification", true)) {
                getVideoId(context);
            }
        }
        Calendar dailyCalendar = Calendar.getInstance();
        dailyCalendar.set(Calendar.HOUR_OF_DAY, 19);
        dailyCalendar.set(Calendar.MINUTE, 0);
        if(System.currentTimeMillis()>=(dailyCalendar.getTimeInMillis())&&System.currentTimeMillis()<(dailyCalendar.getTimeInMillis()+2*60000)) {
            if (defaultsPref.getBoolean("dailyNotification", true)) {
                getVideoId(context);
            }
        }


    }
    void getVideoId(final Context context) {
        String playListId;
        // Math.random() * 2 + 1 lies in [1, 3), and the cast gives 1 or 2 with roughly even odds,
        // choosing between the new and best playlists.
        int intType = ( int ) (Math.random() * 2 + 1);
        if(intType==1){
            playListId = context.getResources().getString(R.string.youtube_playlist_new);
        }else{
            playListId = context.getResources().getString(R.string.youtube_playlist_best);
        }


        // Keeps the broadcast alive until the answer has posted the notification.
        final PendingResult pendingResult = goAsync();
        // An empty pageToken with maxResults=50 fetches only the first page, up to 50 items; only
        // the video ids are used.
        String newUrl = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=&&maxResults=50&playlistId=" + playListId + "&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + context.getResources().getString(R.string.youtube_api_key);
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.GET, newUrl, null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        String videoId;
                        JSONObject Snippet = null;
                        JSONArray items = null;
                        JSONObject ResourceId = null;
                        JSONObject currentItem;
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

                            videoArrayList.add(videoId);


                        }
                        // With no items the list stays empty, and buildNotification opens
                        // HomeActivity.
                        buildNotification(context);
                        pendingResult.finish();


                    }






                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Marks the failure, so the notification still posts but opens
                        // HomeActivity.
                        internetTracker = 1;
                        buildNotification(context);
                        pendingResult.finish();
                    }
                });
        AppController.getInstance().addToRequestQueue(jsObjRequest);

    }
    private void buildNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index in 0 to size-1. If the list is empty the value is 0, which is then not used.
        int random = (int)(Math.random() * videoArrayList.size());

       Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent notificationIntent;
        // A video is opened only when the request succeeded and at least one id came back.
        // Example: 50 ids and Math.random() of 0.37 give index (int)18.5 = 18.
        if(internetTracker==0&&!videoArrayList.isEmpty()){
            notificationIntent = new Intent(context, VideoActivity.class);
            notificationIntent.putExtra("videoId", videoArrayList.get(random));
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity forward
            // and closes the activities above it instead of stacking another copy.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
            notificationIntent = new Intent(context, HomeActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }



        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching existing PendingIntent and
        // replaces its extras with the new videoId.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.title))
                .setContentText(context.getResources().getString(R.string.message))
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(intent);
        notificationManager.notify(MID, notificationBuilder.build());
        MID++;
    }
}
