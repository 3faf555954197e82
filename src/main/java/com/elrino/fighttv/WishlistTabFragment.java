/*
 * Shows one tab of the user's wishlist as a two-column grid that the server fills page by page. On
 * creation the fragment reads its type argument and the stored user id and token. AsyncGetData
 * then posts a request with skip 0, and a successful reply goes to parseJsonData, which fills the
 * list for that type, builds the adapter and attaches a scroll listener. When the last row is
 * fully visible, AsyncGetDataSkip adds a null loading row and posts the current list size as skip,
 * and parseAgainJsonData swaps that row for the next page. The two lists, the orientation string
 * and the isLoading flag are shared by these callbacks and the inner adapter, which can also
 * delete entries with its own request.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistTabFragment extends Fragment{
    Context mContext;
    RecyclerView rvWishlist;
    WishlistAdapterLocal wa;
    /**
     * Compared case-insensitively with "video" and "series". A value matching neither adds no rows
     * while parsing, and the adapter is then built over seriesList.
     */
    String type="";
    /**
     * Each row is a HashMap with the keys title, default_image, id and is_series, plus description
     * for videos. A null entry is the temporary loading row shown while the next page is
     * requested.
     */
    ArrayList<HashMap> videosList;
    ArrayList<HashMap> seriesList;
    /**
     * Reassigned to a new HashMap for every parsed item, so rows never share one map.
     */
    HashMap<String,String>map;
    String userId,token;
    JSONObject dataObject;
    /**
     * True from the moment a next-page request starts until its reply has been handled, so only
     * one page request runs at a time.
     */
    boolean isLoading=false;
    ProgressBar pbWishlist;
    RelativeLayout errorLayout;
    /**
     * Taken from each server reply. "1" makes the parsers store the poster URL and the adapter
     * show the portrait card, and "2" selects the landscape card.
     */
    String orientation;
    /**
     * The type travels in the arguments bundle, which Android restores when it recreates the
     * fragment, so onCreateView can always read it back.
     */
    public static WishlistTabFragment newInstance(String type){
        Bundle args = new Bundle();
        args.putString("type",type);
        WishlistTabFragment fragment = new WishlistTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view =inflater.inflate(R.layout.fragment_wishlist_tab,container,false);

        // Relies on the arguments bundle set by newInstance.
        type=getArguments().getString("type");
        videosList =new ArrayList<>();
        seriesList =new ArrayList<>();
        rvWishlist=(RecyclerView)view.findViewById(R.id.rv_wishlist);
        pbWishlist=(ProgressBar)view.findViewById(R.id.pb_wishlist);
        errorLayout=(RelativeLayout)view.findViewById(R.id.error_layout);

        // mContext is assigned in onAttach, which runs before onCreateView, so it is already set
        // here.
        userId= SharedPref.getKey(mContext,"ID");
        token=SharedPref.getKey(mContext,"TOKEN");

        // Both lists were recreated just above, so every new view starts from page one with empty
        // lists.
        new AsyncGetData().execute();

        return view;

    }

    /**
     * Handles only the first page. It builds the adapter and the scroll listener once, so later
     * pages go through parseAgainJsonData instead.
     */
    private void parseJsonData(JSONObject object){
        JSONArray array=object.optJSONArray("data");
        // With no items the error layout is shown and no adapter or scroll listener is set, so
        // paging never starts.
        if(array.length()==0){
            errorLayout.setVisibility(View.VISIBLE);
        }

        else {
            orientation=object.optString("orientation");
            for (int i = 0; i < array.length(); i++) {
                map = new HashMap<>();
                JSONObject mainObject = array.optJSONObject(i);
                if(type.equalsIgnoreCase("video")) {
                    map.put("title", mainObject.optString("title"));
                    map.put("description",mainObject.optString("description"));
                    // The chosen URL is stored under default_image either way, so the adapter
                    // reads a single key whatever the orientation.
                    if(orientation.equalsIgnoreCase("1")){
                        map.put("default_image",mainObject.optString("poster"));
                    }else {
                        map.put("default_image", mainObject.optString("default_image"));
                    }
                    map.put("id", mainObject.optString("id"));
                    map.put("is_series",mainObject.optString("is_series"));
                    videosList.add(map);
                }else if(type.equalsIgnoreCase("series")){
                    map.put("title", mainObject.optString("title"));
                    if(orientation.equalsIgnoreCase("1")){
                        map.put("default_image",mainObject.optString("poster"));
                    }else {
                        map.put("default_image", mainObject.optString("default_image"));
                    }
                    map.put("id", mainObject.optString("id"));
                    map.put("is_series", mainObject.optString("is_series"));
                    seriesList.add(map);
                }

            }
            // The adapter keeps the same list object that this fragment later appends to, so the
            // notify calls elsewhere act on the rows it shows.
            if(type.equalsIgnoreCase("video")) {
                wa = new WishlistAdapterLocal(mContext, videosList, type);
            }else {
                wa = new WishlistAdapterLocal(mContext, seriesList, type);
            }
            // Two columns, which matches the adapter sizing each card to half the screen width.
            rvWishlist.setLayoutManager(new GridLayoutManager(mContext,2));
            rvWishlist.setAdapter(wa);


            rvWishlist.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    GridLayoutManager glm=(GridLayoutManager)recyclerView.getLayoutManager();
                        if (!isLoading) {
                            if(type.equalsIgnoreCase("video")) {
                                // For example, with 10 videos, once position 9 is completely
                                // visible a request with skip 10 is sent.
                                if (glm != null && glm.findLastCompletelyVisibleItemPosition() == videosList.size() - 1) {
                                    new AsyncGetDataSkip().execute(videosList.size());
                                    // The flag stays true until parseAgainJsonData or a failed
                                    // request clears it, so scroll events during a request start
                                    // no second page load.
                                    isLoading = true;
                                }
                            }else {
                                if (glm != null && glm.findLastCompletelyVisibleItemPosition() == seriesList.size() - 1) {
                                    new AsyncGetDataSkip().execute(seriesList.size());
                                    isLoading = true;
                                }
                            }
                        }


                }
            });

        }
    }

    /**
     * Called through EventBus while the fragment is registered, which is between onAttach and
     * onDetach. The posted position is the item to drop from the grid.
     */
    @Subscribe
    public void onEvent(DataSetChangedClass dscc){
        Log.e("onEventTriggered",dscc.getPosition()+"hello");
        wa.notifyDataSetChanged();
        wa.notifyItemRemoved(dscc.getPosition());

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext=context;
        // Paired with the unregister call in onDetach, so events reach this fragment only while it
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(WishlistTabFragment.this);

    }

    /**
     * The trailing null loading row is removed first, and its old index equals the list size after
     * removal. For example, 10 items plus the loader gives size 11; removing it leaves 10, and
     * notifyItemRemoved(10) is sent.
     */
    private void parseAgainJsonData(JSONObject object){
        JSONArray array=object.optJSONArray("data");
        if(type.equalsIgnoreCase("video")) {
            videosList.remove(videosList.size() - 1);
            // Overwritten from each page's reply, so the latest page decides which image key and
            // card layout are used.
            orientation=object.optString("orientation");
            wa.notifyItemRemoved(videosList.size());
        }else{
            seriesList.remove(seriesList.size() - 1);
            orientation=object.optString("orientation");
            wa.notifyItemRemoved(seriesList.size());
        }

        // As on the first page, orientation "1" takes the poster image and any other value
        // default_image.
        for (int i = 0; i < array.length(); i++) {
            map = new HashMap<>();
            JSONObject mainObject = array.optJSONObject(i);
            if(type.equalsIgnoreCase("video")) {
                map.put("title", mainObject.optString("title"));
                map.put("description",mainObject.optString("description"));
                map.put("default_image", mainObject.optString(orientation.equalsIgnoreCase("1") ? "poster" : "default_image"));
                map.put("id", mainObject.optString("id"));
                map.put("is_series", mainObject.optString("is_series"));
                videosList.add(map);
            }else if(type.equalsIgnoreCase("series")){
                map.put("title", mainObject.optString("title"));
                map.put("default_image", mainObject.optString(orientation.equalsIgnoreCase("1") ? "poster" : "default_image"));
                map.put("id", mainObject.optString("id"));
                map.put("is_series", mainObject.optString("is_series"));
                seriesList.add(map);
            }
        }
        // A full refresh covers all appended rows in one call.
        wa.notifyDataSetChanged();
        // Clearing the flag lets the scroll listener request the next page.
        isLoading=false;
    }

    /**
     * Loads the first page, showing the large progress bar while the request runs.
     */
    private class AsyncGetData extends AsyncTask<Void,Void,JSONObject>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbWishlist.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // dataObject is a field shared with AsyncGetDataSkip, and each request overwrites it
            // with its own body.
            dataObject=new JSONObject();
            try {
                dataObject.put("id",userId);
                dataObject.put("token",token);
                dataObject.put("type",type);
                // The first page sends skip as the string "0", while later pages send the integer
                // list size.
                dataObject.put("skip","0");
                dataObject.put("device_type","android");

                PostHelper getWishlist=new PostHelper(mContext);
                return getWishlist.Post(URLUtils.getWishlist,dataObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a caught JSON or IO exception. The null result makes
            // onPostExecute show the timeout toast.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            // Hidden before the result is checked, so the progress bar goes away on success, on an
            // error reply and on a timeout.
            pbWishlist.setVisibility(View.GONE);
            if(object!=null){
                Log.e("finalWishlistError",object.toString());
                // A reply without a true success flag shows the server's error_messages text
                // instead of parsing.
                if(object.optBoolean("success")){
                    parseJsonData(object);
                }else{
                    Toast.makeText(mContext, object.optString("error_messages"), Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(mContext, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads a later page. The single Integer argument is the skip count, which is the list size at
     * the moment of the scroll.
     */
    private class AsyncGetDataSkip extends AsyncTask<Integer,Void,JSONObject>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread inside execute, after the skip argument was already
            // evaluated. The null row therefore isn't counted in skip, and getItemViewType renders
            // it as the loading row.
            if(type.equalsIgnoreCase("video")) {
                videosList.add(null);
                wa.notifyItemInserted(videosList.size() - 1);
            }else {
                seriesList.add(null);
                wa.notifyItemInserted(seriesList.size() - 1);
            }
        }

        @Override
        protected JSONObject doInBackground(Integer... integers) {
            dataObject=new JSONObject();
            try {
                dataObject.put("id",userId);
                dataObject.put("token",token);
                dataObject.put("type",type);
                // Example: 10 rows are loaded, and execute(10) adds the null row, which makes the
                // list size 11, yet skip stays 10.
                dataObject.put("skip",integers[0]);
                dataObject.put("device_type","android");

                PostHelper getWishlist=new PostHelper(mContext);
                return getWishlist.Post(URLUtils.getWishlist,dataObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);

            // On a failure the loading row goes again and paging is re-enabled, so a later scroll
            // retries the page.
            if(object==null || !object.optBoolean("success")){
                ArrayList<HashMap> list = type.equalsIgnoreCase("video") ? videosList : seriesList;
                list.remove(list.size() - 1);
                wa.notifyItemRemoved(list.size());
                isLoading=false;
            }
            // After a success, parseAgainJsonData removes the loading row itself. After a failure
            // the branch above has already removed it, so only the toast remains.
            if(object!=null){
                if(object.optBoolean("success")){
                    parseAgainJsonData(object);
                }
                else{
                    Toast.makeText(mContext, object.optString("error_messages"), Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(mContext, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Renders the list it was given as grid cards, or as a progress row for null entries. It also
     * deletes an entry from the server and from the list after the user confirms.
     */
    private class WishlistAdapterLocal extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<HashMap> mVideosList;
        ArrayList<HashMap> mSeriesList;
        /**
         * Returned by getItemViewType and checked in onCreateViewHolder to choose the layout.
         */
        private final int VIEW_TYPE_ITEM=0;
        private final int VIEW_TYPE_LOADING=1;
        ArrayList<HashMap> commonList;
        Context mContext;
        String type;
        String userId,token,videoId;
        /**
         * Set when the user confirms a deletion, and read after the delete reply arrives to know
         * which row to drop.
         */
        int positionOfTheItem;

        public WishlistAdapterLocal(Context mContext,ArrayList<HashMap> commonList,String type) {
            Log.e("wishlistlocal","called");
            this.commonList=commonList;
            this.type= type;
            this.mContext=mContext;
            // The adapter reads its own copy of the id and token for the delete request.
            userId=SharedPref.getKey(mContext,"ID");
            token=SharedPref.getKey(mContext,"TOKEN");

        }
        /**
         * Holds both a landscape card and a portrait card from one layout. onBindViewHolder hides
         * the card the orientation does not use.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder  {
            protected ImageView wishImage;
            protected TextView wishName;
            protected TextView wishDesc;
            protected TextView wishCate;
            protected  ImageView plusLogo;
            protected ImageView wishOptional;
            protected  ImageView wishImageSeries;
            CardView normalCard;
            CardView seriesCard;
            int deviceWidth,deviceHeight;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.wishImage = (ImageView) itemView.findViewById(R.id.wish_list_image);
                this.wishName = (TextView) itemView.findViewById(R.id.wish_name);
                this.wishDesc = (TextView) itemView.findViewById(R.id.wish_desc);
                this.plusLogo=(ImageView)itemView.findViewById(R.id.img_plus_logo);
                this.normalCard=(CardView)itemView.findViewById(R.id.cardListView);
                this.seriesCard=(CardView)itemView.findViewById(R.id.cardListViewSeries);
                this.wishImageSeries=(ImageView)itemView.findViewById(R.id.wish_list_image_series);
                // Full system display size in pixels, which onBindViewHolder uses to give each
                // card half the width.
                deviceWidth= Resources.getSystem().getDisplayMetrics().widthPixels;
                deviceHeight= Resources.getSystem().getDisplayMetrics().heightPixels;

            }
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder{
            public ProgressBar progressBar;
            public LoadingViewHolder(@NonNull View itemView) {
                super(itemView);
                progressBar=(ProgressBar)itemView.findViewById(R.id.progress_bar);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Any view type other than VIEW_TYPE_ITEM gets the progress-bar layout.
            if(viewType==VIEW_TYPE_ITEM) {
                View wishview = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_item, parent, false);
                return new MyViewHolder(wishview);
            } else{
                View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar,parent,false);
                return new LoadingViewHolder(itemView);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            Log.e("wishlistlocalon","on");
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder=(MyViewHolder)holder;
                Log.e("wishlistlocal3",orientation);

                // Removal is offered through a long press on the image of either card. The popup is
                // anchored to the pressed image.
                View.OnLongClickListener removeListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        PopupMenu popup = new PopupMenu(mContext, v);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.popup_menu,popup.getMenu());

                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {

                                // The confirmation message places the row's title between two
                                // string resources.
                                new AlertDialog.Builder(mContext,R.style.AppTheme_Dialog)
                                        .setMessage(getResources().getString(R.string.AreYouSureYouWantToDelete)+commonList.get(position).get("title").toString()+getResources().getString(R.string.ofTheWishlist))
                                        .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The position is stored before the request starts,
                                                // because the async task reads it only in
                                                // onPostExecute.
                                                positionOfTheItem=position;
                                                videoId = commonList.get(position).get("id").toString();
                                                new AsyncRemoveFromWishlist().execute();
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();

                                return false;
                            }
                        });

                        popup.show(); //showing popup menu
                        return false;
                    }
                };
                myViewHolder.wishImageSeries.setOnLongClickListener(removeListener);
                myViewHolder.wishImage.setOnLongClickListener(removeListener);

                //horizontal video
                if (orientation.equalsIgnoreCase("2")) {
                    myViewHolder.seriesCard.setVisibility(View.GONE);
                    Glide.with(mContext).load(commonList.get(position).get("default_image").toString()).into(myViewHolder.wishImage);
                    myViewHolder.normalCard.getLayoutParams().width = myViewHolder.deviceWidth / 2;
                    // The landscape card keeps an aspect ratio of 1.87. For example, a
                    // 1080-pixel-wide screen gives a card 540 wide and (int)(540 / 1.87) = 288
                    // high.
                    myViewHolder.normalCard.getLayoutParams().height = (int) (myViewHolder.deviceWidth / 2 / 1.87);

                    // In landscape mode every item opens SingleVideoPage, whatever its is_series
                    // value.
                    myViewHolder.normalCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(mContext, SingleVideoPage.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("videoID", commonList.get(position).get("id").toString());

                            mContext.startActivity(i);
                        }
                    });
                }
                //vertical video (poster)
                else if (orientation.equalsIgnoreCase("1")) {
                    myViewHolder.normalCard.setVisibility(View.GONE);
                    Glide.with(mContext).load(commonList.get(position).get("default_image").toString()).into(myViewHolder.wishImageSeries);

                        myViewHolder.seriesCard.getLayoutParams().width = myViewHolder.deviceWidth / 2;
                        // The portrait card is taller than wide. For example, a 1080-pixel-wide
                        // screen gives 540 wide and (int)(540 / 0.666) = 810 high.
                        myViewHolder.seriesCard.getLayoutParams().height = (int) (myViewHolder.deviceWidth / 2 / 0.666);

                    myViewHolder.wishImageSeries.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // is_series "0" opens SingleVideoPage with videoID, and any other
                            // value opens SeriesSingleVideoPage with series_id.
                            if (commonList.get(position).get("is_series").toString().equalsIgnoreCase("0")) {
                                Intent i=new Intent(mContext,SingleVideoPage.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("videoID",commonList.get(position).get("id").toString());
                                mContext.startActivity(i);
                            } else {
                                Intent i = new Intent(mContext, SeriesSingleVideoPage.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("series_id", commonList.get(position).get("id").toString());
                                mContext.startActivity(i);
                            }
                        }
                    });
                }
            }else if(holder instanceof LoadingViewHolder){
                ((LoadingViewHolder)holder).progressBar.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            Log.e("wishlistlocal2",commonList.size()+"");
            // Includes the null loading row while a page request is running.
            return commonList.size();
        }
        @Override
        public int getItemViewType(int position) {
            // A null entry marks the loading row, and every non-null map is a normal item.
            return commonList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }


        /**
         * Sends the stored videoId as content_id and the adapter's type as content_type to the
         * delete endpoint.
         */
        private class AsyncRemoveFromWishlist extends AsyncTask<String,Void,JSONObject> {
            @Override
            protected JSONObject doInBackground(String... strings) {
                JSONObject object=new JSONObject();
                try {
                    object.put("id",userId);
                    object.put("token",token);
                    object.put("content_id",videoId);
                    object.put("content_type",type);
                    object.put("device_type","android");
                    PostHelper postHelper=new PostHelper(mContext);
                    return postHelper.Post(URLUtils.deleteWishlist,object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A caught exception yields null, so onPostExecute shows the timeout toast and
                // leaves the list unchanged.
                return null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(JSONObject s) {
                super.onPostExecute(s);
                    if(s!=null) {
                        Log.e("clearwishlist",s.toString());
                        if (s.optBoolean("success")) {
                            // The row is dropped only after the server reports success. The whole
                            // grid is then refreshed because the positions of later rows shift
                            // down by one.
                            commonList.remove(positionOfTheItem);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(mContext, s.optString("error_messages"), Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        Toast.makeText(mContext, R.string.con_timeout, Toast.LENGTH_LONG).show();
                    }
            }
        }

    }
}
