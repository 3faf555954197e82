/*
 * Shows the home screen as a row of scrollable tabs, one page each, built from a category list
 * fetched from the server. onCreateView reads the stored user id, token and sub-profile, starts
 * GetCategoryData and clears the cached "homedata" entry. The task's onPostExecute passes a
 * successful reply to parseJsonData, which fills dataList. createTabs then makes one tab per
 * dataList entry and hands the same list to the pager adapter. Tab positions and pager positions
 * match only because both are built from dataList in the same order.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    ProgressBar pbMain;
    SharedPreferences sd;
    SharedPreferences.Editor editor;

    /**
     * Tab entries in display order, each a map with "name" and "id". The home entry uses id "-1"
     * and the live entry "-2", and the server's category ids sit between them.
     */
    ArrayList<HashMap> dataList;
    HashMap<String, String> map;
    /**
     * When true, the category request carries the user id and token; otherwise it sends only the
     * device type.
     */
    boolean sendUserDetails;
    int live_channel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        pbMain = view.findViewById(R.id.pb_main);
        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tabs);
        sd = getActivity().getSharedPreferences("fighttv", Context.MODE_PRIVATE);
        editor = sd.edit();

        dataList = new ArrayList<HashMap>();
        String userId, token, subProfileId;
        userId = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");
        subProfileId = SharedPref.getKey(getActivity(), "SUB_PROFILE");

        sendUserDetails = SharedPref.getBoolean(getActivity(), "sendUserDetails");

        // a value of 1 adds the live channel tab
        live_channel = SharedPref.getInteger(getActivity(), "live_channel");

        // The task's onPostExecute runs on the main thread, and only after this method returns. So
        // the "homedata" reset below is committed, and all views are bound, before any tab is
        // built.
        new GetCategoryData().execute(userId, token, subProfileId);

        editor.putString("homedata", "");
        editor.commit();

        return view;
    }

    private class GetCategoryData extends AsyncTask<String, String, String> {
        URL url = null;
        HttpURLConnection connection;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pbMain.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            GetHelper getHelper = new GetHelper(getContext());

            if (sendUserDetails) {
                try {
                    result = String.valueOf(getHelper.run(URLUtils.categories + "?id=" + params[0] + "&token=" + params[1] + "&device_type=android"));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    result = String.valueOf(getHelper.run(URLUtils.categories + "?device_type=android"));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }


            // Stays null when either request throws, which onPostExecute reports with the
            // connection timeout message.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pbMain.setVisibility(View.GONE);
            if (result != null) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    // Only a "success" value of "true", in any letter case, is parsed; any other
                    // value shows the server's "error_messages" text. getContext is checked
                    // because the fragment may have been detached while the request ran.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {

                        if (getContext() != null) {
                            parseJsonData(jsonObject);
                        }
                    } else if (getContext() != null) {

                        Toast.makeText(getContext(), jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (getContext() != null) {
                Toast.makeText(getContext(), getResources().getString(R.string.con_timeout), Toast.LENGTH_LONG).show();
            }

        }
    }

    private void parseJsonData(JSONObject jsonObject) {
        // Example: three categories with live_channel 1 give five entries in order: Home (-1), the
        // three categories with their server ids, then Live (-2).
        JSONArray categoriesArray = jsonObject.optJSONArray("categories");
        map = new HashMap<>();
        map.put("name", getResources().getString(R.string.home));
        map.put("id", "-1");
        dataList.add(map);

        for (int i = 0; i < categoriesArray.length(); i++) {
            JSONObject jsonChildObj = categoriesArray.optJSONObject(i);
            map = new HashMap<>();
            map.put("name", jsonChildObj.optString("name"));
            map.put("id", jsonChildObj.optString("id"));
            // Each category id also gets an empty string stored under that id in the "fighttv"
            // preferences, clearing what was cached there. commit writes synchronously, once per
            // category, on the main thread.
            editor.putString(jsonChildObj.optString("id"), "");
            editor.commit();
            dataList.add(map);
        }

        if (live_channel == 1) {
            map = new HashMap<>();
            map.put("name", getResources().getString(R.string.live));
            map.put("id", "-2");
            dataList.add(map);
        }

        createTabs();
    }

    private void createTabs() {
        tabLayout.setVisibility(View.VISIBLE);

        // One tab per dataList entry in list order, so the tab count passed to the adapter below
        // equals dataList.size().
        for (int i = 0; i < dataList.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(dataList.get(i).get("name").toString()));
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // getChildFragmentManager throws IllegalStateException when the fragment is not attached,
        // so the pager is set up only while the fragment is added. Otherwise the tabs stay without
        // pages.
        if (isAdded()) {
            final PagerAdapter adapter = new PagerAdapter
                    (getChildFragmentManager(), tabLayout.getTabCount(), dataList);

            viewPager.setOffscreenPageLimit(0);
            viewPager.setAdapter(adapter);
            // The listeners sync both ways: swiping moves the tab indicator, and tapping a tab
            // moves the pager to the same position.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

}
