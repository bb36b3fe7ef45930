/*
 * On each broadcast, checks whether the clock is in a short window after 11:00 or after 19:00. If
 * the matching preference allows it, fetches one page of video ids from a randomly chosen playlist
 * and posts a notification. A successful fetch makes the notification open VideoActivity on a
 * random video from that page; a failed fetch or an empty page makes it open HomeActivity. goAsync
 * keeps the broadcast pending until the network answer has posted the notification and finished
 * it.
 */
package com.CalviRo.HotMujraVideo;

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
     * Notification id. It goes up after each post, so a later notification from the same receiver
     * instance appears beside the earlier one instead of over it.
     */
    public int MID = 1;
    /**
     * Set to 1 by a failed fetch, which sends the notification to HomeActivity instead of a video.
     */
    public int internetTracker = 0;
    /**
     * Video ids from the fetched page; an item without a video id adds null.
     */
    ArrayList<String> videoArrayList = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Calendar weeklyCalendar = Calendar.getInstance();
        // Only the hour and minute change; seconds and milliseconds stay those of now. Example: at
        // 11:01:30 the mark becomes 11:00:30 and now is 60 s past it, inside the two-minute
        // window, so the window matches whenever the current minute is 11:00 or 11:01.
        weeklyCalendar.set(Calendar.HOUR_OF_DAY, 11);
        weeklyCalendar.set(Calendar.MINUTE, 00);
        if (System.currentTimeMillis() >= weeklyCalendar.getTimeInMillis() && System.currentTimeMillis() < weeklyCalendar.getTimeInMillis() + 2 * 60 * 1000) {
            // The preference counts as on when it has never been set.
            if (sharedPreferences.getBoolean("weeklyNotification", true)) {
                getVideoId(context);
            }

        }

        Calendar dailyCalendar = Calendar.getInstance();
        dailyCalendar.set(Calendar.HOUR_OF_DAY, 19);
        dailyCalendar.set(Calendar.MINUTE, 00);
        if (System.currentTimeMillis() >= dailyCalendar.getTimeInMillis() && System.currentTimeMillis() < dailyCalendar.getTimeInMillis() + 2 * 60 * 1000) {
            if (sharedPreferences.getBoolean("dailyNotification", true)) {
                getVideoId(context);
            }
        }
    }

    void getVideoId(final Context context) {
        // Math.random() is in [0, 1), so this is 1 or 2 with equal chance, which picks the new or
        // the best playlist.
        int random = (int) ((Math.random() * 2) + 1);
        String playListId;
        if (random == 1)
            playListId = context.getResources().getString(R.string.youtube_playlist_new);
        else
            playListId = context.getResources().getString(R.string.youtube_playlist_best);

        // Keeps the broadcast alive until the answer has posted the notification.
        final PendingResult pendingResult = goAsync();
        // Only the first page is read, at most 50 items; nextPageToken is requested but never
        // read.
        String youtubeURL = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&pageToken=&&maxResults=50&playlistId=" + playListId + "&fields=nextPageToken,items(snippet(title,thumbnails(standard(url)),resourceId/videoId))&key=" + context.getResources().getString(R.string.youtube_api_key);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, youtubeURL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray itemsArray = null;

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
                    String videoId = null;
                    try {
                        videoId = snippet.getJSONObject("resourceId").getString("videoId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    videoArrayList.add(videoId);
                }
                // finish must follow the post on both paths, or the broadcast stays pending.
                buildNotification(context);
                pendingResult.finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                internetTracker = 1;
                buildNotification(context);
                pendingResult.finish();
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }


    private void buildNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index in [0, size); with an empty list this is 0 and not used.
        int random = (int) (Math.random() * videoArrayList.size());
        /* Creates an explicit intent for an Activity in your app */
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent resultIntent;
        if (internetTracker == 0 && !videoArrayList.isEmpty()) {
            resultIntent = new Intent(context, VideoActivity.class);
            // Example: with 50 ids, random lies in 0..49 and picks one of them as the extra.
            resultIntent.putExtra("videoId", videoArrayList.get(random));
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            // Without a video to show, the notification opens this program's HomeActivity.
            resultIntent = new Intent(context, HomeActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification from here one shared
        // PendingIntent per target activity, so the newest extras replace those of an older
        // notification still shown.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                0 /* Request code */, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getResources().getString(R.string.title))
                .setContentText(context.getResources().getString(R.string.message))
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(resultPendingIntent);
        notificationManager.notify(MID, mNotifyBuilder.build());
        MID++;
    }
}
