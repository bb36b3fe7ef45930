/*
 * Feeds ListView rows from a VideoData list that it holds by reference, so items the owner appends
 * appear after notifyDataSetChanged. getView reuses a recycled row or inflates video_list_view. It
 * then loads the item's thumbnail URL into a Volley NetworkImageView through the shared
 * ImageLoader, and sets the title and video id texts.
 */
package com.CalviRo.MolanaTariqJameelBayan;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private ArrayList<VideoData> videoDataList =new ArrayList<VideoData>();
    /**
     * Taken from AppController when the adapter is built, and fetched again in getView if it was
     * null then.
     */
    ImageLoader imageLoader= AppController.getInstance().getImageLoader();

    public VideoListAdapter(Activity activity,ArrayList<VideoData> videoList){
        this.activity =activity;
        this.videoDataList =videoList;
    }

    @Override
    public int getCount() {
        // A null list, which the constructor accepts, counts as zero rows.
        if (videoDataList==null){
            return 0;
        }else {
            return videoDataList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return videoDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

   private  String durationConvert(String duration){
       return duration.replace("PT","").replace("H",":").replace("M",":").replace("S","");
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View contentView, @NonNull ViewGroup viewGroup) {
        if (inflater==null){
            inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // A recycled row still holds the previous item's values, so every image and text below is
        // set on each call. The duration is set to empty rather than left over.
        if (contentView==null){
            contentView=inflater.inflate(R.layout.video_list_view,null);
        }
        if (imageLoader==null) imageLoader=AppController.getInstance().getImageLoader();
        NetworkImageView image=(NetworkImageView)contentView.findViewById(R.id.videoImage);
        image.setImageUrl(videoDataList.get(position).getImage(),imageLoader);

        TextView duration=(TextView)contentView.findViewById(R.id.durationTextView);
        duration.setText("");

        TextView title=(TextView)contentView.findViewById(R.id.titleTextView);
        title.setText(videoDataList.get(position).getDescription());
        TextView videoId=(TextView) contentView.findViewById(R.id.videoId);
        videoId.setText(videoDataList.get(position).getVideoId());
        return contentView;
    }
}
