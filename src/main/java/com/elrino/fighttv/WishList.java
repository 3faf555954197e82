/*
 * Shows the user's wishlist as two tabs, videos and series, once a server call reports a non-zero
 * item count. onCreateView reads ID and TOKEN, points the clear-all button at a confirmation
 * dialog and starts AsyncGetData. Only a successful response with a non-zero total_count builds
 * the tabs and their pager. Confirming the dialog runs AsyncDeleteWishlist, which on success hides
 * the tabs, pager and button and shows the error layout. Both tasks hide the spinner, then return
 * early if the fragment is no longer added.
 */
package com.elrino.fighttv;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WishList extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    RelativeLayout error_layout;
    TextView tvClearAll;
    String userId, token;
    ProgressBar pbWishlist;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wish_list, container, false);
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
        error_layout = view.findViewById(R.id.error_layout);
        tvClearAll = view.findViewById(R.id.clear_all);
        pbWishlist = view.findViewById(R.id.pb_wishlist);

        tvClearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCancelable(false) means the dialog closes only through its Yes or No buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);
                builder.setMessage(getResources().getString(R.string.DeleteVideosFromWishlistConfirmation));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each confirmation creates a new task instance, because an AsyncTask
                        // instance can be executed only once.
                        new AsyncDeleteWishlist().execute();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Read before AsyncGetData starts, since its doInBackground sends these fields.
        userId = SharedPref.getKey(getContext(), "ID");
        token = SharedPref.getKey(getContext(), "TOKEN");

        // The fetch runs once per view creation, and the tabs appear only after its response.
        new AsyncGetData().execute();

        return view;
    }

    /**
     * Each call appends two more tabs and another page-change listener, so the adapter's page
     * count stays 2 only while this runs once per view.
     */
    private void createTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.videos)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.series)));

        // The page count comes from tabCount, so the pager and the tab strip have the same number
        // of pages.
        WishListTabAdapter adapter = new WishListTabAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        // ViewPager replaces limits below 1 with 1, so the neighbouring page is still kept in
        // memory.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // These two listeners keep the tabs and the pager in step both ways: swiping selects the
        // tab, and tapping a tab moves the pager.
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

    /**
     * Asks the server for the wishlist's first page only to decide whether to build the tabs; the
     * tab pages get their own data.
     */
    private class AsyncGetData extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbWishlist.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", userId);
                obj.put("token", token);
                // skip is sent here as the string "0", not a number.
                obj.put("skip", "0");
                obj.put("device_type", "android");
                return new PostHelper(getContext()).Post(URLUtils.getWishlist, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            pbWishlist.setVisibility(View.GONE);
            // Once the fragment is detached, getContext and getResources can't be used, so the
            // rest of the handling is skipped; the spinner has already been hidden.
            if (!isAdded()) return;
            if (response != null) {
                Log.e("wishlistRes", response.toString());
                // optBoolean accepts a boolean true or the string "true" in any case; anything
                // else, including a missing key, counts as failure.
                if (response.optBoolean("success")) {
                    response.optJSONObject("wishlist");
                    // A total_count of 0, or a missing one, shows the empty state and hides
                    // clear-all. Any other value shows clear-all and builds the tabs. Example: 3
                    // creates the videos and series tabs.
                    int count = response.optInt("total_count");
                    if (count == 0) {
                        error_layout.setVisibility(View.VISIBLE);
                        tvClearAll.setVisibility(View.GONE);
                    }else if (isAdded()) {
                        tvClearAll.setVisibility(View.VISIBLE);
                        createTabs();
                    }

                } else {
                    Toast.makeText(getContext(), response.optString("error_messages"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.con_timeout, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Clears the whole wishlist: it sends status "1" with no content id to the same endpoint the
     * adapter uses for single-item removal.
     */
    private class AsyncDeleteWishlist extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbWishlist.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(Void... voids) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", userId);
                obj.put("token", token);
                obj.put("status", "1");
                obj.put("device_type", "android");
                return new PostHelper(getContext()).Post(URLUtils.deleteWishlist, obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            super.onPostExecute(response);
            pbWishlist.setVisibility(View.GONE);
            if (!isAdded()) return;
            if (response != null) {
                // On success the screen switches to the empty state without reloading from the
                // server.
                if (response.optBoolean("success")) {
                    tvClearAll.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), response.optString("error_messages"), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.con_timeout, Toast.LENGTH_LONG).show();
            }

        }
    }
}
