/*
 * Shows a list of episodes as cards built from maps and turns a tap on a card into a request for
 * that video. A tap runs SingleVideoApi, which posts the video id to the single-video endpoint,
 * with the stored user id and token when enabled, and passes the response to getVideoData. That
 * method copies the video's fields into adapter fields, then branches on availability.
 * Pay-per-view fetches payment options with AsyncGetPaymentMethods, subscription asks the user to
 * see plans, and any other value posts a VideoEvent on EventBus for a subscriber to play. Without
 * a stored login, both paid branches show the login dialog instead.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

class SeasonsAdapter extends RecyclerView.Adapter<SeasonsAdapter.MyViewHolder> {

    Context mContext;
    /**
     * Each map is one row, and onBindViewHolder calls toString on its title, description,
     * default_image and admin_video_id values, so every row must carry all four keys.
     */
    ArrayList<HashMap> data;
    String tempid="no";
    String nowplaying ="";
    /**
     * Caches one row's views and the full screen size in pixels, read once per holder from the
     * system resources, which onBindViewHolder uses to size the row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title,description;
        LinearLayout llTexts;
        int devicewidth,deviceHeight;
        CardView mCardView;
        TextView tvNowPlaying;



        public MyViewHolder(View view) {
            super(view);
            thumbnail=view.findViewById(R.id.iv_thumb);
            title=view.findViewById(R.id.tv_title);
            description=view.findViewById(R.id.tv_desc);
            llTexts=view.findViewById(R.id.ll_texts);
            devicewidth= Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight= Resources.getSystem().getDisplayMetrics().heightPixels;
            mCardView = view.findViewById(R.id.cv_card);
            tvNowPlaying = view.findViewById(R.id.tv_now_playing);
        }
    }


    SharedPreferences sd;
    SharedPreferences.Editor editor;
    String userId,token;
    boolean sendUserDetails;
    public SeasonsAdapter(Context mContext, ArrayList<HashMap> data) {
        this.mContext = mContext;
        this.data = data;
        // sendUserDetails is read only once, here; ID and TOKEN are read again on each tap, so a
        // login made after the list was built reaches the requests.
        this.sd = mContext.getSharedPreferences("fighttv", Context.MODE_PRIVATE);
        this.editor=sd.edit();
        this.userId=sd.getString("ID","");
        this.token=sd.getString("TOKEN","");
        this.sendUserDetails=sd.getBoolean("sendUserDetails",true);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vertival_listing,viewGroup,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int position) {
        // Integer division runs before the multiply, so widths step in whole hundredths of the
        // screen: on a 1080-pixel screen 1080/100 is 10, giving a 400-pixel thumbnail and a
        // 580-pixel text column.
        myViewHolder.thumbnail.getLayoutParams().width=myViewHolder.devicewidth/100*40;
        myViewHolder.llTexts.getLayoutParams().width=myViewHolder.devicewidth/100*58;
        // Card height keeps a fixed ratio to screen width: 1080/3.74 is about 288.8, which the
        // cast cuts to 288.
        myViewHolder.mCardView.getLayoutParams().height=(int)(myViewHolder.devicewidth/3.74);

        myViewHolder.title.setText(data.get(position).get("title").toString());
        myViewHolder.description.setText(data.get(position).get("description").toString());
        Glide.with(mContext).load(data.get(position).get("default_image").toString()).into(myViewHolder.thumbnail);

        myViewHolder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               userId=sd.getString("ID","");
               token=sd.getString("TOKEN","");
               // The row's admin_video_id becomes params[0] of the task.
               new SingleVideoApi().execute(data.get(position).get("admin_video_id").toString());
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Fetches one video's details off the UI thread, while a non-cancelable progress dialog stays
     * up from onPreExecute until onPostExecute dismisses it.
     */
    private class SingleVideoApi extends AsyncTask<String, Void, JSONObject> {
        ProgressDialog pdLoading = new ProgressDialog(mContext, R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(mContext.getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject postDataParams = new JSONObject();
            // sendUserDetails decides whether the body identifies the user; both branches send
            // admin_video_id and device_type.
            if(sendUserDetails){
                try {
                    postDataParams.put("id", userId);
                    postDataParams.put("token",token);
                    postDataParams.put("admin_video_id", params[0]);
                    postDataParams.put("device_type", "android");
                    return new PostHelper(mContext).Post(URLUtils.singleVideo,postDataParams.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Any JSON or IO failure ends here with null, which onPostExecute reports as a
                // connection timeout.
                return null;
            }else{
                try{
                    postDataParams.put("admin_video_id", params[0]);
                    postDataParams.put("device_type", "android");
                    return new PostHelper(mContext).Post(URLUtils.singleVideo,postDataParams.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pdLoading.dismiss();

            if(result!=null){
                Log.e("singleVideoSeason",result.toString());
                // success is compared as text, so a boolean true and the string "true" both pass;
                // a missing key gives an empty string and takes the error branch, which shows
                // error_message.
                if(result.optString("success").equalsIgnoreCase("true")){

                    getVideoData(result);
                }
                else{
                    Toast.makeText(mContext,result.optString("error_message"),Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(mContext, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Results of getVideoData live in adapter fields, so each tap's response overwrites the
     * previous one's values.
     */
    String userType,subscriptionType,videoType,adTag,title,descritpion,ios_video,wishlist_status,is_liked,share_link,adminvideoid,availability,defaultImage;
    private void getVideoData(JSONObject mainobject) {
        JSONObject object=mainobject.optJSONObject("video");
        userType=object.optString("type_of_user");
        subscriptionType=object.optString("type_of_subscription");
        videoType=object.optString("video_type");
        adTag=object.optString("ad_tag");
        title=object.optString("title");
        descritpion=object.optString("description");
        ios_video=mainobject.optString("ios_video");
        wishlist_status=mainobject.optString("wishlist_status");
        is_liked=mainobject.optString("is_liked");
        share_link=mainobject.optString("share_link");
        adminvideoid=object.optString("admin_video_id");
        availability=mainobject.optString("availability");
        // Orientation 1 picks the poster and 2 the default image; for any other value defaultImage
        // keeps what an earlier response set, or null before the first.
        if(mainobject.optInt("orientation")==1){
            defaultImage=object.optString("poster");
        }else if(mainobject.optInt("orientation")==2){
            defaultImage=object.optString("default_image");
        }

        // Availability "2" goes to the series pay-per-view flow and "1" to the subscription
        // prompt; every other value plays directly.
        if (availability.equalsIgnoreCase("2")) {


            // A login counts only when both the stored ID and TOKEN are non-empty.
            if(!SharedPref.getKey(mContext,"ID").equalsIgnoreCase("") && !SharedPref.getKey(mContext,"TOKEN").equalsIgnoreCase("")) {
                // The payment lookup is keyed by the response's series_id, not by the episode id.
                new AsyncGetPaymentMethods().execute(new String[]{object.optString("series_id")});
            } else{
                raiseDailog();
            }
        } else if (availability.equalsIgnoreCase("1")) {

            if(!SharedPref.getKey(mContext,"ID").equalsIgnoreCase("") && !SharedPref.getKey(mContext,"TOKEN").equalsIgnoreCase("")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
                dialog.setMessage(R.string.SubscribeToWatchVideo);
                dialog.setCancelable(false);
                dialog.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, PlansAcitivitySingle.class);
                        mContext.startActivity(intent);
                    }
                });
                dialog.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                raiseDailog();
            }
        } else {
            // This adapter does not start playback itself; the video plays only if some subscriber
            // on the default bus handles VideoEvent.
            EventBus.getDefault().post(new VideoEvent(ios_video, title, descritpion, videoType, adTag, wishlist_status, is_liked, share_link, adminvideoid, availability, defaultImage));
        }

    }

    /**
     * The dialog can't be cancelled, so the user must choose login, which opens the Login screen,
     * or dismiss.
     */
    private void raiseDailog() {
        AlertDialog.Builder dailog = new AlertDialog.Builder(mContext, R.style.AlertDialogTheme);
        dailog.setMessage(mContext.getResources().getString(R.string.PleaseLogin));
        dailog.setCancelable(false);
        dailog.setPositiveButton(mContext.getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, Login.class);
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        dailog.setNegativeButton(mContext.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dailog.show();
    }

    /**
     * Looks up pay-per-view options for a series with a GET request, under the same kind of
     * progress dialog as SingleVideoApi.
     */
    private class AsyncGetPaymentMethods extends AsyncTask<String, String, JSONObject> {


        ProgressDialog pdLoading = new ProgressDialog(mContext, R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pdLoading.setMessage(mContext.getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();

        }

        @Override
        protected JSONObject doInBackground(String... params) {

            GetHelper helper = new GetHelper(mContext);
            JSONObject response = null;
            try {
                // userId and token hold the values refreshed by the tap that started this chain;
                // params[0] is the series id, and content_type is fixed to series.
                response = helper.run(URLUtils.ppvApi+"?id="+userId+"&token="+token+"&content_id="+params[0]+"&content_type=series&device_type=android");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return response;

        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            pdLoading.dismiss();
            if(result!=null){
                Log.e("ppvResponse",result.toString());
                // On success the whole response goes to SeriesPaymentConfirmation as a string
                // extra named data; a false success shows the same timeout message as a failed
                // request.
                if(result.optString("success").equalsIgnoreCase("true")){
                    Intent intent = new Intent(mContext,SeriesPaymentConfirmation.class);
                    intent.putExtra("data",result.toString());
                    mContext.startActivity(intent);
                }else{
                    Toast.makeText(mContext,R.string.con_timeout,Toast.LENGTH_LONG).show();
                }
            }
            else{
                Toast.makeText(mContext,R.string.con_timeout,Toast.LENGTH_LONG).show();
            }
        }
    }

}
