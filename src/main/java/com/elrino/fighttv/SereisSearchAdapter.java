/*
 * Shows series search results as poster-only cards, one card for each element of a JSONArray of
 * series objects. Binding hides the normal card and loads each element's poster_2 into the series
 * card. A tap on that card opens SeriesSingleVideoPage with the element's id as series_id.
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

class SereisSearchAdapter extends RecyclerView.Adapter<SereisSearchAdapter.MyViewHolder> {

    JSONArray dataArray;
    Context mContext;

    /**
     * Accepts only a SearchActivity as its context, which is then used both to load images and to
     * start activities.
     */
    public SereisSearchAdapter(JSONArray data, SearchActivity context) {
        this.dataArray = data;
        this.mContext = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.normalCard.setVisibility(View.GONE);

        // Only the series card's image is set; the title and description views stay untouched
        // because their card is hidden.
        Glide.with(mContext).load(dataArray.optJSONObject(position).optString("poster_2")).into(holder.wishImageSeries);
        holder.seriesCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SeriesSingleVideoPage.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The id is read from the array at click time, and CLEAR_TOP avoids stacking a
                // second copy of an open series page.
                intent.putExtra("series_id", dataArray.optJSONObject(position).optString("id"));
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the array's length, and the adapter holds the caller's array
        // itself, so changes to it must be followed by a notify call.
        return dataArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        protected TextView wishCate;
        protected ImageView wishOptional;
        protected ImageView wishImage;
        protected TextView wishName;
        protected TextView wishDesc;
        protected ImageView wishImageSeries;
        CardView normalCard,seriesCard;

        public MyViewHolder(View view) {
            super(view);
            this.wishImage = (ImageView) view.findViewById(R.id.wish_list_image);
            this.wishName = (TextView) view.findViewById(R.id.wish_name);
            this.wishDesc = (TextView) view.findViewById(R.id.wish_desc);
            this.normalCard = view.findViewById(R.id.cardListView);
            this.seriesCard = view.findViewById(R.id.cardListViewSeries);
            this.wishImageSeries = (ImageView) view.findViewById(R.id.wish_list_image_series);
        }

    }

}
