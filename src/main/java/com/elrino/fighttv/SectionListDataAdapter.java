/*
 * Binds SingleItemModel rows into cards that open a video or series page when tapped. Each row
 * uses one of two cards from the same layout. Orientation "1" shows only the series poster card,
 * and any other value shows the normal card with title, description and default image. Both click
 * handlers send items whose getIsSeries is "0" to SingleVideoPage and all others to
 * SeriesSingleVideoPage.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class SectionListDataAdapter extends RecyclerView.Adapter<SectionListDataAdapter.SingleItemRowHolder> {

    private ArrayList<SingleItemModel> itemsList;
    private Context mContext;
    private String orientation;
    private ProgressBar progress;
    /**
     * Leaves orientation null, so this adapter always uses the normal card.
     */
    public SectionListDataAdapter(Context context, ArrayList<SingleItemModel> itemsList,ProgressBar progress) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.progress = progress;
    }
    /**
     * An orientation of "1", compared ignoring case, selects the poster layout for every row.
     */
    public SectionListDataAdapter(Context context, ArrayList<SingleItemModel> itemsList,ProgressBar progress,String orientation) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.progress = progress;
        this.orientation = orientation;
    }
    @Override
    public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_item, parent, false);
        SingleItemRowHolder mh = new SingleItemRowHolder(v);
        return mh;
    }

    @Override
    public void onBindViewHolder(SingleItemRowHolder holder, int i) {
        final SingleItemModel singleItem = itemsList.get(i);
        // Only the four-argument constructor sets orientation. A null one shows the normal card.
        // Orientation is fixed for each adapter, so every recycled holder takes the same branch,
        // and hiding views without making them visible again is enough.
        if("1".equalsIgnoreCase(orientation)){
            holder.wishName.setVisibility(View.GONE);
            holder.wishDesc.setVisibility(View.GONE);
            holder.wishImage.setVisibility(View.GONE);
            holder.cardViewNoraml.setVisibility(View.GONE);
            // Until the image arrives the view shows the primary color, and on a load failure the
            // background color; the RESOURCE strategy stores the decoded, transformed image on
            // disk for reuse.
            RequestOptions options = new RequestOptions().placeholder(R.color.colorPrimary).diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.color.background);
            Glide.with(mContext).load(singleItem.getPoster()).apply(options).into(holder.wishImageSeries);
            holder.wishImageSeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Series items pass two ids, getVideoID as video_id and getAdmin_video_id as
                    // series_id, while single videos send getAdmin_video_id as videoID.
                    if (singleItem.getIsSeries().equalsIgnoreCase("0")) {
                        Intent intent = new Intent(mContext, SingleVideoPage.class);
                        // CLEAR_TOP closes the activities above an existing instance of the target
                        // page in the task, so repeated taps don't stack copies of it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("videoID", singleItem.getAdmin_video_id());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, SeriesSingleVideoPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("video_id", singleItem.getVideoID());
                        intent.putExtra("series_id", singleItem.getAdmin_video_id());
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            holder.wishName.setText(singleItem.getTitle());
            holder.wishDesc.setText(singleItem.getDescription());
            // Only the series card is hidden here; the normal card keeps the visibility it has in
            // the inflated layout.
            holder.cardViewSeries.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions().placeholder(R.color.colorPrimary).diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.color.background);
            Glide.with(mContext).load(singleItem.getDefault_image()).apply(options).into(holder.wishImage);
            holder.wishImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("wish_image","Image Clicked");
                    // landscape rows hold series too; they open the series page like portrait ones
                    if (!singleItem.getIsSeries().equalsIgnoreCase("0")) {
                        Intent series = new Intent(mContext, SeriesSingleVideoPage.class);
                        series.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        series.putExtra("video_id", singleItem.getVideoID());
                        series.putExtra("series_id", singleItem.getAdmin_video_id());
                        mContext.startActivity(series);
                        return;
                    }
                    String videoId = singleItem.getAdmin_video_id();
                    Intent intent = new Intent(mContext, SingleVideoPage.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("videoID", videoId);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of failing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    /**
     * Finds the views of both cards once per holder, and each bind hides the card that its branch
     * doesn't use.
     */
    public class SingleItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView wishCate;
        protected ImageView wishOptional;
        protected ImageView wishImage;
        protected TextView wishName;
        protected TextView wishDesc;
        protected ImageView wishImageSeries;
        public CardView cardViewNoraml,cardViewSeries;

        public SingleItemRowHolder(View view) {
            super(view);
            this.wishImage = (ImageView) view.findViewById(R.id.wish_list_image);
            this.wishName = (TextView) view.findViewById(R.id.wish_name);
            this.wishDesc = (TextView) view.findViewById(R.id.wish_desc);
            this.wishImageSeries = (ImageView) view.findViewById(R.id.wish_list_image_series);
            this.cardViewNoraml = view.findViewById(R.id.cardListView);
            this.cardViewSeries = view.findViewById(R.id.cardListViewSeries);
        }

    }

}
