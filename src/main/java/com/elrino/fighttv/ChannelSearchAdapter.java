/*
 * Shows channel search results from a JSONArray as round channel images. It reuses a shared
 * list-item layout and hides that layout's regular and series cards and its title. Tapping an
 * image opens ChannelPage with that result's id as the channel_id extra.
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
import com.mikhaellopez.circularimageview.CircularImageView;

import org.json.JSONArray;

class ChannelSearchAdapter extends RecyclerView.Adapter<ChannelSearchAdapter.MyViewHolder>{

    JSONArray dataArray;
    Context mContext;

    public ChannelSearchAdapter(JSONArray resultArray, Context context) {

        this.dataArray = resultArray;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.common_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The layout is shared with other lists, so each bind hides the regular card, series card
        // and title, leaving only the circular channel image.
        holder.normalCard.setVisibility(View.GONE);
        holder.seriesCard.setVisibility(View.GONE);
        holder.tvTitle.setVisibility(View.GONE);
        // optString gives an empty string when default_image is missing, and Glide then loads
        // nothing useful into the image.
        Glide.with(mContext).load(dataArray.optJSONObject(position).optString("default_image")).into(holder.civChannels);
        holder.civChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent channelIntent = new Intent(mContext, ChannelPage.class);
                // CLEAR_TOP closes any activities above a ChannelPage already in the back stack.
                // The tapped result's id becomes the channel_id that ChannelPage reads in
                // onCreate.
                channelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                channelIntent.putExtra("channel_id",dataArray.optJSONObject(position).optString("id"));
                mContext.startActivity(channelIntent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // One item per element of the results array.
        return dataArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        protected ImageView wishImage,wishImageSeries, wishOptional, plusLogo;
        protected TextView wishName,wishDesc, wishCate, tvTitle;
        CardView normalCard, seriesCard;
        CircularImageView civChannels;

        /**
         * Finds every view of the shared layout. This adapter uses only civChannels, the two cards
         * and tvTitle.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            this.wishImage = (ImageView)itemView.findViewById(R.id.wish_list_image);
            this.wishName = (TextView)itemView.findViewById(R.id.wish_name);
            this.wishDesc = (TextView)itemView.findViewById(R.id.wish_desc);
            this.plusLogo = (ImageView)itemView.findViewById(R.id.img_plus_logo);
            this.normalCard = (CardView)itemView.findViewById(R.id.cardListView);
            this.seriesCard = (CardView)itemView.findViewById(R.id.cardListViewSeries);
            this.wishImageSeries = (ImageView)itemView.findViewById(R.id.wish_list_image_series);
            this.civChannels = (CircularImageView) itemView.findViewById(R.id.civ_channel);
            this.tvTitle = (TextView) itemView.findViewById(R.id.tv_title);

        }
    }
}
