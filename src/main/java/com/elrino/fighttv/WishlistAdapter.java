/*
 * Binds wishlist entries into cards for either videos or series, choosing the card by the type
 * string given at construction. Each entry is a HashMap with default_image and id keys. A null
 * entry in dataList becomes a loading row, so appending null shows a spinner at the end of the
 * list. Tapping a card opens the matching detail activity with the entry's id. A private task
 * posts a removal request for videoId; on success it posts a DataSetChangedClass event carrying
 * positionOfTheItem on the default EventBus, and the subscriber updates the list.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
class WishlistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    String type, videoId;
    /**
     * Every non-null entry must hold default_image and id, because both are read with toString and
     * a missing key would throw.
     */
    ArrayList<HashMap> dataList;
    /**
     * Read by AsyncRemoveFromWishlist as the event position, alongside videoId as the content_id
     * it sends.
     */
    int positionOfTheItem;
    WishlistAdapter wishlistAdapter;
    String userId, token;

    /**
     * getItemViewType returns one of these two, and onCreateViewHolder inflates a card row or a
     * progress row to match.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public WishlistAdapter(Context context, ArrayList<HashMap> dataList, String type, WishlistAdapter wishlistAdapter) {
        this.dataList = dataList;
        this.type = type;
        this.mContext = context;
        // Credentials are read once per adapter, so a token saved later is not seen by this
        // instance.
        this.userId = SharedPref.getKey(context, "ID");
        this.token = SharedPref.getKey(context, "TOKEN");
        this.wishlistAdapter = wishlistAdapter;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.common_list_item, parent, false);
            return new MyViewHolder(view);
        } else {
            View v2 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_bar, parent, false);
            return new LoadingViewHolder(v2);
        }
    }

    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder myHolder = (MyViewHolder) viewHolder;
            // A type other than video or series binds nothing, and both cards stay as the layout
            // defines them.
            if (type.equalsIgnoreCase("video")) {
                // Each branch hides the other type's card, so each row shows only one card.
                myHolder.seriesCard.setVisibility(View.GONE);
                Glide.with(mContext).load(dataList.get(position).get("default_image").toString()).into(myHolder.wishImage);
                // Video cards are half the screen wide with a 1.87 width-to-height ratio. Example:
                // 1080 px wide gives 540 wide and 540 / 1.87 = 288.77, truncated to 288 tall; the
                // halving is integer division.
                myHolder.normalCard.getLayoutParams().width = myHolder.deviceWidth / 2;
                myHolder.normalCard.getLayoutParams().height = (int) ((myHolder.deviceWidth / 2) / 1.87);
                myHolder.normalCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent singleVideoPage = new Intent(mContext, SingleVideoPage.class);
                        singleVideoPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The video detail screen receives the entry's id as the videoID extra.
                        singleVideoPage.putExtra("videoID", dataList.get(position).get("id").toString());
                        mContext.startActivity(singleVideoPage);
                    }
                });

            } else if (type.equalsIgnoreCase("series")) {
                myHolder.normalCard.setVisibility(View.GONE);
                Glide.with(mContext).load(dataList.get(position).get("default_image").toString()).into(myHolder.wishImageSeries);
                myHolder.seriesCard.getLayoutParams().width = myHolder.deviceWidth /2;
                // Series cards are portrait, with height = half width / 0.666. Example: 1080 px
                // gives 540 wide and 540 / 0.666 ≈ 810.8, truncated to 810 tall.
                myHolder.seriesCard.getLayoutParams().height = (int) ((myHolder.deviceWidth / 2) / 0.666 );
                myHolder.seriesCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent seriesSingleVideoPage = new Intent(mContext, SeriesSingleVideoPage.class);
                        seriesSingleVideoPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The series detail screen receives the id under series_id instead of
                        // videoID.
                        seriesSingleVideoPage.putExtra("series_id", dataList.get(position).get("id").toString());
                        mContext.startActivity(seriesSingleVideoPage);
                    }
                });
            }
        } else if (viewHolder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
            loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading row, and any other entry is a content row.
        return dataList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;

    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView wishImage, plusLogo, wishImageSeries;
        protected TextView wishName, wishDesc, wishCate;
        protected ImageView wishOptional;
        CardView normalCard, seriesCard;
        int deviceWidth, deviceHeight;


        public MyViewHolder(View view) {
            super(view);
            this.wishImage = (ImageView) view.findViewById(R.id.wish_list_image);
            this.wishName = (TextView) view.findViewById(R.id.wish_name);
            this.wishDesc = (TextView) view.findViewById(R.id.wish_desc);
            this.plusLogo = (ImageView) view.findViewById(R.id.img_plus_logo);
            this.normalCard = (CardView) view.findViewById(R.id.cardListView);
            this.seriesCard = (CardView) view.findViewById(R.id.cardListViewSeries);
            this.wishImageSeries = (ImageView) view.findViewById(R.id.wish_list_image_series);
            // Width comes from the system-wide display metrics, read once per holder, so card
            // sizes follow the full screen width.
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

        }
    }

    /**
     * Removes one item from the wishlist on the server; the only argument is the content type.
     */
    private class AsyncRemoveFromWishlist extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... strings) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", userId);
                object.put("token", token);
                object.put("content_id", videoId);
                // content_type comes from the task's first argument, while content_id comes from
                // the videoId field.
                object.put("content_type", strings[0]);
                object.put("device_type", "android");
                Log.e("removePost", object + "");
                return new PostHelper(mContext).Post(URLUtils.deleteWishlist, object.toString());

            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            if (response != null) {
                Log.e("clearwishlist", response.toString());
                if (response.optBoolean("success")) {
                    // dataList itself is left unchanged here; the event carries positionOfTheItem
                    // to whichever subscriber updates the list.
                    EventBus.getDefault().post(new DataSetChangedClass(positionOfTheItem));
                } else {
                    Toast.makeText(mContext, response.optString("error_messages"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Holder for the null placeholder rows; binding only makes its spinner visible.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }
}
