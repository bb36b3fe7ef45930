/*
 * Plays one YouTube video, whose id comes in the "videoId" intent extra, under a banner ad, with a
 * checkbox that marks it as a favourite in favouritesDatabase. onCreate builds the custom action
 * bar and the ad, syncs the checkbox from the database, then starts the player fragment with the
 * API key. onInitializationSuccess then cues and plays the video. The playback and state listeners
 * hide the action bar while the video plays and bring it back on pause, stop, buffering, an ad or
 * the end. A touch shows a hidden bar for four seconds.
 */
package com.CalviRo.MolanaTariqJameelBayan;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;

public class VideoActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {
    AdView adView;
    YouTubePlayerFragment youTubePlayerFragment;
    CheckBox checkBox;
    TextView textView;
    favouritesDatabase database;
    private String developerKey;
    private String videoId;

  @Override
    protected void onDestroy() {
        if (adView!=null){
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Checks the box when retreiveVideoId finds the id. Otherwise setChecked(false) is called only
     * when the box is checked, so an already clear box is left alone.
     */
    private void check(String v){
        if (database.retreiveVideoId(v)){
            checkBox.setChecked(true);
        }else if (checkBox.isChecked()){
            checkBox.setChecked(false);
        }
    }

    void finishActivity(){
        VideoActivity.this.finish();
    }
    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(R.layout.favourite_action_bar);
        actionBar.setDisplayShowCustomEnabled(true);
        setContentView(R.layout.activity_video);

        HomeActivity.showInterstitial();

        adView=new AdView(this,getResources().getString(R.string.facebook_video_page), AdSize.BANNER_HEIGHT_50);
        adView.loadAd();

        database=new favouritesDatabase(this);

        ImageView upImageView=(ImageView)findViewById(R.id.upButton);
        textView=(TextView) findViewById(R.id.popUp);
        LinearLayout linearLayout=(LinearLayout)findViewById(R.id.videoPageAdId);
        linearLayout.addView(adView);

        youTubePlayerFragment=(YouTubePlayerFragment)getFragmentManager().findFragmentById(R.id.youtubeView);

        videoId=getIntent().getStringExtra("videoId");
        checkBox=(CheckBox)findViewById(R.id.favouriteCheckBox);


        // Must run before setOnCheckedChangeListener below, so this setChecked writes nothing
        // back. After the listener, a stored favourite would be inserted again as a second row.
        check(videoId);

        developerKey=getResources().getString(R.string.youtube_api_key);
        // The result arrives asynchronously in onInitializationSuccess or onInitializationFailure
        // on this activity.
        youTubePlayerFragment.initialize(developerKey,this);

        upImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finishActivity();
            }
        });


        // Each toggle writes through at once: checking inserts the id, and clearing deletes every
        // row holding it. In both cases the popup text is set before the popup is shown.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    database.addFavourite(videoId);
                    textView.setText(getResources().getString(R.string.favouriteChecked));
                    showPopUp();
                }else {
                    database.removeFavourite(videoId);
                    textView.setText(getResources().getString(R.string.favouriteunChecked));
                    showPopUp();
                }
            }
        });

    }

    /**
     * Shows the popup and posts its hide 2000 ms later. Each call posts its own hide, so toggling
     * at 0 s and again at 1.5 s hides the second message at 2 s, on the first call's timer.
     */
    void showPopUp(){
        if (textView.getVisibility()!=View.VISIBLE){
            textView.setVisibility(View.VISIBLE);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textView.getVisibility()!=View.GONE){
                    textView.setVisibility(View.GONE);
                }
            }
        },2000);
    }
    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        player.setPlayerStateChangeListener(playerStateChangeListener);
        player.setPlaybackEventListener(playbackEventListener);
        // When wasRestored is true the player kept its earlier state, so the video is neither cued
        // nor started again.
        if (!wasRestored){
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
            // cueVideo prepares the video without starting it, so play() follows to start playback
            // at once.
            player.cueVideo(videoId);
            player.play();
        }
    }
    /**
     * Hides the action bar only once playback is running. Pause, stop and buffering bring it back,
     * and a seek leaves it as it is.
     */
    private YouTubePlayer.PlaybackEventListener playbackEventListener=new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            if (getSupportActionBar().isShowing()){
                getSupportActionBar().hide();
            }
        }

        @Override
        public void onPaused() {
            if (!getSupportActionBar().isShowing()){
                getSupportActionBar().show();
            }
        }

        @Override
        public void onStopped() {
            if (!getSupportActionBar().isShowing()){
                getSupportActionBar().show();
            }
        }

        @Override
        public void onBuffering(boolean b) {
            if (!getSupportActionBar().isShowing()){
                getSupportActionBar().show();
            }
        }

        @Override
        public void onSeekTo(int i) {

        }
    };
    private  YouTubePlayer.PlayerStateChangeListener playerStateChangeListener=new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {

        }

        @Override
        public void onLoaded(String s) {

        }

        @Override
        public void onAdStarted() {
            if (!getSupportActionBar().isShowing()){
                getSupportActionBar().show();
            }
        }

        @Override
        public void onVideoStarted() {

        }

        @Override
        public void onVideoEnded() {
            if (!getSupportActionBar().isShowing()){
                getSupportActionBar().show();
            }

        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {

        }
    };
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult r) {

    }

    /**
     * A touch while the bar is hidden shows it and posts a hide 4000 ms later, whatever the player
     * is doing by then. The event still goes on through super, so the player and the other views
     * receive it too.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!getSupportActionBar().isShowing()){
            getSupportActionBar().show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getSupportActionBar().hide();
                }
            },4000);
        }
        return super.dispatchTouchEvent(ev);
    }
}
