package com.elrino.fighttv;

import android.view.View;

/**
 * Live channel player, opened from ChannelAdapter: plays "video_url" at once by "video_type"
 * (HLS for 1/4/5, YouTube for 2) on the single-video page, titled with "name". There is no chat
 * client, so "chat_room_id" is not used.
 */
public class LiveSingleVideo extends SingleVideoPage {

    @Override
    void load() {
        videoType=getIntent().getStringExtra("video_type");
        videoUrl=getIntent().getStringExtra("video_url");
        title=getIntent().getStringExtra("name");
        description="";
        image="";
        mkLoader.setVisibility(View.GONE);
        nsSeries.setVisibility(View.VISIBLE);
        tvThumbTitleDown.setText(title);
        play();
    }
}
