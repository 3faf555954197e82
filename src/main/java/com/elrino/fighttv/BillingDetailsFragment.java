/*
 * Fragment that fetches the stored user's billing details and shows them in two tabs. onCreateView
 * reads ID and TOKEN and starts a background GET. When the response's success is "true",
 * parseJsonData checks its "ppv" and "subscriptions" arrays. If both are empty, or the reply
 * cannot be parsed, the error layout is shown. Otherwise createTabs adds a subscription tab and a
 * pay-per-view tab, backed by a pager adapter that gives each page the whole response object.
 */
package com.elrino.fighttv;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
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

public class BillingDetailsFragment extends Fragment {

    ArrayList<HashMap> list;
    HashMap<String, String> map;
    ProgressBar pbBillings;
    RelativeLayout layout;
    TabLayout tabLayout;
    ViewPager viewPager;
    String id, token = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_billing_details, container, false);

        list = new ArrayList<>();

        layout = (RelativeLayout) rootView.findViewById(R.id.error_layout);
        pbBillings = (ProgressBar) rootView.findViewById(R.id.pb_billings);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        id = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");

        // The arguments are not read; doInBackground builds the URL from the id and token fields.
        new AsyncGetBillingDetails().execute(id, token);

        return rootView;
    }

    private void parseJsonData(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray ppvs = jsonObject.optJSONArray("ppv");
            JSONArray subscriptions = jsonObject.optJSONArray("subscriptions");

            // The error layout appears only when both arrays are empty; one non-empty array is
            // enough to build both tabs.
            if (ppvs.length() == 0 && subscriptions.length() == 0)
                layout.setVisibility(View.VISIBLE);
            else {
                createTabs(jsonObject);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createTabs(JSONObject jsonObject) {

        // Tab order must match BDTabAdapter.getItem: index 0 is subscriptions, index 1 is
        // pay-per-view.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.subscriptionDetails)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.payPerViewDetails)));

        // tabCount is 2 here, since exactly two tabs were just added.
        BDTabAdapter bdTabAdapter = new BDTabAdapter(getChildFragmentManager(), tabLayout.getTabCount(), jsonObject);
        // ViewPager raises a limit below 1 to 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(bdTabAdapter);
        // Together with the tab listener below, this keeps swipes and tab taps in sync in both
        // directions.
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

    private class AsyncGetBillingDetails extends AsyncTask<String, String, String> {
        HttpURLConnection urlConnection;
        URL url = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //this method will be running on UI thread
            pbBillings.setVisibility(View.VISIBLE);
            // The error layout is hidden at the start so a result from an earlier failure does not
            // stay on screen.
            layout.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {

            String stringResponse = null;

            GetHelper jsonParser = new GetHelper(getContext());

            try {
                // The query is ?id=…&token=…&device_type=android.
                stringResponse = String.valueOf(jsonParser.run(URLUtils.Billing_details_url + "?id=" + id + "&token=" + token + "&device_type=android"));
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // This stays null only if run throws; onPostExecute reports null as a connection
            // timeout.
            return stringResponse;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pbBillings.setVisibility(View.GONE);
            if (result != null) {
                Log.e("billing_details_res", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when success is missing; the catch below then shows the
                    // error layout.
                    String success = jsonObject.getString("success");
                    if (success.equals("true")) {
                        // The raw string is parsed a second time inside parseJsonData.
                        parseJsonData(result);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    layout.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            } else
                Toast.makeText(getContext(), R.string.con_timeout, Toast.LENGTH_LONG).show();
        }
    }

    private class BDTabAdapter extends FragmentStatePagerAdapter {

        int tabCount;
        JSONObject data;

        //Constructor to the class
        public BDTabAdapter(FragmentManager fragmentManager, int tabCount, JSONObject data) {
            super(fragmentManager);
            //Initializing tab count
            this.tabCount = tabCount;
            this.data = data;
        }

        //Overriding method getItem
        @Override
        public Fragment getItem(int position) {
            //Returning the current tabs
            if (position == 0)
                return BillingDetailsTabView.newInstance("subscriptions", data);
            else
                return BillingDetailsTabView.newInstance("ppvs", data);
        }

        //Overriden method getCount to get the number of tabs
        @Override
        public int getCount() {
            // Drives the number of pages, which is 2 for the tabs created in createTabs.
            return tabCount;
        }
    }
}
