/*
 * Builds one of three screens from the "id" argument: a home page with a banner pager and titled
 * rows of videos ("-1"), a list of live channels ("-2"), or the videos of the category with that
 * id. Each screen fetches JSON on a background thread through an AsyncTask that calls
 * GetHelper.run. The result is parsed on the main thread, into SectionDataModel rows of
 * SingleItemModel items for RecyclerViewDataAdapter or into maps for ChannelAdapter. Home and
 * category responses are saved in the "fighttv" preferences, and onCreateView parses a value found
 * by SharedPref.getKey instead of fetching. Pull to refresh always fetches again.
 */
package com.elrino.fighttv;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and parsed lists are held as fields because the tasks' onPostExecute callbacks fill the
 * views that onCreateView looked up. Those callbacks run on the main thread after onCreateView has
 * returned.
 */
public class CategoryFragment extends Fragment {

    /**
     * Only the lists of the chosen layout are looked up: recyclerView for home, recyclerViewCat
     * for a category, rvChannels for live; the other two stay null.
     */
    RecyclerView recyclerView, recyclerViewCat, rvChannels;
    /**
     * Rows of the home or category screen. Each parse clears and refills this one list before a
     * new adapter is built over it, so rows from an earlier response do not pile up. The home
     * parser clears it only when the new data array is non-empty.
     */
    ArrayList<SectionDataModel> allSampleData;
    /**
     * Read once in onCreateView. When true, home and category requests carry the user id and
     * token, and each parsed video keeps its "video_id"; otherwise video_id stays an empty string.
     */
    boolean sendUserDetails;
    /**
     * Screen width in pixels from the system display metrics, used to size the banner pager.
     */
    int deviceWidth;
    Bundle data;
    /**
     * Passed unchanged as the third argument of every RecyclerViewDataAdapter built here.
     */
    String sub_cate = "1";
    /**
     * Set from the "name" argument in category mode and handed to the category adapter. The parse
     * loops declare a local of the same name, which hides this field only inside the loop body.
     */
    String category_name = "";
    /**
     * Set only in category mode. It is both the category_id request parameter and the preferences
     * key that the response is cached under.
     */
    String categeryId = "";

    /**
     * The private "fighttv" preferences: onCreateView reads the "locale" choice from them, and
     * both store methods write responses through the one editor kept below.
     */
    SharedPreferences sd;
    SharedPreferences.Editor editor;
    ViewPager viewPager;
    /**
     * Maps banner title to image URL. Because titles are keys, banners sharing a title collapse to
     * one entry, the last one parsed.
     */
    HashMap<String, String> url_maps;
    /**
     * Spinners for the first home load, the first category load and the channel load; refreshes
     * show the SwipeRefreshLayout indicator instead.
     */
    ProgressBar pbHome, pbCat, progressBarLive;
    int deviceHeight = 0;
    boolean sliderAdded = false;
    CircleIndicator cirleIndicator;
    SwipeRefreshLayout swipreRefresh;
    RelativeLayout errorLayout;
    /**
     * One map of string fields per live channel, handed to ChannelAdapter and cleared at the start
     * of each channel result.
     */
    ArrayList<HashMap> channelsList;
    /**
     * Reassigned to a fresh map for every channel, so entries already added to channelsList are
     * not overwritten by the next one.
     */
    HashMap<String, String> channelsMap;

    public CategoryFragment() {
        // Required empty public constructor
    }


