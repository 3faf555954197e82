/*
 * Shows a list of channels as cards in a RecyclerView. Each HashMap entry supplies the name,
 * description and picture URL, plus the keys read when a card is tapped. The view holder records
 * the screen size, and binding uses it to size the thumbnail and the badge. Tapping the thumbnail
 * opens LiveSingleVideo with the entry's details. For entries whose subscription_type is "1", it
 * first checks the saved ID and TOKEN and the entry's user_type, and may show a login or subscribe
 * dialog instead.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the caller's list itself rather than a copy, so the caller's later changes show after a
 * notify call. Every map must hold each key read below, because each value is turned into a string
 * with toString().
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.MyViewHolder>
{
    ArrayList<HashMap> data;
    Context context;

    public ChannelAdapter(FragmentActivity mContext, ArrayList<HashMap> channelslist) {
        this.context = mContext;
        this.data = channelslist;
    }


    /**
     * Looks up the card's views once per inflated card and stores the device's pixel size, which
     * onBindViewHolder uses to size the thumbnail and badge.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView wishName,wishDesc;
        ImageView wishImage, plusLogo;
        CardView cardView;
        int device_width,device_height;
        LinearLayout llDesc;


        public MyViewHolder(View itemView) {
            super(itemView);

            this.wishImage = (ImageView)itemView.findViewById(R.id.wish_list_image);
            this.wishName = (TextView)itemView.findViewById(R.id.wish_name);
            this.wishDesc = (TextView)itemView.findViewById(R.id.wish_desc);
            this.cardView = (CardView) itemView.findViewById(R.id.channelCard);
            this.llDesc = (LinearLayout)itemView.findViewById(R.id.ll_desc);
            this.plusLogo = (ImageView)itemView.findViewById(R.id.img_plus_logo);


            // Transition names need API 21 (Lollipop) or later, so older devices skip them and get
            // no shared-element animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                wishImage.setTransitionName("thumbnailtransition");
                wishName.setTransitionName("titletransition");
            }
            // Resources.getSystem() gives the whole device's display metrics, not the width of the
            // RecyclerView, so cards are sized to the full screen width.
            device_width= Resources.getSystem().getDisplayMetrics().widthPixels;
            device_height=Resources.getSystem().getDisplayMetrics().heightPixels;
        }
    }



    @Override
    public ChannelAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to itself.
        View itemView= LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_card,parent,false);

        return new ChannelAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChannelAdapter.MyViewHolder holder, final int position) {
        holder.wishName.setText(data.get(position).get("name").toString());
        holder.wishDesc.setText(data.get(position).get("description").toString());

        Log.e("device_dimen",holder.device_width + "\n" + holder.device_height);
        // The thumbnail fills the screen width at a 1.8:1 ratio. For example, on a 1080-pixel-wide
        // screen it is 1080 wide and (int)(1080 / 1.8) = 600 high.
        holder.wishImage.getLayoutParams().width=holder.device_width;
        holder.wishImage.getLayoutParams().height=(int)(holder.device_width / 1.8);


        Log.e("liveSubType",data.get(position).get("subscription_type").toString());
        // Only entries whose subscription_type is exactly "1" get the badge. With a 1080 by 600
        // thumbnail, the badge is (int)(1080 / 4.36) = 247 wide and 600 / 5 = 120 high.
        if (data.get(position).get("subscription_type").toString().equalsIgnoreCase("1")) {
            holder.plusLogo.setVisibility(View.VISIBLE);
            holder.plusLogo.getLayoutParams().width = (int) ((holder.wishImage.getLayoutParams().width) / 4.36);
            holder.plusLogo.getLayoutParams().height = (holder.wishImage.getLayoutParams().height) / 5;
        }
        else
        {
            // GONE must be set every time because holders are recycled, and a badge shown for an
            // earlier subscription-type-1 entry would otherwise stay visible.
            holder.plusLogo.setVisibility(View.GONE);
        }


        holder.llDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Shows the primary colour while loading and the background colour if loading fails.
        // RESOURCE caches the decoded, resized image rather than the downloaded data.
        RequestOptions options = new RequestOptions()
                .placeholder(R.color.colorPrimary)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.color.background);

        Glide.with(context)
                .load(data.get(position).get("picture").toString())
                .apply(options)
                .into(holder.wishImage);


        // Chooses one of three outcomes. Free entries play at once. Subscription-type-1 entries
        // first need saved credentials, then a user_type other than "0".
        holder.wishImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String  user_type = data.get(position).get("user_type").toString();
                String subType = data.get(position).get("subscription_type").toString();
                Log.e("userType",user_type + "\n" + subType + "hello");

                if (subType.equalsIgnoreCase("1")) {
                    // An empty saved ID or TOKEN is treated as logged out, so the user gets a
                    // non-cancelable dialog offering to open Login.
                    if (SharedPref.getKey(context, "ID").equalsIgnoreCase("") ||
                            SharedPref.getKey(context, "TOKEN").equalsIgnoreCase(""))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setCancelable(false);
                        builder.setMessage(context.getResources().getString(R.string.PleaseLogin));
                        builder.setPositiveButton(context.getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent login = new Intent(context, Login.class);
                                context.startActivity(login);
                            }
                        });
                        builder.setNegativeButton(context.getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.show();

                    } else {

                        // A logged-in user whose entry reports user_type "0" is asked to
                        // subscribe, and Yes opens the plans screen instead of the video.
                        if (user_type.equalsIgnoreCase("0") && subType.equalsIgnoreCase("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
                            builder.setMessage(R.string.SubscribeToWatchVideo);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // CLEAR_TOP closes any activities above an existing plans
                                    // screen in the back stack. The title and type 1 extras go
                                    // along with the intent.
                                    Intent viewPlan = new Intent(context, PlansAcitivitySingle.class);
                                    viewPlan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    viewPlan.putExtra("title", "View Plans");
                                    viewPlan.putExtra("type", 1);
                                    context.startActivity(viewPlan);
                                    dialog.dismiss();
                                }
                            });
                            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                            builder.show();
                        } else {
                            // Passes the five values the player screen is given: id as videoID,
                            // video_type, video_url, chat_room_id and name.
                            Intent intent = new Intent(context, LiveSingleVideo.class);
                            intent.putExtra("videoID",data.get(position).get("id").toString());
                            intent.putExtra("video_type",data.get(position).get("video_type").toString());
                            intent.putExtra("video_url",data.get(position).get("video_url").toString());
                            intent.putExtra("chat_room_id",data.get(position).get("chat_room_id").toString());
                            intent.putExtra("name",data.get(position).get("name").toString());
                            context.startActivity(intent);
                        }
                    }
                }
                else
                {
                    // Entries without subscription_type "1" skip all checks and open the player
                    // with the same five extras.
                    Intent intent = new Intent(context, LiveSingleVideo.class);

                    intent.putExtra("videoID",data.get(position).get("id").toString());
                    intent.putExtra("video_type",data.get(position).get("video_type").toString());
                    intent.putExtra("video_url",data.get(position).get("video_url").toString());
                    intent.putExtra("chat_room_id",data.get(position).get("chat_room_id").toString());
                    intent.putExtra("name",data.get(position).get("name").toString());
                    context.startActivity(intent);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // One card per map in the list.
        return data.size();
    }

}
