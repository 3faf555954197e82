/*
 * Supplies a view pager's tabs for one series. Each tab is a SingleVideoPageTabFragment built from
 * the same fields passed to the constructor, and the tabs differ only in their mode string.
 * Position 0 is "videos". Position 1 is "trailers" when trailerVideos has entries, and "more"
 * otherwise. Position 2 is "more". The page count is whatever tabCount the caller passes.
 */
package com.elrino.fighttv;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONArray;

public class SinglePagerAdapter extends FragmentStatePagerAdapter {
    int tabCount;
    String data, seriesId,isSeason,name,description,cast,writer,producer,director;
    JSONArray trailerVideos;
    /**
     * Passed unchanged to every tab fragment.
     */
    boolean getFirstVideo;

    public SinglePagerAdapter(FragmentManager fm, int tabCount, String data, String seriesId, String isSeason, String name, String description, JSONArray trailerVideos, String producer,String director,String cast,String writer, boolean getFirstVideo) {
        super(fm);
        this.tabCount = tabCount;
        this.data = data;
        this.seriesId = seriesId;
        this.isSeason = isSeason;
        this.name = name;
        this.description = description;
        this.trailerVideos = trailerVideos;
        this.producer = producer;
        this.director = director;
        this.cast = cast;
        this.writer = writer;
        this.getFirstVideo = getFirstVideo;
    }


    @Override
    public Fragment getItem(int position) {

        Log.e("getItemPosition", String.valueOf(position));
        if (position == 0)
            return SingleVideoPageTabFragment.newInstance(data,seriesId,isSeason,"videos",name,description,trailerVideos,producer,director,cast,writer,getFirstVideo);
        else
        if (position == 1) {
            // With no trailers, the second page holds the "more" content. A two-tab pager then
            // shows videos and more.
            if (trailerVideos.length() > 0)
                return SingleVideoPageTabFragment.newInstance(data, seriesId, isSeason, "trailers", name, description, trailerVideos, producer, director, cast, writer, getFirstVideo);
            else
                return SingleVideoPageTabFragment.newInstance(data, seriesId, isSeason, "more", name, description, trailerVideos, producer, director, cast, writer, getFirstVideo);
        } else
        if (position == 2)
            return SingleVideoPageTabFragment.newInstance(data,seriesId,isSeason,"more",name,description,trailerVideos,producer,director,cast,writer,getFirstVideo);

        return null;
    }

    @Override
    public int getCount() {
        // getItem builds pages only for positions 0 to 2, so this count decides how many of those
        // pages the pager asks for.
        return tabCount;
    }
}