    /**
     * param1 becomes the "name" argument and param2 the "id" argument. onCreateView reads "id"
     * without a null check, so the fragment needs arguments with a non-null "id". Example:
     * newInstance("Live", "-2") opens the live screen, and newInstance("Boxing", "7") opens the
     * category with id 7.
     */
    public static CategoryFragment newInstance(String param1, String param2) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString("name", param1);
        args.putString("id", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Initializes the Mobile Ads SDK with the app id each time the view is created.
        MobileAds.initialize(getActivity(), "ca-app-pub-0000000000000000~0000000000");
        // The id, token and sub profile are captured as finals so the refresh listeners below can
        // pass them. Every task takes them in this order, except that category tasks take the
        // category id in third place.
        final String userId = SharedPref.getKey(getActivity(), "ID");
        final String token = SharedPref.getKey(getActivity(), "TOKEN");
        final String subProfile = SharedPref.getKey(getActivity(), "SUB_PROFILE");
        // Read before any task starts, so doInBackground sees the value chosen here.
        sendUserDetails = SharedPref.getBoolean(getActivity(), "sendUserDetails");
        sd = getActivity().getSharedPreferences("fighttv", getContext().MODE_PRIVATE);
        editor = sd.edit();
        data = getArguments();
        // Uses the saved "locale" language if there is one, else the current configuration's
        // language. It is applied as the JVM default and to these resources, so strings resolved
        // from them afterwards come out in that language.
        Locale locale = new Locale(sd.getString("locale", getResources().getConfiguration().locale.getLanguage()));
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        // setLocale exists from API 17; older versions assign the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config,
                getResources().getDisplayMetrics());
        View view;

