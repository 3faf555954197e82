/*
 * Fills a RecyclerView from a JSONArray, inflating season_videos_layout for each row and loading a
 * remote image into it with Glide. The constructor's series string decides how every row is bound.
 * With "0", the adapter loads default_image into the normal card, and a tap reopens
 * SingleVideoPage with the entry's id under videoID. With "1", it swaps to the series card, loads
 * poster_2, and a tap opens SeriesSingleVideoPage with the id under series_id. getItemCount
 * returns the array length.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.json.JSONArray;

class SingleVideoPageSecondAdapter extends RecyclerView.Adapter<SingleVideoPageSecondAdapter.MyViewHolder> {
    Context mContext;
    JSONArray dataArray;
    /**
     * Matched ignoring case against "0" and "1"; other values leave rows without image or
     * listener, and a null value throws in onBindViewHolder.
     */
    String isSeries;

    public SingleVideoPageSecondAdapter(SingleVideoPage context, JSONArray wishListItems, String series) {
        mContext = context;
        dataArray = wishListItems;
        isSeries = series;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.season_videos_layout, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The listener captures the bound position, so a tap always uses the id of the entry this
        // holder showed at bind time.
        if (isSeries.equalsIgnoreCase("0")) {
            Glide.with(mContext).load(dataArray.optJSONObject(position).optString("default_image")).into(holder.wishImage);
            holder.wishImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SingleVideoPage.class);
                    // With CLEAR_TOP, a SingleVideoPage already in the task is reused and the
                    // activities above it are removed.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoID", dataArray.optJSONObject(position).optString("id"));
                    mContext.startActivity(intent);
                }
            });
        } else if (isSeries.equalsIgnoreCase("1")) {
            // Only this branch changes card visibility: the normal card is set to GONE and the
            // series card to VISIBLE.
            holder.normalcardView.setVisibility(View.GONE);
            holder.seriesCard.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(dataArray.optJSONObject(position).optString("poster_2")).into(holder.seriesImage);
            holder.seriesImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SeriesSingleVideoPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("series_id", dataArray.optJSONObject(position).optString("id"));
                    mContext.startActivity(intent);
                }
            });
        }




    }
    @Override
    public int getItemCount() {
        // Zero entries yield an empty list and no bind calls.
        return dataArray.length();
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView wishImage,seriesImage;
        TextView wishName;
        RelativeLayout rltext;
        int deviceWidth;
        int deviceHeight = 0;
        CardView normalcardView, seriesCard;
        public MyViewHolder(View itemView) {
            super(itemView);
            wishImage = (ImageView) itemView.findViewById(R.id.wish_list_image);
            wishName = (TextView) itemView.findViewById(R.id.wish_name);
            normalcardView = (CardView) itemView.findViewById(R.id.cardListView);
            seriesCard = (CardView) itemView.findViewById(R.id.cardListViewSeries);
            seriesImage = (ImageView) itemView.findViewById(R.id.wish_list_image_series);
            // These are system-wide display metrics in pixels, captured when the holder is
            // created, not each time it is rebound.
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
    }
}
