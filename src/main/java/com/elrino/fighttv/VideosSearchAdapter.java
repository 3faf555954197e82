/*
 * Lists search results from a JSONArray, one row per array entry. Each row layout holds a normal
 * card and a series card, and orientation decides which card is hidden and whether Glide loads the
 * entry's poster or its default_image into the other. Tapping either card reads is_series: "0"
 * opens SingleVideoPage with the entry id as videoID, "1" opens SeriesSingleVideoPage with it as
 * series_id, and any other value does nothing.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;

class VideosSearchAdapter extends RecyclerView.Adapter<VideosSearchAdapter.MyViewHolder> {

    JSONArray dataArray;
    Context mContext;
    /**
     * Expected to be 1 or 2; any other value hides neither card and loads no image.
     */
    int orientation;

    public VideosSearchAdapter(JSONArray array, SearchActivity searchActivity, int orientation) {
        this.dataArray = array;
        this.mContext = searchActivity;
        this.orientation = orientation;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // 1 shows the series poster card, 2 the normal card
        if(orientation == 1){
            // Only the unwanted card is hidden, and the kept one is never set VISIBLE here, so
            // this relies on the layout default and on every row of one adapter sharing the same
            // orientation.
            holder.normalCard.setVisibility(View.GONE);
            Glide.with(mContext).load(dataArray.optJSONObject(position).optString("poster")).into(holder.wishImageSeries);
        }
        else if(orientation == 2){
            holder.seriesCard.setVisibility(View.GONE);
            Glide.with(mContext).load(dataArray.optJSONObject(position).optString("default_image")).into(holder.wishImage);
        }


        // Both cards get the same routing logic, so a change to one handler must be copied to the
        // other; position is the value captured at bind time.
        holder.normalCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataArray.optJSONObject(position).optString("is_series").equalsIgnoreCase("0")) {
                    Intent single_video = new Intent(mContext, SingleVideoPage.class);
                    // With FLAG_ACTIVITY_CLEAR_TOP, if a SingleVideoPage is already in the task,
                    // the activities above it are closed first, so repeated searches do not stack
                    // up video pages.
                    single_video.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    single_video.putExtra("videoID", dataArray.optJSONObject(position).optString("id"));
                    mContext.startActivity(single_video);
                } else if (dataArray.optJSONObject(position).optString("is_series").equalsIgnoreCase("1")) {
                    Intent single_video = new Intent(mContext, SeriesSingleVideoPage.class);
                    single_video.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    single_video.putExtra("series_id", dataArray.optJSONObject(position).optString("id"));
                    mContext.startActivity(single_video);
                }
            }
        });

        holder.seriesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataArray.optJSONObject(position).optString("is_series").equalsIgnoreCase("0")) {
                    Intent single_video = new Intent(mContext, SingleVideoPage.class);
                    single_video.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    single_video.putExtra("videoID", dataArray.optJSONObject(position).optString("id"));
                    mContext.startActivity(single_video);
                } else if (dataArray.optJSONObject(position).optString("is_series").equalsIgnoreCase("1")) {
                    Intent single_video = new Intent(mContext, SeriesSingleVideoPage.class);
                    single_video.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    single_video.putExtra("series_id", dataArray.optJSONObject(position).optString("id"));
                    mContext.startActivity(single_video);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so an empty result array shows no rows.
        return dataArray.length();
    }

    /**
     * Looks up the row's two cards and their image views, which onBindViewHolder switches between.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected TextView wishName;
        protected TextView wishDesc;
        protected TextView wishCate;
        protected ImageView wishImage,wishImageSeries;
        protected ImageView wishOptional;
        CardView normalCard, seriesCard;

        public MyViewHolder(View view) {
            super(view);
            wishImage = (ImageView) view.findViewById(R.id.wish_list_image);
            wishName = (TextView) view.findViewById(R.id.wish_name);
            wishDesc = (TextView) view.findViewById(R.id.wish_desc);
            normalCard = (CardView) view.findViewById(R.id.cardListView);
            seriesCard = (CardView) view.findViewById(R.id.cardListViewSeries);
            wishImageSeries = (ImageView) view.findViewById(R.id.wish_list_image_series);
        }
    }

}
