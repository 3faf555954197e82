/*
 * Supplies banner pages to a ViewPager from a list of maps. Each page is an inflated image view
 * that Glide loads from the map's "imageUrl". Tapping it opens the series page or the single video
 * page, depending on the map's "is_series" value. The inflated view itself is the page key, which
 * is why isViewFromObject compares views and destroyItem removes that same view.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

class SliderAdapter extends PagerAdapter {

    Context mContext;
    /**
     * Each map is read for "imageUrl", "videoId" and "is_series" through toString and equals, so a
     * page needs all three; getCount follows the list size.
     */
    ArrayList<HashMap> mBannerData;
    private LayoutInflater inflater;


    public SliderAdapter(Context mContext, ArrayList<HashMap> mBannerData) {
        this.mContext = mContext;
        this.mBannerData = mBannerData;
        inflater = LayoutInflater.from(this.mContext);
    }


    @Override
    public int getCount() {
        return mBannerData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals( object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.slider_view,container,false);
        ImageView iv = (ImageView) v.findViewById(R.id.image_banner);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the exact string "1" counts as a series; any other value opens the single
                // video page with the id passed as "videoID".
                if (mBannerData.get(position).get("is_series").equals("1")){
                    Intent intent = new Intent(mContext,SeriesSingleVideoPage.class);
                    intent.putExtra("series_id",mBannerData.get(position).get("videoId").toString());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, SingleVideoPage.class);
                    intent.putExtra("videoID", mBannerData.get(position).get("videoId").toString());
                    mContext.startActivity(intent);
                }
            }
        });
        Glide.with(mContext).load(mBannerData.get(position).get("imageUrl").toString()).into(iv);
        container.addView(v, 0);
        return v;
    }
}