        // The "id" argument picks the mode: "-1" is home, "-2" is live channels, and anything else
        // is taken as a category id.
        if (data.getString("id").equalsIgnoreCase("-1")) {
            view = inflater.inflate(R.layout.home_view, container, false);
            url_maps = new HashMap<String, String>();
            pbHome = view.findViewById(R.id.pb_home);
            swipreRefresh = view.findViewById(R.id.home_refresh);
            viewPager = (ViewPager) view.findViewById(R.id.img_slider);
            cirleIndicator = view.findViewById(R.id.circle_indicator);
            // Full display size from the system resources, not the size of this fragment's
            // container.
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            viewPager.getLayoutParams().width = deviceWidth;
            // Keeps the banner pager at a width-to-height ratio of 1.87. For a 1080 px wide screen
            // the height is 1080 / 1.87 = 577.5, which the int cast truncates to 577.
            viewPager.getLayoutParams().height = (int) (deviceWidth / 1.87);
            // A pull always fetches with HomeApiswipe and bypasses the cached copy. That task ends
            // only the refresh indicator and does not touch pbHome.
            swipreRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new HomeApiswipe().execute(userId, token, subProfile);
                }
            });
            recyclerView = (RecyclerView) view.findViewById(R.id.my_home_recyclerView);
            // Created before either branch below, since both the cache parse and the task's
            // onPostExecute add rows to it.
            allSampleData = new ArrayList<SectionDataModel>();
            // Use cached home data if present, otherwise load it from the server
            if (SharedPref.getKey(getActivity(), "homedata").equalsIgnoreCase("")) {
                new HomeApi().execute(userId, token, subProfile);
            } else {
                // The banner is parsed before the rows, as the tasks do. Unlike the tasks, this
                // path does not check "success"; storeHomeData is called only for responses that
                // passed that check.
                String response = SharedPref.getKey(getActivity(), "homedata");
                try {
                    JSONObject jso = new JSONObject(response);
                    parseJsonData(jso);
                    parseForHomeData(jso);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else if (data.getString("id").equalsIgnoreCase("-2")) {
            // Live mode has no cache and no pull to refresh, so channels are fetched every time
            // the view is created.
            view = inflater.inflate(R.layout.fragment_live, container, false);
            errorLayout = view.findViewById(R.id.error_layout);
            progressBarLive = view.findViewById(R.id.progress_bar);
            channelsList = new ArrayList<>();
            // The fetch starts before rvChannels is looked up. onPreExecute runs inside execute
            // but touches only errorLayout and progressBarLive, found just above. onPostExecute
            // runs on the main thread only after onCreateView returns, by which time rvChannels is
            // set.
            new AsyncGetChannels().execute(userId, token, subProfile);
            rvChannels = view.findViewById(R.id.rv_live);
            rvChannels.setNestedScrollingEnabled(false);
        } else {
            // The category id is kept in a field because the refresh listener and the tasks'
            // storeCategoryData calls read it later.
            categeryId = data.getString("id");
            view = inflater.inflate(R.layout.fragment_category, container, false);
            category_name = data.getString("name");
            pbCat = view.findViewById(R.id.pb_cat);
            swipreRefresh = view.findViewById(R.id.cat_swipe);
            allSampleData = new ArrayList<SectionDataModel>();
            recyclerViewCat = (RecyclerView) view.findViewById(R.id.my_cat_recyclerView);
            swipreRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The category id goes in third place, where doInBackground reads it as
                    // params[2]. params[0] and params[1] are sent only when sendUserDetails is
                    // true.
                    new CatApiSwipe().execute(userId, token, categeryId);

                }
            });
            // The cache key is the category id itself, the same key storeCategoryData writes, so
            // each category keeps its own cached response.
            if (SharedPref.getKey(getActivity(), categeryId).equalsIgnoreCase("")) {
                new CatApi().execute(userId, token, categeryId);
            } else {
                String response = SharedPref.getKey(getActivity(), categeryId);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("category_data", "" + jsonObject);
                    // Cached responses are checked for success "true" here, and nothing is shown
                    // otherwise.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        JSONArray catVideo = jsonObject.optJSONArray("data");
                        allSampleData.clear();
                        // A category with no sections hides the list rather than showing it empty.
                        if (catVideo.length() == 0) {
                            recyclerViewCat.setVisibility(View.GONE);
                        } else {
                            // Each element of "data" is one row: its "sub_category_name" is the
                            // header and its "videos" array becomes the row's items. Example: two
                            // sections with 5 and 3 videos yield 2 SectionDataModel rows holding 5
                            // and 3 SingleItemModel items.
                            for (int i = 0; i < catVideo.length(); i++) {
                                JSONObject jsonObject1 = catVideo.optJSONObject(i);
                                SectionDataModel dm = new SectionDataModel();
                                dm.setHeaderTitle(jsonObject1.optString("sub_category_name"));
                                dm.setKey(jsonObject1.optString("key"));
                                dm.setOrientation(jsonObject1.optString("orientation"));
                                JSONArray jsonArray1 = jsonObject1.optJSONArray("videos");
                                ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray1.optJSONObject(j);
                                    String id = jsonObject2.optString("id");
                                    String publish_time = jsonObject2.optString("publish_time");
                                    String watch_count = jsonObject2.optString("watch_count");
                                    String title = jsonObject2.optString("title");
                                    String description = jsonObject2.optString("description");
                                    String image = jsonObject2.optString("default_image");
                                    Log.d("defaukt", image);
                                    String category_name = jsonObject2.optString("category_name");
                                    String subscription_type = jsonObject2.optString("subscription_type");
                                    String poster = jsonObject2.optString("poster");
                                    String is_series = jsonObject2.optString("is_series");
                                    String video_id = "";
                                    if (sendUserDetails) {
                                        video_id = jsonObject2.optString("video_id");
                                    }
                                    // Category items get the literal "1" in the argument position
                                    // where the home parser passes each video's "wishlist_id".
                                    singleItem.add(new SingleItemModel(id, publish_time, watch_count, title, description, image, category_name, "1", subscription_type, poster, is_series, video_id));
                                }
                                dm.setAllItemsInSection(singleItem);
                                allSampleData.add(dm);
                            }
                            recyclerViewCat.setHasFixedSize(true);
                            // category_name here is the field again, because the loop's local is
                            // out of scope. The adapter therefore receives the "name" argument,
                            // not a video's category name, together with the label "category".
                            RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(getContext(), allSampleData, sub_cate, category_name, "category", recyclerViewCat);
                            recyclerViewCat.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerViewCat.setItemAnimator(new DefaultItemAnimator());
                            recyclerViewCat.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return view;
    }

    /**
     * Home refresh task: it makes the same request as HomeApi but ends only the pull-to-refresh
     * indicator. On success it re-parses the banner and rows and overwrites the cached copy.
     */
    private class HomeApiswipe extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            // GetHelper.run performs the request and returns a JSONObject. It is called here
            // because doInBackground runs on a worker thread, off the main thread.
            GetHelper helper = new GetHelper(getContext());
            // With user details the query carries params[0] as id and params[1] as token; without
            // them only device_type is sent.
            if (sendUserDetails) {
                try {
                    JSONObject response = helper.run(URLUtils.home + "?id=" + params[0] + "&token=" + params[1] + "&device_type=android");
                    // If run returns null, String.valueOf turns it into the text "null". That text
                    // fails to parse as a JSONObject in onPostExecute, so it ends in the
                    // JSONException catch rather than in the timeout toast.
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    JSONObject response = helper.run(URLUtils.home + "?&device_type=android");
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The indicator is stopped before anything else so it ends on every outcome, failures
            // included.
            swipreRefresh.setRefreshing(false);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optString("success").equalsIgnoreCase("true")) {
                        // The response is cached only after both parses have run on it.
                        parseJsonData(json);
                        parseForHomeData(json);
                        storeHomeData(json);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), R.string.ErrorOccurred, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (getActivity() != null) {
                Toast.makeText(getContext(), getResources().getString(R.string.con_timeout), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Category refresh task: it makes the same request as CatApi, but progress is shown by the
     * pull-to-refresh indicator instead of pbCat.
     */
    private class CatApiSwipe extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {
            GetHelper helper = new GetHelper(getContext());
            if (sendUserDetails) {
                try {
                    // params[2] is the category id; id and token are added only when
                    // sendUserDetails is true.
                    JSONObject response = helper.run(URLUtils.categoryVideos + "?id=" + params[0] + "&token=" + params[1] + "&category_id=" + params[2] + "&device_type=android");
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    JSONObject response = helper.run(URLUtils.categoryVideos + "?category_id=" + params[2] + "&device_type=android");
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            swipreRefresh.setRefreshing(false);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("category_data", "" + jsonObject);
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        // The raw response text is cached before parsing, so a later onCreateView
                        // for this category shows it without a request.
                        storeCategoryData(result, categeryId);
                        JSONArray catVideo = jsonObject.optJSONArray("data");
                        allSampleData.clear();
                        if (catVideo.length() == 0) {
                            recyclerViewCat.setVisibility(View.GONE);
                        } else {
                            // This refresh can follow an empty result that hid the list, so
                            // visibility is restored here before rows are added.
                            recyclerViewCat.setVisibility(View.VISIBLE);
                            for (int i = 0; i < catVideo.length(); i++) {
                                JSONObject jsonObject1 = catVideo.optJSONObject(i);
                                SectionDataModel dm = new SectionDataModel();
                                dm.setHeaderTitle(jsonObject1.optString("sub_category_name"));
                                dm.setKey(jsonObject1.optString("key"));
                                dm.setOrientation(jsonObject1.optString("orientation"));
                                JSONArray jsonArray1 = jsonObject1.optJSONArray("videos");
                                ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray1.optJSONObject(j);
                                    String id = jsonObject2.optString("id");
                                    String publish_time = jsonObject2.optString("publish_time");
                                    String watch_count = jsonObject2.optString("watch_count");
                                    String title = jsonObject2.optString("title");
                                    String description = jsonObject2.optString("description");
                                    String image = jsonObject2.optString("default_image");
                                    Log.d("defaukt", image);
                                    String category_name = jsonObject2.optString("category_name");
                                    String subscription_type = jsonObject2.optString("subscription_type");
                                    String poster = jsonObject2.optString("poster");
                                    String is_series = jsonObject2.optString("is_series");
                                    String video_id = "";
                                    if (sendUserDetails) {
                                        video_id = jsonObject2.optString("video_id");
                                    }
                                    singleItem.add(new SingleItemModel(id, publish_time, watch_count, title, description, image, category_name, "1", subscription_type, poster, is_series, video_id));
                                }
                                dm.setAllItemsInSection(singleItem);
                                allSampleData.add(dm);
                            }
                            recyclerViewCat.setHasFixedSize(true);
                            RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(getContext(), allSampleData, sub_cate, category_name, "category", recyclerViewCat);
                            recyclerViewCat.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerViewCat.setItemAnimator(new DefaultItemAnimator());
                            recyclerViewCat.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (getActivity() != null) {
                Toast.makeText(getContext(), getResources().getString(R.string.con_timeout), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First category load, run when no cached response exists. It shows pbCat while the request
     * runs.
     */
    private class CatApi extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pbCat is assigned in onCreateView before this task is created, so it is set when
            // onPreExecute runs inside execute.
            pbCat.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... params) {
            GetHelper helper = new GetHelper(getContext());
            if (sendUserDetails) {
                try {
                    JSONObject response = helper.run(URLUtils.categoryVideos + "?id=" + params[0] + "&token=" + params[1] + "&category_id=" + params[2] + "&device_type=android");
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    JSONObject response = helper.run(URLUtils.categoryVideos + "?category_id=" + params[2] + "&device_type=android");
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pbCat.setVisibility(View.GONE);
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.e("category_data", "" + jsonObject);
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        // The raw result string is stored under the category id, the key
                        // onCreateView looks up the next time this category opens.
                        storeCategoryData(result, categeryId);
                        JSONArray catVideo = jsonObject.optJSONArray("data");
                        allSampleData.clear();
                        if (catVideo.length() == 0) {
                            // This path never sets VISIBLE. It runs on a freshly inflated view,
                            // where the list keeps the visibility given by the layout.
                            recyclerViewCat.setVisibility(View.GONE);
                        } else {
                            for (int i = 0; i < catVideo.length(); i++) {
                                JSONObject jsonObject1 = catVideo.optJSONObject(i);
                                SectionDataModel dm = new SectionDataModel();
                                dm.setHeaderTitle(jsonObject1.optString("sub_category_name"));
                                dm.setKey(jsonObject1.optString("key"));
                                dm.setOrientation(jsonObject1.optString("orientation"));
                                JSONArray jsonArray1 = jsonObject1.optJSONArray("videos");
                                ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    JSONObject jsonObject2 = jsonArray1.optJSONObject(j);
                                    String id = jsonObject2.optString("id");
                                    String publish_time = jsonObject2.optString("publish_time");
                                    String watch_count = jsonObject2.optString("watch_count");
                                    String title = jsonObject2.optString("title");
                                    String description = jsonObject2.optString("description");
                                    String image = jsonObject2.optString("default_image");
                                    Log.d("defaukt", image);
                                    String category_name = jsonObject2.optString("category_name");
                                    String subscription_type = jsonObject2.optString("subscription_type");
                                    String poster = jsonObject2.optString("poster");
                                    String is_series = jsonObject2.optString("is_series");
                                    String video_id = "";
                                    if (sendUserDetails) {
                                        video_id = jsonObject2.optString("video_id");
                                    }
                                    singleItem.add(new SingleItemModel(id, publish_time, watch_count, title, description, image, category_name, "1", subscription_type, poster, is_series, video_id));
                                }
                                dm.setAllItemsInSection(singleItem);
                                allSampleData.add(dm);
                            }
                            recyclerViewCat.setHasFixedSize(true);
                            RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(getContext(), allSampleData, sub_cate, category_name, "category", recyclerViewCat);
                            recyclerViewCat.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerViewCat.setItemAnimator(new DefaultItemAnimator());
                            recyclerViewCat.setAdapter(adapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (getActivity() != null) {
                Toast.makeText(getContext(), getResources().getString(R.string.con_timeout), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * First home load, run when no cached home data exists. It shows pbHome, and on success it
     * parses the banner and rows and caches the response.
     */
    private class HomeApi extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbHome.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... params) {
            GetHelper helper = new GetHelper(getContext());
            if (sendUserDetails) {
                try {
                    JSONObject response = helper.run(URLUtils.home + "?id=" + params[0] + "&token=" + params[1] + "&device_type=android");
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                try {
                    JSONObject response = helper.run(URLUtils.home + "?&device_type=android");
                    return String.valueOf(response);
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pbHome.setVisibility(View.GONE);
            // The refresh indicator is stopped here too, so it is reset whichever home task
            // finished.
            swipreRefresh.setRefreshing(false);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.optString("success").equalsIgnoreCase("true")) {
                        parseJsonData(json);
                        parseForHomeData(json);
                        storeHomeData(json);
                    } else {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), R.string.ErrorOccurred, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // --------------------------STORE HOME DATA--------------------------
    private void storeHomeData(JSONObject result) {
        // The whole response object is serialized to a string and replaces any earlier "homedata".
        // commit writes synchronously on the calling main thread.
        editor.putString("homedata", result.toString());
        editor.commit();
    }

    // -------------------------- HOME API PARSING----------------------------
    private void parseForHomeData(JSONObject json) {
        // Each element of "data" is a home row with "name", "orientation", "key" and a "list" of
        // videos. When data is empty the list is hidden and allSampleData keeps its previous rows,
        // which the adapter built at the end still uses.
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray.length() == 0) {
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            allSampleData.clear();
            Log.e("main_array_length", String.valueOf(jsonArray.length()));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject wish_object = jsonArray.optJSONObject(i);
                Log.e("wish_obj_home", wish_object.toString());
                SectionDataModel dm = new SectionDataModel();
                dm.setHeaderTitle(wish_object.optString("name"));
                dm.setOrientation(wish_object.optString("orientation"));
                dm.setKey(wish_object.optString("key"));
                JSONArray wish_array = wish_object.optJSONArray("list");
                ArrayList<SingleItemModel> singleItem = new ArrayList<SingleItemModel>();
                singleItem.clear();
                Log.e("single_item_count", String.valueOf(singleItem.size()));
                // Rows whose list is empty are skipped entirely. Example: three rows with 4, 0 and
                // 2 videos produce two SectionDataModel entries, with 4 and 2 items.
                if (wish_array.length() > 0) {
                    for (int j = 0; j < wish_array.length(); j++) {
                        JSONObject video_object = wish_array.optJSONObject(j);
                        Log.e("home_data", video_object.toString());
                        String id = video_object.optString("id");
                        String publish_time = video_object.optString("publish_time");
                        String watch_count = video_object.optString("watch_count");
                        String title = video_object.optString("title");
                        String description = video_object.optString("description");
                        String default_image = video_object.optString("default_image");
                        String category_name = video_object.optString("category_name");
                        String wishlist_id = video_object.optString("wishlist_id");
                        String subscription_type = video_object.optString("subscription_type");
                        String poster = video_object.optString("poster");
                        String is_series = video_object.optString("is_series");
                        String video_id = "";
                        if (sendUserDetails) {
                            video_id = video_object.optString("video_id");
                        }
                        singleItem.add(new SingleItemModel(id, publish_time, watch_count, title, description, default_image,
                                category_name, wishlist_id, subscription_type, poster, is_series, video_id));
                    }
                    dm.setAllItemsInSection(singleItem);
                    allSampleData.add(dm);
                    Log.e("allsampledata_length", String.valueOf(allSampleData.size()));
                    Log.e("single_count_second", String.valueOf(singleItem.size()));
                }
            }
        }
        // Runs even when data was empty, replacing the adapter each time with one over the current
        // allSampleData. The empty strings fill the name and label slots that the category screen
        // sets.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerViewDataAdapter adapter = new RecyclerViewDataAdapter(getContext(), allSampleData, sub_cate, "", "", recyclerView);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With the measurement cache off, the layout manager measures items afresh on each layout
        // pass instead of reusing earlier measurements.
        recyclerView.getLayoutManager().setMeasurementCacheEnabled(false);
        recyclerView.setAdapter(adapter);
    }


    // ---------------------- BANNER PARSING ----------------------
    private void parseJsonData(JSONObject json) {
        // Expects a "banner" object with a "list" array. Each entry's "title", "id",
        // "banner_image" and "is_series" become one map in bannerData. Its title and image URL
        // also go into url_maps, which is cleared first so old banners do not remain.
        JSONObject obj = json.optJSONObject("banner");
        Log.e("bannerData", obj.toString());
        JSONArray array = obj.optJSONArray("list");
        final ArrayList<HashMap> bannerData;
        bannerData = new ArrayList<HashMap>();
        bannerData.clear();
        url_maps.clear();
        for (int i = 0; i < array.length(); i++) {
            JSONObject bannerObj = array.optJSONObject(i);
            Log.e("bannerArray", bannerObj.toString());
            HashMap<String, String> bannerMap = new HashMap<String, String>();
            String title = bannerObj.optString("title");
            String videoId = bannerObj.optString("id");
            String imageUrl = bannerObj.optString("banner_image");
            bannerMap.put("title", title);
            bannerMap.put("videoId", videoId);
            bannerMap.put("imageUrl", imageUrl);
            bannerMap.put("is_series", bannerObj.optString("is_series"));
            bannerData.add(bannerMap);
            url_maps.put(title, imageUrl);
        }

        // The pager adapter is built only while the fragment is attached. The task can finish
        // after detach, and SliderAdapter needs a Context.
        if (getContext() != null) {
            SliderAdapter mAdapter = new SliderAdapter(getContext(), bannerData);
            viewPager.setAdapter(mAdapter);
            cirleIndicator.setViewPager(viewPager);
        }
        Log.e("bannerData", bannerData.toString());
        // One DefaultSliderView is built per distinct title in url_maps. Its click handler finds
        // the banner by that title and opens SingleVideoPage with the banner's id as "videoID".
        for (String name : url_maps.keySet()) {
            DefaultSliderView defaultSliderView = new DefaultSliderView(getContext());
            defaultSliderView
                    .image(url_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // The title comes back from the "Extra" bundle entry set below. The
                            // listener reads it only at click time, so that entry may be attached
                            // after the listener.
                            String videoTitle = String.valueOf(slider.getBundle().get("Extra"));
                            // Titles are compared ignoring case, and the loop does not stop at a
                            // match, so every banner whose title matches starts its own
                            // SingleVideoPage.
                            for (int i = 0; i < bannerData.size(); i++) {
                                if (videoTitle.equalsIgnoreCase(bannerData.get(i).get("title").toString())) {
                                    String id = bannerData.get(i).get("videoId").toString();
                                    Intent intent = new Intent(getActivity(), SingleVideoPage.class);
                                    intent.putExtra("videoID", id);
                                    getActivity().startActivity(intent);
                                }
                            }
                        }
                    });
            // the banner title is kept as extra information to find the clicked banner
            defaultSliderView.bundle(new Bundle());
            defaultSliderView.getBundle()
                    .putString("Extra", name);
        }
    }

    // --------------------------STORE CATEGORY DATA--------------------------
    private void storeCategoryData(String result, String id) {
        // Stores the raw response string under the category id, replacing any earlier copy for
        // that category. commit writes synchronously before returning.
        editor.putString(id, result);
        editor.commit();
    }


    //---------------------------ASYNC GET CHANNELS---------------------------
    private class AsyncGetChannels extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the error from a previous attempt and shows the spinner before the request
            // starts.
            errorLayout.setVisibility(View.GONE);
            progressBarLive.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", params[0]);
                jsonObject.put("token", params[1]);
                jsonObject.put("sub_profile_id", params[2]);
                GetHelper helper = new GetHelper(getActivity());
                // This request always sends id, token and sub_profile_id, whatever sendUserDetails
                // holds.
                JSONObject response = helper.run(URLUtils.channels_api + "?id=" + params[0] + "&token=" + params[1] + "&sub_profile_id=" + params[2] + "&device_type=android");
                return response.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBarLive.setVisibility(View.GONE);
            // Cleared before parsing so a repeated run does not append channels to the previous
            // ones.
            channelsList.clear();
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        // getJSONArray throws when "data" is missing, and the catch below turns
                        // that into the error layout.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            // Each channel becomes a map of nine string fields, and optString
                            // gives an empty string for any field the channel lacks.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject channelObj = jsonArray.optJSONObject(i);
                                channelsMap = new HashMap<>();
                                channelsMap.put("id", channelObj.optString("id"));
                                channelsMap.put("name", channelObj.optString("name"));
                                channelsMap.put("description", channelObj.optString("description"));
                                channelsMap.put("video_type", channelObj.optString("video_type"));
                                channelsMap.put("video_url", channelObj.optString("video_url"));
                                channelsMap.put("picture", channelObj.optString("picture"));
                                channelsMap.put("user_type", channelObj.optString("user_type"));
                                channelsMap.put("subscription_type", channelObj.optString("subscription_type"));
                                channelsMap.put("chat_room_id", channelObj.optString("chat_room_id"));
                                channelsList.add(channelsMap);
                            }
                            rvChannels.setHasFixedSize(true);
                            rvChannels.setLayoutManager(new CustomLinearLayoutManager(getContext(), CustomLinearLayoutManager.VERTICAL, false));
                            rvChannels.setAdapter(new ChannelAdapter(getActivity(), channelsList));
                        } else {
                            // The error layout covers four outcomes: no result, success not
                            // "true", an empty data array, and JSON that fails to parse.
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                errorLayout.setVisibility(View.VISIBLE);

            }
        }
    }
//---------------------------ASYNC GET CHANNELS---------------------------ENDS


}
