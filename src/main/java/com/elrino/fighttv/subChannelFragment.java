/*
 * Shows the videos of one sub-channel in a RecyclerView and loads them page by page from the
 * server. newInstance stores the channel JSON as a string argument, and onCreateView parses it and
 * starts AsyncGetVideos with skip 0. parseJsonData turns each video into a HashMap, chooses a list
 * or a two-column grid from is_series, sets the adapter and adds a scroll listener. When the last
 * item is fully visible, AsyncSkipVideos requests the next page with the current count as skip; a
 * null placeholder row shows meanwhile, and parseAgainJsonData swaps it for the new items.
 * isLoading limits paging to one request at a time.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class subChannelFragment extends Fragment {

    ProgressBar pbSubChannell;
    TextView tvName;
    JSONObject dataObject;
    String data;
    RecyclerView rvSubChannel;
    SubChannelVideosAdapter scvAdapter;

    /**
     * One map of string values per video; a null entry stands for the loading row while a page
     * request runs.
     */
    ArrayList<HashMap> videosList;
    /**
     * Reused as the map being filled; each loop iteration assigns a new HashMap, so the added
     * entries are separate objects.
     */
    HashMap<String, String> map;

    /**
     * Set in onAttach; the tasks and toasts check it for null before using it.
     */
    Context MainContext;

    /**
     * Set to true when a page request starts and back to false after a page with items arrives or
     * the request fails. While it is true, scrolling starts no new request.
     */
    boolean isLoading = false;

    /**
     * The JSON goes into the Bundle as a string, and onCreateView parses it back into dataObject.
     */
    public static subChannelFragment newInstance(JSONObject newData) {

        Bundle args = new Bundle();
        args.putString("data",newData.toString());

        subChannelFragment fragment = new subChannelFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sub_channel,container,false);
        // Read on every view creation; since the list is also reset below, each new view reloads
        // from the first page.
        data = getArguments().getString("data");

        try {
            dataObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        pbSubChannell = v.findViewById(R.id.pb_sub_channel);
        rvSubChannel = v.findViewById(R.id.rv_sub_channel);

        videosList = new ArrayList<>();

        new AsyncGetVideos().execute();

        return v;
    }

    private class AsyncGetVideos extends AsyncTask<Void,Void,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbSubChannell.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // Without a context no request is made and null is returned, which onPostExecute
            // reports as a timeout.
            if(MainContext != null) {
                GetHelper getHelper = new GetHelper(MainContext);
                try {
                    // First page: skip is 0, and the channel id comes from the id field of the
                    // stored JSON.
                    return getHelper.run(URLUtils.getSubChannelVideos+"?sub_content_channel_id="+dataObject.optString("id")+"&skip="+0+"&device_type=android");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            // Reached after an IOException or JSONException, so network and parse failures also
            // end in the timeout toast.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // The progress bar hides whatever the outcome.
            pbSubChannell.setVisibility(View.GONE);
            if(jsonObject != null) {
                Log.e("subChannelVideosRes",jsonObject.toString());
                // optString turns a JSON boolean true into "true" as well, so both forms count as
                // success; any other value shows the server error_message.
                if(jsonObject.optString("success").equalsIgnoreCase("true")) {
                    parseJsonData(jsonObject);
                } else {
                    if(MainContext != null) {
                        Toast.makeText(MainContext,jsonObject.optString("error_message"),Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if(MainContext != null) {
                    Toast.makeText(MainContext, R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Builds the maps from the data array and then sets up the list view; it handles only the
     * first page, and later pages go through parseAgainJsonData.
     */
    private void parseJsonData(JSONObject response) {
        JSONArray videosArray = response.optJSONArray("data");
        JSONObject tempVideoData;
        for (int i=0;i<videosArray.length();i++) {
            tempVideoData = videosArray.optJSONObject(i);
            map = new HashMap<>();
            // optString gives an empty string for any missing field, so every map holds all keys.
            map.put("amount",tempVideoData.optString("amount"));
            map.put("content_channel_id",tempVideoData.optString("content_channel_id"));
            map.put("content_language_id",tempVideoData.optString("content_language_id"));
            map.put("description",tempVideoData.optString("description"));
            map.put("duration",tempVideoData.optString("duration"));
            map.put("first_image",tempVideoData.optString("first_image"));
            map.put("id",tempVideoData.optString("id"));
            map.put("is_ppv",tempVideoData.optString("is_ppv"));
            map.put("pay_per_view_status",tempVideoData.optString("pay_per_view_status"));
            map.put("publish_time",tempVideoData.optString("publish_time"));
            map.put("season_id",tempVideoData.optString("season_id"));
            map.put("series_id",tempVideoData.optString("series_id"));
            map.put("sub_content_channel_id",tempVideoData.optString("sub_content_channel_id"));
            map.put("subscription_type",tempVideoData.optString("subscription_type"));
            map.put("title",tempVideoData.optString("title"));

            // For a response whose key is series, the poster image serves as default_image.
            if(response.optString("key").equalsIgnoreCase("series")) {
                map.put("default_image",tempVideoData.optString("poster"));
            } else {
                map.put("default_image", tempVideoData.optString("default_image"));
            }
            videosList.add(map);
        }
        // Without a context the maps are kept, but no layout manager, adapter or scroll listener
        // is set.
        if(MainContext != null) {
            // is_series "0" gives a single-column list and "1" a two-column grid; any other value
            // sets no layout manager.
            if (dataObject.optString("is_series").equalsIgnoreCase("0")) {
                rvSubChannel.setLayoutManager(new LinearLayoutManager(getContext()));
            } else if (dataObject.optString("is_series").equalsIgnoreCase("1")) {
                rvSubChannel.setLayoutManager(new GridLayoutManager(getContext(), 2));
            }

            scvAdapter = new SubChannelVideosAdapter(MainContext, videosList, dataObject.optString("is_series"));
            rvSubChannel.setAdapter(scvAdapter);

            // Load the next page when the last item becomes fully visible
            rvSubChannel.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The cast matches the layout manager chosen above for the same is_series
                    // value.
                    if (dataObject.optString("is_series").equalsIgnoreCase("0")) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        if (!isLoading) {
                            // Example: with 20 videos the request fires when index 19 is fully
                            // visible, and it asks for skip=20.
                            if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == videosList.size() - 1) {
                                // The count is taken before onPreExecute adds the null row, so
                                // skip counts only real videos; isLoading is set right after, so
                                // further scroll events start no second request.
                                new AsyncSkipVideos().execute(videosList.size());
                                isLoading = true;
                            }
                        }
                    } else if (dataObject.optString("is_series").equalsIgnoreCase("1")) {
                        // Same check as the list branch, for the grid layout.
                        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                        if (!isLoading) {
                            if (layoutManager != null && layoutManager.findLastCompletelyVisibleItemPosition() == videosList.size() - 1) {
                                new AsyncSkipVideos().execute(videosList.size());
                                isLoading = true;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context for requests, toasts and the adapter; until this runs, MainContext is
        // null.
        MainContext = context;
    }

    private class AsyncSkipVideos extends AsyncTask<Integer,Void,JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // null entry acts as the loading placeholder
            videosList.add(null);
            // The placeholder takes the new last index, e.g. 20 when 20 videos are shown.
            scvAdapter.notifyItemInserted(videosList.size() - 1);
        }

        @Override
        protected JSONObject doInBackground(Integer... ints) {
            if(MainContext != null) {
                GetHelper getHelper = new GetHelper(MainContext);
                try {
                    // skip is the item count passed by the scroll listener.
                    return getHelper.run(URLUtils.getSubChannelVideos+"?sub_content_channel_id="+dataObject.optString("id")+"&skip="+ints[0]+"&device_type=android");
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                return null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // On a failure the loading placeholder goes again and paging is re-enabled.
            if(jsonObject == null || !jsonObject.optString("success").equalsIgnoreCase("true")) {
                // Removing the last entry first makes the size equal to its old index; e.g. 21
                // entries shrink to 20, and position 20 is reported as removed.
                videosList.remove(videosList.size()-1);
                scvAdapter.notifyItemRemoved(videosList.size());
                isLoading = false;
            }
            // The toasts run after the placeholder is gone: the server error_message when success
            // is not true, or the timeout text when the result is null.
            if(jsonObject != null) {
                Log.e("subChannelVideosRes",jsonObject.toString());
                if(jsonObject.optString("success").equalsIgnoreCase("true")) {
                    parseAgainJsonData(jsonObject);
                } else {
                    if(MainContext != null) {
                        Toast.makeText(MainContext,jsonObject.optString("error_message"),Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if(MainContext != null) {
                    Toast.makeText(MainContext, R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Called only for a successful page, with the placeholder still last in the list.
     */
    private void parseAgainJsonData(JSONObject jsonObject) {
        JSONArray videosArray = jsonObject.optJSONArray("data");
        JSONObject tempVideoData;
        // Removes the placeholder using the same index steps as the failure path.
        videosList.remove(videosList.size()-1);
        scvAdapter.notifyItemRemoved(videosList.size());
        // An empty page leaves isLoading true, so scrolling starts no further request.
        if(videosArray.length() > 0) {
            for (int i = 0; i < videosArray.length(); i++) {
                tempVideoData = videosArray.optJSONObject(i);
                map = new HashMap<>();
                map.put("amount", tempVideoData.optString("amount"));
                map.put("content_channel_id", tempVideoData.optString("content_channel_id"));
                map.put("content_language_id", tempVideoData.optString("content_language_id"));
                map.put("description", tempVideoData.optString("description"));
                map.put("duration", tempVideoData.optString("duration"));
                map.put("first_image", tempVideoData.optString("first_image"));
                map.put("id", tempVideoData.optString("id"));
                map.put("is_ppv", tempVideoData.optString("is_ppv"));
                map.put("pay_per_view_status", tempVideoData.optString("pay_per_view_status"));
                map.put("publish_time", tempVideoData.optString("publish_time"));
                map.put("season_id", tempVideoData.optString("season_id"));
                map.put("series_id", tempVideoData.optString("series_id"));
                map.put("sub_content_channel_id", tempVideoData.optString("sub_content_channel_id"));
                map.put("subscription_type", tempVideoData.optString("subscription_type"));
                map.put("title", tempVideoData.optString("title"));

                if (jsonObject.optString("key").equalsIgnoreCase("series")) {
                    map.put("default_image", tempVideoData.optString("poster"));
                } else {
                    map.put("default_image", tempVideoData.optString("default_image"));
                }
                videosList.add(map);
            }
            // The whole adapter is refreshed after the new maps are appended, and then paging is
            // enabled again.
            scvAdapter.notifyDataSetChanged();
            isLoading = false;
        }
    }
}
