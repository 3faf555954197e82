/*
 * Lists a sub-channel's videos in a RecyclerView, either as wide rows with title and description
 * or, for series, as half-width posters; null list entries render as a loading row. Tapping a
 * series poster opens the series page directly. Tapping a video row records the position and id,
 * then posts to the single-video API. parseJsonData then opens the video, asks the user to log in,
 * or fetches pay-per-view details and opens the payment screen. The tasks read clickedPosition,
 * clickedId, userId and token, so the tap handler sets these before starting a task.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class SubChannelVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType picks between these two codes, and onCreateViewHolder inflates the matching
     * layout.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    Context mContext;
    ArrayList<HashMap> dataList;
    /**
     * isSeries selects the item layout: "0" for rows, "1" for posters; any other value binds
     * nothing into item rows.
     */
    String isSeries,userId,token,clickedId;
    /**
     * clickedPosition and clickedId record the last tapped row, so the result handlers can find it
     * after the request returns.
     */
    int clickedPosition;


    public SubChannelVideosAdapter(Context context, ArrayList<HashMap> data, String isSeries) {
        mContext = context;
        dataList = data;
        this.isSeries = isSeries;
        // User id and token are read at construction and again on each tap, so a login made after
        // the list was built is used.
        userId = SharedPref.getKey(mContext,"ID");
        token = SharedPref.getKey(mContext,"TOKEN");
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertival_listing, parent, false);
            return new MyViewHolder(view);
        } else {
            View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new LoadingViewHolder(view1);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // The holder type decides the binding, so a loading row never reads from a null map.
        if (holder instanceof MyViewHolder) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            if (isSeries.equalsIgnoreCase("0")){
                ((MyViewHolder) holder).seriesCard.setVisibility(View.GONE);
                ((MyViewHolder) holder).tvTitle.setVisibility(View.VISIBLE);
                // Multiplying first keeps the share exact: with 1080 px, 1080*40/100 = 432.
                myViewHolder.wishImage.getLayoutParams().width = myViewHolder.deviceWidth*40/100;
                // The text column takes 58%, e.g. 626 px of 1080, which leaves 2% (22 px)
                // unassigned.
                myViewHolder.llTexts.getLayoutParams().width = myViewHolder.deviceWidth*58/100;
                myViewHolder.tvTitle.setText(dataList.get(position).get("title").toString());
                myViewHolder.wishDesc.setVisibility(View.VISIBLE);
                myViewHolder.wishDesc.setText(dataList.get(position).get("description").toString());
                // Row height tracks screen width: 1080 px gives 1080 / 3.74 ≈ 288.8, truncated to
                // 288.
                myViewHolder.normalCard.getLayoutParams().height = (int) (myViewHolder.deviceWidth / 3.74);
                Glide.with(mContext).load(dataList.get(position).get("default_image").toString()).into(myViewHolder.wishImage);
                myViewHolder.normalCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These fields are set before the task starts because parseJsonData and
                        // the payment task read them instead of receiving arguments.
                        clickedPosition = position;
                        clickedId = dataList.get(position).get("id").toString();
                        userId = SharedPref.getKey(mContext,"ID");
                        token = SharedPref.getKey(mContext,"TOKEN");
                        new AsyncSingleVideo().execute(dataList.get(position).get("id").toString());
                    }
                });
            } else if (isSeries.equalsIgnoreCase("1")) {
                ((MyViewHolder) holder).normalCard.setVisibility(View.GONE);
                ((MyViewHolder) holder).tvTitle.setVisibility(View.GONE);
                ((MyViewHolder) holder).seriesCard.setVisibility(View.VISIBLE);
                ((MyViewHolder) holder).seriesCard.getLayoutParams().width = ((MyViewHolder)holder).deviceWidth/2;
                ((MyViewHolder) holder).seriesCard.getLayoutParams().height = (int) ((myViewHolder.deviceWidth/2)/0.666);
                Glide.with(mContext).load(dataList.get(position).get("default_image").toString()).into(myViewHolder.wishImageSeries);
                myViewHolder.seriesCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, SeriesSingleVideoPage.class);
                        // CLEAR_TOP removes activities above an existing SeriesSingleVideoPage in
                        // the task before showing it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("series_id", dataList.get(position).get("id").toString());
                        mContext.startActivity(intent);
                    }
                });
            }
        } else if(holder instanceof LoadingViewHolder){
            ((LoadingViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry anywhere in the list renders as the progress row instead of a video.
        return dataList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        protected ImageView wishImage;
        protected TextView wishName;
        protected TextView wishCate;
        protected TextView wishDesc;
        CardView normalCard,seriesCard;
        protected ImageView wishImageSeries;
        protected TextView tvTitle;
        /**
         * deviceWidth comes from the system display metrics, which give the full screen width in
         * pixels, and both card layouts are sized from it.
         */
        int deviceWidth, deviceHeight = 0;
        LinearLayout llTexts;

        public MyViewHolder(View view) {
            super(view);
            wishImage = (ImageView) view.findViewById(R.id.iv_thumb);
            wishName = (TextView) view.findViewById(R.id.tv_title);
            wishDesc = (TextView) view.findViewById(R.id.tv_desc);
            normalCard = (CardView) view.findViewById(R.id.cv_card);
            seriesCard = (CardView) view.findViewById(R.id.cardListViewSeries);
            wishImageSeries = (ImageView) view.findViewById(R.id.wish_list_image_series);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            llTexts = (LinearLayout) view.findViewById(R.id.ll_texts);
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder{
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView){
            super(itemView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    private void parseJsonData(JSONObject data) {
        // Availability "1" or "2" marks content that needs a logged-in user and a payment check;
        // any other value, including a missing field, opens the video directly.
        if (data.optString("availability").equalsIgnoreCase("1") || data.optString("availability").equalsIgnoreCase("2")) {
            // Login is re-read from SharedPref here, while the payment request uses the userId and
            // token captured at tap time.
            if (!SharedPref.getKey(mContext, "ID").equalsIgnoreCase("") && !SharedPref.getKey(mContext, "TOKEN").equalsIgnoreCase("")) {
                new AsyncGetPaymentTypes().execute();
            } else {
                raiseDailog();
            }
        } else {
            Intent intent = new Intent(mContext, SingleVideoPage.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // clickedPosition, set by the tap, picks which row's id is opened.
            intent.putExtra("videoID", dataList.get(clickedPosition).get("id").toString());
            mContext.startActivity(intent);
        }
    }

    private void raiseDailog() {
        // Login opens the Login screen and Cancel just closes; neither retries the tapped video.
        android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        dialogBuilder.setMessage("Please login to continue");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent intent = new Intent(mContext, Login.class);
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    private class AsyncGetPaymentTypes extends AsyncTask<Void,Void, JSONObject>{

        /**
         * Shown non-cancellable in onPreExecute and dismissed in onPostExecute on every outcome.
         */
        ProgressDialog pdLoading = new ProgressDialog(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage("Loading...");
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            GetHelper gh = new GetHelper(mContext);
            try {
                // The request is a GET with the user, token and content id in the query string,
                // and the content type fixed to video.
                String url = URLUtils.ppvApi+"?id="+userId+"&token="+token+"&content_id="+clickedId+"&content_type=video&device_type=android";
                return gh.run(url);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject ppvResponse) {
            super.onPostExecute(ppvResponse);
            pdLoading.dismiss();
            if (ppvResponse != null){
                Log.e("ppvResponse",ppvResponse.toString());
                // Only a "success" of "true" opens the payment screen, which receives the whole
                // response as a string extra under "data"; any other reply shows the timeout
                // message.
                if (ppvResponse.optString("success").equalsIgnoreCase("true")) {
                    Intent ppvActivityIntent = new Intent(mContext, SeriesPaymentConfirmation.class);
                    ppvActivityIntent.putExtra("data", ppvResponse.toString());
                    mContext.startActivity(ppvActivityIntent);
                } else {
                    Toast.makeText(mContext, R.string.con_timeout,Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(mContext, R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

    private class AsyncSingleVideo extends AsyncTask<String,Void,JSONObject> {

        ProgressDialog pdLoading = new ProgressDialog(mContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(mContext.getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            PostHelper ph = new PostHelper(mContext);
            JSONObject post = new JSONObject();

            try {
                // The body carries the user id, the token, and the tapped video id under
                // "admin_video_id".
                post.put("id",userId);
                post.put("token",token);
                post.put("admin_video_id",strings[0]);
                post.put("device_type","android");

                return ph.Post(URLUtils.singleVideo,post.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            pdLoading.dismiss();
            if (jsonObject != null) {
                // A successful reply goes on to parseJsonData; a failure shows the server's
                // "error_messages" text.
                if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                    parseJsonData(jsonObject);
                } else {
                    Toast.makeText(mContext,jsonObject.optString("error_messages"),Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mContext, R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }
}
