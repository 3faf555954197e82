/*
 * Runs a live search screen for videos and series. On start it reads the user ID, token,
 * sub-profile and sendUserDetails flag from SharedPref and sets up two horizontal result lists.
 * Each time the query grows past three characters, it starts an AsyncGetSearchResults task that
 * sends a GET request to the search API through GetHelper. The task hides the progress bar, then
 * hands a successful response to parseJsonData, shows the server's error message as a toast, or
 * shows the error layout when no JSON came back. parseJsonData fills the series list from data[1]
 * and the videos list from data[0].
 */
package com.elrino.fighttv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity{

    public AutoCompleteTextView search;
    private ImageButton searchClear;
    private RelativeLayout relativeLayout;

    /**
     * Only cleared by the clear button. Results live in the adapters built by parseJsonData.
     */
    private List<SearchList> list = new ArrayList<>();
    String array_data[];
    private RecyclerView rvSeries, rvVideos;
    ProgressBar pbSearch;
    String suggeston_array[] = null;
    String subProfileId="";
    String finalString="";
    TextView tvSeries, tvVideos;
    boolean sendUserDetails;
    String userId, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = (Toolbar) findViewById(R.id.forgot_in_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);

        userId = SharedPref.getKey(this, "ID");
        token = SharedPref.getKey(this, "TOKEN");
        subProfileId=SharedPref.getKey(SearchActivity.this,"SUB_PROFILE");
        // Decides in doInBackground whether the user ID and token are added to the search URL.
        sendUserDetails = SharedPref.getBoolean(this, "sendUserDetails");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
        search = (AutoCompleteTextView) findViewById(R.id.search_edit_text);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String key = String.valueOf(s);
                // Requires at least four characters, so "abcd" sends a request and "abc" does not.
                // AsyncTask.execute runs these tasks one after another on its serial executor, so
                // fast typing queues one request per key and the newest response is applied last.
                if (!key.equals("") && key.length() > 3) {
                    new AsyncGetSearchResults().execute(key);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvSeries=(TextView)findViewById(R.id.tv_series);
        tvVideos=(TextView)findViewById(R.id.tv_videos);
        tvSeries.setVisibility(View.GONE);
        tvVideos.setVisibility(View.GONE);
        searchClear = (ImageButton) findViewById(R.id.search_clear);
        rvSeries = (RecyclerView) findViewById(R.id.rv_series);
        rvVideos = (RecyclerView) findViewById(R.id.rv_videos);
        rvSeries.setHasFixedSize(true);
        rvSeries.setItemAnimator(new DefaultItemAnimator());
        rvSeries.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvVideos.setHasFixedSize(true);
        rvVideos.setItemAnimator(new DefaultItemAnimator());
        rvVideos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        relativeLayout=(RelativeLayout)findViewById(R.id.error_layout);
        relativeLayout.setVisibility(View.GONE);
        searchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the field fires onTextChanged, but the length check stops a request.
                // The adapters keep their own arrays, so the lists and their titles are cleared too.
                search.setText("");
                list.clear();
                rvSeries.setAdapter(null);
                rvVideos.setAdapter(null);
                tvSeries.setVisibility(View.GONE);
                tvVideos.setVisibility(View.GONE);
            }

        });
        pbSearch=(ProgressBar)findViewById(R.id.more_progress_bar);

    }

    /**
     * Carries one search term from the text watcher to the server and back. The progress bar is
     * visible from onPreExecute until onPostExecute.
     */
    private class AsyncGetSearchResults extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbSearch.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            GetHelper getHelper = new GetHelper(SearchActivity.this);
            JSONObject jsonObject = null;
            if (sendUserDetails) {
                try {
                    // The term is URL-encoded as UTF-8, for example "mma fight" becomes
                    // "mma+fight". The ID and token are appended as they are stored.
                    jsonObject = getHelper.run(URLUtils.searchAllApi+"?term="+URLEncoder.encode(strings[0], "UTF-8")+"&id="+userId+"&token="+token+"&device_type=android");
                } catch (IOException e) {
                    // Any IOException or JSONException leaves jsonObject null, and onPostExecute
                    // then shows the error layout.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    jsonObject = getHelper.run(URLUtils.searchAllApi+"?term="+URLEncoder.encode(strings[0], "UTF-8")+"&device_type=android");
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
            pbSearch.setVisibility(View.GONE);

            if (jsonObject != null) {
                Log.e("searchRes",jsonObject.toString());

                // optString turns a JSON boolean true into "true", so either a boolean or the
                // string form counts as success.
                String response = jsonObject.optString("success");
                if (response.equalsIgnoreCase("true")) {
                    parseJsonData(jsonObject);
                } else {
                    // A response that is not successful keeps the current results and only shows
                    // the server's error_messages text.
                    Toast.makeText(SearchActivity.this, jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();
                }
            } else {
                // A null result means the request or parsing failed in doInBackground.
                relativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Expects "data" to be an array whose index 0 holds the videos group and index 1 holds the
     * series group, each with a "list" array.
     */
    private void parseJsonData(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        JSONObject jsonObject1 = jsonArray.optJSONObject(1);
        JSONObject jsonObject2 = jsonArray.optJSONObject(0);
        // The error layout shows only when both lists are empty. If either list has items, it is
        // hidden.
        if (jsonObject1.optJSONArray("list").length() == 0 && jsonObject2.optJSONArray("list").length() == 0) {
            relativeLayout.setVisibility(View.VISIBLE);

        } else {

            relativeLayout.setVisibility(View.GONE);

        }
        // Each section title is shown only when its own list has items, so one list can appear
        // without the other.
        if(jsonObject1.optJSONArray("list").length()>0) {
            tvSeries.setVisibility(View.VISIBLE);
        }
        else tvSeries.setVisibility(View.GONE);

        if(jsonObject2.optJSONArray("list").length()>0) {
            tvVideos.setVisibility(View.VISIBLE);
        }
        else tvVideos.setVisibility(View.GONE);

        // Every successful response replaces both adapters outright instead of updating the old
        // ones.
        SereisSearchAdapter sereisSearchAdapter=new SereisSearchAdapter(jsonObject1.optJSONArray("list"),SearchActivity.this);
        rvSeries.setAdapter(sereisSearchAdapter);
        // Only the videos adapter gets an orientation. optInt returns 0 when "orientation" is
        // missing.
        VideosSearchAdapter videosSearchAdapter=new VideosSearchAdapter(jsonObject2.optJSONArray("list"),SearchActivity.this,jsonObject2.optInt("orientation"));
        rvVideos.setAdapter(videosSearchAdapter);


    }

}
