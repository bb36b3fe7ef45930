/*
 * Holds one playlist entry: video id, thumbnail URL, title (kept as description) and a duration
 * string. It has no setters, and bestVideosFragment builds it while VideoListAdapter reads it.
 */
package com.CalviRo.MolanaTariqJameelBayan;

public class VideoData {
    private String videoId,image,description,duration;

    public VideoData(String videoId,String image,String description,String duration){
        this.videoId=videoId;
        this.image=image;
        this.description=description;
        this.duration=duration;
    }

    public String getVideoId() {
        return videoId;
    }

    String getImage() {
        return image;
    }

    String getDescription() {
        return description;
    }

    String getDuration(){
        return duration;
    }

}
