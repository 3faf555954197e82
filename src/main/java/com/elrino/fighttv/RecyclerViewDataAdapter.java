/*
 * Builds the vertical list of sections on a video browsing screen, where each row holds a title, a
 * "more" arrow, an ad banner and its own horizontal list of items. For each row, onBindViewHolder
 * reads one SectionDataModel, wraps its items in a SectionListDataAdapter and puts that adapter
 * into the row's nested RecyclerView with a start-snapping horizontal layout. The arrow opens
 * MoreVideos, passing the section key and the screen's cate, category and coming_from values from
 * the constructor. The item count, item IDs and view types all follow the position in dataList.
 */
package com.elrino.fighttv;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

/**
 * Outer adapter with one row per SectionDataModel, and a nested horizontal list inside each row.
 */
public class RecyclerViewDataAdapter extends RecyclerView.Adapter<RecyclerViewDataAdapter.ItemRowHolder> {

    /**
     * Section models in display order. A null list is shown as zero rows rather than failing in
     * getItemCount.
     */
    private ArrayList<SectionDataModel> dataList;
    private Context mContext;
    /**
     * Set once in the constructor and sent to MoreVideos as "sub_cate" when the arrow is clicked.
     */
    private String cate = "";
    /**
     * Sent to MoreVideos as "category" only when it is not the empty string.
     */
    private String category = "";
    RecyclerView mRecyclerView;
    public ProgressBar progressBar;
    String cust_id="";
    String order_id="";
    String id="";
    String coming_from="";


    /**
     * Also starts the Mobile Ads SDK with an app ID, so every new adapter makes this call again.
     */
    public RecyclerViewDataAdapter(Context context, ArrayList<SectionDataModel> dataList, String cate, String category, String coming_from, RecyclerView mRecyclerView) {
        this.dataList = dataList;
        this.mContext = context;
        this.cate = cate;
        this.category = category;
        this.coming_from = coming_from;
        this.mRecyclerView=mRecyclerView;
        MobileAds.initialize(mContext, "ca-app-pub-0000000000000000~0000000000");
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, viewGroup, false);
        // Each newly inflated row overwrites this field, so it always points at the bar of the
        // most recently created row. Binds pass each row's own bar to its section adapter.
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        ItemRowHolder mh = new ItemRowHolder(v);
        return mh;
    }


    @Override
    public void onBindViewHolder(final ItemRowHolder itemRowHolder, final int i) {
        final String sectionName = dataList.get(i).getHeaderTitle();
        final String key = dataList.get(i).getKey();

        ArrayList singleSectionItems = dataList.get(i).getAllItemsInSection();
        // Each row's section adapter gets that row holder's own progress bar and the section's
        // orientation value, not the shared progressBar field.
        SectionListDataAdapter itemListDataAdapter = new SectionListDataAdapter(mContext, singleSectionItems,itemRowHolder.progressBar,dataList.get(i).getOrientation());
        // An empty section hides its title and arrow, and its nested list is left without an
        // adapter.
        if (singleSectionItems.isEmpty()) {
            itemRowHolder.itemTitle.setVisibility(View.GONE);
            itemRowHolder.arrow.setVisibility(View.GONE);
        }
        else {


            itemRowHolder.itemTitle.setText(sectionName);

            itemRowHolder.recycler_view_list.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            itemRowHolder.recycler_view_list.setLayoutManager(layoutManager);
            // Snaps the first visible item of the horizontal list to the start edge when a fling
            // settles.
            new GravitySnapHelper(Gravity.START)
                    .attachToRecyclerView(itemRowHolder.recycler_view_list);
            itemRowHolder.recycler_view_list.setAdapter(itemListDataAdapter);
            // Keeps the inner horizontal list from passing its scrolls to the outer list through
            // nested scrolling.
            itemRowHolder.recycler_view_list.setNestedScrollingEnabled(false);

            if (i==0) {

                AdRequest adRequest = new AdRequest.Builder().build();
                // Both branches hide the banner, so the first row's banner starts out hidden
                // whatever "user_type" holds.
                if (SharedPref.getKey(mContext,"user_type").equalsIgnoreCase("0"))
                    itemRowHolder.adView.setVisibility(View.GONE);
                    else
                itemRowHolder.adView.setVisibility(View.GONE);

                //add admob listener
                itemRowHolder.adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        itemRowHolder.adView.setVisibility(View.GONE);

                    }
                });

            } else {
                itemRowHolder.adView.setVisibility(View.GONE);

            }



            // The arrow shows only when a section has more than four items, for example 5 items
            // show it and 4 items hide it.
            if (singleSectionItems.size() > 4) {
                itemRowHolder.arrow.setVisibility(View.VISIBLE);

            }else {
                itemRowHolder.arrow.setVisibility(View.GONE);
            }

            itemRowHolder.arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an existing MoreVideos in the
                    // task and close the activities above it, rather than stacking a new one.
                    Intent intent = new Intent(mContext, MoreVideos.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("key", key);
                    intent.putExtra("comingfrom", coming_from);
                    intent.putExtra("sub_cate",cate);
                    intent.putExtra("sectionName",sectionName);
                    if (!category.equals(""))
                        intent.putExtra("category",category);

                    mContext.startActivity(intent);
                }
            });
        }




    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (null != dataList ? dataList.size() : 0);
    }

    @Override
    public long getItemId(int position) {
        // Each item's ID is its position, so the ID of a section changes whenever items are added
        // or removed in front of it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so the recycle pool only gives
        // a holder back to the same position and rows never trade layouts.
        return position;
    }

    /**
     * Looks up the row's views once per inflated row so binding does not search the view tree
     * again.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder {


        protected TextView itemTitle;
        AdView adView;
        protected RecyclerView recycler_view_list;
        protected TextView btnMore,arrow;
        ProgressBar progressBar;



        public ItemRowHolder(View view) {
            super(view);
            this.itemTitle = (TextView) view.findViewById(R.id.itemTitle);
            this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);
            this.arrow = (TextView) view.findViewById(R.id.right_arrow);
            this.adView = (AdView) view.findViewById(R.id.adView);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        }

    }
    // keeps the parent from intercepting touch events

    private View.OnTouchListener touchListener=new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Asks the parent not to take over this gesture. Returning false still lets the view
            // handle the event itself.
            view.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

}
