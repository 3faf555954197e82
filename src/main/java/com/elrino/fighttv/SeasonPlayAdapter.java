/*
 * Shows a season's videos as image tiles, each built from a HashMap of server fields. The
 * orientation passed to the constructor picks one of the two cards in season_videos_layout for
 * every item: 2 gives a wide card whose height is set from screen width, and 1 gives a poster
 * card. Clicking a tile opens SingleVideoPage with the item's admin_video_id, or for poster items
 * marked as series, SeriesSingleVideoPage with that ID as series_id.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class SeasonPlayAdapter extends RecyclerView.Adapter<SeasonPlayAdapter.MyViewHolder> {


    /**
     * The orientation is the same for every item in the list.
     */
    public SeasonPlayAdapter(ArrayList<HashMap> arrayList, Context context, Integer orientation) {
        this.data_list=arrayList;
        this.context=context;
        this.mOrientation=orientation;
    }

    ArrayList<HashMap> data_list;
    Context context;
    Integer mOrientation;




    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.season_videos_layout,parent,false);
        MyViewHolder myViewHolder=new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        // Orientation 2 hides the poster card and uses the wide card with the "default_image" URL.
        if (mOrientation==2) {
            holder.cardViewSeries.setVisibility(View.GONE);
            holder.wishImageSeries.setVisibility(View.GONE);
            // Height is the screen width divided by 1.87, cut down to an int. For example, 1080 px
            // wide gives 577.5, which becomes 577 px.
            holder.cardView.getLayoutParams().height= (int) (holder.deviceWidth/1.87);
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.color.colorPrimary).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.color.background);

            Glide.with(context)
                    .load(data_list.get(position).get("default_image").toString())
                    .apply(requestOptions)
                    .into(holder.wishImage);

            holder.wishImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is the one captured at bind time and is used to read the item's
                    // ID when clicked.
                    String video_id = data_list.get(position).get("admin_video_id").toString();
                    Log.e("video_id",video_id);
                    Intent intent = new Intent(context, SingleVideoPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoID", video_id);
                    context.startActivity(intent);

                }
            });
        }
        else if (mOrientation==1) {
            // Orientation 1 hides the wide card and loads the "poster" URL into the series card
            // with Glide's default options.
            holder.cardView.setVisibility(View.GONE);
            holder.wishImage.setVisibility(View.GONE);
            Glide.with(context)
                    .load(data_list.get(position).get("poster").toString())
                    .into(holder.wishImageSeries);
            holder.wishImageSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An is_series value equal to the string "0" opens the single-video page. Any
                    // other value opens the series page with the same admin_video_id.
                    if (data_list.get(position).get("is_series").equals("0")) {
                        Intent intent = new Intent(context, SingleVideoPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("videoID", data_list.get(position).get("admin_video_id").toString());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, SeriesSingleVideoPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("series_id", data_list.get(position).get("admin_video_id").toString());
                        context.startActivity(intent);
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Throws if the list passed to the constructor was null, since there is no null check
        // here.
        return data_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{

        ImageView wishImage, wishImageSeries;
        CardView cardView, cardViewSeries;
        TextView wishName;
        RelativeLayout rltext;
        /**
         * Only deviceHeight gets an explicit 0. Both fields are set in the constructor anyway.
         */
        int deviceWidth,deviceHeight = 0;
        public MyViewHolder(View view) {
            super(view);

            wishImage = (ImageView)view.findViewById(R.id.wish_list_image);
            wishImageSeries = (ImageView)view.findViewById(R.id.wish_list_image_series);
            wishName= (TextView)view.findViewById(R.id.wish_name);
            cardView=(CardView)view.findViewById(R.id.wishlist_card);
            cardViewSeries=(CardView)view.findViewById(R.id.cardListViewSeries);
            // Reads the full display width from the system resources, not the width of the parent
            // list. Every holder reads it when it is created.
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        }

    }
}
