/*
 * Binds each entry of a JSONArray to a card inflated from season_videos_layout, loading its image
 * with Glide and opening a detail screen when the image is tapped. The isSeries string is fixed at
 * construction and picks the branch for every row. With "0", the adapter loads default_image into
 * the normal card and starts SingleVideoPage with the row's id as videoID. With "1", it shows the
 * series card, loads poster_2 and starts SeriesSingleVideoPage with the id as series_id. The row
 * count is the array length.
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

class SingleVideoPageFirstAdapter extends RecyclerView.Adapter<SingleVideoPageFirstAdapter.MyViewHolder> {
    Context mContext;
    JSONArray dataArray;
    /**
     * Compared case-insensitively with "0" and "1"; any other value binds rows with no image or
     * click listener, and null throws on the first bind.
     */
    String isSeries;

    public SingleVideoPageFirstAdapter(SingleVideoPage context, JSONArray wishListItems, String series) {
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
        // position is final so the listener built here reads the id of the entry this holder was
        // bound to.
        if (isSeries.equalsIgnoreCase("0")) {
            Glide.with(mContext).load(dataArray.optJSONObject(position).optString("default_image")).into(holder.wishImage);
            holder.wishImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, SingleVideoPage.class);
                    // CLEAR_TOP brings an existing SingleVideoPage forward and clears the
                    // activities above it, instead of stacking a new copy on each tap.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoID", dataArray.optJSONObject(position).optString("id"));
                    mContext.startActivity(intent);
                }
            });
        } else if (isSeries.equalsIgnoreCase("1")) {
            // Series rows hide the normal card and show the series card; the "0" branch sets no
            // visibility and keeps whatever the layout declares.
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
        // An empty array gives zero rows, so onBindViewHolder is never called.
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
            // Resources.getSystem() gives the full display size in pixels, read once per created
            // holder rather than on each bind.
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
    }
}
