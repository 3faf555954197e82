/*
 * Shows a two-column grid of videos for one section and pages more in as the user scrolls.
 * onCreate reads saved login values and intent extras, starts loadData for the first page, then
 * wires MoreVideoAdapter, whose scroll listener fires onLoadMore near the list end. That callback
 * appends a null placeholder row and runs skipLoadData with the current item count as the skip
 * offset. Both loaders fetch the same endpoint off the main thread, then on the main thread append
 * SingleItemModel rows to the shared singleItemModels list and set orientation, which picks card
 * shape and image during binding. The adapter's isLoading flag blocks further page requests until
 * setLoaded is called.
 */
package com.elrino.fighttv;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreVideos extends AppCompatActivity {

    private RecyclerView recyclerView;
    private MoreVideoAdapter moreVideoAdapter;
    /**
     * Shared by the adapter and both loaders; a null entry is the loading row shown while a page
     * request is in flight.
     */
    private ArrayList<SingleItemModel> singleItemModels = new ArrayList<>();
    String category = "";
    private RelativeLayout relativeLayout;
    /**
     * Offset for the first page only; onCreate sets it to 0, and later pages pass their own offset
     * to skipLoadData instead.
     */
    private int skip_value;
    /**
     * Set from each successful response's orientation value; 1 selects the poster with a tall
     * card, 2 the default image with a wide card.
     */
    Integer orientation;
    String key = "", token, userId, subProfileId = "";
    /**
     * When true, requests carry id and token and each item's video_id is read; otherwise both are
     * left out.
     */
    boolean sendUserDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_videos);

        // Login values are read before any request is started so doInBackground can build the
        // query from them.
        userId = SharedPref.getKey(MoreVideos.this, "ID");
        token = SharedPref.getKey(MoreVideos.this, "TOKEN");
        subProfileId = SharedPref.getKey(this, "SUB_PROFILE");
        sendUserDetails = SharedPref.getBoolean(MoreVideos.this, "sendUserDetails");

        Intent intent = getIntent();
        if (intent != null) {

            key = intent.getStringExtra("key");
            // A key containing popular is replaced by its second underscore-separated part, so
            // popular_7 becomes 7.
            if(key.contains("popular")){

                String[] parts = key.split("_");
                key = parts[1];
            }
            final String categoryName = intent.getStringExtra("sectionName");
            final String subCate = intent.getStringExtra("sub_cate");
            // May be null, in which case both loaders leave categoryId out of the query.
            category = intent.getStringExtra("category");
            skip_value = 0;

            // set toolbar back arrow
            final Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_in_toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(categoryName);
            setSupportActionBar(toolbar);
            // The toolbar back arrow behaves like the system back button.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            recyclerView = findViewById(R.id.more_recycler_list);
            final ProgressBar progressBar = findViewById(R.id.more_progress_bar);
            progressBar.setVisibility(View.GONE);
            relativeLayout = findViewById(R.id.error_layout);
            relativeLayout.setVisibility(View.GONE);

            // load data
            loadData(progressBar, subCate, key);

            // The layout manager must be set before the adapter is built, because the adapter
            // constructor reads it and casts it to LinearLayoutManager, which GridLayoutManager
            // extends.
            recyclerView.setLayoutManager(new GridLayoutManager(MoreVideos.this, 2));
            moreVideoAdapter = new MoreVideoAdapter();
            recyclerView.setAdapter(moreVideoAdapter);

            moreVideoAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    Log.e("haint", "Load More");
                    // getItemViewType turns this null entry into the loading row; it stays at the
                    // end until skipLoadData's response removes it.
                    singleItemModels.add(null);
                    moreVideoAdapter.notifyItemInserted(singleItemModels.size() - 1);

                    //Load more data for reyclerview
                    int start = singleItemModels.size() - 1;
                    skipLoadData(progressBar, subCate, key, start);
                }
            });
        }
    }

    // moreVideoAdapter class
    private class MoreVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        private OnLoadMoreListener mOnLoadMoreListener;

        private boolean isLoading;
        /**
         * Paging triggers when the last visible position comes within this many items of the end.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;

        public MoreVideoAdapter() {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // Example: 20 items with position 15 last visible gives 20 <= 20, so one page
                    // is requested; isLoading then holds off further calls until setLoaded runs.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder vh;
            // View type 1 gets a spinner row; any value other than 0 or 1 returns null.
            if (i == VIEW_TYPE_ITEM) {
                View wishlistItem = LayoutInflater.from(MoreVideos.this)
                        .inflate(R.layout.my_wish_list_item, viewGroup, false);

                vh = new MyViewHolder(wishlistItem);
            } else if (i == VIEW_TYPE_LOADING) {
                View v = LayoutInflater.from(MoreVideos.this).inflate(R.layout.progress_bar, viewGroup, false);
                vh = new LoadingViewHolder(v);
            } else {
                vh = null;
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry in singleItemModels is the only thing that yields the loading view
            // type.
            return singleItemModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
                String url = null;
                // Card width is half the screen to fit two columns, and the height follows a fixed
                // ratio. On a 1080-pixel screen the card is 540 wide, and 810 tall for orientation
                // 1 or 288 tall for orientation 2. Any other orientation keeps the inflated size
                // and loads a null url.
                if (orientation == 1) {
                    myViewHolder.moreCardView.getLayoutParams().width = myViewHolder.deviceWidth / 2;
                    myViewHolder.moreCardView.getLayoutParams().height = (int) (((myViewHolder.deviceWidth / 2) / 0.666));
                    url = singleItemModels.get(position).getPoster();
                } else if (orientation == 2) {
                    myViewHolder.moreCardView.getLayoutParams().width = myViewHolder.deviceWidth / 2;
                    myViewHolder.moreCardView.getLayoutParams().height = (int) (((myViewHolder.deviceWidth / 2) / 1.87));
                    url = singleItemModels.get(position).getDefault_image();
                }
                // Glide keeps the decoded resource in its disk cache and shows ic_profile when a
                // load fails.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.ic_profile);
                // load image
                Glide.with(MoreVideos.this).load(url).apply(options).into(myViewHolder.wishImage);

                myViewHolder.wishName.setText(singleItemModels.get(position).getTitle());
                myViewHolder.wishImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // An is_series of 0 opens the single-video page with the item id. Any
                        // other value opens the series page with the item id as series_id plus the
                        // item's video_id, which is empty when user details are not sent.
                        if (singleItemModels.get(position).getIsSeries().equalsIgnoreCase("0")) {
                            String videoID = singleItemModels.get(position).getAdmin_video_id();
                            Intent intent = new Intent(MoreVideos.this, SingleVideoPage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("videoID", videoID);
                            startActivity(intent);
                        } else {
                            String seriesId = singleItemModels.get(position).getAdmin_video_id();
                            Intent intent = new Intent(MoreVideos.this, SeriesSingleVideoPage.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("series_id", seriesId);  // since this is a series need to send series Id to other activity
                            intent.putExtra("video_id", singleItemModels.get(position).getVideoID());
                            startActivity(intent);
                        }
                    }
                });
            } else if (viewHolder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) viewHolder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }
        }

        @Override
        public int getItemCount() {
            return singleItemModels == null ? 0 : singleItemModels.size();
        }

        /**
         * skipLoadData calls this after a page settles so that scrolling can request the next one.
         */
        public void setLoaded() {
            isLoading = false;
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView wishImage;
        TextView wishName;
        int deviceWidth, deviceHeight = 0;
        CardView moreCardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            wishImage = itemView.findViewById(R.id.wish_list_image);
            wishName = itemView.findViewById(R.id.wish_name);
            // Sizes cards from the full display width in pixels, not the parent view, during
            // onBindViewHolder.
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            moreCardView = itemView.findViewById(R.id.wishlist_card);
        }
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Fetches the page at offset skip; the trailing null row added by onLoadMore is removed
     * exactly once on every outcome.
     */
    private void skipLoadData(final ProgressBar progressBar, final String subCate, final String key, final int skip) {

        AsyncTask<JSONObject, JSONObject, JSONObject> jsonObjectAsyncTask = new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {

                GetHelper getHelper = new GetHelper(MoreVideos.this);
                JSONObject jsonObject = null;
                // The query carries id and token only when sendUserDetails is set, and categoryId
                // only when category is non-null; skip is the caller's offset.
                if(sendUserDetails) {
                    try {
                        if (category != null) {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?id=" + userId + "&token=" + token + "&key=" + key + "&skip=" + skip + "&categoryId=" + category+"&device_type=android");
                        } else {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?id=" + userId + "&token=" + token + "&key=" + key + "&skip=" + skip+"&device_type=android");
                        }
                    } catch (IOException e) {
                        // IO and JSON failures leave jsonObject null, which onPostExecute reports
                        // as a timeout.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        if (category != null) {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?key=" + key + "&skip=" + skip + "&categoryId=" + category+"&device_type=android");
                        } else {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?key=" + key + "&skip=" + skip+"&device_type=android");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                Log.e("more_skip_values", "" + jsonObject);

                // On a failure the loading placeholder goes again and paging is re-enabled.
                if (jsonObject == null || !jsonObject.optString("success").equalsIgnoreCase("true")) {
                    // After the removal the old last index equals the new size, so that index is
                    // the one notified.
                    singleItemModels.remove(singleItemModels.size() - 1);
                    moreVideoAdapter.notifyItemRemoved(singleItemModels.size());
                    moreVideoAdapter.setLoaded();
                }

                if (jsonObject != null) {
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");

                        orientation = jsonObject.optInt("orientation");

                        // The success path removes the placeholder here instead, since the failure
                        // block above skipped it.
                        singleItemModels.remove(singleItemModels.size() - 1);
                        moreVideoAdapter.notifyItemRemoved(singleItemModels.size());

                        // An empty data array adds nothing and skips setLoaded, so isLoading stays
                        // true and scrolling requests no further page.
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);

                                String admin_video_id = jsonObject1.optString("id");
                                String publishTime = jsonObject1.optString("publish_time");
                                String watchCount = jsonObject1.optString("watch_count");
                                String title = jsonObject1.optString("title");
                                String categoryDescription = jsonObject1.optString("description");
                                String default_image = jsonObject1.optString("default_image");
                                String category_name = jsonObject1.optString("category_name");
                                String wishlistId = jsonObject1.optString("wishlist_id");
                                String subscription_type = jsonObject1.optString("subscription_type");
                                String poster = jsonObject1.optString("poster");
                                String isSeries = jsonObject1.optString("is_series");

                                String videoId = "";
                                if(sendUserDetails) {
                                    videoId = jsonObject1.optString("video_id");
                                }else
                                    videoId = "";

                                // Items are appended after existing rows in response order;
                                // nothing checks for duplicates.
                                singleItemModels.add(new SingleItemModel(admin_video_id, publishTime, watchCount, title, categoryDescription, default_image, category_name, wishlistId, subscription_type, poster, isSeries, videoId));
                            }
                            // The whole list is redrawn, which also rebinds older cards with the
                            // orientation just stored.
                            moreVideoAdapter.notifyDataSetChanged();
                            moreVideoAdapter.setLoaded();
                        }

                        // The error layout appears only when no item at all has loaded.
                        if (singleItemModels.isEmpty()) {
                            relativeLayout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Toast.makeText(MoreVideos.this, jsonObject.optString("error_messages"),
                                Toast.LENGTH_LONG).show();
                        // Error code 104 or 103 sends the user to Login with CLEAR_TOP.
                        if (jsonObject.optString("error_code").equalsIgnoreCase("104") || jsonObject.optString("error_code").equalsIgnoreCase("103")
                        ) {
                            Intent intent = new Intent(MoreVideos.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } else {
                    // A null response means the request failed or threw; the placeholder is
                    // already gone at this point.
                    Toast.makeText(MoreVideos.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        jsonObjectAsyncTask.execute();
    }

    /**
     * Fetches the first page at skip_value using the same query rules as skipLoadData, and shows
     * the full-screen progress bar instead of a placeholder row.
     */
    private void loadData(final ProgressBar progressBar, final String subCate, final String key) {
        Log.e("more_key", key);
        AsyncTask<JSONObject, JSONObject, JSONObject> jsonObjectAsyncTask = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {

                GetHelper getHelper = new GetHelper(MoreVideos.this);
                JSONObject jsonObject = null;
                if(sendUserDetails) {
                    try {
                        if (category != null) {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?id=" + userId + "&token=" + token + "&key=" + key + "&skip=" + skip_value + "&categoryId=" + category+"&device_type=android");
                        } else {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?id=" + userId + "&token=" + token + "&key=" + key + "&skip=" + skip_value+"&device_type=android");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        if (category != null) {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?key=" + key + "&skip=" + skip_value + "&categoryId=" + category+"&device_type=android");
                        } else {
                            jsonObject = getHelper.run(URLUtils.subCategoryVideos + "?key=" + key + "&skip=" + skip_value+"&device_type=android");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return jsonObject;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                progressBar.setVisibility(View.GONE);

                Log.e("more_videos_post", "" + jsonObject);

                if (jsonObject != null) {
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                        // orientation is stored before notifyDataSetChanged so that binding reads
                        // the value from this response.
                        orientation = jsonObject.optInt("orientation");

                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);

                            String admin_video_id = jsonObject1.optString("id");
                            String publishTime = jsonObject1.optString("publish_time");
                            String watchCount = jsonObject1.optString("watch_count");
                            String title = jsonObject1.optString("title");
                            String categoryDescription = jsonObject1.optString("description");
                            String default_image = jsonObject1.optString("default_image");
                            String category_name = jsonObject1.optString("category_name");
                            String wishlistId = jsonObject1.optString("wishlist_id");
                            String subscription_type = jsonObject1.optString("subscription_type");
                            String poster = jsonObject1.optString("poster");
                            String isSeries = jsonObject1.optString("is_series");
                            String videoId = "";
                            if(sendUserDetails) {
                                videoId = jsonObject1.optString("video_id");
                            }else
                                videoId = "";

                            singleItemModels.add(new SingleItemModel(admin_video_id, publishTime, watchCount, title, categoryDescription, default_image, category_name, wishlistId, subscription_type, poster, isSeries, videoId));
                        }
                        // An empty data array leaves the list empty, and the check below then
                        // shows the error layout.
                        moreVideoAdapter.notifyDataSetChanged();

                        if (singleItemModels.isEmpty()) {
                            relativeLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(MoreVideos.this, jsonObject.optString("error_messages"),
                                Toast.LENGTH_LONG).show();
                        // Only error code 104 opens Login here.
                        if (jsonObject.optString("error_code").equalsIgnoreCase("104")) {
                            Intent intent = new Intent(MoreVideos.this, Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } else {
                    Toast.makeText(MoreVideos.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
                    relativeLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        jsonObjectAsyncTask.execute();
    }

}
