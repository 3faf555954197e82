/*
 * Shows the signed-in user's watch history as a two-column grid, fetched as JSON from the
 * getHistory endpoint with the credentials and sub-profile read from SharedPref. The first page is
 * loaded when the view is created, and further pages are appended as the user scrolls near the end
 * of the grid. The shared list singleItemModels backs the adapter, and a null entry in it marks
 * the bottom loading row. Entries are removed one at a time by long-pressing an image, or all at
 * once through the clear button, both via the deleteHistory endpoint.
 */
package com.elrino.fighttv;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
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

public class HistoryFragment extends Fragment
{
    /**
     * Grid of history cards; its layout manager must be set before MyListAdapter is built, because
     * the adapter's constructor reads it.
     */
    private RecyclerView recyclerView;
    /**
     * Full-screen spinner shared by the first load and both delete requests; paging shows its own
     * loading row instead.
     */
    private ProgressBar progressBar;
    /**
     * Error/empty layout, made visible when there is nothing to show or a request fails.
     */
    private RelativeLayout relativeLayout;
    private TextView header_text_type, clear_text;
    /**
     * Credentials read in onCreateView and sent with every request below.
     */
    String userId, token;
    /**
     * Backing list for MyListAdapter; a null element is the loading placeholder that paging adds
     * at the end.
     */
    private ArrayList<SingleItemModel> singleItemModels = new ArrayList<>();
    private MyListAdapter myListAdapter;
    /**
     * Sent as sub_profile_id with both history requests, but not with the delete requests.
     */
    String subProfileId = "";


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reads the stored credentials before any request is started, wires the clear-all dialog,
     * starts the first page load and builds the grid with its paging listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        userId = SharedPref.getKey(getActivity(), "ID");
        token = SharedPref.getKey(getActivity(), "TOKEN");
        subProfileId = SharedPref.getKey(getActivity(), "SUB_PROFILE");

        progressBar = view.findViewById(R.id.progress_bar);
        // Hidden until a request's onPreExecute shows it.
        progressBar.setVisibility(View.GONE);

        relativeLayout = view.findViewById(R.id.error_layout);
        relativeLayout.setVisibility(View.GONE);


        recyclerView = view.findViewById(R.id.my_list_view);
        header_text_type = view.findViewById(R.id.header_text);
        clear_text = view.findViewById(R.id.clear_all);

        header_text_type.setText(R.string.myList);


        // Clear-all asks for confirmation first and only calls the server on Yes.
        clear_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                        .setMessage(R.string.DeleteVideosFromWishlistConfirmation)
                        .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();

