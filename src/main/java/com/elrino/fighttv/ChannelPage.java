/*
 * Shows one content channel: its picture, name, description, follower count, a tab per sub-channel
 * paged through a ViewPager, and a follow button. onCreate reads channel_id from the launching
 * intent, builds a language query string from saved preferences, and starts AsyncGetChannelData.
 * That task's result goes to parseJsonData, which fills the header and tabs. With saved
 * credentials, AsyncGetSubscriptionStatus sets the button's look. A tap on the button asks the
 * user to log in or runs AsyncSubscribe. The tasks share the channel_id, userId, token and
 * finalString fields.
 */
package com.elrino.fighttv;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelPage extends AppCompatActivity {

    Toolbar toolbar;
    CircularImageView civChannel;
    TextView tvChannelName, tvChannelDescription, tvSubscirbersCount;
    TabLayout tablLayout;
    ViewPager viewPager;
    /**
     * finalString starts empty, and prepareLanguagePreferences appends to it. AsyncGetChannelData
     * puts it into the channel request URL.
     */
    String channelName, channelDescription, pictureUrl, finalString = "",token, userId ,channel_id;
    Button btFollow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_page);

        toolbar = (Toolbar) findViewById(R.id.single_video_toolbar);
        setSupportActionBar(toolbar);
        // The title is hidden and the up arrow is shown; onOptionsItemSelected handles the arrow.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);




        civChannel = (CircularImageView) findViewById(R.id.civ_channel);
        tvChannelName = (TextView) findViewById(R.id.tv_channel_name);
        tvChannelDescription = (TextView) findViewById(R.id.tv_channel_description);
        tablLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        btFollow = (Button) findViewById(R.id.bt_follow);
        tvSubscirbersCount = (TextView) findViewById(R.id.tv_no_of_subscribers);


        // Credentials are read here and again on each follow tap, so a login made after this
        // screen opened is used. AsyncSubscribe and AsyncGetSubscriptionStatus use these fields.
        channel_id = getIntent().getStringExtra("channel_id");
        userId = SharedPref.getKey(ChannelPage.this, "ID");
        token = SharedPref.getKey(ChannelPage.this, "TOKEN");

        btFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads preferences again instead of the fields, so a login made in the Login
                // screen after this activity opened is seen here.
                if (SharedPref.getKey(ChannelPage.this, "ID").equalsIgnoreCase("") || SharedPref.getKey(ChannelPage.this, "TOKEN").equalsIgnoreCase(""))
                {
                    raiseDailog();
                }
                else {
                    userId = SharedPref.getKey(ChannelPage.this, "ID");
                    token = SharedPref.getKey(ChannelPage.this, "TOKEN");
                    new AsyncSubscribe().execute();
                }
            }
        });

        // Must run before AsyncGetChannelData starts, because that task's doInBackground reads the
        // finalString field rather than the argument passed to execute.
        String languageCodeFinal = prepareLanguagePreferences();

        new AsyncGetChannelData().execute(languageCodeFinal);


        // The button is shown and its state requested when either the saved ID or the saved TOKEN
        // is non-empty.
        if (!SharedPref.getKey(ChannelPage.this, "ID").equalsIgnoreCase("") || !SharedPref.getKey(ChannelPage.this, "TOKEN").equalsIgnoreCase(""))
        {
            btFollow.setVisibility(View.VISIBLE);
            new AsyncGetSubscriptionStatus().execute();

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The toolbar's up arrow comes in as android.R.id.home and simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Non-cancelable login prompt, so the user must pick Login, which opens the Login screen, or
     * Cancel.
     */
    private void raiseDailog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChannelPage.this);
        alertDialog.setMessage("Please login to continue");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent loginPage = new Intent(ChannelPage.this, Login.class);
                ChannelPage.this.startActivity(loginPage);
                dialog.dismiss();
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    // Joins the saved language ids into repeated language_ids[] query parameters.
    private String prepareLanguagePreferences() {
        // The preference holds JSON array text. If it does not parse, the outer catch returns
        // finalString unchanged, which is empty on a first call.
        String languageCode = SharedPref.getKey(this, "languages");

        try {
            JSONArray jsonArray = new JSONArray(languageCode);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    // The first id has no prefix because the request URL already ends in
                    // "&language_ids[]=" before finalString. For example, [3,7] gives
                    // "3&language_ids[]=7", and the URL becomes
                    // "...&language_ids[]=3&language_ids[]=7".
                    if (i != 0) {
                        finalString += "&language_ids[]=" + jsonArray.getInt(i);
                    } else {
                        finalString += jsonArray.getInt(i);
                    }
                } catch (JSONException e) {
                    // An element that getInt cannot read is skipped, and the loop carries on with
                    // the next one.
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return finalString;
    }

    /**
     * Expects a "data" object holding name, raw_description, picture, subscribed_users and a
     * sub_channels array. It fills the header and builds one tab and page per sub-channel.
     */
    private void parseJsonData(JSONObject result) {
        JSONObject dataObject = result.optJSONObject("data");
        channelName = dataObject.optString("name");
        channelDescription = dataObject.optString("raw_description");
        pictureUrl = dataObject.optString("picture");
        // optInt gives 0 when subscribed_users is missing or not a number, so the label reads "0
        // followers".
        tvSubscirbersCount.setText(dataObject.optInt("subscribed_users")+" followers");


        tvChannelName.setText(channelName);
        tvChannelDescription.setText(channelDescription);
        // The description starts collapsed at 3 lines, and each tap switches between 3 and 100
        // lines.
        tvChannelDescription.setMaxLines(3);
        tvChannelDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tvChannelDescription.getMaxLines() == 3)
                {
                    tvChannelDescription.setMaxLines(100);
                }
                else if (tvChannelDescription.getMaxLines() == 100)
                {
                    tvChannelDescription.setMaxLines(3);
                }
            }
        });
        Glide.with(ChannelPage.this).load(pictureUrl).into(civChannel);

        JSONArray subchannelArray = dataObject.optJSONArray("sub_channels");

        // Tabs are added in array order, and SubChannelAdapter gets the same array, so tab index i
        // matches page index i.
        for (int i = 0; i < subchannelArray.length(); i++) {
            tablLayout.addTab(tablLayout.newTab().setText(subchannelArray.optJSONObject(i).optString("name")));
        }
        tablLayout.setTabMode(TabLayout.MODE_FIXED);

        SubChannelAdapter adapter = new SubChannelAdapter(getSupportFragmentManager(),
                subchannelArray);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        // Keeps tabs and pages in step both ways: swiping a page moves the tab indicator, and the
        // listener below moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tablLayout));
        tablLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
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

    private class AsyncGetChannelData extends AsyncTask<String, Void, JSONObject> {

        /**
         * Created along with the task. Being non-cancelable, it covers the screen until
         * onPostExecute dismisses it.
         */
        ProgressDialog pdLoading = new ProgressDialog(ChannelPage.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdLoading.setCancelable(false);
            pdLoading.setMessage("Loading...");
            pdLoading.show();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {
            GetHelper getHelper = new GetHelper(ChannelPage.this);
            try {
                // For channel 12 with languages [3,7], the request becomes
                // "?content_channel_id=12&language_ids[]=3&language_ids[]=7&device_type=android".
                return getHelper.run(URLUtils.getChannelInfo + "?content_channel_id=" + channel_id + "&language_ids[]=" + finalString+"&device_type="+"android");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Any IO or JSON failure gives null, which onPostExecute reports with the
            // connection-timeout toast.
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            pdLoading.dismiss();

            if (result != null) {
                // optString turns a JSON boolean true into "true", so both the boolean and the
                // string form count as success. Otherwise error_messages is shown as a toast.
                String success = result.optString("success");
                if (success.equalsIgnoreCase("true")) {
                    parseJsonData(result);

                } else {
                    String err = result.optString("error_messages");
                    Toast.makeText(ChannelPage.this, err, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ChannelPage.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }
            if (result != null) {
                Log.e("channelRes", result.toString());
            }
        }
    }

    private class AsyncSubscribe extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            GetHelper getHelper = new GetHelper(ChannelPage.this);
            try {
                // Sends the stored user id and token as query parameters along with the channel
                // id. Each tap makes the same request, and the reply states the resulting follow
                // state.
                return getHelper.run(URLUtils.subscribeChannel + "?id=" + userId + "&token=" + token + "&content_channel_id=" + channel_id + "&device_type=" + "android");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);


            if (result != null) {
                Log.e("subscribeRes",result.toString());
                String success = result.optString("success");
                if (success.equalsIgnoreCase("true")) {


                    // The reply's user_subscription sets the button to the filled "Following"
                    // style or the outlined "Follow" style. Any other value leaves the button and
                    // count unchanged.
                    if (result.optString("user_subscription").equalsIgnoreCase("true"))
                    {
                        btFollow.setBackground(getResources().getDrawable(R.drawable.button_corner_filled));
                        btFollow.setTextColor(Color.WHITE);
                        btFollow.setText("Following");
                        // Shows the follower count from this reply, replacing the subscribed_users
                        // value set by parseJsonData.
                        tvSubscirbersCount.setText(result.optString("followers")+" followers");

                    }
                    else if (result.optString("user_subscription").equalsIgnoreCase("false"))
                    {
                        btFollow.setBackground(getResources().getDrawable(R.drawable.button_corner));
                        btFollow.setTextColor(getResources().getColor(R.color.light_dark));
                        btFollow.setText("Follow");
                        tvSubscirbersCount.setText(result.optString("followers")+" followers");
                    }

                } else {
                    String err = result.optString("error_messages");
                    Toast.makeText(ChannelPage.this, err, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ChannelPage.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Uses the same credentials and channel id as AsyncSubscribe, but only restyles the button and
     * leaves the follower count alone.
     */
    private class AsyncGetSubscriptionStatus extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            GetHelper getHelper = new GetHelper(ChannelPage.this);
            try {
                return getHelper.run(URLUtils.getSubScriptionStatus + "?id=" + userId + "&token=" + token + "&content_channel_id=" + channel_id + "&device_type=" + "android");
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // The button is made visible whatever the result, even on failure, where it keeps its
            // layout style.
            btFollow.setVisibility(View.VISIBLE);
            if (result != null) {
                Log.e("subscribeRes",result.toString());
                String success = result.optString("success");
                if (success.equalsIgnoreCase("true")) {

                    if (result.optString("user_subscription").equalsIgnoreCase("true"))
                    {
                        btFollow.setBackground(getResources().getDrawable(R.drawable.button_corner_filled));
                        btFollow.setTextColor(Color.WHITE);
                        btFollow.setText("Following");
                    }
                    else if (result.optString("user_subscription").equalsIgnoreCase("false"))
                    {
                        btFollow.setBackground(getResources().getDrawable(R.drawable.button_corner));
                        btFollow.setTextColor(getResources().getColor(R.color.light_dark));
                        btFollow.setText("Follow");
                    }


                } else {
                    String err = result.optString("error_messages");
                    Toast.makeText(ChannelPage.this, err, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(ChannelPage.this, R.string.con_timeout, Toast.LENGTH_LONG).show();
            }

        }
    }

}
