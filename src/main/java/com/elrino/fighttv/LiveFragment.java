/*
 * Lists live channels for the current user and sub-profile in a vertical RecyclerView, or shows an
 * error layout when there are none. onCreateView reads the stored id, token and sub-profile and
 * starts AsyncGetChannels, which requests the channel list with those values as query parameters.
 * onPostExecute turns each channel object into a map of nine string fields in dataList and hands
 * the list to ChannelAdapter. A failed request, a non-success reply, an empty list or a parse
 * error each end at the error layout instead.
 */
package com.elrino.fighttv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment {

    ProgressBar progressBar;
    RelativeLayout errorLayout;
    HashMap<String, String> map;
    /**
     * Created fresh in each onCreateView and filled only by onPostExecute, so a recreated view
     * starts from an empty list.
     */
    ArrayList<HashMap> dataList;
    RecyclerView rvChannels;
    String userId, token, subProfileId = "";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live, container, false);

        userId = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");
        subProfileId = SharedPref.getKey(getActivity(), "SUB_PROFILE");
        errorLayout = view.findViewById(R.id.error_layout);
        progressBar = view.findViewById(R.id.progress_bar);
        dataList = new ArrayList<HashMap>();
        // rvChannels is bound after execute is called. This works because onPostExecute runs on
        // the main thread only after this method returns.
        new AsyncGetChannels().execute(userId, token, subProfileId);
        rvChannels = view.findViewById(R.id.rv_live);
        rvChannels.setNestedScrollingEnabled(false);

        return view;
    }

    private class AsyncGetChannels extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            errorLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... param) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", param[0]);
                jsonObject.put("token", param[1]);
                jsonObject.put("sub_profile_id", param[2]);
                GetHelper getHelper = new GetHelper(getActivity());

                // A null reply from run makes toString throw NullPointerException. It is caught
                // like the network and JSON errors, so the method returns null and the error
                // layout is shown.
                return getHelper.run(URLUtils.channels_api + "?id=" + param[0] + "&token=" + param[1] + "&sub_profile_id=" + param[2] + "&device_type=android").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                try {
                    JSONObject pojo = new JSONObject(result);
                    if (pojo.optString("success").equalsIgnoreCase("true")) {
                        // The "data" array is turned back into text and reparsed, giving an equal
                        // JSONArray. getJSONArray throws JSONException when "data" is missing or
                        // not an array, which lands in the catch below.
                        result = pojo.getJSONArray("data").toString();

                        JSONArray array = new JSONArray(result);
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                map = new HashMap<>();
                                // optString returns an empty string for any missing field, so
                                // every map holds all nine keys.
                                map.put("id", object.optString("id"));
                                map.put("name", object.optString("name"));
                                map.put("description", object.optString("description"));
                                map.put("video_type", object.optString("video_type"));
                                map.put("video_url", object.optString("video_url"));
                                map.put("picture", object.optString("picture"));
                                map.put("user_type", object.optString("user_type"));
                                map.put("subscription_type", object.optString("subscription_type"));
                                map.put("chat_room_id", object.optString("chat_room_id"));

                                dataList.add(map);
                            }

                            // Layout manager and adapter are set only when at least one channel
                            // was parsed; with zero channels the list gets no adapter.
                            rvChannels.setHasFixedSize(true);
                            rvChannels.setLayoutManager(new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                            rvChannels.setAdapter(new ChannelAdapter(getActivity(), dataList));

                        } else {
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
}