                                // Clear-all request: history_id is empty and status is "1",
                                // whereas the single-entry delete sends a history_id and an empty
                                // status.
                                new AsyncTask<JSONObject, JSONObject, JSONObject>()
                                {
                                    @Override
                                    protected void onPreExecute()
                                    {
                                        super.onPreExecute();
                                        progressBar.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    protected JSONObject doInBackground(JSONObject... jsonObjects)
                                    {
                                        JSONObject jsonObject = new JSONObject();
                                        try
                                        {
                                            jsonObject.put("id", userId);
                                            jsonObject.put("token", token);
                                            jsonObject.put("history_id", "");
                                            jsonObject.put("status", "1");
                                            jsonObject.put("device_type", "android");
                                            // A JSON or IO failure falls through and returns null,
                                            // which onPostExecute reports as a timeout.
                                            return (new PostHelper(getActivity())).Post(URLUtils.deleteHistory, jsonObject.toString());
                                        } catch (JSONException | IOException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        return null;

                                    }

                                    @Override
                                    protected void onPostExecute(JSONObject jsonObject)
                                    {
                                        super.onPostExecute(jsonObject);
                                        progressBar.setVisibility(View.GONE);
                                        // The spinner is hidden even if the fragment has been
                                        // detached, but the toasts and intents below need an
                                        // attached activity, so they are skipped then.
                                        if (!isAdded()) return;

                                        if (jsonObject != null)
                                        {

                                            if (jsonObject.optString("success").equalsIgnoreCase("true"))
                                            {
                                                // On success the grid is hidden and the empty layout
                                                // shown; singleItemModels itself is left as it was.
                                                relativeLayout.setVisibility(View.VISIBLE);
                                                clear_text.setVisibility(View.GONE);
                                                header_text_type.setVisibility(View.GONE);
                                                recyclerView.setVisibility(View.GONE);

                                            } else
                                            {
                                                Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                                                // Error code 104 sends the user to Login, with
                                                // CLEAR_TOP set on the intent.
                                                if (jsonObject.optString("error_code").equalsIgnoreCase("104"))
                                                {
                                                    Intent intent = new Intent(getActivity(), Login.class);
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                }
                                            }
                                        } else
                                        {
                                            // A null result (network or JSON failure) shows the
                                            // empty layout without hiding the grid.
                                            Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                                            relativeLayout.setVisibility(View.VISIBLE);
                                            clear_text.setVisibility(View.GONE);
                                            header_text_type.setVisibility(View.GONE);
                                        }
                                    }
                                }.execute();
                            }
                        })
                        .setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        }).create();


                alertDialog.show();

            }
        });


        // Safe to call before the adapter exists: onPostExecute is posted to the main thread and
        // so runs after onCreateView has returned and myListAdapter has been assigned.
        getHistoryList();

        // Two columns; GridLayoutManager extends LinearLayoutManager, which is what
        // MyListAdapter's scroll listener casts to.
        GridLayoutManager mlayoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(mlayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);


        //set data and list adapter
        myListAdapter = new MyListAdapter();
        // Must follow setLayoutManager, since the MyListAdapter constructor registers a scroll
        // listener on the current layout manager.
        recyclerView.setAdapter(myListAdapter);

        // detect when scrolled to bottom.
        myListAdapter.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                //add null , so the adapter will check view_type and show progress bar at bottom
                Log.e("haint", "Load More");
                // The null entry makes getItemViewType return VIEW_TYPE_LOADING for the new last
                // position, so a spinner row is shown there.
                singleItemModels.add(null);
                myListAdapter.notifyItemInserted(singleItemModels.size() - 1);
                // The placeholder is not counted, so 10 loaded entries give a skip of 10.
                int index = singleItemModels.size() - 1;
                // With 10 loaded entries the list holds 11 elements, so skip is 10; the global
                // progressBar is passed, but this method never touches it.
                skipLoadData(progressBar, index);


            }
        });


        return view;
    }

    /**
     * Fetches the next page starting at index and appends it, replacing the null loading row that
     * onLoadMore added last.
     */
    private void skipLoadData(final ProgressBar loadingBar, final int index)
    {
        new AsyncTask<JSONObject, JSONObject, JSONObject>()
        {
            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("id", userId);
                    jsonObject.put("token", token);
                    jsonObject.put("sub_profile_id", subProfileId);
                    // Sent as a number here, while the first load sends the string "0".
                    jsonObject.put("skip", index);
                    jsonObject.put("device_type", "android");
                    return (new PostHelper(getActivity())).Post(URLUtils.getHistory, jsonObject.toString());
                } catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject)
            {
                super.onPostExecute(jsonObject);
                // When the fragment is detached the placeholder stays in the list and isLoading
                // stays true.
                if (!isAdded()) return;

                // On a failure the loading placeholder goes again and paging is re-enabled.
                if (jsonObject == null || !jsonObject.optString("success").equalsIgnoreCase("true"))
                {
                    // The last element is the placeholder, so removing it and notifying at the new
                    // size (for example 11 elements → remove → notify position 10) matches the row
                    // that is disappearing.
                    singleItemModels.remove(singleItemModels.size() - 1);
                    myListAdapter.notifyItemRemoved(singleItemModels.size());
                    myListAdapter.setLoaded();
                }

                // This block runs after the failure branch above, so a failed page has already
                // dropped its placeholder before the toast or redirect.
                if (jsonObject != null)
                {
                    Log.e("myList", "" + jsonObject);

                    if (jsonObject.optString("success").equalsIgnoreCase("true"))
                    {
                        JSONArray history = jsonObject.optJSONArray("history");

                        // drop the loading placeholder
                        singleItemModels.remove(singleItemModels.size() - 1);
                        myListAdapter.notifyItemRemoved(singleItemModels.size());

                        // An empty page skips setLoaded, so isLoading stays true and no further
                        // page is requested while this adapter lives.
                        if (history.length() > 0)
                        {
                            for (int i = 0; i < history.length(); i++)
                            {
                                JSONObject jsonObject1 = history.optJSONObject(i);

                                String admin_video_id = jsonObject1.optString("admin_video_id");

                                String wishlist_id = jsonObject1.optString("history_id");

                                String title = jsonObject1.optString("title");

                                String name = jsonObject1.optString("category_name");

                                String image = jsonObject1.optString("default_image");

                                String duration = jsonObject1.optString("publish_time");

                                String subscriptionType = jsonObject1.optString("subscription_type");


                                // Fields are read with optString, so a missing key becomes an
                                // empty string; history_id is stored in the model's wishlist field
                                // and publish_time as the duration.
                                singleItemModels.add(new SingleItemModel(admin_video_id, duration, "", title, "", image, name, wishlist_id, subscriptionType));

                            }

                            // A full refresh because rows were appended after the removal notified
                            // above.
                            myListAdapter.notifyDataSetChanged();

                            // Re-enables the scroll listener so the next near-end scroll can
                            // request another page.
                            myListAdapter.setLoaded();


                            // Only reachable if the list was already empty; appending a non-empty
                            // page leaves at least one entry.
                            if (singleItemModels.isEmpty())
                            {
                                relativeLayout.setVisibility(View.VISIBLE);
                                clear_text.setVisibility(View.GONE);
                                header_text_type.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);

                            }
                        }


                    } else
                    {
                        Toast.makeText(getActivity(), jsonObject.optString("error"), Toast.LENGTH_LONG).show();

                        if (jsonObject.optString("error_code").equalsIgnoreCase("104"))
                        {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } else
                {
                    // Only shown for a null result; the placeholder was already removed in the
                    // failure branch above.
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();

    }

    /**
     * Loads the first page (skip "0") into singleItemModels, showing the full-screen spinner while
     * it runs.
     */
    private void getHistoryList()
    {
        new AsyncTask<JSONObject, JSONObject, JSONObject>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("id", userId);
                    jsonObject.put("token", token);
                    jsonObject.put("sub_profile_id", subProfileId);
                    jsonObject.put("skip", "0");
                    jsonObject.put("device_type", "android");
                    return (new PostHelper(getActivity())).Post(URLUtils.getHistory, jsonObject.toString());
                } catch (JSONException | IOException e)
                {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject result)
            {
                super.onPostExecute(result);
                progressBar.setVisibility(View.GONE);
                // As in the clear-all task, the spinner is hidden before the attach check so it
                // never stays visible.
                if (!isAdded()) return;

                if (result != null)
                {
                    Log.e("myList", "" + result);

                    if (result.optString("success").equalsIgnoreCase("true"))
                    {
                        // optJSONArray returns null if the key is absent, and length() is then
                        // called on it directly.
                        JSONArray history = result.optJSONArray("history");

                        // An empty first page shows the empty layout and hides the clear button,
                        // header and grid.
                        if (history.length() == 0)
                        {
                            relativeLayout.setVisibility(View.VISIBLE);
                            clear_text.setVisibility(View.GONE);
                            header_text_type.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.GONE);
                        } else
                        {
                            for (int i = 0; i < history.length(); i++)
                            {
                                JSONObject jsonObject1 = history.optJSONObject(i);

                                String admin_video_id = jsonObject1.optString("admin_video_id");

                                String wishlist_id = jsonObject1.optString("history_id");

                                String title = jsonObject1.optString("title");

                                String name = jsonObject1.optString("category_name");

                                String image = jsonObject1.optString("default_image");

                                String duration = jsonObject1.optString("publish_time");

                                String subscriptionType = jsonObject1.optString("subscription_type");

                                singleItemModels.add(new SingleItemModel(admin_video_id, duration, "", title, "", image, name, wishlist_id, subscriptionType));

                            }
                            // The list was empty before this load, so a full refresh simply shows
                            // all the new rows.
                            myListAdapter.notifyDataSetChanged();
                            if (singleItemModels.isEmpty())
                            {
                                relativeLayout.setVisibility(View.VISIBLE);
                                clear_text.setVisibility(View.GONE);
                                header_text_type.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);

                            }
                        }
                    } else
                    {
                        // Failure messages here come from the error_messages key, whereas
                        // clear-all and paging read the error key.
                        relativeLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), result.optString("error_messages"), Toast.LENGTH_LONG).show();

                        // Error codes 104 and 103 both send the user to Login here; clear-all and
                        // paging react only to 104.
                        if (result.optString("error_code").equalsIgnoreCase("104") || result.optString("error_code").equalsIgnoreCase("103"))
                        {
                            Intent intent = new Intent(getActivity(), Login.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } else
                {
                    // A null result means the POST or the JSON building failed; the empty layout
                    // is shown together with the timeout toast.
                    relativeLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Binds singleItemModels to the grid with two row types, item and loading, and triggers paging
     * from a scroll listener it installs on recyclerView.
     */
    private class MyListAdapter extends RecyclerView.Adapter
    {
        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;
        /**
         * Paging starts once the last visible position is within this many rows of the item count.
         */
        private int visibleThreshold = 5;
        private int lastVisibleItem, totalItemCount;
        /**
         * Set once onLoadMore has been called, so further scrolls do not request more pages;
         * cleared only by setLoaded.
         */
        private boolean isLoading;
        private OnLoadMoreListener mOnLoadMoreListener;

        public MyListAdapter()
        {
            // Reads the layout manager already set on recyclerView; if none were set this would be
            // null and the scroll listener would fail.
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy)
                {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 10 items and the last visible position 5, 10 <= 5 + 5 holds and a page
                    // is requested; at position 4 it does not.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold))
                    {
                        if (mOnLoadMoreListener != null)
                        {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        // Set after the listener returns, so the placeholder and the request are
                        // already queued before further scroll events arrive.
                        isLoading = true;
                    }
                }
            });
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener)
        {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        /**
         * getItemViewType only yields 0 or 1, so the null return is not reached for rows coming
         * from this adapter.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {

            if (i == VIEW_TYPE_ITEM)
            {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.my_wish_list_item, viewGroup, false);
                return new MyViewHolder(v);
            } else if (i == VIEW_TYPE_LOADING)
            {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.progress_bar, viewGroup, false);
                return new LoadingViewHolder(v);
            }
            return null;
        }

        /**
         * For item rows, sizes the card from the screen width, loads the thumbnail, and attaches a
         * tap handler that opens the video and a long-press handler that deletes the entry.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, final int i)
        {
            if (recyclerViewHolder instanceof MyViewHolder)
            {
                final MyViewHolder myViewHolder = (MyViewHolder) recyclerViewHolder;

                // Half the screen width per card, at a 1.5:1 ratio; a 1080-pixel-wide screen gives
                // 540 by 360 pixels.
                myViewHolder.historyCardView.getLayoutParams().width = myViewHolder.deviceWidth / 2;
                myViewHolder.historyCardView.getLayoutParams().height = (int) (myViewHolder.deviceWidth / 2 / 1.5);

                // For subscription type "1" the logo is sized from the card, for example 540 /
                // 4.35 → 124 wide and 360 / 5 = 72 high; both branches then set it to GONE.
                if (singleItemModels.get(i).getSubscription_type().equalsIgnoreCase("1"))
                {
                    myViewHolder.plusLogo.getLayoutParams().width = (int) (myViewHolder.historyCardView.getLayoutParams().width / 4.35);
                    myViewHolder.plusLogo.getLayoutParams().height = myViewHolder.historyCardView.getLayoutParams().height / 5;
                    myViewHolder.plusLogo.setVisibility(View.GONE);
                } else
                {
                    myViewHolder.plusLogo.setVisibility(View.GONE);
                }

                // Caches the decoded image on disk and shows ic_profile if loading fails.
                RequestOptions error = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .error(R.drawable.ic_profile);
                Glide.with(getActivity()).load(singleItemModels.get(i).getDefault_image()).apply(error).into(myViewHolder.wishImage);

                myViewHolder.wishName.setText(singleItemModels.get(i).getTitle());

                // The click handlers capture the bind-time position i and index singleItemModels
                // with it when they fire.
                myViewHolder.wishImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String videoID = singleItemModels.get(i).getAdmin_video_id();
                        Intent intent = new Intent(getActivity(), SingleVideoPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("videoID", videoID);
                        // Shared-element transitions need API 21; the transition names are the
                        // fixed ones set in MyViewHolder, pairing the thumbnail and the title with
                        // the opened page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            ActivityOptions options = ActivityOptions
                                    .makeSceneTransitionAnimation(getActivity(),
                                            new Pair<View, String>(myViewHolder.wishImage, ViewCompat.getTransitionName(myViewHolder.wishImage)),
                                            new Pair<View, String>(myViewHolder.wishName, ViewCompat.getTransitionName(myViewHolder.wishName)));
                            startActivity(intent, options.toBundle());
                        } else
                        {
                            startActivity(intent);
                        }
                    }
                });


                myViewHolder.wishImage.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        // The history_id stored in the model is what the delete request sends
                        // below.
                        String wishlist_id = singleItemModels.get(i).wishlist_id;
                        PopupMenu popupMenu = new PopupMenu(getActivity(), myViewHolder.wishImage);
                        popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());

                        // The handler does not check which menu item was chosen, so any entry of
                        // popup_menu opens the delete confirmation.
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                        {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem)
                            {
                                AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog)
                                        .setMessage("2131689477" + singleItemModels.get(i).getTitle() + "2131689796")
                                        .setPositiveButton(getResources().getString(R.string.Yes), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                                dialog.dismiss();
                                                new AsyncTask<JSONObject, JSONObject, JSONObject>()
                                                {
                                                    @Override
                                                    protected void onPreExecute()
                                                    {
                                                        super.onPreExecute();
                                                        progressBar.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    protected JSONObject doInBackground(JSONObject... jsonObjects)
                                                    {
                                                        JSONObject jsonObject = new JSONObject();
                                                        try
                                                        {
                                                            jsonObject.put("id", userId);
                                                            jsonObject.put("token", token);
                                                            // Single-entry delete sends this row's history_id
                                                            // with an empty status, unlike clear-all.
                                                            jsonObject.put("history_id", wishlist_id);
                                                            jsonObject.put("status", "");
                                                            jsonObject.put("device_type", "android");
                                                            return (new PostHelper(getActivity())).Post(URLUtils.deleteHistory, jsonObject.toString());
                                                        } catch (JSONException | IOException e)
                                                        {
                                                            e.printStackTrace();
                                                        }
                                                        return null;

                                                    }

                                                    @Override
                                                    protected void onPostExecute(JSONObject jsonObject)
                                                    {
                                                        super.onPostExecute(jsonObject);
                                                        progressBar.setVisibility(View.GONE);
                                                        if (!isAdded()) return;

                                                        if (jsonObject != null)
                                                        {

                                                            if (jsonObject.optString("success").equalsIgnoreCase("true"))
                                                            {
                                                                // Removes by the captured position i, then refreshes
                                                                // the whole grid so later rows shift up one place.
                                                                singleItemModels.remove(i);
                                                                myListAdapter.notifyDataSetChanged();


                                                                // When the last entry is gone the empty layout is
                                                                // shown and the clear button and header are hidden;
                                                                // the grid itself stays visible.
                                                                if (singleItemModels.isEmpty())
                                                                {
                                                                    relativeLayout.setVisibility(View.VISIBLE);
                                                                    clear_text.setVisibility(View.GONE);
                                                                    header_text_type.setVisibility(View.GONE);
                                                                }
                                                            } else
                                                            {
                                                                Toast.makeText(getActivity(), jsonObject.optString("error_messages"), Toast.LENGTH_LONG).show();

                                                                if (jsonObject.optString("error_code").equalsIgnoreCase("104") || jsonObject.optString("error_code").equalsIgnoreCase("103"))
                                                                {
                                                                    Intent intent = new Intent(getActivity(), Login.class);
                                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                    startActivity(intent);
                                                                }
                                                            }
                                                        } else
                                                        {
                                                            Toast.makeText(getActivity(), R.string.con_timeout, Toast.LENGTH_LONG).show();
                                                        }
                                                    }
                                                }.execute();
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.No), new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.cancel();

                                            }
                                        }).create();
                                alertDialog.show();
                                // Returning false reports the menu click as not consumed.
                                return false;
                            }
                        });

                        popupMenu.show();
                        // Returning false reports the long click as not consumed.
                        return false;
                    }
                });

            } else if (recyclerViewHolder instanceof LoadingViewHolder)
            {
                // Loading rows only need their spinner set to indeterminate; they carry no data.
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) recyclerViewHolder;
                loadingViewHolder.progressBar.setIndeterminate(true);
            }

        }

        @Override
        public int getItemViewType(int position)
        {
            // A null element, added by onLoadMore, is the only thing that produces a loading row.
            return singleItemModels.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount()
        {
            // The count includes the null loading placeholder while a page request is in flight.
            return singleItemModels == null ? 0 : singleItemModels.size();
        }

        /**
         * Re-arms paging; called after a successful non-empty page and after any failed page.
         */
        public void setLoaded()
        {
            isLoading = false;
        }
    }

    /**
     * Holds one history card's views plus the screen size read at creation, which onBindViewHolder
     * uses to size the card and logo.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        ImageView wishImage;
        TextView wishName;
        int deviceWidth;
        int deviceHeight = 0;
        CardView historyCardView;
        ImageView plusLogo;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            wishImage = itemView.findViewById(R.id.wish_list_image);
            wishName = itemView.findViewById(R.id.wish_name);
            // Taken from the system display metrics rather than the activity's window, so it is
            // the full screen width.
            deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            deviceHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            historyCardView = itemView.findViewById(R.id.wishlist_card);
            plusLogo = itemView.findViewById(R.id.img_plus_logo);

            // Every holder gets the same transition names, which the tap handler passes to
            // makeSceneTransitionAnimation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                wishImage.setTransitionName("thumbnailtransition");
                wishName.setTransitionName("titletransition");
            }

        }
    }

    /**
     * Holds the spinner of the bottom loading row, shown while the next page is fetched.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view)
        {
            super(view);
            progressBar = view.findViewById(R.id.progress_bar);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
