/*
 * Builds one tab of a series page, chosen by the "type" argument: a details tab filled from the
 * arguments, a video list loaded from the server, or a trailer list built from a JSON array.
 * newInstance packs every value into the arguments Bundle, and onCreateView reads them back and
 * inflates the matching layout. In the video tab, a season selection or the first load runs
 * AsyncGetseasonVideos, whose reply goes to parseJsonData. When getFirstVideo is set, that step
 * runs SingleVideoApi for the first row, and getVideoData then picks a login prompt, a plans
 * prompt, a pay-per-view lookup or a FirstVideo event. The userId and token fields, read from
 * SharedPref, are shared by every request task.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaredrummler.materialspinner.MaterialSpinner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleVideoPageTabFragment extends Fragment {

    /**
     * Sent as series_id in the list requests and as content_id in the pay-per-view request.
     */
    String seriesId;
    /**
     * "1" means the series has seasons: the spinner is shown and the season endpoint is used. "0"
     * hides the spinner.
     */
    String isSeason;
    String token;
    MaterialSpinner seasonsSpinner;
    ArrayAdapter<String> spinnerAdapter;
    String[] duplicateData = {"season one", "season two", "season three"};
    RecyclerView rvSeasons;
    RecyclerView rvTrailers;
    /**
     * Rows of the current list, one map per video, cleared and refilled on each reply and handed
     * to SeasonsAdapter.
     */
    ArrayList<HashMap> seasonVideos;
    /**
     * Set to a new map for each row, so rows already added to seasonVideos are not overwritten.
     */
    HashMap<String, String> map;
    String type;
    String name, description;
    /**
     * sendUserDetails decides whether id and token go into requests. getFirstVideo makes a loaded
     * list also fetch its first video.
     */
    boolean sendUserDetails, getFirstVideo;
    ProgressBar pbSeasons, pbTrailers;
    /**
     * Parsed from the "trailers" argument; stays null if that string is not valid JSON.
     */
    JSONArray mtrailes;
    String producer, director, writer, cast;
    TextView tvSeriesName, tvSeriesDate, tvSeriesDescription, tvProducer, tvDirector, tvCast, tvWriter;
    CardView cvCard;
    String userType;
    /**
     * publishTime is set only in getVideoData, after a video reply has arrived.
     */
    String subscriptionType, videoType, publishTime;
    /**
     * Filled from the single-video reply and passed on in the FirstVideo event.
     */
    String adTag, title, descritpion, ios_video, wishlist_status, is_liked, share_link, adminVideoId;
    String userId;


    /**
     * Parallel arrays built from the same JSON objects, so a spinner position indexes both the
     * same way.
     */
    String[] seasonNames, seasonIds;
    /**
     * Set after the first load, so a later onCreateView on the same instance does not start that
     * load again.
     */
    boolean apiCalled = false;
    /**
     * defaultImage is picked by orientation in getVideoData. data holds the raw seasons JSON from
     * the arguments.
     */
    String defaultImage, data;

    /**
     * Every value is stored in the Bundle, which Android keeps when it rebuilds the fragment. The
     * trailers array is turned into a string with toString, so it must be non-null, and is parsed
     * back in onCreateView.
     */
    public static SingleVideoPageTabFragment newInstance(
            String seasonData,
            String seriesId,
            String isSeason,
            String type,
            String name,
            String description,
            JSONArray trailers,
            String producer,
            String director,
            String cast,
            String writer,
            boolean getFirstVideo
    ) {
        Bundle args = new Bundle();
        args.putString("seasonData", seasonData);
        args.putString("seriesId", seriesId);
        args.putString("isSeason", isSeason);
        args.putString("type", type);
        args.putString("name", name);
        args.putString("description", description);
        args.putString("trailers", trailers.toString());
        args.putString("producer", producer);
        args.putString("director", director);
        args.putString("cast", cast);
        args.putString("writer", writer);
        args.putBoolean("getFirstVideo", getFirstVideo);
        SingleVideoPageTabFragment fragment = new SingleVideoPageTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = null;
        // The arguments come from newInstance; a fragment built any other way has none to read.
        data = getArguments().getString("seasonData");
        seriesId = getArguments().getString("seriesId");
        isSeason = getArguments().getString("isSeason");
        type = getArguments().getString("type");
        name = getArguments().getString("name");
        description = getArguments().getString("description");
        try {
            mtrailes = new JSONArray(getArguments().getString("trailers"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        producer = getArguments().getString("producer");
        director = getArguments().getString("director");
        cast = getArguments().getString("cast");
        writer = getArguments().getString("writer");
        getFirstVideo = getArguments().getBoolean("getFirstVideo");
        // Read once per view creation. Both request tasks branch on this value.
        sendUserDetails = SharedPref.getBoolean(getContext(), "sendUserDetails");

        // "type" is matched case-insensitively against "more", "videos" and "trailers"; any other
        // value returns a null view.
        if (type.equalsIgnoreCase("more")) {
            view = inflater.inflate(R.layout.more_details_view, container, false);
            tvSeriesName = view.findViewById(R.id.tv_series_name);
            tvSeriesDate = view.findViewById(R.id.tv_series_date);
            tvSeriesDescription = view.findViewById(R.id.tv_series_description);
            tvProducer = view.findViewById(R.id.tv_producer);
            tvDirector = view.findViewById(R.id.tv_director);
            tvCast = view.findViewById(R.id.tv_cast);
            tvWriter = view.findViewById(R.id.tv_writer);

            tvSeriesName.setText(name);
            tvSeriesDescription.setText(description);
            // Shows the date only if getVideoData has already run on this instance.
            tvSeriesDate.setText(publishTime);
            // Each credit line is hidden when its value is null or empty. For example, producer ""
            // hides tvProducer, and producer "Kim" shows "Producer: Kim".
            if (producer != null && !producer.equalsIgnoreCase("")) {
                tvProducer.setText("Producer: " + producer);
            } else {
                tvProducer.setVisibility(View.GONE);
            }

            if (director != null && !director.equalsIgnoreCase("")) {
                tvDirector.setText("Director: " + director);
            } else {
                tvDirector.setVisibility(View.GONE);
            }

            if (cast != null && !cast.equalsIgnoreCase("")) {
                tvCast.setText("Cast: " + cast);
            } else {
                tvCast.setVisibility(View.GONE);
            }

            if (writer != null && !writer.equalsIgnoreCase("")) {
                tvWriter.setText("Writer: " + writer);
            } else {
                tvWriter.setVisibility(View.GONE);
            }

        } else if (type.equalsIgnoreCase("videos")) {

            view = inflater.inflate(R.layout.fragment_single_video_page_tab, container, false);

            seasonsSpinner = (MaterialSpinner) view.findViewById(R.id.season_spinner);
            rvSeasons = view.findViewById(R.id.rv_seasons);
            cvCard = view.findViewById(R.id.cv_card);
            pbSeasons = view.findViewById(R.id.pb_seasons);

            // A fresh list for each created view; parseJsonData fills it later.
            seasonVideos = new ArrayList<>();

            // Read here for the first request; the spinner listener reads them again before later
            // requests.
            userId = SharedPref.getKey(getContext(), "ID");
            token = SharedPref.getKey(getContext(), "TOKEN");

            Log.e("seasonData", data);
            try {
                // Each element is expected to be an object with "id" and "name". For
                // [{"id":"7","name":"Season 1"}] this gives seasonNames {"Season 1"} and seasonIds
                // {"7"}. A missing key becomes "" through optString.
                JSONArray jArray = new JSONArray(data);
                seasonNames = new String[jArray.length()];
                seasonIds = new String[jArray.length()];
                for (int i = 0; i < jArray.length(); i++) {
                    seasonNames[i] = jArray.optJSONObject(i).optString("name");
                    Log.e("seasonData", jArray.optJSONObject(i).optString("name"));
                    seasonIds[i] = jArray.optJSONObject(i).optString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Only "0" hides the season controls. Any other value fills the spinner and selects
            // the first season.
            if (isSeason.equalsIgnoreCase("0")) {
                seasonsSpinner.setVisibility(View.GONE);
                cvCard.setVisibility(View.GONE);
            } else {
                seasonsSpinner.setItems(seasonNames);
                seasonsSpinner.setSelectedIndex(0);
            }

            seasonsSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, Object item) {
                    // position comes from the spinner, whose items are seasonNames in the same
                    // order as seasonIds.
                    String seasonId = seasonIds[position];
                    Log.e("seasonId", seasonId);
                    // A login made since the tab was built is sent with the request.
                    userId = SharedPref.getKey(getContext(), "ID");
                    token = SharedPref.getKey(getContext(), "TOKEN");
                    // Each selection starts a new task, which swaps the list for that season's
                    // videos.
                    new AsyncGetseasonVideos().execute(seasonId);
                }
            });

            // Load the first season (or the whole series) only once
            if (!apiCalled) {
                // In season mode the first season id is sent, which needs at least one season. In
                // series mode no parameter is passed, since the series request does not read one.
                if (isSeason.equalsIgnoreCase("1")) {
                    new AsyncGetseasonVideos().execute(seasonIds[0]);
                } else {
                    new AsyncGetseasonVideos().execute();
                }

                apiCalled = true;
            }

        } else if (type.equalsIgnoreCase("trailers")) {
            view = inflater.inflate(R.layout.custom_trailer, container, false);
            rvTrailers = view.findViewById(R.id.rv_trailers);
            pbTrailers = view.findViewById(R.id.pb_trailers);

            // The trailer list comes from the arguments rather than from a request, so the
            // progress bar is hidden at once.
            rvTrailers.setLayoutManager(new LinearLayoutManager(getContext()));
            rvTrailers.setAdapter(new TrailerAdapter(getContext(), mtrailes));
            pbTrailers.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Runs on the main thread from AsyncGetseasonVideos.onPostExecute. The reply must hold
     * "season_videos" in season mode or "series_videos" otherwise, matching the endpoint that was
     * called.
     */
    private void parseJsonData(JSONObject response) {
        JSONArray jSeasonVideos;

        if (isSeason.equalsIgnoreCase("1")) {
            jSeasonVideos = response.optJSONArray("season_videos");
        } else {
            jSeasonVideos = response.optJSONArray("series_videos");
        }
        // Cleared first, so switching seasons shows only the new season's videos.
        seasonVideos.clear();
        for (int i = 0; i < jSeasonVideos.length(); i++) {
            JSONObject seasonObj = jSeasonVideos.optJSONObject(i);

            map = new HashMap<>();
            // The server's "id" is stored under "admin_video_id", the key SeasonsAdapter rows and
            // the first-video request read.
            map.put("admin_video_id", seasonObj.optString("id"));
            map.put("title", seasonObj.optString("title"));
            map.put("description", seasonObj.optString("description"));
            map.put("default_image", seasonObj.optString("default_image"));
            map.put("pay_per_view_status", seasonObj.optString("pay_per_view_status"));
            map.put("subscription_status", seasonObj.optString("subscription_status"));
            seasonVideos.add(map);
        }

        // Only the first row's id is fetched, and only when the list is non-empty and the tab was
        // created with getFirstVideo.
        if (seasonVideos.size() > 0 && getFirstVideo) {
            new SingleVideoApi().execute(seasonVideos.get(0).get("admin_video_id").toString());
        }
        rvSeasons.setNestedScrollingEnabled(false);
        // The layout manager and animator are set again on every reply, along with a new adapter.
        rvSeasons.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSeasons.setItemAnimator(new DefaultItemAnimator());
        // A fragment detached while the request ran has no context for the adapter, so the list is
        // left without one.
        if (getContext() != null){
            rvSeasons.setAdapter(new SeasonsAdapter(getContext(), seasonVideos));
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e("singleVidoetabFragment", "fragment detached");
    }

    /**
     * Fetches one video by posting a JSON body to URLUtils.singleVideo. With sendUserDetails the
     * body also carries the user's id and token, e.g.
     * {"id":"5","token":"t","admin_video_id":"42","device_type":"android"}. Any exception leads to
     * null, which onPostExecute shows as a timeout toast.
     */
    private class SingleVideoApi extends AsyncTask<String, Void, JSONObject>{

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject json = new JSONObject();
            if (sendUserDetails){
                try {
                    json.put("id", userId);
                    json.put("token", token);
                    json.put("admin_video_id", params[0]);
                    json.put("device_type", "android");
                    return new PostHelper(getContext()).Post(URLUtils.singleVideo, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    json.put("admin_video_id", params[0]);
                    json.put("device_type", "android");
                    return new PostHelper(getContext()).Post(URLUtils.singleVideo, json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);


            if (response != null) {
                Log.e("singleVideoSeason", response.toString());
                // "success" is compared as a string, so both "true" and "TRUE" count as success.
                if (response.optString("success").equalsIgnoreCase("true")) {
                    // A fragment detached before the reply has no context for the prompts.
                    if (getContext() != null){
                        getVideoData(response);
                    }
                } else {
                    if (getContext() != null){
                        Toast.makeText(getContext(), response.optString("error_message"), Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                if (getContext() != null){
                    Toast.makeText(getContext(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Loads the video list with a GET request. The URL has four forms: the season endpoint with
     * season_id in season mode or the series endpoint with skip=0 otherwise, each with or without
     * id and token. For example, season mode without user details and season "7" asks for
     * season?series_id=S&season_id=7&device_type=android.
     */
    private class AsyncGetseasonVideos extends AsyncTask<String, Void, JSONObject>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The list is hidden and the progress bar shown while the request runs. Both are
            // switched back when the request ends, with or without a response.
            rvSeasons.setVisibility(View.GONE);
            pbSeasons.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            GetHelper getHelper = new GetHelper(getContext());
            JSONObject jsonObject;

            if (sendUserDetails){
                try {
                    if (isSeason.equalsIgnoreCase("1")){
                        jsonObject = getHelper.run(URLUtils.season + "?id=" + userId + "&token=" + token + "&series_id="+ seriesId +"&season_id="+ params[0]+ "&device_type=android");
                    }else {
                        // skip is always 0, so only the first page of series videos is requested.
                        jsonObject = getHelper.run(URLUtils.seasonvideos + "?id=" + userId + "&token=" + token + "&series_id="+ seriesId +"&skip=" + "0"+ "&device_type=android");
                    }
                    return jsonObject;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                try {
                    if (isSeason.equalsIgnoreCase("1")){
                        jsonObject = getHelper.run(URLUtils.season + "?series_id="+ seriesId +"&season_id="+ params[0]+ "&device_type=android");
                    }else {
                        jsonObject = getHelper.run(URLUtils.seasonvideos + "?series_id="+ seriesId +"&skip=" + "0"+ "&device_type=android");
                    }
                    return jsonObject;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Reached only after an exception; onPostExecute treats null as a timeout.
            return null;
        }


        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);

            // The list and progress bar are restored before the reply is checked, so a failed
            // request does not leave the spinner showing.
            rvSeasons.setVisibility(View.VISIBLE);
            pbSeasons.setVisibility(View.GONE);
            if (response != null) {
                Log.e("seriesVideosRes", response.toString());
                if (response.optString("success").equalsIgnoreCase("true")) {
                    parseJsonData(response);
                } else {
                    if (getContext() != null){
                        Toast.makeText(getContext(), response.optString("error_message"), Toast.LENGTH_LONG).show();
                    }

                }
            } else {
                if (getContext() != null){
                    Toast.makeText(getContext(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Shows one row per object in the trailer array and reports clicks through EventBus rather
     * than to this fragment. getItemCount reads the array's length, so the array must be non-null.
     */
    private class TrailerAdapter extends RecyclerView.Adapter<TrailerAdapter.MyViewHolder> {

        Context mContext;
        JSONArray mTrailers;

        public TrailerAdapter(
                Context mContext,
                JSONArray mTrailers) {
            this.mContext = mContext;
            this.mTrailers = mTrailers;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vertival_listing, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Sizes come from the screen width with integer division first. At 1080 pixels,
            // 1080/100 = 10, so the image is 400 wide, the text 580, and the card height 1080/3.74
            // = 288.77, cut to 288.
            holder.imgThumb.getLayoutParams().width = (holder.deviceWidth / 100) * 40;
            holder.llText.getLayoutParams().width = (holder.deviceWidth / 100) * 58;
            holder.cvCard.getLayoutParams().height = (int) (holder.deviceWidth / 3.74);

            // Glide loads the trailer_image URL into the thumbnail. Missing fields show as empty
            // text through optString.
            Glide.with(mContext).load(mTrailers.optJSONObject(position).optString("trailer_image")).into(holder.imgThumb);
            holder.tvTitle.setText(mTrailers.optJSONObject(position).optString("name"));
            holder.tvDescription.setText(mTrailers.optJSONObject(position).optString("description"));

            holder.cvCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values are read again at click time from the position the row was bound
                    // with, and optInt gives 0 for missing numbers.
                    String name = mTrailers.optJSONObject(position).optString("name");
                    String description = mTrailers.optJSONObject(position).optString("description");
                    int trailer_video_exists = mTrailers.optJSONObject(position).optInt("trailer_video_exists");
                    int trailer_video_type = mTrailers.optJSONObject(position).optInt("trailer_video_type");
                    String trailer_video = mTrailers.optJSONObject(position).optString("trailer_video");
                    String trailer_image = mTrailers.optJSONObject(position).optString("trailer_image");
                    int season_id = mTrailers.optJSONObject(position).optInt("season_id");

                    // A TrailerEvent subscriber on the default bus receives the clicked trailer's
                    // data.
                    EventBus.getDefault().post(new TrailerEvent(name, description, trailer_video_exists, trailer_video_type, trailer_video, season_id, trailer_image));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTrailers.length();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {

            CardView cvCard;
            ImageView imgThumb;
            LinearLayout llText;
            TextView tvTitle, tvDescription;
            int deviceWidth, deviceHeight;

            public MyViewHolder(View view) {
                super(view);
                cvCard = view.findViewById(R.id.cv_card);
                imgThumb = view.findViewById(R.id.iv_thumb);
                llText = view.findViewById(R.id.ll_texts);
                tvTitle = view.findViewById(R.id.tv_title);
                tvDescription = view.findViewById(R.id.tv_desc);

                // Uses the fragment's resources, so each holder records the current screen size.
                deviceWidth = getResources().getDisplayMetrics().widthPixels;
                deviceHeight = getResources().getDisplayMetrics().heightPixels;
            }
        }
    }

    /**
     * Runs only for a successful single-video reply while attached, and needs a "video" object in
     * it. The reply's fields are stored first, then "availability" selects the outcome: 1 needs a
     * subscription, 2 needs a pay-per-view purchase, 3 can play now, and any other value does
     * nothing.
     */
    private void getVideoData(JSONObject response) {

        JSONObject video = response.optJSONObject("video");

        userType = video.optString("type_of_user");
        subscriptionType = video.optString("type_of_subscription");
        videoType = video.optString("video_type");
        adTag = video.optString("ad_tag");
        title = video.optString("title");
        descritpion = video.optString("description");
        ios_video = response.optString("ios_video");
        wishlist_status = response.optString("wishlist_status");
        is_liked = response.optString("is_liked");
        share_link = response.optString("share_link");
        adminVideoId = video.optString("admin_video_id");
        publishTime = video.optString("publish_time");

        // Orientation 1 takes the poster and 2 the default image; any other value keeps the
        // previous defaultImage.
        if (response.optInt("orientation") == 1) {
            defaultImage = video.optString("poster");
        } else if (response.optInt("orientation") == 2) {
            defaultImage = video.optString("default_image");
        }


        if (response.optInt("availability") == 1) {
            // Tells the listening screen to hide its progress bar before a prompt appears.
            EventBus.getDefault().post(new ProgressBarStatus(false));
            // Login is checked against SharedPref, not the cached userId, so a login made since
            // the tab was built counts. An empty ID or TOKEN means not logged in.
            if (SharedPref.getKey(getContext(), "ID").equalsIgnoreCase("") || SharedPref.getKey(getContext(), "TOKEN").equalsIgnoreCase("")) {
                raiseDailog();
            } else {

                // Not cancelable, so the user must choose. Yes opens the plans screen with type 1,
                // and No only closes the prompt.
                AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alert.setMessage(getResources().getString(R.string.SubscribeToWatchVideo));
                alert.setCancelable(false);
                alert.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(getContext(), PlansAcitivitySingle.class);
                        // CLEAR_TOP reuses an existing plans screen in the task and closes the
                        // activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("title", "View Plans");
                        intent.putExtra("type",1);
                        getContext().startActivity(intent);
                        dialog.dismiss();
                    }
                });

                alert.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();

            }


        } else if (response.optInt("availability") == 2) {
            if (SharedPref.getKey(getContext(), "ID").equalsIgnoreCase("") || SharedPref.getKey(getContext(), "TOKEN").equalsIgnoreCase("")) {
                raiseDailog();
            } else {
                // The payment lookup is for the whole series, not the single video.
                new AsyncGetPaymentTypes().execute(seriesId);
            }

        } else if (response.optInt("availability") == 3) {
            // Availability 3 hands the gathered fields to the player through a FirstVideo event.
            EventBus.getDefault().post(new FirstVideo(ios_video, title, descritpion, videoType, adTag, wishlist_status, is_liked, share_link, adminVideoId, defaultImage));
        }
    }

    /**
     * Asks a user with no stored ID or TOKEN to log in. The Login button opens the Login activity
     * with CLEAR_TOP, and Dismiss closes the prompt.
     */
    private void raiseDailog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alert.setMessage(getResources().getString(R.string.PleaseLogin));
        alert.setCancelable(false);
        alert.setPositiveButton(getResources().getString(R.string.login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getContext().startActivity(intent);
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alert.show();

    }


    /**
     * Looks up pay-per-view options for the series and opens SeriesPaymentConfirmation with the
     * raw reply under "data". A failed or null reply both show the timeout toast.
     */
    private class AsyncGetPaymentTypes extends AsyncTask<String, String, JSONObject> {

        /**
         * Built when the task object is created, so the fragment must be attached when execute is
         * called.
         */
        ProgressDialog pdLoading = new ProgressDialog(getContext(), R.style.AlertDialogTheme);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setMessage(getResources().getString(R.string.Loading));
            pdLoading.setCancelable(false);
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            GetHelper getHelper = new GetHelper(getContext());
            try {
                // Uses the userId and token fields as last read in onCreateView or in the spinner
                // listener, with content_type fixed to series.
                return getHelper.run(URLUtils.ppvApi + "?id=" + userId + "&token="+ token +"&content_id="+ params[0] + "&content_type=series" + "&device_type=android");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            // The dialog is dismissed before the branch so that it closes on every outcome,
            // including a null response. A fragment detached meanwhile has nothing to open or show.
            pdLoading.dismiss();
            if (getContext() == null) return;

            if (response != null) {
                Log.e("ppvResponse", response.toString());
                if (response.optString("success").equalsIgnoreCase("true")) {
                    // The progress bar is hidden only on success, before the confirmation screen
                    // opens.
                    EventBus.getDefault().post(new ProgressBarStatus(false));
                    Intent data = new Intent(getContext(), SeriesPaymentConfirmation.class);
                    data.putExtra("data", response.toString());
                    startActivity(data);
                } else {
                    Toast.makeText(getContext(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.con_timeout, Toast.LENGTH_LONG).show();
            }
        }
    }


}
